// Stand-in for Expo's view API: ExpoView, the base of a module's views, and the View { } DSL that
// declares their events and props.
package expo.modules.kotlin.views

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import expo.modules.kotlin.AppContext
import java.lang.reflect.Type
import kotlin.reflect.javaType
import kotlin.reflect.typeOf

open class ExpoView(context: Context, val appContext: AppContext) : LinearLayout(context) {
  /** Hands an event to the JS side; set when the JS side creates the view. */
  internal var onEvent: (String, Map<String, Any?>) -> Unit = { _, _ -> }
}

@Suppress("FunctionName")
@OptIn(ExperimentalStdlibApi::class)
class ViewDefinitionBuilder<T : View>(val viewClass: Class<T>) {
  val events = mutableSetOf<String>()
  val props = mutableMapOf<String, Pair<Type, (T, Any?) -> Unit>>()

  fun Events(vararg names: String) {
    events += names
  }

  inline fun <reified P> Prop(name: String, noinline body: (T, P) -> Unit) {
    props[name] = typeOf<P>().javaType to { view, value -> body(view, value as P) }
  }
}
