/*
 * Loads the fallback configuration into a ConfigManager on whichever thread runs it. It prefers
 * the last config response cached under "defaultConfig" and otherwise reads the decrypted
 * config.json asset, which needs manager.context to be set first. A parsed config is applied the
 * same way as a remote one.
 */
package app.config

import android.text.TextUtils
import app.core.AppUtils
import app.core.PreferenceStore
import app.vpn.core.AppFilterConfigurator
import com.alibaba.fastjson.JSON
import com.base.bean.BaseBean
import com.base.bean.ConfigBean
import app.core.MessageLog

class DefaultConfigLoader(val manager: ConfigManager) : Runnable {
    override fun run() {
        var jsonStr: String? = null

        val cacheBean = PreferenceStore.getString("defaultConfig")
        if (TextUtils.isEmpty(cacheBean)) {
            val ctx = manager.context
            // With an empty cache and no context, jsonStr stays null.
            jsonStr = if (ctx != null) AppUtils.readDecryptedAsset(ctx, "config.json") else null
            MessageLog.f("配置+++++ $jsonStr", "msg")
        } else {
            // The cached value is the whole response wrapper, and its data field holds the config
            // JSON.
            val base = JSON.parseObject(cacheBean, BaseBean::class.java)
            jsonStr = base.data
        }

        val defaultCfg = JSON.parseObject(jsonStr, ConfigBean::class.java)
        manager.defaultConfig = defaultCfg

        // Only a non-null config updates the flags and notifies the listener.
        if (defaultCfg != null) {
            manager.extraAdEnabled = defaultCfg.isVgfExtraAd
            manager.listener?.onConfigChanged()
            AppFilterConfigurator.includeSelf = defaultCfg.isVgfLoadAd
        }

        // This is replaced on every run with a fixed inline list, whatever config was loaded.
        manager.connectModes = JSON.parseArray(
            "[{\"mode\":\"1\",\"configs\":[{\"port\":0,\"type\":2,\"timeout\":10},{\"port\":443,\"type\":1,\"timeout\":10}]}]",
            ConfigBean.ConnectModesBean::class.java
        )
    }
}
