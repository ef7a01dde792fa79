/*
 * Handles MainActivity's IP-location reply. It clears the activity's ipLocationRequested flag on
 * success or failure, and on success stores the parsed country_short in
 * DeviceInfo.cachedIdentifier.
 */
package app.proxy.ui

import app.core.DeviceInfo
import app.network.RequestCallback
import com.alibaba.fastjson.JSON
import com.evrarex.proxy.model.LocationBean
import com.evrarex.proxy.ui.MainActivity

class MainIpCallback(private val activity: MainActivity) : RequestCallback() {
    override fun succeed(startTime: Long, json: String) {
        // The flag is cleared before parsing, so it is reset even when the JSON is malformed and
        // the exception is swallowed.
        activity.ipLocationRequested = false
        try {
            val locationBean = JSON.parseObject(json, LocationBean::class.java)
            if (locationBean.country_short != null) {
                DeviceInfo.cachedIdentifier = locationBean.country_short
            }
        } catch (e: Exception) {
        }
    }

    override fun failed(startTime: Long, errorMsg: String) {
        // A failure only resets the flag and leaves cachedIdentifier as it was.
        activity.ipLocationRequested = false
    }
}
