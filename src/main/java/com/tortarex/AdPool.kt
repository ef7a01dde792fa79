/*
 * Holds one cached ad and its bookkeeping. AdPoolManage fills exactly one ad field and records
 * which one in type, weight orders pools through compareTo, and the time fields record when the ad
 * was requested and when it was stored.
 */
package com.tortarex

import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.facebook.ads.NativeAd
import java.text.SimpleDateFormat

class AdPool : Comparable<AdPool> {

    var intAd: com.google.android.gms.ads.interstitial.InterstitialAd? = null

    var fbAd: NativeAd? = null

    var fbIntAd: com.facebook.ads.InterstitialAd? = null

    var appLovinInterstitialAd: MaxInterstitialAd? = null

    var navAd: com.google.android.gms.ads.nativead.NativeAd? = null

    var banAd: com.google.android.gms.ads.AdView? = null

    var maxBanAd: MaxAdView? = null

    var type: Int = -1

    var closeSize: Int = 35

    var createTime: String = ""

    var weight: Int? = null

    var requestTime:Long = 0L //请求时间

    var loadTime:Long = 0L // 存入缓存时间

    var adLocation:String? = null

    fun setCreateTime() {
        // The stamp is kept as text, so nothing here orders pools by it; ordering relies on weight
        // alone.
        val sdf = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")
        createTime = sdf.format(System.currentTimeMillis())
    }

    // Higher weight sorts first
    override fun compareTo(other: AdPool): Int {
        // A null weight on this pool leaves result at 0, so it compares equal to anything. For
        // weights 5 and 3, the difference 2 maps to -1, so this pool sorts first.
        var result = 0
        if (weight != null) {
            result = weight?.minus(other.weight!!)!!
        }
        return when {
            result > 0 -> -1
            result == 0 -> 0
            else -> 1
        }
    }

}
