/*
 * Open class with empty default handlers for load success on Google and Facebook interstitial,
 * native and banner ads, plus load errors, close and click. Subclasses override only the handlers
 * they need. Each success passes a weight and adLocation, and the native ones also pass closeSize.
 */
package com.tortarex.callback

import com.facebook.ads.InterstitialAd
import com.facebook.ads.NativeAd
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.formats.UnifiedNativeAd

open class AdActionCallBack {

    open fun adLoadIntSuccess(
        ad: com.google.android.gms.ads.InterstitialAd,
        weight: Int,
        adLocation: String
    ) {
    }

    open fun adLoadFbIntSuccess(
        ad: InterstitialAd,
        weight: Int,
        adLocation: String
    ) {
    }

    open fun adLoadNavSuccess(
        ad: UnifiedNativeAd,
        weight: Int,
        adLocation: String,
        closeSize: Int
    ) {
    }

    open fun adLoadFNavSuccess(
        ad: NativeAd,
        weight: Int,
        adLocation: String,
        closeSize: Int
    ) {
    }

    open fun adLoadBanSuccess(ad: AdView, weight: Int, adLocation: String) {}

    open fun adLoadErrorCode(errorCode: Int, index: Int) {}

    open fun adClose() {}

    open fun adOnClick() {}
}
