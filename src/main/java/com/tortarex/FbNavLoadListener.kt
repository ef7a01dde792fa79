/*
 * Handles events for one Facebook native load in an AdUtils source chain. A loaded native is
 * pooled with its weight and close size, and a failed load moves the chain on by one source. Each
 * click is counted through addOnClickLimit, and clicks at the report place can raise
 * adReportNeedClose depending on the remote config.
 */
package com.tortarex

import android.content.Context
import com.base.bean.ConfigBean
import ads.events.AdEventHandler
import app.config.ConfigManager

internal class FbNavLoadListener(
    private val adUtils: AdUtils,
    private val adLocation: String,
    private val requestTime: Long,
    private val list: List<ConfigBean.AdCfgsBean.AdSourceBean>,
    private val context: Context,
    private val retry: Boolean
) : AdEventHandler() {

    override fun adLoadErrorCode(errorCode: Int, index: Int) {
        adUtils.startLoad(list, index + 1, context, retry, adLocation)
    }

    override fun adLoadFNavSuccess(
        nativeAd: com.facebook.ads.NativeAd,
        weight: Int,
        adLocation: String,
        closeSize: Int
    ) {
        // The adLocation parameter shadows the property; idleByLocation uses this.adLocation, the
        // place the chain was started for.
        adUtils.adPoolManage.addFBNavPool(nativeAd, weight, adLocation, closeSize, requestTime)
        adUtils.adLoadCallBack?.onAdLoaded(adLocation)
        adUtils.idleByLocation[this.adLocation] = true
    }

    override fun adOnClick() {
        super.adOnClick()
        adUtils.addOnClickLimit()
        // Only an explicit isFbAdRemove of false stops the flag. A missing config, a missing
        // jsonConf or a true value all raise adReportNeedClose.
        if (adLocation == AdUtils.adReport) {
            val jsonConf = ConfigManager.instance.getConfig()?.jsonConf
            if (jsonConf?.isFbAdRemove != false)
                AdUtils.adReportNeedClose = true
        }
    }
}
