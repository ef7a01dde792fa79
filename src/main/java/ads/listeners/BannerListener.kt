/*
 * Handles AdMob banner events without holding the AdView. Clicks notify the handler and then
 * update the shared click counter and analytics, closes map to adClose, and load failures map to
 * adLoadErrorCode. No load success is reported to the handler from here.
 */
package ads.listeners

import ads.events.AdEventHandler
import app.core.AnalyticsTracker
import app.core.PreferenceStore
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

class BannerListener(
        private val adLocation: String,
        private val adId: String,
        private val weight: Int,
        private val handler: AdEventHandler,
        private val index: Int,
        private val country: String,
) : AdListener() {


    /**
     * Called when an ad is clicked.
     */
    override fun onAdClicked() {
        super.onAdClicked()
        // The handler hears of the click before the counter and analytics are updated.
        handler.adOnClick()


        // 累计广告点击次数并记录最近点击时间
        val preferenceStore = PreferenceStore.instance
        preferenceStore.putInt("ad_all_onclick", preferenceStore.getInt("ad_all_onclick", 0) + 1)
        preferenceStore.putLong("AdAllOnclickTime", System.currentTimeMillis())

        val event: String = when (adLocation) {
            "AD_HOME" -> "ad_click_home"

            "AD_START"
            -> "ad_click_start"
            "AD_CONNECT" -> "ad_click_connect"
            "AD_REPORT" -> "ad_click_report"
            else -> "other"
        }


        AnalyticsTracker.instance.logEventWithParam(event, "ip", country)
    }


    override fun onAdClosed() {
        super.onAdClosed()
        handler.adClose()
    }


    /**
     * Accepts a nullable error; with none, code 0 is reported so the handler is still told the
     * slot failed.
     */
    override fun onAdFailedToLoad(loadAdError: LoadAdError?) {
        loadAdError?.let {

            "adLoadNavFailed      错误码：" + it.code + " 错误信息" + it.message + "    广告位置:" + adLocation +
                    "    ---广告id:" + adId + "---         广告权重:" + weight
        }
        handler.adLoadErrorCode(loadAdError?.code ?: 0, index)

    }


}
