/*
 * Receives the result of one AppLovin MAX banner load in an AdUtils source chain. A loaded banner
 * is pooled as an AppLovin banner, the load callback hears onAdLoaded, and the place is marked
 * idle. A failed load passes the chain on to the next source by index.
 */
package com.tortarex

import android.content.Context
import com.base.bean.ConfigBean
import com.applovin.mediation.ads.MaxAdView
import ads.events.AdEventHandler

internal class AppLovinBanLoadListener(
    private val adUtils: AdUtils,
    private val requestTime: Long,
    private val list: List<ConfigBean.AdCfgsBean.AdSourceBean>,
    private val context: Context,
    private val retry: Boolean,
    private val adLocation: String
) : AdEventHandler() {

    override fun adLoadAppLovinBanSuccess(adView: MaxAdView, weight: Int, type: String) {
        // The banner is pooled before onAdLoaded fires.
        adUtils.adPoolManage.addAppLovinBanPool(weight, type, adView, requestTime)
        adUtils.adLoadCallBack?.onAdLoaded(type)
        // adLocation here is the chain's own place, since this callback's place parameter is named
        // type.
        adUtils.idleByLocation[adLocation] = true
    }

    override fun adLoadErrorCode(errorCode: Int, index: Int) {
        adUtils.startLoad(list, index + 1, context, retry, adLocation)
    }
}
