/*
 * Keeps at most one cached ad per location string. Each add method wraps a freshly loaded ad in a
 * new AdPool and stamps it through loadAdPool with weight, location, request time and the current
 * time. It then tags the pool with a type code unique to that method and stores it under its
 * location, replacing any earlier entry. clear drops the entry for a pool's location when one
 * exists.
 */
package com.tortarex

import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.facebook.ads.NativeAd

class AdPoolManage {

    /**
     * Keyed by adLocation. A second add for the same location overwrites the first, and the
     * earlier AdPool is simply dropped from the map.
     */
    var poolByLocation = HashMap<String, AdPool>()

    /**
     * loadTime is taken here instead of passed in, so loadTime minus requestTime spans from the
     * caller's request time to the moment of caching.
     */
    private fun loadAdPool(adPool: AdPool, weight: Int, adLocation: String, requestTime: Long) {
        adPool.setCreateTime()
        adPool.weight = weight
        adPool.adLocation = adLocation
        adPool.requestTime = requestTime
        adPool.loadTime = System.currentTimeMillis()
    }

    fun addAppLovinBanPool(weight: Int, adLocation: String, ad: MaxAdView, requestTime: Long) {
        val pool = AdPool()
        loadAdPool(pool, weight, adLocation, requestTime)
        pool.maxBanAd = ad
        pool.type = 11
        // adLocation was just set from a non-null parameter, so the !! cannot fail here.
        poolByLocation[pool.adLocation!!] = pool
    }

    fun addAppLovinIntPool(weight: Int, adLocation: String, ad: MaxInterstitialAd, requestTime: Long) {
        val pool = AdPool()
        loadAdPool(pool, weight, adLocation, requestTime)
        pool.appLovinInterstitialAd = ad
        pool.type = 10
        poolByLocation[pool.adLocation!!] = pool
    }

    fun addBanPool(weight: Int, adLocation: String, ad: com.google.android.gms.ads.AdView, requestTime: Long) {
        val pool = AdPool()
        loadAdPool(pool, weight, adLocation, requestTime)
        pool.banAd = ad
        pool.type = 3
        poolByLocation[pool.adLocation!!] = pool
    }

    fun addFBNavPool(ad: NativeAd, weight: Int, adLocation: String, size: Int, requestTime: Long) {
        val pool = AdPool()
        pool.fbAd = ad
        loadAdPool(pool, weight, adLocation, requestTime)
        pool.type = 4
        // Only the two native add methods set closeSize; every other pool keeps the default of 35.
        pool.closeSize = size
        poolByLocation[pool.adLocation!!] = pool
    }

    fun addFbIntPool(weight: Int, adLocation: String, ad: com.facebook.ads.InterstitialAd, requestTime: Long) {
        val pool = AdPool()
        loadAdPool(pool, weight, adLocation, requestTime)
        pool.fbIntAd = ad
        pool.type = 5
        poolByLocation[pool.adLocation!!] = pool
    }


    fun addIntPool(weight: Int, adLocation: String, ad: com.google.android.gms.ads.interstitial.InterstitialAd, requestTime: Long) {
        val pool = AdPool()
        loadAdPool(pool, weight, adLocation, requestTime)
        pool.intAd = ad
        pool.type = 2
        poolByLocation[pool.adLocation!!] = pool
    }


    fun addNavPool(ad: com.google.android.gms.ads.nativead.NativeAd, weight: Int, adLocation: String, size: Int, requestTime: Long) {
        val pool = AdPool()
        pool.navAd = ad
        loadAdPool(pool, weight, adLocation, requestTime)
        pool.type = 1
        // NavAdActivity reads this value to size its skip button and clamps it to the 25 to 60
        // range.
        pool.closeSize = size
        poolByLocation[pool.adLocation!!] = pool
    }

    fun clear(adPool: AdPool) {
        // A pool without a location was never stored by the add methods, so there is nothing to
        // remove.
        val adLocation = adPool.adLocation ?: return

        // Removal goes by key only. If a newer pool has since replaced this one at the same
        // location, the newer pool is the one removed.
        if (poolByLocation.containsKey(adLocation)) {
            poolByLocation.remove(adLocation)
        }
    }

}
