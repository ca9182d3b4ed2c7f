// Stand-in for Expo's module API (Expo is the app's host and is not rebuilt here): a module gives
// its definition, built by the ModuleDefinition DSL, and reaches the app through its AppContext.
package expo.modules.kotlin.modules

import android.view.View
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.functions.AsyncFunctionBuilder
import expo.modules.kotlin.views.ViewDefinitionBuilder
import java.lang.reflect.Type
import kotlin.reflect.KClass
import kotlin.reflect.javaType
import kotlin.reflect.typeOf

abstract class Module {
  lateinit var appContext: AppContext
    internal set

  abstract fun definition(): ModuleDefinitionBuilder
}

@Suppress("FunctionName")
fun Module.ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit) = ModuleDefinitionBuilder().apply(block)

/** An async function: the JS values of its arguments are converted to the parameters' types. */
class AsyncFunctionComponent(val argumentTypes: List<Type>, val body: suspend (List<Any?>) -> Any?)

@Suppress("FunctionName")
@OptIn(ExperimentalStdlibApi::class)
class ModuleDefinitionBuilder {
  var name = ""
  val constantProviders = mutableListOf<() -> Map<String, Any?>>()
  val functions = mutableMapOf<String, AsyncFunctionComponent>()
  var view: ViewDefinitionBuilder<*>? = null

  fun Name(name: String) {
    this.name = name
  }

  fun Constant(name: String, body: () -> Any?) {
    constantProviders += { mapOf(name to body()) }
  }

  fun Constants(body: () -> Map<String, Any?>) {
    constantProviders += body
  }

  fun Constants(vararg constants: Pair<String, Any?>) {
    constantProviders += { mapOf(*constants) }
  }

  fun AsyncFunction(name: String) = AsyncFunctionBuilder(this, name)

  inline fun <reified P0> AsyncFunction(name: String, crossinline body: (P0) -> Any?) {
    AsyncFunction(name).register(listOf(typeOf<P0>().javaType)) { body(it[0] as P0) }
  }

  inline fun <reified T : View> View(type: KClass<T>, block: ViewDefinitionBuilder<T>.() -> Unit) {
    view = ViewDefinitionBuilder(type.java).apply(block)
  }
}
