/*
 * Registers an Expo module that exposes a native selectable-text view to JavaScript, declaring the
 * events it may emit and routing each incoming prop onto the view or its inner text view.
 */
package com.fentaria.messageselection

import android.graphics.Color
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import expo.modules.kotlin.views.decorators.UseCSSProps

class MessageSelectionModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("FentariaMessageSelection")
    Constants(
      "version" to 2,
    )

    View(MessageSelectionView::class) {
      UseCSSProps()

      Events("onDismiss", "onAction")

      // Padding on all sides of the text, given in dp and converted to pixels.
      Prop("selectionInset") { view: MessageSelectionView, value: Double ->
        val metrics = view.resources.displayMetrics
        // toInt truncates toward zero, so 5 dp at density 2.625 gives 13.125 and then 13 px.
        val px = (value * metrics.density).toInt()
        view.textView.setPadding(px, px, px, px)
      }

      Prop("copyLabel") { view: MessageSelectionView, label: String ->
        view.textView.copyLabel = label
      }

      Prop("runs") { view: MessageSelectionView, runs: List<SelectionRun> ->
        view.setRuns(runs)
      }

      Prop("actions") { view: MessageSelectionView, actions: List<SelectionAction> ->
        view.textView.actions = actions.associate { it.id to it.label }
      }

      // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
      // IllegalArgumentException for an unknown colour string.
      Prop("selectionColor") { view: MessageSelectionView, hex: String ->
        view.textView.setHighlightColor(Color.parseColor(hex))
      }
    }
  }
}
