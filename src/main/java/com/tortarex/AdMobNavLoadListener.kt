/*
 * Handles events for one AdMob native load in an AdUtils source chain. A loaded native is pooled
 * with its weight, type and close size, and a failed load moves the chain on by one source. Each
 * click is counted through addOnClickLimit.
 */
package com.tortarex

import android.content.Context
import com.base.bean.ConfigBean
import com.google.android.gms.ads.nativead.NativeAd
import ads.events.AdEventHandler

internal class AdMobNavLoadListener(
    private val adUtils: AdUtils,
    private val adLocation: String,
    private val requestTime: Long,
    private val list: List<ConfigBean.AdCfgsBean.AdSourceBean>,
    private val context: Context,
    private val retry: Boolean
) : AdEventHandler() {

    /**
     * Unlike the banner listener, super.adLoadErrorCode is not called before the chain moves on.
     */
    override fun adLoadErrorCode(errorCode: Int, index: Int) {
        adUtils.startLoad(list, index + 1, context, retry, adLocation)
    }

    override fun adLoadNavSuccess(adMobNativeAd: NativeAd, weight: Int, type: String, closeSize: Int) {
        adUtils.adPoolManage.addNavPool(adMobNativeAd, weight, type, closeSize, requestTime)
        // The ad is pooled before onAdLoaded fires. The place is then marked idle so loadAd can run
        // for it again.
        adUtils.adLoadCallBack?.onAdLoaded(type)
        adUtils.idleByLocation[adLocation] = true
    }

    override fun adOnClick() {
        super.adOnClick()
        adUtils.addOnClickLimit()
        // A click on an ad at the report place raises the shared companion flag adReportNeedClose;
        // this listener never resets it.
        if (adLocation == AdUtils.adReport) {
            AdUtils.adReportNeedClose = true
        }
    }

}
