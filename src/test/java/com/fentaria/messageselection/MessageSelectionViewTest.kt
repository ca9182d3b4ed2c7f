/*
 * Renders the selection view as the JS app does and checks three behaviours. First, the whole text
 * is selected, with a menu holding Copy plus the given actions. Second, touches, focus loss and
 * detaching keep the selection and report the dismissal exactly once. Third, styled runs turn into
 * spans scaled by screen density. The view's events are collected in firing order into the events
 * list, which each test reads. The xhdpi qualifier fixes the density at 2, and the pixel values
 * below rely on that.
 */
package com.fentaria.messageselection

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.Rect
import android.view.MotionEvent
import android.text.Spanned
import android.text.TextPaint
import android.text.style.AbsoluteSizeSpan
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.LineHeightSpan
import android.text.style.MetricAffectingSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.ActionMode
import android.widget.EditText
import com.fentaria.app.next.appContext
import com.fentaria.app.next.launchApp
import com.fentaria.app.next.render
import com.fentaria.app.next.rootView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class MessageSelectionViewTest {
  private val activity = launchApp().get()
  private val js = activity.appContext
  private val events = mutableListOf<Pair<String, Map<String, Any?>>>()

  private val runs = listOf(
    mapOf("text" to "Hello ", "fontWeight" to "bold", "fontSize" to 16.0),
    mapOf("text" to "world", "underline" to true, "backgroundColor" to 4294901760.0),
  )
  private val actions = listOf(mapOf("id" to "reply", "label" to "Reply"), mapOf("id" to "forward", "label" to "Forward"))

  /**
   * Every render sends its events into the same list, so a test sees them in the order they fired.
   */
  private fun render(props: Map<String, Any?>) =
    activity.render("FentariaMessageSelection", props) { name, payload -> events += name to payload } as MessageSelectionView

  /**
   * This is null whenever no action mode is open.
   */
  private val MessageSelectionView.mode get() = ReflectionHelpers.getField<ActionMode?>(textView, "mode")

  @Test
  fun selectsTheWholeTextAndSendsTheChosenAction() {
    assertEquals(2, js.constants("FentariaMessageSelection")["version"])
    val view = render(
      mapOf("selectionInset" to 8.0, "copyLabel" to "Copy", "runs" to runs, "actions" to actions, "selectionColor" to "#3366FF"),
    )
    val text = view.textView
    assertEquals("Hello world", text.text.toString())
    // A selectionInset of 8 at density 2 gives 16 pixels of padding.
    assertEquals(16, text.paddingLeft)
    // The whole "Hello world", 11 characters long, is selected at once.
    assertEquals(0 to 11, text.selectionStart to text.selectionEnd)
    val menu = view.mode!!.menu
    val titles = List(menu.size()) { menu.getItem(it).title.toString() }
    assertEquals(setOf("Copy", "Reply", "Forward"), titles.toSet())

    menu.performIdentifierAction(menu.getItem(titles.indexOf("Reply")).itemId, 0)
    // Picking an action reports its id and then the dismissal, whose payload is empty.
    assertEquals(listOf("onAction" to mapOf("id" to "reply"), "onDismiss" to emptyMap<String, Any?>()), events)
    assertNull(view.mode)
    activity.rootView.removeView(view)
    // Detaching after the menu has closed must not report a second dismissal.
    assertEquals(2, events.size)
  }

  @Test
  fun touchesFocusLossAndDetachKeepTheRangeAndDismissOnce() {
    val previousCallback = activity.window.callback
    val view = render(mapOf("runs" to runs, "actions" to actions, "selectionColor" to "#3366FF"))
    val text = view.textView
    val bounds = Rect().also { view.getGlobalVisibleRect(it) }
    fun touch(action: Int, x: Int, y: Int) =
      activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x.toFloat(), y.toFloat(), 0))
    fun menuHidden() = ReflectionHelpers.getField<Boolean>(text, "menuHidden")

    // A touch 40 pixels below the view hides the menu but does not clear the selection.
    touch(MotionEvent.ACTION_DOWN, bounds.centerX(), bounds.bottom + 40)
    touch(MotionEvent.ACTION_UP, bounds.centerX(), bounds.bottom + 40)
    assertTrue(menuHidden())
    // A touch inside the view shows the menu again.
    touch(MotionEvent.ACTION_DOWN, bounds.centerX(), bounds.centerY())
    touch(MotionEvent.ACTION_UP, bounds.centerX(), bounds.centerY())
    assertFalse(menuHidden())
    assertEquals(0 to 11, text.selectionStart to text.selectionEnd)

    val other = EditText(activity).also { activity.rootView.addView(it) }
    assertTrue(other.requestFocus())
    // While focus is elsewhere, the selection stays drawn as a background span in selectionColor
    // ("#3366FF" becomes 0xFF3366FF). The span covers the same 0..11 range.
    val highlight = (text.text as Spanned).getSpans(0, 11, BackgroundColorSpan::class.java)
      .single { it.backgroundColor == 0xFF3366FF.toInt() }
    assertEquals(0 to 11, (text.text as Spanned).getSpanStart(highlight) to (text.text as Spanned).getSpanEnd(highlight))
    assertEquals(0 to 11, text.selectionStart to text.selectionEnd)
    assertTrue(events.isEmpty())

    // Detaching while the menu is still open reports the one dismissal. Afterwards the window's
    // callback must be the same one it had before render.
    activity.rootView.removeView(view)
    assertEquals(listOf("onDismiss" to emptyMap<String, Any?>()), events)
    assertSame(previousCallback, activity.window.callback)
    // A color without the leading '#' is refused.
    assertThrows(IllegalArgumentException::class.java) { js.setProp(view, "selectionColor", "3366FF") }
  }

  @Test
  fun runsBecomeSpansScaledByDensity() {
    // The runs join into "abHello world": "a" sits at 0, "b" at 1, "Hello " starts at 2 and
    // "world" starts at 8.
    val text = render(
      mapOf(
        "runs" to listOf(
          mapOf("text" to "a", "fontWeight" to "600", "italic" to true, "color" to 4278255360.0, "strike" to true),
          mapOf("text" to "b", "fontWeight" to "500", "fontSize" to 10.0, "letterSpacing" to 2.0, "lineHeight" to 30.0),
        ) + runs,
      ),
    ).textView.text as Spanned
    fun <T> spans(at: Int, type: Class<T>) = text.getSpans(at, at + 1, type).toList()
    val density = activity.resources.displayMetrics.density
    // A run without a fontSize gets 14, which is 28 pixels at density 2.
    assertEquals((14 * density).toInt(), spans(0, AbsoluteSizeSpan::class.java).single().size)
    // A fontWeight of "600" counts as bold, while "500" on the next run stays normal.
    assertEquals(Typeface.BOLD or Typeface.ITALIC, spans(0, StyleSpan::class.java).single().style)
    assertEquals(0xFF00FF00.toInt(), spans(0, ForegroundColorSpan::class.java).single().foregroundColor)
    assertEquals(1, spans(0, StrikethroughSpan::class.java).size)
    assertEquals(Typeface.NORMAL, spans(1, StyleSpan::class.java).single().style)
    // A run without a color is drawn in black.
    assertEquals(Color.BLACK, spans(1, ForegroundColorSpan::class.java).single().foregroundColor)
    assertEquals(Typeface.BOLD, spans(2, StyleSpan::class.java).single().style)
    // 4294901760.0 is read as the ARGB int 0xFFFF0000.
    assertEquals(0xFFFF0000.toInt(), spans(8, BackgroundColorSpan::class.java).single().backgroundColor)
    assertEquals(1, spans(8, UnderlineSpan::class.java).size)
    assertEquals(0, spans(2, UnderlineSpan::class.java).size + spans(2, BackgroundColorSpan::class.java).size)

    val paint = TextPaint()
    spans(1, MetricAffectingSpan::class.java).forEach { it.updateMeasureState(paint) }
    // The expected 0.2 is the letterSpacing of 2.0 divided by the run's fontSize of 10.0.
    assertEquals(0.2f, paint.letterSpacing, 0.0001f)
    val metrics = Paint.FontMetricsInt().apply { ascent = -10; descent = 5 }
    spans(1, LineHeightSpan::class.java).single().chooseHeight(text, 1, 2, 0, 0, metrics)
    // A lineHeight of 30 at density 2 is 60 pixels. The font's own 15 leaves 45 extra, split as 22
    // above and 23 below, which gives an ascent of -32 and a descent of 28.
    val extra = (30 * density).toInt() - 15
    assertEquals(listOf(-10 - extra / 2, 5 + extra - extra / 2), listOf(metrics.ascent, metrics.descent))
    // top and bottom must be set to the adjusted ascent and descent as well.
    assertEquals(metrics.ascent to metrics.descent, metrics.top to metrics.bottom)
  }
}
