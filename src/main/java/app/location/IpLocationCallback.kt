/*
 * Parses an IP-location JSON reply into a LocationBean and caches its country and IP in
 * DeviceInfo; LaunchStateObserver enqueues it when cachedCountry is unset.
 */
package app.location

import app.core.DeviceInfo
import app.network.RequestCallback
import com.alibaba.fastjson.JSON
import com.evrarex.proxy.model.LocationBean

class IpLocationCallback : RequestCallback() {
    /**
     * cachedCountry changes only on a non-null country_short, but cachedIp takes ip whenever
     * parsing succeeds.
     */
    override fun succeed(startTime: Long, json: String) {
        // Any exception from parsing or reading the bean is swallowed, leaving both cached values
        // unchanged.
        try {
            val locationBean = JSON.parseObject(json, LocationBean::class.java)
            if (locationBean.country_short != null) {
                DeviceInfo.cachedCountry = locationBean.country_short
            }
            DeviceInfo.cachedIp = locationBean.ip
        } catch (e: Exception) {
        }
    }

    /**
     * A failed request leaves cachedCountry and cachedIp untouched.
     */
    override fun failed(startTime: Long, errorMsg: String) {}
}
