// Stand-in for Expo's AsyncFunction builder and its Coroutine infix: the body suspends, and the
// JS values of its arguments are converted to the parameters' types.
package expo.modules.kotlin.functions

import expo.modules.kotlin.modules.AsyncFunctionComponent
import expo.modules.kotlin.modules.ModuleDefinitionBuilder
import java.lang.reflect.Type
import kotlin.reflect.javaType
import kotlin.reflect.typeOf

class AsyncFunctionBuilder(val module: ModuleDefinitionBuilder, val name: String) {
  fun register(argumentTypes: List<Type>, body: suspend (List<Any?>) -> Any?) {
    module.functions[name] = AsyncFunctionComponent(argumentTypes, body)
  }
}

@Suppress("FunctionName")
@OptIn(ExperimentalStdlibApi::class)
inline infix fun <reified P0> AsyncFunctionBuilder.Coroutine(noinline body: suspend (P0) -> Any?) =
  register(listOf(typeOf<P0>().javaType)) { body(it[0] as P0) }

@Suppress("FunctionName")
@OptIn(ExperimentalStdlibApi::class)
inline infix fun <reified P0, reified P1> AsyncFunctionBuilder.Coroutine(
  noinline body: suspend (P0, P1) -> Any?,
) = register(listOf(typeOf<P0>().javaType, typeOf<P1>().javaType)) { body(it[0] as P0, it[1] as P1) }
