/*
 * Defines the callbacks that the ad listeners report into. Each load success passes the loaded ad
 * object with its weight and location, and load failures pass an error code with the slot index.
 * Showing an ad ends in adClose or adOnClick, and every method has an empty default body.
 */
package ads.events

import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.google.android.gms.ads.AdView

/**
 * Open, with no constructor parameters, so a subclass overrides only the events it needs and the
 * listeners call it from SDK callbacks.
 */
open class AdEventHandler {

    /**
     * 广告在加载失败
     */
    open fun adLoadErrorCode(errorCode: Int, index: Int)
    {
    }

    /**
     * 全屏广告加载成功
     */
    open fun adLoadIntSuccess(interstitialAd: com.google.android.gms.ads.interstitial.InterstitialAd, weight: Int, adLocation: String)
    {
    }


    /**
     * banner广告加载成功
     */
    open fun adLoadBanSuccess(adView: AdView, weight: Int, adLocation: String)
    {
    }

    /**
     * 移动广告加载成功了
     */
    open fun adLoadFbIntSuccess(interstitialAd: com.facebook.ads.InterstitialAd, weight: Int, adLocation: String)
    {
    }

    /**
     * 移动广告加载成功了
     */
    open fun adLoadFNavSuccess(nativeAd: com.facebook.ads.NativeAd, weight: Int, adLocation: String, closeSize: Int)
    {
    }

    /**
     * applovin广告加载成功了
     */
    open fun adLoadAppLovinIntSuccess(interstitialAd: MaxInterstitialAd, weight: Int, adLocation: String)
    {
    }

    /**
     * applovin广告加载成功了
     */
    open fun adLoadAppLovinBanSuccess(adView: MaxAdView, weight: Int, adLocation: String)
    {
    }


    /**
     * 原生广告加载成功
     */
    open fun adLoadNavSuccess(nativeAd: com.google.android.gms.ads.nativead.NativeAd, weight: Int, adLocation: String, closeSize: Int)
    {
    }

    /**
     * 广告关闭
     */
    open fun adClose()
    {
    }

    /**
     * 广告点击
     */
    open fun adOnClick()
    {
    }

}
