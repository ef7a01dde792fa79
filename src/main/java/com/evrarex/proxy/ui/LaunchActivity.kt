/*
 * Splash screen that decides whether a start ad is shown before moving on to MainActivity, or just
 * closes. initViews binds the layout, gets the HomeViewModel and hands this activity to two
 * observers: one fed the stored "isFirstRun" flag, one watching the view model's tipsVisibility.
 * The ad callbacks and showAdThenEnter share one rule: MainActivity starts only when
 * shouldShowInterstitial() is false, and the splash finishes either way. onAdLoaded and
 * onAdLoadFailed both only set adFinished.
 */
package com.evrarex.proxy.ui

import android.content.Intent
import android.view.KeyEvent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import com.tortarex.AdUtils
import com.evrarex.proxy.App
import com.evrarex.proxy.R
import ads.events.AdLifecycleListener
import ads.events.AdShownListener
import app.config.ConfigManager
import app.core.DataBindingActivity
import app.core.PreferenceStore
import app.binding.ConnectAnimBinding
import app.proxy.ui.LaunchStateObserver
import app.proxy.ui.TipsVisibilityObserver
import app.proxy.viewmodel.HomeViewModel
import app.vpn.core.VpnStatusManager

class LaunchActivity : DataBindingActivity(R.layout.activity_launch),
    AdLifecycleListener, AdShownListener {

    private lateinit var viewModel: HomeViewModel
    /**
     * Set true on both ad load success and ad load failure, so it marks that the ad request has
     * settled, not that an ad is ready.
     */
    var adFinished = false
    var launchTime = 0L
    lateinit var binding: ConnectAnimBinding
    /**
     * Public getters expose the private view model and the inherited dataBinding to outside code,
     * such as the observers that receive this activity.
     */
    val model get() = viewModel
    val viewDataBinding get() = dataBinding

    override fun initViews() {
        binding = dataBinding as ConnectAnimBinding
        viewModel = ViewModelProvider(this)[HomeViewModel::class.java]

        // A new LiveData is built from the current preference value, defaulting to true when
        // unset. The observer therefore sees that one value and not later changes to the
        // preference.
        val isFirstRun = MutableLiveData(PreferenceStore.getInstance().getBoolean("isFirstRun", true))
        isFirstRun.observe(this, LaunchStateObserver(this))

        viewModel.tipsVisibility.observe(this, TipsVisibilityObserver(this))
    }

    override fun onNoAdToShow() {
        if (!App.Instance.shouldShowInterstitial()) {
            startActivity(Intent(this, MainActivity::class.java))
        }
        // finish runs whether or not MainActivity was started, so the splash never stays on screen
        // after this callback.
        finish()
    }

    override fun onAdLoadFailed() {
        adFinished = true
    }

    override fun onAdLoaded(adLocation: String) {
        adFinished = true
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // A back release is consumed so back can't close the splash. event!! throws if a back key
        // arrives with a null event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event!!.action == KeyEvent.ACTION_UP) {
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    companion object {
        /**
         * Follows the same rule as onNoAdToShow: MainActivity is the next screen only when
         * shouldShowInterstitial() is false.
         */
        fun showAdThenEnter(activity: LaunchActivity) {
            if (AdUtils.getInstance().canShowFullAd("AD_START")) {
                AdUtils.getInstance().setIntCloseActivity(activity, true)
                if (!App.Instance.shouldShowInterstitial()) {
                    // Otherwise closeClz is left as it was, so no MainActivity is set as the
                    // screen after the ad.
                    AdUtils.getInstance().closeClz = MainActivity::class.java
                }
                // True only when the VPN is connected and isConnShowAgent is false. For example,
                // connected with the flag false gives true, and disconnected gives false.
                val allowCancel = VpnStatusManager.getInstance().curVpnState.isConnected() && !ConfigManager.instance.isConnShowAgent
                AdUtils.getInstance().showAd("AD_START", activity, allowCancel)
            } else {
                if (!App.Instance.shouldShowInterstitial()) {
                    activity.startActivity(Intent(activity, MainActivity::class.java))
                }
                activity.finish()
            }
        }
    }
}
