// Stand-in for Expo's MapEventDispatcher: the delegated property's name is the event's name, and a
// call sends the payload to the JS side.
package expo.modules.kotlin.viewevent

import expo.modules.kotlin.views.ExpoView
import kotlin.reflect.KProperty

class MapEventDispatcher {
  operator fun getValue(thisRef: ExpoView, property: KProperty<*>): (Map<String, Any?>) -> Unit =
    { payload -> thisRef.onEvent(property.name, payload) }
}
