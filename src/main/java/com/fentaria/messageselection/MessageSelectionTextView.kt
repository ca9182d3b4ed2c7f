/*
 * Makes a selectable TextView that runs a text-selection action mode. The mode starts with the
 * whole text selected, the share item is removed, and caller-supplied actions are added in its
 * place. beginSelection applies the stored range, and onSelectionChanged records each later
 * non-empty user range. hideMenu keeps the floating menu hidden with a self-reposting runnable
 * until a touch or a range change shows it again. On focus loss the range is kept and shown with a
 * highlight span, and the window callback is wrapped on attach and unwound on detach. The started
 * and ended flags gate every callback, and setting ended before each call makes onDismiss fire at
 * most once.
 */
package com.fentaria.messageselection

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.text.Selection
import android.text.Spannable
import android.text.style.BackgroundColorSpan
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.Window
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.TextView

internal class MessageSelectionTextView(
    context: Context,
    private val window: () -> Window?,
    private val onDismiss: () -> Unit,
    private val onAction: (String) -> Unit,
) : TextView(context) {
    /**
     * Maps each action id to its menu label. Iteration order sets menu order, and a click is only
     * reported while its id is still a key.
     */
    var actions: Map<String, String> = emptyMap()
    /**
     * Replaces the title of the framework's copy item each time the menu is built.
     */
    var copyLabel = ""
    private var mode: ActionMode? = null
    /**
     * Set by the first beginSelection call. Until then, onSelectionChanged and hideMenu do
     * nothing.
     */
    private var started = false
    /**
     * True while this class changes the selection itself. This stops onSelectionChanged from
     * overwriting the stored range and stops onDestroyActionMode from treating the teardown as a
     * dismissal.
     */
    private var preservingRange = false
    /**
     * Once true, beginSelection, hideMenu and the touch restore are ignored, and onDismiss is not
     * called again.
     */
    private var ended = false
    private var menuHidden = false
    /**
     * True from a touch-down that restored the menu until that gesture's up or cancel, so the rest
     * of the gesture is consumed.
     */
    private var restoringTouch = false
    /**
     * Last accepted range. beginSelection first sets it to the whole text.
     */
    private var selectedStart = 0
    private var selectedEnd = 0
    /**
     * Highlight span that shows the kept range while the view is unfocused. beginSelection removes
     * it when a real selection returns.
     */
    private var retainedHighlight: BackgroundColorSpan? = null
    private var observedWindow: Window? = null
    private var touchObserver: SelectionTouchObserver? = null
    /**
     * Menu item id per action id. Each id is assigned once and never removed, so a click maps back
     * to the same key; for example, ids "a" then "b" get 10001 and 10002.
     */
    private val actionIds = linkedMapOf<String, Int>()
    /**
     * ActionMode.hide(DEFAULT_HIDE_DURATION) hides for only the default duration, so this reposts
     * itself at half that interval to keep the menu hidden until menuHidden clears, the selection
     * ends or the mode is gone.
     */
    private val keepMenuHidden = object : Runnable {
        override fun run() {
            if (!menuHidden || ended) return
            val actionMode = mode ?: return
            actionMode.hide(ActionMode.DEFAULT_HIDE_DURATION.toLong())
            postDelayed(this, ViewConfiguration.getDefaultActionModeHideDuration() / 2L)
        }
    }

    init {
        setTextIsSelectable(true)
        customSelectionActionModeCallback = object : ActionMode.Callback {
            // Forces the stored range when the mode starts. If hideMenu ran before a mode existed,
            // hiding resumes here.
            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                this@MessageSelectionTextView.mode = mode
                Selection.setSelection(text as Spannable, selectedStart, selectedEnd)
                addActions(menu)
                if (menuHidden) post(keepMenuHidden)
                return true
            }

            // Rebuilds the items on every prepare, so changes to actions or copyLabel appear.
            // addActions drops the old custom group first, so items are not duplicated.
            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                addActions(menu)
                return true
            }

            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                // Reverse lookup from item id to action id. Items that are not custom, such as
                // copy, return false and are left to the default handling.
                val id = actionIds.entries.firstOrNull { it.value == item.itemId }?.key ?: return false
                // An action id can stay in actionIds after it is removed from actions, so it is
                // checked again here.
                if (!actions.containsKey(id)) return false
                onAction(id)
                mode.finish()
                return true
            }

            // Clears the mode and stops the hide loop. A teardown during preservingRange, from
            // beginSelection or focus loss, is not reported as a dismissal.
            override fun onDestroyActionMode(mode: ActionMode) {
                this@MessageSelectionTextView.mode = null
                removeCallbacks(keepMenuHidden)
                if (!preservingRange && !ended) {
                    ended = true
                    onDismiss()
                }
            }

            private fun addActions(menu: Menu) {
                menu.removeItem(android.R.id.shareText)
                menu.findItem(android.R.id.copy)?.title = copyLabel
                menu.removeGroup(CUSTOM_ACTION_GROUP)
                actions.keys.forEachIndexed { index, id ->
                    val itemId = actionIds.getOrPut(id) { CUSTOM_ACTION_BASE_ID + actionIds.size }
                    menu.add(
                        CUSTOM_ACTION_GROUP,
                        itemId,
                        index + 1,
                        actions.getValue(id),
                    ).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
                }
            }
        }
    }

    /**
     * The first call selects the whole text, and later calls, such as from a touch restore,
     * reselect the last accepted range. If the accessibility action fails, the selection ends and
     * onDismiss fires.
     */
    fun beginSelection() {
        if (ended) return
        if (!started) {
            selectedStart = 0
            selectedEnd = text.length
            started = true
        }
        (text as Spannable).apply {
            retainedHighlight?.let { removeSpan(it) }
            retainedHighlight = null
        }
        menuHidden = false
        // Holds preservingRange while the selection is cleared and reapplied, so neither step
        // overwrites the range or counts as a dismissal.
        preservingRange = true
        Selection.removeSelection(text as Spannable)
        // Select the stored range through the accessibility set-selection action.
        val didSetSelection = performAccessibilityAction(
            AccessibilityNodeInfo.ACTION_SET_SELECTION,
            Bundle().apply {
                putInt(AccessibilityNodeInfo.ACTION_ARGUMENT_SELECTION_START_INT, selectedStart)
                putInt(AccessibilityNodeInfo.ACTION_ARGUMENT_SELECTION_END_INT, selectedEnd)
            },
        )
        preservingRange = false
        if (!didSetSelection) {
            ended = true
            onDismiss()
        }
    }

    /**
     * Does nothing before start or after end. It runs the hide loop at once, and if no mode exists
     * yet, the loop returns and onCreateActionMode reposts it.
     */
    fun hideMenu() {
        if (!started || ended) return
        menuHidden = true
        removeCallbacks(keepMenuHidden)
        keepMenuHidden.run()
    }

    override fun onSelectionChanged(selectionStart: Int, selectionEnd: Int) {
        super.onSelectionChanged(selectionStart, selectionEnd)
        // Ignores the view's own changes and collapsed or empty selections, so the stored range is
        // always the last non-empty one.
        if (!started || ended || preservingRange || selectionStart < 0 || selectionEnd <= selectionStart) return
        val rangeChanged = selectedStart != selectionStart || selectedEnd != selectionEnd
        selectedStart = selectionStart
        selectedEnd = selectionEnd
        // A handle drag that changes the range brings the hidden menu back, because hide(0) shows
        // the mode again.
        if (rangeChanged && menuHidden && mode != null) {
            menuHidden = false
            removeCallbacks(keepMenuHidden)
            mode?.hide(0)
        }
    }

    override fun onFocusChanged(
        focused: Boolean,
        direction: Int,
        previouslyFocusedRect: Rect?,
    ) {
        // The range is only kept when focus is lost mid-selection with a non-empty range.
        val shouldRetainRange = !focused && started && !ended && selectedEnd > selectedStart
        if (shouldRetainRange) {
            hideMenu()
            // Keeps the selection changes and mode teardown caused by super from overwriting the
            // range or firing onDismiss.
            preservingRange = true
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        if (shouldRetainRange) {
            val spannable = text as Spannable
            // Put the accepted range back after losing focus and keep it
            // visible with a highlight span.
            Selection.setSelection(spannable, selectedStart, selectedEnd)
            retainedHighlight?.let(spannable::removeSpan)
            retainedHighlight = BackgroundColorSpan(highlightColor)
            spannable.setSpan(
                retainedHighlight,
                selectedStart,
                selectedEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
            preservingRange = false
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A touch-down while the menu is hidden restores it. If the mode is gone, beginSelection
        // starts a new one on the stored range.
        if (event.actionMasked == MotionEvent.ACTION_DOWN && menuHidden && !ended) {
            restoringTouch = true
            menuHidden = false
            removeCallbacks(keepMenuHidden)
            // Show the existing menu again, or start a new selection.
            mode?.hide(0) ?: beginSelection()
        }
        // Swallows the whole restoring gesture, so it cannot move or collapse the selection.
        if (restoringTouch) {
            if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
                restoringTouch = false
            }
            return true
        }
        return super.onTouchEvent(event)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The window is resolved from the lambda at attach time. The observer is given the
        // previous callback, so several instances form a chain.
        observedWindow = window()
        observedWindow?.let { window ->
            // Observe the Activity's touches through its window callback.
            touchObserver = SelectionTouchObserver(window.callback, this)
            window.callback = touchObserver
        }
    }

    override fun onDetachedFromWindow() {
        // Detaching mid-selection counts as a dismissal. ended is set first, so the finish below
        // cannot report again.
        if (started && !ended) {
            ended = true
            onDismiss()
        }
        removeCallbacks(keepMenuHidden)
        // A null target marks this observer as inactive, so instances that detach later skip it
        // when unwinding.
        touchObserver?.target = null
        val observer = touchObserver
        val window = observedWindow
        // The callback is only replaced while this observer is on top. If another instance wrapped
        // on top, that instance skips this one later because its target is null.
        if (observer != null && window != null && window.callback === observer) {
            var previous = observer.previous
            // Skip observers whose views have already detached; restore the
            // nearest one that still has a target.
            while (previous is SelectionTouchObserver && previous.target == null) {
                previous = previous.previous
            }
            window.callback = previous
        }
        observedWindow = null
        touchObserver = null
        mode?.finish()
        super.onDetachedFromWindow()
    }

    private companion object {
        /**
         * All custom items share this group, so addActions can remove them in one call.
         */
        const val CUSTOM_ACTION_GROUP = 10_000
        const val CUSTOM_ACTION_BASE_ID = CUSTOM_ACTION_GROUP + 1
    }
}
