/*
 * Keeps the app's configuration in one shared instance and answers feature questions from it: ad
 * limits, VPN connection time and traffic caps, and upgrade prompts. initConfig must run first. It
 * stores the context, then on a background thread loads the cached config, or the bundled asset
 * JSON when nothing is cached, and applies it as the default. loadConfig fetches a server config
 * at most once per interval, and setConfig makes that config override the default in getConfig.
 * Each apply sets the extra-ad flag and AdConfig.loadAd and notifies the optional callback.
 */
package com.base.config

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.base.AppInfo
import com.base.FbEventUtils
import com.base.LogUtils
import com.base.SPUtil
import com.base.Utils
import com.base.bean.BaseBean
import com.base.bean.ConfigBean
import com.base.bean.ConfigBean.ConnectModesBean
import com.base.bean.NetWorkUrl
import com.base.network.NetToBeanCallback
import com.base.network.RequestManager
import com.crypt.CryptUtils
import app.ad.config.AdConfig
import java.text.SimpleDateFormat
import java.util.TimeZone

class ConfigUtils {

    /**
     * 配置读取
     */
    private var configBean: ConfigBean? = null

    /**
     * 本地默认配置
     */
    private var defaultConfigBean: ConfigBean? = null

    var isLoad: Boolean = false
    var isFinished: Boolean = false
    var context: Context? = null
    /**
     * Stays empty until the thread in initConfig assigns the fixed fallback list, so
     * getConnectMode can return an empty list before then.
     */
    private var defaultConnectModesBeans = listOf<ConnectModesBean>()

    public fun getAnimTime(): Int {
        // Reads "limit" from prefs in seconds, defaulting to 6, and returns milliseconds, so 6
        // gives 6000.
        return (SPUtil.get().getInt("limit", 6) * 1000)
    }

    public fun initConfig(context: Context) {
        this.context = context
        // Parsing runs off the calling thread, so getConfig can still return null right after
        // initConfig returns, while CryptUtils.init runs on the caller meanwhile.
        Thread(Runnable {
            var shareConfig = SPUtil.get().getString("defaultConfig")
            if (TextUtils.isEmpty(shareConfig)) {
                shareConfig = getAssetConfig()
                LogUtils.e("配置+++++ $shareConfig")
            } else {
                // The cached value is a BaseBean wrapper whose data field holds the config JSON,
                // so it is unwrapped here, while the asset text is parsed directly.
                shareConfig = JSON.parseObject(shareConfig, BaseBean::class.java).data
            }
            defaultConfigBean = JSON.parseObject(shareConfig, ConfigBean::class.java)
            // When parsing yields null, nothing is applied and the ad flags keep their previous
            // values.
            defaultConfigBean?.let {
                applyConfig(it)
            }

            defaultConnectModesBeans = JSON.parseArray("[{\"mode\":\"1\",\"configs\":[{\"port\":0,\"type\":2,\"timeout\":10},{\"port\":443,\"type\":1,\"timeout\":10}]}]", ConnectModesBean::class.java)
        }).start()
        val sign = CryptUtils.init(context)
        LogUtils.e("${sign} sign==")

    }

    /**
     * Runs on whichever thread calls it, so for initConfig the callback fires on the background
     * thread.
     */
    private fun applyConfig(bean: ConfigBean) {
        showExtraAd = bean.isVgfExtraAd
        callback?.applyFinish()
//              展示广告
        AdConfig.loadAd = bean.isVgfLoadAd

    }

    public fun getConfig(): ConfigBean? {
        // The fetched config wins once setConfig has run, and the local default is used only until
        // then.
        return configBean ?: defaultConfigBean
    }

    public fun getConnectMode(): List<ConnectModesBean> {
        // A null config, a null list and an empty list all fall back to the fixed default modes.
        if (getConfig() == null || getConfig()?.connectModes == null || getConfig()?.connectModes?.size == 0) {
            return defaultConnectModesBeans
        }
        return getConfig()?.connectModes!!
    }

    public fun getIntervalTime(): Int {
        val interval = getInstance().getConfig()?.vgfInterval
        // vgfInterval is in minutes, and null or non-positive becomes 480, so 480 gives
        // 480*60*1000 = 28,800,000 ms and 30 gives 1,800,000 ms.
        return (if (interval == null || interval <= 0) 480 else interval) * 60 * 1000
    }

    public fun isShowLaunchTips(): Boolean {
        return getConfig()?.jsonConf?.isLaunchShowTips ?: false
    }

    private fun getNavAdLimit(): Int {
        return getConfig()?.vgfNavLimit ?: 0
    }

    private fun getShowNavAdLimit(): Int {
        return getConfig()?.jsonConf?.navShowLimit ?: 0
    }

    public fun canNavAdLoad(): Boolean {
        val limit = getNavAdLimit()
        val count = SPUtil.get().getInt("AdOnclick")
        val limitNavShowAd = getShowNavAdLimit()
        val countShow = SPUtil.get().getInt("AD_SHOW")
        // A limit of 0 means unlimited. Otherwise the stored count must stay below it, so limit 3
        // with count 3 blocks. Both the click and the show checks must pass.
        val isOnClickLimit = limit == 0 || limit - count > 0
        val isOnShowLimit = limitNavShowAd == 0 || limitNavShowAd - countShow > 0
        return isOnClickLimit && isOnShowLimit
    }

    public fun fbReportIsRemove(): Boolean {
        // Defaults to true when no config or flag is present.
        return getConfig()?.jsonConf?.isFbAdRemove ?: true
    }

    public fun loadConfig(context: Context) {
        LogUtils.e("拉取间隔${getIntervalTime()}")
        // resetConfigTime is written only after a successful parse, so failed or empty responses
        // do not start the wait and the next call retries.
        if (System.currentTimeMillis() - SPUtil.get().getLong("resetConfigTime") < getIntervalTime()) {
            return
        }

        RequestManager.instance.doPost(NetWorkUrl.getConfig, AppInfo.getRequestMap(context)).execute(object : NetToBeanCallback<BaseBean>(BaseBean::class.java) {
            override fun failed(curTime: Long, errorMsg: String) {
                // Elapsed milliseconds are formatted as minutes-seconds in UTC, so 65,000 ms reads
                // "01-05", and anything past an hour wraps around.
                FbEventUtils.get().newEvent().addParam("api_Duration_Time", SimpleDateFormat("mm-ss").apply { timeZone = TimeZone.getTimeZone("UTC") }.format(System.currentTimeMillis() - curTime))?.addParam("api_Request_Result", "failed")
                        ?.addParam("api_Request_Msg", errorMsg)?.sendOnClickFirebaseMessage("api_Event_Config")
            }

            override fun succeed(curTime: Long, data: BaseBean) {
                // A response with null data is dropped without applying anything or sending an
                // event.
                if (data.data != null) {
                    try {
                        val config = JSON.parseObject(data.data, ConfigBean::class.java)
                        if (config != null) {
                            LogUtils.e(config.jsonConf.toString() + "  \t jsonConf==")
                            setConfig(config)
                            FbEventUtils.get().newEvent().addParam("api_Duration_Time", SimpleDateFormat("mm-ss").apply { timeZone = TimeZone.getTimeZone("UTC") }.format(System.currentTimeMillis() - curTime))
                                    ?.addParam("api_Request_Result", "succeed")?.addParam("api_Request_Msg", "succeed")
                                    ?.sendOnClickFirebaseMessage("api_Event_Config")
                            SPUtil.get().setLong("resetConfigTime", System.currentTimeMillis())
                        }
                    } catch (e: Exception) {
                        // A parse error is reported with the same event name as a network failure,
                        // and the fetch time is left unchanged.
                        LogUtils.e(e.message + "  \t jsonConf==")
                        val message = e.message ?: "unknown error"
                        FbEventUtils.get().newEvent().addParam("api_Duration_Time", SimpleDateFormat("mm-ss").apply { timeZone = TimeZone.getTimeZone("UTC") }.format(System.currentTimeMillis() - curTime))?.addParam("api_Request_Result", "failed")
                                ?.addParam("api_Request_Msg", message)?.sendOnClickFirebaseMessage("api_Event_Config")
                    }
                }
            }
        }, "defaultConfig")
    }


    public fun getVpnSingleLinkTime(): Int {
        // 480 applies only when there is no config at all.
        val timer = getConfig()?.vgfMaxConnTime ?: 480
        LogUtils.e("Timer===$timer")
        return timer
    }

    public fun getCanUseByte(): Long {
        val maxMByte: Long = if (getConfig() != null) getConfig()!!.vgfMaxFlow else 10L
        // vgfMaxFlow is scaled to MiB in debug and GiB in release, so 10 gives 10,485,760 or
        // 10,737,418,240 bytes.
        val maxByte = if (AppInfo.isDebug) maxMByte * 1024L * 1024L * 1 else maxMByte * 1024L * 1024L * 1024L
        // Once usage reaches the cap, a fixed 300 MiB (314,572,800 bytes) is returned instead of
        // zero. Otherwise the remaining bytes are returned.
        return if (maxByte <= SPUtil.get().getLong(" VpnUseBytes")) {
            300 * 1024 * 1024L
        } else {
            val usedUp = SPUtil.get().getLong(" VpnUseBytes")
            (maxByte - usedUp)
        }
    }

    public fun getVpnConnectedLoad(): Boolean {
        return getConfig()?.isVgfConnShowAgent ?: true
    }

    /* 更新配置*/
    public fun setConfig(config: ConfigBean) {
        configBean = config
        applyConfig(config)
    }

    public fun needUpgrade(context: Context): Boolean {
        // Needs an update config, an installed version below its version (1 if missing), and
        // either a forced update or the "Update" pref, which defaults to true. So installed 5
        // against 6, not forced, with "Update" set to false gives false.
        val isRush = getUpData()?.isIsforce ?: false
        return (getUpData() != null && AppInfo.getVersionCode(context) < (getUpData()?.version
                ?: 1) && ((isRush) || SPUtil.get().getBoolean("Update", true)))
    }

    public fun getUpData(): ConfigBean.UpdateCfgsBean? {
        return getConfig()?.updateCfgs
    }

    private fun getAssetConfig(): String? {
        // Debug builds read DebugConfig.json. Without a stored context this returns null.
        return if (context != null) Utils.getAssetJson(context!!, if (AppInfo.isDebug) "DebugConfig.json" else "config.json") else null
    }

    var callback: CallBack? = null

    /**
     * False until the first applyConfig.
     */
    private var showExtraAd: Boolean = false

    public fun isShowExtraAd(): Boolean {
        return showExtraAd
    }

    interface CallBack {
        public fun applyFinish()
    }

    /**
     * The single instance is created when Holder is first touched and keeps a Context, and
     * getInstance always returns it.
     */
    object Holder {

        /**
         * 唯一的实例
         */
        @SuppressLint("StaticFieldLeak")
        public val INSTANCE = ConfigUtils()

    }

    companion object {
        public fun getInstance(): ConfigUtils {
            return Holder.INSTANCE
        }
    }

}
