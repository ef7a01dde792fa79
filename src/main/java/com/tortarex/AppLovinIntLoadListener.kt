/*
 * Handles load and close events for one AppLovin MAX interstitial in an AdUtils source chain. A
 * loaded ad is pooled with its weight and the chain's place is marked idle again. An error steps
 * the chain on by one source, and closing the ad opens closeClz once or finishes the stored
 * activity.
 */
package com.tortarex

import android.content.Context
import android.content.Intent
import com.base.bean.ConfigBean
import com.applovin.mediation.ads.MaxInterstitialAd
import ads.events.AdEventHandler

internal class AppLovinIntLoadListener(
    private val adUtils: AdUtils,
    private val requestTime: Long,
    private val adLocation: String,
    private val list: List<ConfigBean.AdCfgsBean.AdSourceBean>,
    private val context: Context,
    private val retry: Boolean
) : AdEventHandler() {

    override fun adClose() {
        // Unlike the AdMob listener, lastPool is left as it is, since showAd never sets it for MAX
        // interstitials.
        if (adUtils.closeClz != null) {
            val intent = Intent(adUtils.activity, adUtils.closeClz)
            adUtils.activity?.startActivity(intent)
            adUtils.closeClz = null
        } else adUtils.activity?.finish()
    }

    override fun adLoadAppLovinIntSuccess(
        mInterstitialAd: MaxInterstitialAd,
        weight: Int,
        adLocation: String
    ) {
        adUtils.adPoolManage.addAppLovinIntPool(weight, adLocation, mInterstitialAd, requestTime)
        adUtils.adLoadCallBack?.onAdLoaded(adLocation)
        // The pool uses the adLocation parameter, while the idle flag uses this.adLocation, the
        // place the chain was started for.
        adUtils.idleByLocation[this.adLocation] = true
    }

    override fun adLoadErrorCode(errorCode: Int, index: Int) {
        adUtils.startLoad(list, index + 1, context, retry, adLocation)
    }
}
