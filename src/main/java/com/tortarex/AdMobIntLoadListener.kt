/*
 * Handles load and close events for one AdMob interstitial in an AdUtils source chain. A loaded ad
 * is pooled and its place is marked idle; a failed load moves the chain to the next source. On
 * close, lastPool is cleared so showAd accepts new requests, then closeClz is opened once, or the
 * activity from setIntCloseActivity is finished.
 */
package com.tortarex

import android.content.Context
import android.content.Intent
import com.base.bean.ConfigBean
import com.google.android.gms.ads.interstitial.InterstitialAd
import ads.events.AdEventHandler

internal class AdMobIntLoadListener(
    private val adUtils: AdUtils,
    private val requestTime: Long,
    private val adLocation: String,
    private val list: List<ConfigBean.AdCfgsBean.AdSourceBean>,
    private val context: Context,
    private val retry: Boolean
) : AdEventHandler() {

    override fun adClose() {
        super.adClose()
        // showInt sets lastPool for the ad being shown, and showAd only finishes the activity
        // while it is set, so it must be cleared on close.
        adUtils.lastPool = null
        if (adUtils.closeClz != null) {
            val intent = Intent(adUtils.activity, adUtils.closeClz)
            adUtils.activity?.startActivity(intent)
            adUtils.closeClz = null
        } else adUtils.activity?.finish()
    }

    override fun adLoadErrorCode(errorCode: Int, index: Int) {
        adUtils.startLoad(list, index + 1, context, retry, adLocation)
    }

    override fun adLoadIntSuccess(
        mInterstitialAd: InterstitialAd,
        weight: Int,
        adLocation: String
    ) {
        adUtils.adPoolManage.addIntPool(weight, adLocation, mInterstitialAd, requestTime)
        adUtils.adLoadCallBack?.onAdLoaded(adLocation)
        // The pool key is the adLocation parameter, but the idle flag uses this.adLocation, the
        // place the chain was started for.
        adUtils.idleByLocation[this.adLocation] = true
    }

    override fun adOnClick() {
        super.adOnClick()
    }

}
