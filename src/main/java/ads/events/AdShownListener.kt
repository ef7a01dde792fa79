package ads.events

/**
 * Single callback for when an ad has been shown.
 */
interface AdShownListener {
    fun onAdShown()
}
