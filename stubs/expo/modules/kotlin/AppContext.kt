// Stand-in for Expo's AppContext: it holds the app's context, the current activity and the loaded
// modules, and carries the JS side's calls to them (constants, async functions, views, props,
// events), converting JS values (String, Double, Boolean, List, Map) to the declared types.
package expo.modules.kotlin

import android.app.Activity
import android.content.Context
import android.view.View
import expo.modules.kotlin.exception.CodedException
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinitionBuilder
import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record
import expo.modules.kotlin.views.ExpoView
import expo.modules.kotlin.views.ViewDefinitionBuilder
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async

class AppContext(val reactContext: Context?, currentActivity: Activity?) {
  var currentActivity: Activity? = currentActivity
    internal set
  val modules = linkedMapOf<String, Module>()
  private val definitions = hashMapOf<String, ModuleDefinitionBuilder>()
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

  fun register(module: Module) {
    module.appContext = this
    module.definition().let {
      modules[it.name] = module
      definitions[it.name] = it
    }
  }

  fun constants(moduleName: String): Map<String, Any?> =
    definitions.getValue(moduleName).constantProviders.fold(mapOf()) { all, provider -> all + provider() }

  /** Runs the function off the main thread; the result is the JS promise's value or its CodedException. */
  fun callAsync(moduleName: String, functionName: String, vararg args: Any?): Deferred<Any?> {
    val function = definitions.getValue(moduleName).functions.getValue(functionName)
    return scope.async {
      try {
        // Unlike Expo, which rejects a call with the wrong number of arguments, this stub does no
        // such check; an extra argument fails on argumentTypes[i], and that failure reaches the
        // caller as a CodedException.
        function.body(args.mapIndexed { i, arg -> fromJs(arg, function.argumentTypes[i]) })
      } catch (error: Throwable) {
        throw error as? CodedException ?: CodedException(error.message, error)
      }
    }
  }

  fun createView(moduleName: String, onEvent: (String, Map<String, Any?>) -> Unit): View {
    val definition = definitions.getValue(moduleName).view!!
    val view = definition.viewClass.getConstructor(Context::class.java, AppContext::class.java)
      .newInstance(currentActivity ?: reactContext, this)
    (view as? ExpoView)?.onEvent = { name, payload -> if (name in definition.events) onEvent(name, payload) }
    return view
  }

  fun setProp(view: View, name: String, value: Any?) {
    val definition = definitions.values.mapNotNull { it.view }.first { it.viewClass.isInstance(view) }
    setProp(definition, view, name, value)
  }

  private fun <T : View> setProp(definition: ViewDefinitionBuilder<T>, view: View, name: String, value: Any?) {
    val (type, setter) = definition.props.getValue(name)
    setter(definition.viewClass.cast(view)!!, fromJs(value, type))
  }

  private fun fromJs(value: Any?, type: Type): Any? {
    // A null passes through here whatever the parameter type, nullable or not; Expo rejects a null
    // given for a non-nullable argument with an exception.
    if (value == null) return null
    if (type is WildcardType) return fromJs(value, type.upperBounds[0])
    if (type is ParameterizedType && value is List<*>) return value.map { fromJs(it, type.actualTypeArguments[0]) }
    val target = ((type as? ParameterizedType)?.rawType ?: type) as Class<*>
    if (value is Number) {
      return when (target.kotlin.javaObjectType) {
        Int::class.javaObjectType -> value.toInt()
        Long::class.javaObjectType -> value.toLong()
        Float::class.javaObjectType -> value.toFloat()
        else -> value.toDouble()
      }
    }
    if (value is Map<*, *> && Record::class.java.isAssignableFrom(target)) {
      val record = target.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
      target.declaredFields.filter { it.isAnnotationPresent(Field::class.java) && value.containsKey(it.name) }.forEach {
        it.isAccessible = true
        it.set(record, fromJs(value[it.name], it.genericType))
      }
      return record
    }
    return value
  }
}
