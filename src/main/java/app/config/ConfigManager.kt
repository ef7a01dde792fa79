/*
 * Keeps the app's configuration in two slots: remoteConfig, fetched from the server, and
 * defaultConfig, filled by DefaultConfigLoader from a cached response or a bundled asset.
 * getActiveConfig returns the remote one when present, and the ad, navigation, update and
 * connection checks all read from it. fetchConfig posts device info at most once per interval; a
 * parsed success stores remoteConfig, copies the extra-ad flag, notifies the listener and sets
 * AppFilterConfigurator.includeSelf. The ad and navigation checks compare configured limits with
 * counters kept in PreferenceStore.
 */
package app.config

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat
import app.core.AnalyticsTracker
import app.core.DeviceInfo
import app.core.PreferenceStore
import app.network.ApiCallback
import app.network.ApiClient
import app.vpn.core.AppFilterConfigurator
import com.alibaba.fastjson.JSON
import com.base.bean.BaseBean
import com.base.bean.ConfigBean
import com.base.bean.NetWorkUrl
import app.core.MessageLog
import java.text.SimpleDateFormat
import java.util.TimeZone

class ConfigManager {

    /**
     * Written only by a successful fetchConfig, and once set it takes precedence over
     * defaultConfig.
     */
    var remoteConfig: ConfigBean? = null
    /**
     * Written by DefaultConfigLoader, even with null when parsing yields nothing.
     */
    var defaultConfig: ConfigBean? = null
    var extraAdEnabled = false
    var context: Context? = null
    var listener: ConfigListener? = null
    var configLoaded = false

    val requestIntervalMillis: Int
        get() {
            // Reads through the shared instance, not this object. The interval is in minutes, and
            // zero, negative or missing falls back to 480. For example, 30 gives 30 * 60 * 1000 =
            // 1,800,000 ms, and no config gives 28,800,000 ms.
            val interval = instance.getActiveConfig()?.vgfInterval ?: 0
            val minutes = if (interval <= 0) 480 else interval
            return minutes * 60 * 1000
        }

    var connectModes: List<ConfigBean.ConnectModesBean?> = ArrayList()

    /**
     * A limit of 0, including a missing config or jsonConf, means unlimited; otherwise the counter
     * must stay strictly below it, and both the click and the show conditions must pass. For
     * example, with adClickLimit 5, 4 clicks still allow ads and 5 block them.
     */
    fun isAdAllowed(): Boolean {
        val adLimit = getActiveConfig()?.jsonConf?.adClickLimit ?: 0
        val adClicks = PreferenceStore.getInt("ad_all_onclick", 0)
        val showLimit = getActiveConfig()?.jsonConf?.adShowLimit ?: 0
        val showCount = PreferenceStore.getInt("ad_all_show", 0)

        MessageLog.f(
            "广告点击限制 ${adLimit}  当前点击次数${adClicks}  当前展示次数${showCount}  广告展示限制${showLimit}", "msg"
        )
        return ((adLimit == 0) || ((adLimit - adClicks) > 0)) && ((showLimit == 0) || ((showLimit - showCount) > 0))
    }

    /**
     * This is false when no update config is active. Otherwise it compares the installed version
     * code with the target, which defaults to 1. A forced update ignores the "Update" preference,
     * while an optional one also needs that preference, which defaults to true. For example,
     * installed 40, target 42, not forced and the preference unset gives true. A failed package
     * lookup counts as version 1.
     */
    fun isUpdateRequired(context: Context): Boolean {
        var currentVersionCode: Int
        val isForcedUpdate = updateConfig?.isIsforce ?: false

        updateConfig?.let {
            val packageManager = context.packageManager
            currentVersionCode = try {
                val packageInfo = packageManager.getPackageInfo(context.packageName, 0)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // From API 28 the long version code is read and truncated to Int.
                    PackageInfoCompat.getLongVersionCode(packageInfo).toInt()
                } else {
                    packageInfo.versionCode
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                1
            }

            val targetVersionCode = updateConfig?.version ?: 1

            if (isForcedUpdate) {
                return currentVersionCode < targetVersionCode
            } else {
                return PreferenceStore.getBoolean(
                    "Update", true
                ) && (currentVersionCode < targetVersionCode)
            }
        }
        return false
    }

    /**
     * Uses the same rule as isAdAllowed, but takes its click limit from vgfNavLimit and counts
     * under the "AdOnclick" and "AD_SHOW" keys.
     */
    fun isNavAllowed(): Boolean {
        val navLimit = getActiveConfig()?.vgfNavLimit ?: 0
        val navClicks = PreferenceStore.getInt("AdOnclick", 0)
        val showLimit = getActiveConfig()?.jsonConf?.navShowLimit ?: 0
        val showCount = PreferenceStore.getInt("AD_SHOW", 0)

        return ((navLimit == 0) || ((navLimit - navClicks) > 0)) && ((showLimit == 0) || ((showLimit - showCount) > 0))
    }

    val updateConfig: ConfigBean.UpdateCfgsBean?
        get() {
            return getActiveConfig()?.updateCfgs
        }

    val isConnShowAgent: Boolean
        get() = getActiveConfig()?.isVgfConnShowAgent ?: true

    fun getConfig() = getActiveConfig()

    fun getActiveConfig(): ConfigBean? {
        // Null until one of the two loaders has stored a config.
        return remoteConfig ?: defaultConfig
    }

    fun fetchConfig(context: Context) {
        MessageLog.f("拉取间隔${requestIntervalMillis}", "msg")

        // resetConfigTime is written only after a parsed success, so failures and empty responses
        // do not start the wait.
        if (System.currentTimeMillis() - PreferenceStore.getLong("resetConfigTime") < requestIntervalMillis) {
            return
        }

        val info = DeviceInfo.collectDeviceInfo(context)
        // The "defaultConfig" argument is the key under which ApiClient saves the decrypted
        // response text, and DefaultConfigLoader later reads it back as its cache.
        ApiClient.instance.post(
            NetWorkUrl.getConfig, info
        ).enqueue(object : ApiCallback<BaseBean>(
            BaseBean::class.java
        ) {
            override fun failed(startTime: Long, msg: String) {
                MessageLog.f("拉取间隔 failed", "msg")

                // Each outcome logs api_Event_Config with the elapsed time, the result and a
                // message.
                AnalyticsTracker.instance.copy().apply {
                    val diff = System.currentTimeMillis() - startTime
                    // This formats the elapsed milliseconds as minutes and seconds, in UTC so no
                    // zone offset shifts them. For example, 75,000 ms gives "01-15", and anything
                    // an hour or longer wraps around.
                    val time = SimpleDateFormat("mm-ss").apply { timeZone = TimeZone.getTimeZone("UTC") }.format(diff)
                    params.putString("api_Duration_Time", time)
                    params.putString("api_Request_Result", "failed")
                    params.putString("api_Request_Msg", msg)
                }.logEvent("api_Event_Config")
            }

            override fun succeed(startTime: Long, base: BaseBean) {
                MessageLog.f("拉取间隔 succeed", "msg")

                // A null data field changes nothing, logs no event and leaves the timer unset.
                if (base.data != null) {
                    try {

                        MessageLog.f("拉取间隔 succeed ${base.data}", "msg")
                        // An unparseable body that yields null returns here without an event or
                        // timestamp.
                        val bean =
                            JSON.parseObject(base.data, ConfigBean::class.java) ?: return

                        MessageLog.f("${bean.jsonConf.toString()}  \t jsonConf==", "msg")

                        // remoteConfig is assigned before the listener runs, so onConfigChanged
                        // sees the new values through getActiveConfig.
                        remoteConfig = bean
                        extraAdEnabled = bean.isVgfExtraAd
                        listener?.onConfigChanged()
                        AppFilterConfigurator.includeSelf = bean.isVgfLoadAd

                        AnalyticsTracker.instance.copy().apply {
                            val diff = System.currentTimeMillis() - startTime
                            val time = SimpleDateFormat("mm-ss").apply { timeZone = TimeZone.getTimeZone("UTC") }.format(diff)
                            params.putString("api_Duration_Time", time)
                            params.putString("api_Request_Result", "succeed")
                            params.putString("api_Request_Msg", "succeed")
                        }.logEvent("api_Event_Config")

                        PreferenceStore.putLong(
                            "resetConfigTime", System.currentTimeMillis()
                        )

                    } catch (e: Exception) {
                        // Anything thrown while parsing or applying is logged as a failed event,
                        // and the timestamp is not written.
                        val msg = e.message ?: "unknown error"
                        MessageLog.f("${e.message}  \t jsonConf==", "msg")

                        AnalyticsTracker.instance.copy().apply {
                            val diff = System.currentTimeMillis() - startTime
                            val time = SimpleDateFormat("mm-ss").apply { timeZone = TimeZone.getTimeZone("UTC") }.format(diff)
                            params.putString("api_Duration_Time", time)
                            params.putString("api_Request_Result", "failed")
                            params.putString("api_Request_Msg", msg)
                        }.logEvent("api_Event_Config")
                    }
                }
            }
        }, "defaultConfig")
    }

    interface ConfigListener {
        fun onConfigChanged()
    }

    companion object {
        private var INSTANCE: ConfigManager? = null
        val instance: ConfigManager
            get() {
                // Created on first access; the Holder object and the companion helpers all reach
                // this same instance.
                if (INSTANCE == null) INSTANCE = ConfigManager()
                return INSTANCE!!
            }

        fun getActiveConfig() = instance.getActiveConfig()
        fun isConnShowAgent() = instance.isConnShowAgent
    }

    object Holder {
        val instance get() = ConfigManager.instance
    }
}
