package ads.listeners

import ads.events.AdEventHandler
import app.core.AnalyticsTracker
import app.core.PreferenceStore
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener

/**
 * Facebook native listener. The closeSize value is passed through unchanged to adLoadFNavSuccess.
 */
class FacebookNativeListener(
        private val handler: AdEventHandler,
        private val adLocation: String,
        private val country: String,
        private val index: Int,
        private val adId: String,
        private val weight: Int,
        private val nativeAd: NativeAd,
        private val closeSize: Int,

        ) : NativeAdListener {
    override fun onLoggingImpression(ad: Ad?) {
        "Native ad impression logged!"
        // Native ad impression
    }

    override fun onAdLoaded(ad: Ad?) {
        // Native ad is loaded and ready to be displayed
        "facebook adLoadFacebookNavSuccess   loadNavAd   广告位置:" + adLocation + "        ---广告id:" + adId + "---         广告权重:" + weight
        // As in the interstitial listener, a null ad becomes error code -2 rather than a success.
        ad?.also {
            handler.adLoadFNavSuccess(nativeAd, weight, adLocation, closeSize)
        } ?: {
            handler.adLoadErrorCode(-2, index)
            Unit
        }.invoke()
    }

    /**
     * A null AdError is reported as code -1.
     */
    override fun onError(ad: Ad?, adError: AdError?) {
        // Native ad failed to load
        handler.adLoadErrorCode(adError?.errorCode ?: -1, index)
        "adLoadNavFailed      错误码：" + adError?.errorCode + "  错误信息" + adError?.errorMessage + "    广告位置:" + adLocation +
                "    ---广告id:" + adId + "---         广告权重:" + weight
    }

    /**
     * Clicks notify the handler first, then update the shared click counter and timestamp, then
     * log the per-location event with the country.
     */
    override fun onAdClicked(ad: Ad?) {
        // Native ad clicked
        handler.adOnClick()
        // 累计广告点击次数并记录最近点击时间
        val preferenceStore = PreferenceStore.instance
        preferenceStore.putInt("ad_all_onclick", preferenceStore.getInt("ad_all_onclick", 0) + 1)
        preferenceStore.putLong("AdAllOnclickTime", System.currentTimeMillis())
        // Unrecognised locations all map to "other".
        val event: String = when (adLocation) {
            "AD_HOME" -> {
                "ad_click_home"
            }
            "AD_START" -> {
                "ad_click_start"
            }
            "AD_CONNECT" -> {
                "ad_click_connect"
            }
            "AD_REPORT" -> {
                "ad_click_report"
            }
            else -> {
                "other"
            }
        }
        AnalyticsTracker.instance.logEventWithParam(event, "ip", country)

    }

    override fun onMediaDownloaded(ad: Ad?) {
        // Native ad finished downloading all assets
        "facebook Native ad finished downloading all assets"
    }
}
