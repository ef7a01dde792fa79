package ads.events

/**
 * A load reports either the place whose ad is now pooled, or that no ad could be loaded.
 */
interface AdLifecycleListener {
    fun onAdLoadFailed()
    fun onAdLoaded(adLocation: String)
}
