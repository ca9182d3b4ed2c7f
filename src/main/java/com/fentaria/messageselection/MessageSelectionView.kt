/*
 * Hosts MessageSelectionTextView in an Expo view and forwards its dismissal and chosen action ids
 * as the onDismiss and onAction events. setRuns builds styled spannable text from a list of runs.
 * onLayout makes the text view fill this view and, on the first layout with a size and text, posts
 * beginSelection. After that, started freezes the text, so later setRuns calls cannot replace it
 * during a selection.
 */
package com.fentaria.messageselection

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.AbsoluteSizeSpan
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.LineHeightSpan
import android.text.style.MetricAffectingSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.text.style.UnderlineSpan
import android.widget.LinearLayout
import android.widget.TextView
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.viewevent.MapEventDispatcher
import expo.modules.kotlin.views.ExpoView

class MessageSelectionView(
    context: Context,
    appContext: AppContext,
) : ExpoView(context, appContext) {
    private val onDismiss by MapEventDispatcher()
    private val onAction by MapEventDispatcher()
    /**
     * Set once the first usable layout schedules the selection; setRuns is ignored afterwards.
     */
    private var started = false

    internal val textView = MessageSelectionTextView(
        context = context,
        window = { appContext.currentActivity?.window },
        onDismiss = { onDismiss(emptyMap()) },
        onAction = { id -> onAction(mapOf("id" to id)) },
    )

    init {
        clipChildren = false
        // Padding, font padding and background are cleared, so the text fills the view's bounds
        // exactly.
        textView.setPadding(0, 0, 0, 0)
        textView.includeFontPadding = false
        textView.setBackgroundColor(Color.TRANSPARENT)
        textView.setHorizontallyScrolling(false)
        addView(
            textView,
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT),
        )
    }

    /**
     * Appends runs in order and spans each run's own range. Sizes are dp scaled by density, so
     * fontSize 14 at density 2.75 gives 38 px after truncating 38.5.
     */
    fun setRuns(runs: List<SelectionRun>) {
        if (started) return
        val density = resources.displayMetrics.density
        val value = SpannableStringBuilder()
        runs.forEach { run ->
            val start = value.length
            value.append(run.text)
            val end = value.length
            // Empty runs get no spans.
            if (start == end) return@forEach
            value.setSpan(AbsoluteSizeSpan((run.fontSize * density).toInt()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // "bold" or a numeric weight of 600 or more gives bold. Other strings fail to parse
            // and count as 400, so "normal" and "500" stay regular.
            val numericWeight = run.fontWeight.toIntOrNull() ?: 400
            val styleBits = when {
                run.fontWeight == "bold" -> Typeface.BOLD
                numericWeight >= 600 -> Typeface.BOLD
                else -> Typeface.NORMAL
            } or if (run.italic) Typeface.ITALIC else 0
            value.setSpan(StyleSpan(styleBits), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // toInt keeps the low 32 bits as an ARGB int, so the default 0xFF000000 is opaque
            // black.
            value.setSpan(ForegroundColorSpan(run.color.toInt()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            run.backgroundColor?.let {
                value.setSpan(BackgroundColorSpan(it.toInt()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            run.fontFamily?.let { value.setSpan(TypefaceSpan(it), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) }
            if (run.underline) value.setSpan(UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (run.strike) value.setSpan(StrikethroughSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Letter spacing is converted to ems relative to the run's font size.
            value.setSpan(
                object : MetricAffectingSpan() {
                    override fun updateDrawState(paint: TextPaint) {
                        // A letterSpacing of 1.4 with fontSize 14 gives 0.1 em. A null value
                        // leaves the paint unchanged.
                        run.letterSpacing?.let { paint.letterSpacing = (it / run.fontSize).toFloat() }
                    }

                    override fun updateMeasureState(paint: TextPaint) {
                        // Measurement uses the same spacing as drawing, so line widths match what
                        // is drawn.
                        updateDrawState(paint)
                    }
                },
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
            value.setSpan(
                LineHeightSpan { _, _, _, _, _, fm ->
                    val target = (run.lineHeight * density).toInt()
                    // Splits the difference from the target height between ascent and descent,
                    // with an odd pixel going below. For example, a target of 42 and a current
                    // height of 37 give an extra of 5: 2 above and 3 below. A negative extra
                    // shrinks the line.
                    val currentHeight = fm.descent - fm.ascent
                    val extra = target - currentHeight
                    fm.ascent -= extra / 2
                    fm.descent += extra - (extra / 2)
                    // top and bottom are set equal to ascent and descent, so the line box is
                    // exactly the target height.
                    fm.top = fm.ascent
                    fm.bottom = fm.descent
                },
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
        }
        // A spannable buffer is needed because the text view casts its text to Spannable.
        textView.setText(value, TextView.BufferType.SPANNABLE)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Measure and lay out the text view to fill this view.
        textView.measure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY),
        )
        textView.layout(0, 0, width, height)
        // Runs only once, and only when there is a size and text to select.
        if (!started && width > 0 && height > 0 && textView.text.isNotEmpty()) {
            started = true
            // Start the selection once the view has a size, if still attached.
            post {
                if (isAttachedToWindow) textView.beginSelection()
            }
        }
    }
}
