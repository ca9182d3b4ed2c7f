// Stand-in for Expo's ReactActivityDelegateWrapper: on create it loads the modules that
// expo-module.config.json names, gives them one AppContext, then hands on to the wrapped delegate.
package expo.modules

import android.os.Bundle
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.modules.Module
import org.json.JSONObject

class ReactActivityDelegateWrapper(
  private val activity: ReactActivity,
  val isNewArchitectureEnabled: Boolean,
  val delegate: ReactActivityDelegate,
) : ReactActivityDelegate(activity, null) {
  lateinit var appContext: AppContext
    private set

  override fun getMainComponentName(): String? = delegate.mainComponentName

  override fun getRootView() = delegate.rootView

  override fun onCreate(savedInstanceState: Bundle?) {
    appContext = AppContext(activity.applicationContext, activity)
    // Unlike Expo, which takes its modules from the package list that autolinking generates, this
    // stub reads the class names from this resource at run time.
    val config = JSONObject(javaClass.getResource("/expo-module.config.json")!!.readText())
    val modules = config.getJSONObject("android").getJSONArray("modules")
    for (i in 0 until modules.length()) {
      appContext.register(Class.forName(modules.getString(i)).getDeclaredConstructor().newInstance() as Module)
    }
    delegate.onCreate(savedInstanceState)
  }

  override fun onDestroy() {
    appContext.currentActivity = null
    delegate.onDestroy()
  }
}
