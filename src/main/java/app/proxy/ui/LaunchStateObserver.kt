/*
 * Drives the launch screen from a Boolean LiveData. True opens AgreeActivity and finishes this
 * screen; false prepares the launch. The false path wires the ad callbacks and binding first, then
 * attaches both animator listeners and links AdStartViewModel to ConfigManager, running it once.
 * It then refreshes a timed-out server list and starts the IP lookups that are still needed. The
 * icon animation plays only last, so onAnimationStart sets launchTime after everything is ready,
 * and the animation's end hands off to LaunchActivity.showAdThenEnter.
 */
package app.proxy.ui

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.Observer
import app.config.ConfigManager
import app.core.DeviceInfo
import app.network.ApiClient
import app.binding.ConnectAnimBinding
import app.location.AdStartViewModel
import app.location.IpCountryCallback
import app.location.IpLocationCallback
import com.tortarex.AdUtils
import com.base.bean.NetWorkUrl
import com.safedk.android.utils.Logger
import com.evrarex.proxy.App
import com.evrarex.proxy.tools.VpnListUtils
import com.evrarex.proxy.ui.AgreeActivity
import com.evrarex.proxy.ui.LaunchActivity

class LaunchStateObserver(private val activity: LaunchActivity) : Observer<Boolean?> {
    override fun onChanged(value: Boolean?) {
        // A null value fails the non-null assertion.
        if (value!!) {
            startActivityWithLog(activity, Intent(activity, AgreeActivity::class.java))
            activity.finish()
        } else {
            // The initialized flag is read and then cleared. Only a launch that finds it set
            // registers the activity as the ad callback. Otherwise adFinished is set at once,
            // which lets LaunchAnimatorUpdater end the animation after 3 s.
            val noActive = !App.Instance.initialized
            App.Instance.initialized = false
            if (noActive) {
                activity.adFinished = true
            } else {
                AdUtils.getInstance().setCallBack(activity)
            }
            AdUtils.getInstance().adShowCallBack = activity
            // The binding is assigned before the listeners are added because LaunchAnimatorUpdater
            // reads activity.binding on every frame.
            activity.binding = (activity.viewDataBinding as ConnectAnimBinding)
            activity.binding.appIcon.addAnimatorListener(LaunchAnimatorListener(activity))
            activity.binding.appIcon.addAnimatorUpdateListener(LaunchAnimatorUpdater(activity))
            (activity.model.repository as AdStartViewModel).also { it.activity = activity; ConfigManager.instance.listener = it }.onConfigChanged()
            // The server list is fetched again only when VpnListUtils reports its copy as timed
            // out.
            if (VpnListUtils.get().isTimeOut()) {
                VpnListUtils.get().getList(activity)
            }
            // The first callback fills cachedCountry and cachedIp, the second cachedIdentifier;
            // each is asked for while its value is unknown.
            if (DeviceInfo.cachedCountry == "") {
                // Both lookups use the NetWorkUrl.ipLocation endpoint and differ only in the
                // callback that handles the reply.
                ApiClient.get(NetWorkUrl.ipLocation)
                ApiClient.enqueue(IpLocationCallback(), null)
            }
            if (DeviceInfo.cachedIdentifier == "") {
                ApiClient.get(NetWorkUrl.ipLocation)
                ApiClient.enqueue(IpCountryCallback(), null)
            }
            activity.binding.appIcon.playAnimation()
        }
    }

    companion object {
        /**
         * Logs a debug line, then starts the intent only when it is non-null.
         */
        fun startActivityWithLog(activity: Activity, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V")
            if (intent != null) {
                activity.startActivity(intent)
            }
        }
    }
}
