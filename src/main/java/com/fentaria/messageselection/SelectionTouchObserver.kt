/*
 * Wraps an existing Window.Callback and forwards every call to it, while watching touch and
 * generic motion events to dismiss the target's menu. A touch that starts outside the target's
 * visible bounds, a drag past the touch slop, or a scroll event calls hideMenu on target. The
 * event is then still passed to previous, so this wrapper never consumes input itself. The DOWN,
 * MOVE and UP/CANCEL branches share downX, downY and tracking. When target is null, touch events
 * are only forwarded.
 */
package com.fentaria.messageselection

import android.graphics.Rect
import android.view.ActionMode
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SearchEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.Window
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import kotlin.math.abs

@Suppress("DEPRECATION")
internal class SelectionTouchObserver(
    val previous: Window.Callback,
    var target: MessageSelectionTextView?,
) : Window.Callback {
    /**
     * Returns whatever previous returns, after any menu hiding has already happened for this
     * event.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Reads the mutable target once so the null check holds for the whole event.
        val view = target
        if (view != null) {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.rawX
                    downY = event.rawY
                    tracking = true
                    val bounds = Rect()
                    // Hides the menu when the view has no visible part, or when the raw down point
                    // lies outside its global visible rect. For example, with bounds
                    // (0,100)-(500,400), a down at (250,50) is outside and hides the menu, while
                    // (250,200) keeps it.
                    if (!view.getGlobalVisibleRect(bounds) || !bounds.contains(downX.toInt(), downY.toInt())) {
                        view.hideMenu()
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    // With a slop of 24 px, a move of dx 30 hides the menu, but dx 10 with dy 20
                    // does not, because each axis is checked separately.
                    val slop = ViewConfiguration.get(view.context).scaledTouchSlop
                    // Moves with no DOWN since the last UP or CANCEL are ignored. tracking is not
                    // cleared here, so every later move past the slop calls hideMenu again.
                    if (
                        tracking &&
                        (abs(event.rawX - downX) > slop || abs(event.rawY - downY) > slop)
                    ) {
                        view.hideMenu()
                    }
                }
                // Ends the gesture so later stray moves cannot hide the menu.
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL,
                -> tracking = false
            }
        }
        return previous.dispatchTouchEvent(event)
    }

    /**
     * Scroll events, such as from a mouse wheel, hide the menu regardless of touch tracking or
     * position.
     */
    override fun dispatchGenericMotionEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_SCROLL) {
            target?.hideMenu()
        }
        return previous.dispatchGenericMotionEvent(event)
    }

    /**
     * The remaining overrides only delegate to previous, with no extra behaviour.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean = previous.dispatchKeyEvent(event)

    override fun dispatchKeyShortcutEvent(event: KeyEvent?): Boolean {
        return previous.dispatchKeyShortcutEvent(event)
    }

    override fun dispatchPopulateAccessibilityEvent(event: AccessibilityEvent?): Boolean {
        return previous.dispatchPopulateAccessibilityEvent(event)
    }

    override fun dispatchTrackballEvent(event: MotionEvent?): Boolean {
        return previous.dispatchTrackballEvent(event)
    }

    override fun onActionModeFinished(mode: ActionMode?) =
        previous.onActionModeFinished(mode)

    override fun onActionModeStarted(mode: ActionMode?) =
        previous.onActionModeStarted(mode)

    override fun onAttachedToWindow() = previous.onAttachedToWindow()

    override fun onContentChanged() = previous.onContentChanged()

    override fun onCreatePanelMenu(featureId: Int, menu: Menu): Boolean {
        return previous.onCreatePanelMenu(featureId, menu)
    }

    override fun onCreatePanelView(featureId: Int): View? {
        return previous.onCreatePanelView(featureId)
    }

    override fun onDetachedFromWindow() = previous.onDetachedFromWindow()

    override fun onMenuItemSelected(featureId: Int, item: MenuItem): Boolean {
        return previous.onMenuItemSelected(featureId, item)
    }

    override fun onMenuOpened(featureId: Int, menu: Menu): Boolean {
        return previous.onMenuOpened(featureId, menu)
    }

    override fun onPanelClosed(featureId: Int, menu: Menu) {
        previous.onPanelClosed(featureId, menu)
    }

    override fun onPreparePanel(featureId: Int, view: View?, menu: Menu): Boolean {
        return previous.onPreparePanel(featureId, view, menu)
    }

    override fun onSearchRequested(): Boolean = previous.onSearchRequested()

    override fun onSearchRequested(event: SearchEvent?): Boolean {
        return previous.onSearchRequested(event)
    }

    override fun onWindowAttributesChanged(attributes: WindowManager.LayoutParams?) {
        previous.onWindowAttributesChanged(attributes)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        previous.onWindowFocusChanged(hasFocus)
    }

    override fun onWindowStartingActionMode(callback: ActionMode.Callback?): ActionMode? {
        return previous.onWindowStartingActionMode(callback)
    }

    override fun onWindowStartingActionMode(
        callback: ActionMode.Callback?,
        type: Int,
    ): ActionMode? {
        return previous.onWindowStartingActionMode(callback, type)
    }

    /**
     * Holds the raw screen position of the latest DOWN; tracking is true from that DOWN until UP
     * or CANCEL.
     */
    private var downX = 0f
    private var downY = 0f
    private var tracking = false
}
