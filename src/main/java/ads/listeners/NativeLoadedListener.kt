package ads.listeners

import ads.events.AdEventHandler
import com.google.android.gms.ads.nativead.NativeAd

class NativeLoadedListener(
        private val adLocation: String,
        private val adId: String,
        private val weight: Int,
        private val handler: AdEventHandler,
        private val closeSize: Int,
) : NativeAd.OnNativeAdLoadedListener {
    override fun onNativeAdLoaded(ad: NativeAd) {
        ("adLoadNavSuccess   loadNavAd   广告位置:" + adLocation + "        ---广告id:" +
                adId + "---         广告权重:" + weight).apply {
        }
        // The closeSize value is passed on as is. This listener reports no load failures.
        handler.adLoadNavSuccess(ad, weight, adLocation, closeSize)
    }
}
