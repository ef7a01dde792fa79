/*
 * Turns Facebook interstitial callbacks for one InterstitialAd into AdEventHandler calls. Loading
 * ends in either adLoadFbIntSuccess or adLoadErrorCode, and a click updates the shared counter and
 * logs a per-location event with the country. Dismissal reports adClose and then destroys the ad,
 * so each instance serves one show.
 */
package ads.listeners

import ads.events.AdEventHandler
import app.core.AnalyticsTracker
import app.core.PreferenceStore
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener

/**
 * Facebook interstitial listener. The constructor order differs from the AdMob listeners, with
 * country and handler coming before the ad.
 */
class FacebookInterstitialListener(
    private val adLocation: String,
    private val country: String,
    private val handler: AdEventHandler,
    private val interstitialAd: InterstitialAd,
    private val index: Int,
    private val adId: String,
    private val weight: Int

) : InterstitialAdListener {
    override fun onLoggingImpression(ad: Ad?) {
        // Facebook Interstitial ad impression logged callback
        "Interstitial ad impression logged!"
    }

    override fun onError(ad: Ad?, adError: AdError?) {

        // A missing error object is reported as -1.
        handler.adLoadErrorCode(adError?.errorCode ?: -1, index)
        "facebook adLoadIntFailed      错误码：" + adError?.errorCode + "  错误信息" + adError?.errorMessage + "    广告位置:" + adLocation +
                "    ---广告id:" + adId + "---         广告权重:" + weight
    }

    override fun onAdLoaded(ad: Ad?) {
        // Interstitial ad is loaded and ready to be displayed
        "facebook adLoadFacebookIntSuccess   loadIntAd   广告位置:" + adLocation + "        ---广告id:" + adId + "---         广告权重:" + weight
        // also returns the ad itself, so the elvis branch runs only when the callback passes a
        // null ad; that case is reported as code -2 rather than as a success.
        ad?.also {
            // Hands back the InterstitialAd held since construction, not the callback argument.
            handler.adLoadFbIntSuccess(interstitialAd, weight, adLocation)

        } ?: {
            handler.adLoadErrorCode(-2, index)
            Unit
        }.invoke()


    }

    /**
     * Unlike the Facebook native listener, this does not call handler.adOnClick; it only updates
     * the counter and analytics.
     */
    override fun onAdClicked(ad: Ad?) {
        // Interstitial ad clicked callback

        // 累计广告点击次数并记录最近点击时间
        val preferenceStore = PreferenceStore.instance
        preferenceStore.putInt("ad_all_onclick", preferenceStore.getInt("ad_all_onclick", 0) + 1)
        preferenceStore.putLong("AdAllOnclickTime", System.currentTimeMillis())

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

    override fun onInterstitialDisplayed(ad: Ad?) {
        "Interstitial ad Displayed"
        // Interstitial ad displayed callback
    }

    override fun onInterstitialDismissed(ad: Ad?) {
        // Interstitial dismissed callback
        "Interstitial ad onInterstitialDismissed logged!"
        handler.adClose()
        // Destroyed after adClose so the handler runs while the ad still exists; it cannot be
        // shown again afterwards.
        interstitialAd.destroy()
    }

}
