package app.facebook

import com.evrarex.proxy.App
import com.facebook.FacebookSdk

/**
 * Sets up the Facebook SDK with the app's id before app events are activated.
 */
object FacebookConfig {
    var appId: String? = null
        set(value) {
            field = value
            FacebookSdk.setApplicationId(value)
            FacebookSdk.sdkInitialize(App.Instance)
        }
}
