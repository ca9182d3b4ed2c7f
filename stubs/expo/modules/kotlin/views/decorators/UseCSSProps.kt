// Stand-in for Expo's UseCSSProps decorator: the CSS props are React Native's styling, which this
// stand-in does not render, so the decorator is accepted and adds nothing.
package expo.modules.kotlin.views.decorators

import expo.modules.kotlin.views.ViewDefinitionBuilder

@Suppress("FunctionName", "UnusedReceiverParameter")
fun ViewDefinitionBuilder<*>.UseCSSProps() {}
