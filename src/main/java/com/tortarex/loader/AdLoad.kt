/*
 * Loads banner, interstitial and native ads from AdMob and Facebook Audience Network, and hands
 * each result to an AdActionCallBack. Every public loader follows one pattern: it builds the ad
 * object, attaches a listener, logs the start, starts the load and sends an ad_Event_Load
 * analytics event tagged with the ad type. Success callbacks get the ad with weight and
 * adLocation, while failure callbacks get an error code with index, so the caller must map index
 * back to the attempt it made. Clicks from every loader go through sendAdOnClickEvent with the
 * country read from AppInfo when the load began.
 */
package com.tortarex.loader

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics

import com.tortarex.AdUtils
import com.tortarex.callback.AdActionCallBack
import com.base.AppInfo
import com.base.FbEventUtils
import com.base.LogUtils
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.formats.NativeAdOptions

import java.text.SimpleDateFormat

object AdLoad {
    /**
     * Computes an anchored adaptive banner size for the current orientation from a width in
     * density-independent pixels. The width comes from AdUtils' banContentView when that view
     * reports a non-zero width, otherwise from the full screen width. For example, a 1080 px
     * screen at density 2.625 gives 411.43, which toInt truncates to 411.
     */
    private fun getAdSize(activity: Activity): AdSize {
        val display = activity.windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density
        var bannerWidth = (AdUtils.getInstance().banContentView?.width?:0).toFloat()
        // A null banContentView and a view that has not been measured both give 0 here, so both
        // fall back to the screen width.
        if (bannerWidth == 0f) {
            bannerWidth = outMetrics.widthPixels.toFloat()
            LogUtils.e("adload  bannerWidth===$bannerWidth")
        }else{
            LogUtils.e("adload  bannerSize222===$bannerWidth")
        }
        val adWidth = (bannerWidth / density).toInt()
        LogUtils.e("adload  bannerSize333===$bannerWidth÷$density=$adWidth")
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
    }

    /**
     * Maps a slot name to a click event name. Any location other than the four listed, including a
     * name with different casing, is reported as other. The country is sent under the key ip.
     */
    internal fun sendAdOnClickEvent(adLocation: String, country: String) {
        val eventName = when (adLocation) {
            "AD_START" -> "ad_click_start"
            "AD_HOME" -> "ad_click_home"
            "AD_CONNECT" -> "ad_click_connect"
            "AD_REPORT" -> "ad_click_report"
            else -> "other"
        }
        FbEventUtils.get().newEvent().sendSingleMessage(eventName, "ip", country)
    }

    /**
     * Loads an AdMob adaptive banner. context must be an Activity, because it is cast for
     * getAdSize, and any other Context throws ClassCastException before the load starts. On
     * success the AdView itself goes to adLoadBanSuccess, and this method does not attach it to
     * any layout.
     */
    @SuppressLint("MissingPermission")
    fun loadBan(id: String, callback: AdActionCallBack, context: Context, weight: Int, adLocation: String, index: Int) {
        // Read once here so that click events report the country as it was when the load began.
        val country = AppInfo.country
        val adView = AdView(context)
        adView.adUnitId = id
        val adRequest = AdRequest.Builder().build()
        adView.setAdSize(getAdSize(context as Activity))
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                LogUtils.e("adLoadBanSuccess     广告位置:$adLocation    广告id:$id         广告权重:$weight")
                callback.adLoadBanSuccess(adView, weight, adLocation)
            }

            // Only this integer overload reports failure to the caller, passing index so it can
            // tell which attempt failed. The LoadAdError overload below only logs.
            override fun onAdFailedToLoad(errorCode: Int) {
                callback.adLoadErrorCode(errorCode, index)
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError?) {
                super.onAdFailedToLoad(loadAdError)
                if (loadAdError != null)
                    LogUtils.e("adLoadBanFailed   错误码：${loadAdError.code} 错误信息${loadAdError.message}   广告位置:$adLocation     ---广告id:$id---        广告权重:$weight")
            }

            override fun onAdClicked() {
                super.onAdClicked()
                sendAdOnClickEvent(adLocation, country)
            }
        }
        LogUtils.e("adLoadBanStart     广告位置:$adLocation      ---广告id:$id---       广告权重:$weight")

        // Sends a timestamp with second resolution and the ad type. If addParam returns null, the
        // ?. calls end the chain and no event is sent. In this loader the event goes out before
        // loadAd, while the other loaders send it after.
        FbEventUtils.get().newEvent()
                .addParam("ad_Load_Time", SimpleDateFormat("yy-MM-dd-HH-mm-ss").format(System.currentTimeMillis()))
                ?.addParam("ad_Load_Type", "adMob_ban")
                ?.sendOnClickFirebaseMessage("ad_Event_Load")
        adView.loadAd(adRequest)
    }

    /**
     * Loads a Facebook Audience Network interstitial. Failures reach the callback with the SDK
     * error code, -1 when no AdError is given, or -2 when the load reports success without an ad.
     */
    fun loadFBIntAd(id: String, callback: AdActionCallBack, context: Context, weight: Int, adLocation: String, index: Int) {
        val country = AppInfo.country
        // The listener captures intAd, hands that object rather than its own ad parameter to the
        // callback, and destroys it on dismissal.
        val intAd = InterstitialAd(context, id)

        val listener: InterstitialAdListener = object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {
                LogUtils.e("Interstitial ad Displayed")
            }

            override fun onAdLoaded(ad: Ad?) {
                LogUtils.e("facebook adLoadFacebookIntSuccess   loadIntAd   广告位置:$adLocation        ---广告id:$id---         广告权重:$weight")
                // A loaded callback without an ad is treated as a failure, so the success path
                // always passes a loaded ad to the caller.
                if (ad != null) {
                    callback.adLoadFbIntSuccess(intAd, weight, adLocation)
                } else {
                    callback.adLoadErrorCode(-2, index)
                }
            }


            override fun onError(ad: Ad, error: AdError?) {
                val errorCode = error?.errorCode ?: -1
                callback.adLoadErrorCode(errorCode, index)
                LogUtils.e("facebook adLoadIntFailed      错误码：${error?.errorCode}  错误信息${error?.errorMessage}    广告位置:$adLocation    ---广告id:$id---         广告权重:$weight")
            }

            // adClose runs before destroy, so the callback hears about the dismissal before the ad
            // object is released.
            override fun onInterstitialDismissed(ad: Ad) {
                callback.adClose()
                intAd.destroy()
            }

            override fun onAdClicked(ad: Ad) {
                sendAdOnClickEvent(adLocation, country)
            }

            override fun onLoggingImpression(ad: Ad) {
                LogUtils.e("Interstitial ad impression logged!")
            }
        }
        LogUtils.e("adLoadFBIntStart     广告位置:$adLocation      ---广告id:$id---       广告权重:$weight")

        intAd.loadAd(intAd.buildLoadAdConfig().withAdListener(listener).build())

        FbEventUtils.get().newEvent()
                .addParam("ad_Load_Time", SimpleDateFormat("yy-MM-dd-HH-mm-ss").format(System.currentTimeMillis()))
                ?.addParam("ad_Load_Type", "facebook_int")
                ?.sendOnClickFirebaseMessage("ad_Event_Load")
    }

    /**
     * Loads a Facebook native ad. Error handling matches loadFBIntAd: -1 for a missing AdError and
     * -2 for a load without an ad.
     */
    fun loadFNavAd(id: String, callback: AdActionCallBack, context: Context, weight: Int, adLocation: String, index: Int, closeSize: Int) {
        val country = AppInfo.country
        // As in loadFBIntAd, the listener passes this nativeAd object, not the ad parameter, to
        // the callback.
        val nativeAd = NativeAd(context, id)

        // Create a native ad listener
        val nativeAdListener: NativeAdListener = object : NativeAdListener {
            override fun onMediaDownloaded(ad: Ad) {
                // Native ad finished downloading all assets
                LogUtils.e("facebook Native ad finished downloading all assets")
            }

            override fun onError(ad: Ad, adError: AdError?) {
                // Native ad failed to load
                val errorCode = adError?.errorCode ?: -1
                callback.adLoadErrorCode(errorCode, index)
                LogUtils.e("adLoadNavFailed      错误码：${adError?.errorCode}  错误信息${adError?.errorMessage}    广告位置:$adLocation    ---广告id:$id---         广告权重:$weight")
            }

            override fun onAdLoaded(ad: Ad?) {
                LogUtils.e("facebook adLoadFacebookNavSuccess   loadNavAd   广告位置:$adLocation        ---广告id:$id---         广告权重:$weight")
                if (ad != null) {
                    // closeSize is passed through unchanged so the caller can pick the layout for
                    // this slot.
                    callback.adLoadFNavSuccess(nativeAd, weight, adLocation, closeSize)
                } else {
                    callback.adLoadErrorCode(-2, index)
                }
            }

            // Unlike the interstitial loaders, native ad clicks also notify the callback through
            // adOnClick before the analytics event is sent.
            override fun onAdClicked(ad: Ad) {
                // Native ad clicked
                callback.adOnClick()
                sendAdOnClickEvent(adLocation, country)
            }

            override fun onLoggingImpression(ad: Ad) {
                // Native ad impression
            }
        }

        LogUtils.e("adLoadFBNavStart     广告位置:$adLocation      ---广告id:$id---       广告权重:$weight")

        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(nativeAdListener).build())

        FbEventUtils.get().newEvent()
                .addParam("ad_Load_Time", SimpleDateFormat("yy-MM-dd-HH-mm-ss").format(System.currentTimeMillis()))
                ?.addParam("ad_Load_Type", "facebook_nav")
                ?.sendOnClickFirebaseMessage("ad_Event_Load")
    }

    /**
     * Loads an AdMob interstitial with the same listener pattern as loadBan and adds adClose when
     * the ad is dismissed. The loaded ad goes to adLoadIntSuccess, and, unlike loadFBIntAd,
     * nothing here destroys it on close.
     */
    @SuppressLint("MissingPermission")
    fun loadIntAd(id: String, callback: AdActionCallBack, context: Context, weight: Int, adLocation: String, index: Int) {
        val country = AppInfo.country
        // Fully qualified because the name InterstitialAd is already imported from the Facebook
        // SDK.
        val mInterstitialAd = com.google.android.gms.ads.InterstitialAd(context)

        mInterstitialAd.adUnitId = id
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                LogUtils.e("adLoadIntSuccess   广告位置:$adLocation        广告id:$id         广告权重:$weight")
                callback.adLoadIntSuccess(mInterstitialAd, weight, adLocation)
            }

            // As in loadBan, only this overload reports the failure and index to the caller, and
            // the LoadAdError overload only logs.
            override fun onAdFailedToLoad(errorCode: Int) {
                callback.adLoadErrorCode(errorCode, index)
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError?) {
                super.onAdFailedToLoad(loadAdError)
                if (loadAdError != null)
                    LogUtils.e("adLoadIntFailed  错误码：${loadAdError.code} 错误信息${loadAdError.message}   广告位置:$adLocation      ---广告id:$id---       广告权重:$weight")
            }

            override fun onAdClicked() {
                super.onAdClicked()
                sendAdOnClickEvent(adLocation, country)
            }

            override fun onAdClosed() {
                super.onAdClosed()
                callback.adClose()
            }

        }
        LogUtils.e("adLoadIntStart     广告位置:$adLocation      ---广告id:$id---       广告权重:$weight")
        mInterstitialAd.loadAd(AdRequest.Builder().build())

        FbEventUtils.get().newEvent()
                .addParam("ad_Load_Time", SimpleDateFormat("yy-MM-dd-HH-mm-ss").format(System.currentTimeMillis()))
                ?.addParam("ad_Load_Type", "adMob_int")
                ?.sendOnClickFirebaseMessage("ad_Event_Load")

    }


    /**
     * Loads an AdMob unified native ad through an AdLoader. Success arrives in the
     * forUnifiedNativeAd lambda rather than in the AdListener, which is why onAdLoaded is not
     * overridden here.
     */
    @SuppressLint("MissingPermission")
    fun loadNavAd(id: String, callback: AdActionCallBack, context: Context, weight: Int, adLocation: String, index: Int, closeSize: Int) {
        val country = AppInfo.country

        val builder = AdLoader.Builder(context, id)
        builder.forUnifiedNativeAd { unifiedNativeAd ->
            LogUtils.e("adLoadNavSuccess   loadNavAd   广告位置:$adLocation        ---广告id:$id---         广告权重:$weight")
            callback.adLoadNavSuccess(unifiedNativeAd, weight, adLocation, closeSize)
        }

        // The listener covers only failures, closing and clicks. Clicks call adOnClick as well as
        // sending the analytics event, as in the Facebook native loader. The native ad options
        // below make video assets start muted.
        val adLoader = builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                callback.adLoadErrorCode(errorCode, index)
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError?) {
                super.onAdFailedToLoad(loadAdError)
                if (loadAdError != null)
                    LogUtils.e("adLoadNavFailed      错误码：${loadAdError.code} 错误信息${loadAdError.message}    广告位置:$adLocation    ---广告id:$id---         广告权重:$weight")
            }

            override fun onAdClosed() {
                super.onAdClosed()
                callback.adClose()
            }

            override fun onAdClicked() {
                super.onAdClicked()
                callback.adOnClick()
                sendAdOnClickEvent(adLocation, country)
            }
        })
                .withNativeAdOptions(NativeAdOptions.Builder()
                        .setVideoOptions(
                                VideoOptions.Builder()
                                        .setStartMuted(true)
                                        .build())
                        .build()).build()
        LogUtils.e("adLoadNavStart     广告位置:$adLocation      ---广告id:$id---       广告权重:$weight")
        adLoader.loadAd(AdRequest.Builder().build())
        FbEventUtils.get().newEvent()
                .addParam("ad_Load_Time", SimpleDateFormat("yy-MM-dd-HH-mm-ss").format(System.currentTimeMillis()))
                ?.addParam("ad_Load_Type", "adMob_nav")
                ?.sendOnClickFirebaseMessage("ad_Event_Load")
    }


}
