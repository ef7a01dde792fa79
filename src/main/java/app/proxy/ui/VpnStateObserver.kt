/*
 * Updates MainActivity as the VPN state changes. CONNECTED plays the connect animation and starts
 * the timer. It then shows or preloads the connect ad, opens VpnReportActivity when no full ad is
 * shown, refreshes the IP location, schedules ConnectTimeoutTask and logs success. CONNECT_FAIL
 * either reports the failure or, in the mode stored as 0, records port timings and retries the
 * same server. CONNECTING shows the looping animation. Every other state resets the UI, cancels
 * any scheduled timeout and may start a connect that ServerChangeObserver left pending.
 */
package app.proxy.ui

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import androidx.lifecycle.Observer
import app.config.ConfigManager
import app.core.AnalyticsTracker
import app.util.CommonUtils
import app.proxy.viewmodel.ConnectTimeoutTask
import app.vpn.core.VpnStatusManager
import com.tortarex.AdUtils
import com.airbnb.lottie.LottieDrawable
import com.module.vpncore.base.VPN
import com.safedk.android.utils.Logger
import com.evrarex.proxy.R
import com.evrarex.proxy.ui.MainActivity
import com.evrarex.proxy.ui.VpnReportActivity
import java.util.Timer

class VpnStateObserver(private val activity: MainActivity) : Observer<VPN.VPNState?> {
    override fun onChanged(value: VPN.VPNState?) {
        CommonUtils.newStringBuilder("connectVpn-----：").append(value!!.name).toString()
        when (value) {
            VPN.VPNState.CONNECTED -> {
                // The view is paused before connect.json is loaded, and min progress and repeat
                // count are reset. This way the new animation plays once from the start instead of
                // repeating like the CONNECTING one.
                MainActivity.getBinding(activity).connectAnimation.pauseAnimation()
                MainActivity.getBinding(activity).connectAnimation.setAnimation("connect.json")
                MainActivity.getBinding(activity).connectAnimation.setMinProgress(0f)
                MainActivity.getBinding(activity).connectAnimation.setRepeatCount(0)
                MainActivity.getBinding(activity).connectAnimation.playAnimation()
                MainActivity.getBinding(activity).connectButton.setBackgroundResource(R.mipmap.connecting)
                MainActivity.getBinding(activity).connectButton.text = activity.getString(R.string.Disconnect)
                activity.startTimer()
                // elapsed is the time since binding.timer's base. Below 200 ms (for example, base
                // 10 000 and now 10 050 gives 50) the full connect ad may show; an older base
                // falls to the else branch.
                val elapsedRealtime = SystemClock.elapsedRealtime()
                val elapsed = elapsedRealtime - activity.binding.timer.base
                if (AdUtils.getInstance().canShowFullAd("AD_CONNECT") && elapsed < 200) {
                    // VpnReportActivity is set as closeClz in this branch, while the else branch
                    // starts VpnReportActivity directly.
                    AdUtils.getInstance().closeClz = VpnReportActivity::class.java
                    AdUtils.getInstance().setIntCloseActivity(activity, false)
                    AdUtils.getInstance().showAd("AD_CONNECT", activity,
                        VpnStatusManager.getInstance().curVpnState.isConnected() && !ConfigManager.isConnShowAgent())
                } else {
                    // Without a full ad, the connect ad is preloaded unless the VPN is connected
                    // and isConnShowAgent() is false; the report screen opens in either case.
                    if (VpnStatusManager.getInstance().curVpnState.isConnected()) {
                        if (ConfigManager.isConnShowAgent()) {
                            AdUtils.getInstance().loadAd("AD_CONNECT", activity, true)
                        }
                    } else {
                        AdUtils.getInstance().loadAd("AD_CONNECT", activity, true)
                    }
                    startActivityWithLog(activity, Intent(activity, VpnReportActivity::class.java))
                }
                // loadIpLocation runs here and again in the fallback branch, so the location is
                // requested both after connecting and after leaving the connected state.
                MainActivity.loadIpLocation(activity)
                val timer = Timer()
                // The Timer is kept on the model so the fallback branch can cancel it once the
                // state leaves CONNECTED.
                activity.model.timer = timer
                // vgfMaxConnTime is treated as minutes and defaults to 480 when the config or
                // value is absent. For example, 480 × 60 × 1000 gives a delay of 28 800 000 ms.
                val time = (ConfigManager.getActiveConfig()?.vgfMaxConnTime ?: 480).toLong()
                timer.schedule(ConnectTimeoutTask(activity.model), time * 60 * 1000)
                // The analytics event records the selected host, or "unknown host" when none is
                // selected, along with the mode name.
                val host = activity.selectedServer?.host ?: "unknown host"
                AnalyticsTracker.getInstance().copy()
                    .putString("ip", host)
                    .putString("protocol", MainActivity.getModeName(activity))
                    .logEvent("Connect_click_success")
            }
            VPN.VPNState.CONNECT_FAIL -> {
                val selected = activity.model.autoModeState.value
                // Only a value of exactly 0 takes the retry path. Null or any other value logs the
                // failure, reports it, resets the button and shows the failure dialog.
                if (selected == null || selected != 0) {
                    val host = activity.selectedServer?.host ?: "unknown host"
                    AnalyticsTracker.getInstance().copy()
                        .putString("ip", host)
                        .putString("protocol", MainActivity.getModeName(activity))
                        .logEvent("Connect_click_failure")
                    activity.model.reportState(null, true)
                    activity.resetConnectButton()
                    activity.connectFailedDialog.show()
                } else {
                    CommonUtils.newStringBuilder("失败次数").append(activity.model.pendingCount).toString()
                    // With no selected server, the retry stops before pendingCount is incremented.
                    if (activity.selectedServer == null) {
                        return
                    }
                    activity.model.pendingCount = activity.model.pendingCount + 1
                    // Each port record whose duration is still 0 gets the time since its
                    // startTime; for example, started at 1 000 and failing at 4 500 gives 3 500
                    // ms. Records that already have a duration keep it.
                    val iterator = activity.model.portRecords.iterator()
                    while (iterator.hasNext()) {
                        val portRecord = iterator.next()
                        if (portRecord.duration == 0L) {
                            portRecord.duration = System.currentTimeMillis() - portRecord.startTime
                        }
                    }
                    // pendingCount and the durations are updated before this call, so both are
                    // current when autoConnect runs for the same server.
                    activity.autoConnect(activity.selectedServer!!)
                }
            }
            VPN.VPNState.CONNECTING -> {
                // The Lottie animation is set to repeat without end until a later state replaces
                // it.
                activity.updateConnectingUi(false, "data.json", LottieDrawable.INFINITE, R.string.Connecting)
            }
            else -> {
                // Every state not matched above also cancels the Timer stored on CONNECTED, if one
                // exists, and resets the connect button.
                MainActivity.loadIpLocation(activity)
                (activity.model.timer as Timer?)?.cancel()
                activity.resetConnectButton()
                // A connect deferred by ServerChangeObserver runs here once the state is not
                // disconnecting. needConnectVpn is cleared first, so this happens once even when
                // no server is selected.
                if (activity.needConnectVpn && !value.isDisconnecting()) {
                    activity.needConnectVpn = false
                    if (activity.selectedServer != null) {
                        MainActivity.connectVpn(activity, activity.selectedServer!!)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Works like LaunchStateObserver's helper: it logs, then starts the intent only when it is
         * non-null.
         */
        fun startActivityWithLog(activity: Activity, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V")
            if (intent != null) {
                activity.startActivity(intent)
            }
        }
    }
}
