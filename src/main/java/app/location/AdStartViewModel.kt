/*
 * Passes the active config's ad list to AdUtils whenever ConfigManager reports a change, then may
 * request the start ad for the stored activity. LaunchStateObserver sets the activity field and
 * registers this object as the listener before it calls onConfigChanged once itself.
 */
package app.location

import android.app.Activity
import app.config.ConfigManager
import com.core.BaseAppViewModel
import app.vpn.core.VpnStatusManager
import com.tortarex.AdUtils
import com.base.bean.ConfigBean

/**
 * 作为 [com.evrarex.proxy.ui.LaunchActivity] 的 repository, 配置可用时设置广告数据并加载启动广告.
 */
class AdStartViewModel : BaseAppViewModel(), ConfigManager.ConfigListener {
    /**
     * Set by the caller before onConfigChanged runs; it is passed to loadAd after a non-null
     * assertion.
     */
    var activity: Activity? = null

    override fun onConfigChanged() {
        val config = ConfigManager.getActiveConfig()
        // A null or empty ad list skips both the data hand-off and the ad load.
        if (config?.adCfgs != null && config.adCfgs.isNotEmpty()) {
            AdUtils.getInstance().setData(config.adCfgs as ArrayList<ConfigBean.AdCfgsBean>)
            // The start ad is loaded when the VPN is not connected, or when isConnShowAgent() is
            // true and an activity is present.
            if (!VpnStatusManager.getInstance().curVpnState.isConnected() || (ConfigManager.isConnShowAgent() && activity != null)) {
                AdUtils.getInstance().loadAd("AD_START", activity!!, true)
            }
        }
    }
}
