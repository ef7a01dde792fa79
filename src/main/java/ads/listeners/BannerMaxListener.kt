/*
 * Bridges AppLovin MAX banner events for one MaxAdView to an AdEventHandler. Success hands back
 * the view with its weight and location, and failure reports the error code with the slot index.
 */
package ads.listeners

import ads.events.AdEventHandler
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView

class BannerMaxListener(
        private val adLocation: String,
        private val adId: String,
        private val weight: Int,
        private val handler: AdEventHandler,
        private val adView: MaxAdView,
        private val index: Int,
) : MaxAdViewAdListener {
    override fun onAdLoaded(ad: MaxAd?) {
        StringBuilder("adLoadBanSuccess     广告位置:").append(adLocation)
                .append("    广告id:").append(adId)
                .append("         广告权重:").append(weight)
                .toString()
            .apply {
            }
        // Reports the MaxAdView given at construction; the MaxAd argument is not used.
        handler.adLoadAppLovinBanSuccess(adView = adView, weight = weight, adLocation = adLocation)
    }

    /**
     * Display, hide, click, display-failure, expand and collapse events are accepted but do
     * nothing.
     */
    override fun onAdDisplayed(ad: MaxAd?) {
    }

    override fun onAdHidden(ad: MaxAd?) {
    }

    override fun onAdClicked(ad: MaxAd?) {
    }

    override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
        // A null error becomes code -1.
        handler.adLoadErrorCode(error?.code ?: -1, index)
        "adLoadBanFailed   错误码：" + error?.code + " 错误信息" + error?.message + "   广告位置:" + adLocation +
                "     ---广告id:" + adId + "---        广告权重:" + weight
    }

    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
    }

    override fun onAdExpanded(ad: MaxAd?) {
    }

    override fun onAdCollapsed(ad: MaxAd?) {
    }
}
