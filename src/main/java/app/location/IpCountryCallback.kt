/*
 * Handles an IP-location reply by parsing its JSON into a LocationBean and storing country_short
 * in DeviceInfo.cachedIdentifier.
 */
package app.location

import app.core.DeviceInfo
import app.network.RequestCallback
import com.alibaba.fastjson.JSON
import com.evrarex.proxy.model.LocationBean

class IpCountryCallback : RequestCallback() {
    override fun succeed(startTime: Long, json: String) {
        // Parse errors are swallowed and a failed request does nothing, so cachedIdentifier keeps
        // its earlier value in both cases.
        try {
            val locationBean = JSON.parseObject(json, LocationBean::class.java)
            if (locationBean.country_short != null) {
                DeviceInfo.cachedIdentifier = locationBean.country_short
            }
        } catch (e: Exception) {
        }
    }

    override fun failed(startTime: Long, errorMsg: String) {}
}
