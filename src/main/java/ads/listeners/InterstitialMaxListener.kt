package ads.listeners

import ads.events.AdEventHandler
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd

/**
 * AppLovin interstitial listener. It forwards load success, load failure and hide; display,
 * display failure and click are ignored.
 */
class InterstitialMaxListener(
    private val adLocation: String,
    private val adId: String,
    private val weight: Int,
    private val handler: AdEventHandler,
    private val interstitialAd: MaxInterstitialAd,
    private val index: Int,
) : MaxAdListener {
    /***
     * The ad has failed to display.
     *
     * @param ad ad
     * @param error error
     */
    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
    }

    /**
     * Notifies the listener that an ad has been displayed to the user.
     *
     * @param ad ad
     */
    override fun onAdDisplayed(ad: MaxAd?) {
    }

    /**
     * Notifies the listener that an ad has been hidden from the user.
     *
     * @param ad ad
     */
    override fun onAdHidden(ad: MaxAd?) {
        // Hiding is the only event that calls adClose here; a display failure does not.
        handler.adClose()
    }

    /**
     * Notifies the listener that an ad has been clicked.
     *
     * @param ad ad
     */
    override fun onAdClicked(ad: MaxAd?) {
    }

    /**
     * Notifies the listener that an ad has failed to load.
     *
     * @param adUnitId unique identifier string for the ad view and slot
     * @param error Error object containing an error code and an error message.
     */
    override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {

            "adLoadAppLovinIntFailed  错误码：" + error?.code + " 错误信息" + error?.message + "   广告位置:" + adLocation +
                    "      ---广告id:" + adId + "---       广告权重:" + weight + "  "

        // A null MaxError is reported as code 0, not -1 as in the AppLovin banner listener.
        handler.adLoadErrorCode(error?.code ?: 0, index)
    }

    /**
     * Notifies the listener that an ad has loaded.
     *
     * @param ad ad
     */
    override fun onAdLoaded(ad: MaxAd?) {
        "adLoadAppLovinIntSuccess   广告位置:" + adLocation + "        广告id:" +
                adId + "         广告权重:" + weight
        // Hands back the MaxInterstitialAd given at construction, so the caller can show it later.
        handler.adLoadAppLovinIntSuccess(interstitialAd = interstitialAd, weight = weight, adLocation = adLocation)
    }
}
