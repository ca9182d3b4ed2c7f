// Stand-in for Expo's CodedException: the error that rejects a JS call with its message.
package expo.modules.kotlin.exception

open class CodedException(message: String?, cause: Throwable? = null) : Exception(message, cause)
