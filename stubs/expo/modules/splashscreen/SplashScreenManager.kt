// Stand-in for expo-splash-screen's SplashScreenManager: it remembers the activity that registered
// its splash screen; drawing one is left to the host.
package expo.modules.splashscreen

import android.app.Activity

object SplashScreenManager {
  var registeredActivity: Activity? = null
    private set

  fun registerOnActivity(activity: Activity) {
    registeredActivity = activity
  }
}
