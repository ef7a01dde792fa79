package ads.events

/**
 * Called when there is no ad to show, so the caller goes on without one.
 */
interface AdShownListener {
    fun onNoAdToShow()
}
