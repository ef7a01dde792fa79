package ads.events

/**
 * Unlike AdEventHandler, errors arrive here as a message string, not a numeric code.
 */
interface AdLifecycleListener {
    fun onAdReady()
    fun onAdError(message: String)
}
