/*
 * Receives AdMob banner callbacks for one AdView and forwards them to an AdEventHandler. A load
 * failure becomes adLoadErrorCode with the slot index, and a load success hands back the same
 * AdView with its weight and location. A click is not passed to the handler; it bumps the shared
 * click counter and time in PreferenceStore and logs a per-location analytics event tagged with
 * the country.
 */
package ads.listeners

import ads.events.AdEventHandler
import app.core.AnalyticsTracker
import app.core.PreferenceStore
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

/**
 * AdMob banner listener for a given AdView. The country is attached to every click analytics
 * event.
 */
class BannerAdmobListener(
        private val adLocation: String,
        private val adId: String,
        private val weight: Int,
        private val handler: AdEventHandler,
        private val adView: AdView,
        private val index: Int,
        private val country: String,
) : AdListener() {
    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        super.onAdFailedToLoad(loadAdError)
        // The raw AdMob error code goes through unchanged, paired with the index given at
        // construction.
        handler.adLoadErrorCode(loadAdError.code, index)
        "adLoadBanFailed   错误码：" + loadAdError.code + " 错误信息" + loadAdError.message + "   广告位置:" + adLocation +
                "     ---广告id:" + adId + "---        广告权重:" + weight + "size= " +
                (loadAdError.responseInfo?.adapterResponses?.size ?: 0).toString() + " " + (loadAdError.responseInfo?.mediationAdapterClassName
                ?: "unKnow name")
    }

    override fun onAdLoaded() {
        super.onAdLoaded()
        handler.adLoadBanSuccess(adView, weight, adLocation)
        "adLoadBanSuccess     广告位置:" + adLocation + "    广告id:" + adId + "         广告权重:" + weight
    }

    /**
     * Called when an ad is clicked.
     */
    override fun onAdClicked() {
        super.onAdClicked()
        "广告 ban 点击"

        // 累计广告点击次数并记录最近点击时间
        val preferenceStore = PreferenceStore.instance
        // Read-add-write on the counter shared with the other listeners; a missing key starts from
        // 0, so the first click stores 1.
        preferenceStore.putInt("ad_all_onclick", preferenceStore.getInt("ad_all_onclick", 0) + 1)
        preferenceStore.putLong("AdAllOnclickTime", System.currentTimeMillis())

        // Maps known locations to event names, e.g. AD_HOME gives ad_click_home, and any other
        // location logs as other.
        val event: String = when (adLocation) {
            "AD_HOME" -> "ad_click_home"
            "AD_START" -> "ad_click_start"
            "AD_CONNECT" -> "ad_click_connect"
            "AD_REPORT" -> "ad_click_report"
            else -> "other"
        }


        AnalyticsTracker.instance.logEventWithParam(event, "ip", country)
    }
}
