/*
 * Receives the AdMob interstitial load result and forwards it to the handler. On success the ad
 * gets a FullScreenCallback tied to this object before being passed on; on failure the code and
 * slot index are reported.
 */
package ads.listeners

import ads.events.AdEventHandler
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/**
 * handler is public because FullScreenCallback reaches it through this owner.
 */
class InterstitialLoadCallback(
    val handler: AdEventHandler,
    private val adLocation: String,
    private val adId: String,
    private val weight: Int,
    private val index: Int,
) : InterstitialAdLoadCallback() {
    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        super.onAdLoaded(interstitialAd)
        // Attached before adLoadIntSuccess, so if the handler shows the ad at once its close still
        // reaches adClose.
        interstitialAd.fullScreenContentCallback = FullScreenCallback(this)
        "adLoadIntSuccess   广告位置:" + adLocation + "        广告id:" + adId +
                "         广告权重:" + weight

        handler.adLoadIntSuccess(interstitialAd, weight, adLocation)
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        "adLoadIntFailed  错误码：" + loadAdError.code + " 错误信息" + loadAdError.message + "   广告位置:" + adLocation +
                "      ---广告id:" + adId + "---       广告权重:" + weight + "  " +
                "size= " + (loadAdError.responseInfo?.adapterResponses?.size ?: 0).toString() + " " + (loadAdError.responseInfo?.mediationAdapterClassName
                ?: "unKnow name")


        handler.adLoadErrorCode(loadAdError.code, index)

        loadAdError.responseInfo?.adapterResponses?.forEach {
            "adLoadIntFailed  广告位置:$adLocation ${it.adapterClassName}"
        }

    }
}
