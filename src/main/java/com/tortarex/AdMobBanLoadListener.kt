/*
 * Receives the result of one AdMob banner load in a source chain started by AdUtils.startLoad. A
 * loaded banner joins the pool under its weight and type, the load callback hears onAdLoaded, and
 * the place is marked idle again. A failed load passes the chain on to the next source.
 */
package com.tortarex

import android.content.Context
import com.base.bean.ConfigBean
import com.google.android.gms.ads.AdView
import ads.events.AdEventHandler

internal class AdMobBanLoadListener(
    private val adUtils: AdUtils,
    private val requestTime: Long,
    private val list: List<ConfigBean.AdCfgsBean.AdSourceBean>,
    private val context: Context,
    private val retry: Boolean,
    private val adLocation: String
) : AdEventHandler() {

    override fun adLoadBanSuccess(adMobAdView: AdView, weight: Int, type: String) {
        super.adLoadBanSuccess(adMobAdView, weight, type)

        // The banner is pooled before onAdLoaded fires.
        adUtils.adPoolManage.addBanPool(weight, type, adMobAdView, requestTime)
        adUtils.adLoadCallBack?.onAdLoaded(type)
        adUtils.idleByLocation[adLocation] = true
    }

    override fun adLoadErrorCode(errorCode: Int, index: Int) {
        super.adLoadErrorCode(errorCode, index)
        // index is the position of the failed source, so index + 1 tries the next one. Once the
        // list is used up, the public startLoad marks the place idle and reports onAdLoadFailed.
        adUtils.startLoad(list, index + 1, context, retry, adLocation)
    }
}
