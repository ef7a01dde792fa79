/*
 * Routes the end of an AdMob interstitial's display, whether dismissed or failed to show, to the
 * owning load callback's handler as adClose.
 */
package ads.listeners

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class FullScreenCallback(private val owner: InterstitialLoadCallback) : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent()
        owner.handler.adClose()
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        super.onAdFailedToShowFullScreenContent(adError)
        owner.handler.adClose()
    }
}
