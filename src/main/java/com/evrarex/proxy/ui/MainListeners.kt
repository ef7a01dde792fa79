package com.evrarex.proxy.ui

import android.content.Intent
import android.view.View
import androidx.core.view.GravityCompat
import androidx.lifecycle.Observer
import com.base.Utils
import com.evrarex.proxy.model.VPNBean
import com.fenrizo.billing.BillingActivity

/**
 * Clicks of the main screen by kind: 0 FAQ, 1 connect, 2 connect animation, 3 change server,
 * 4 menu button, 5..11 the menu's account, premium, proxy, feedback, share, setting, about.
 */
class MainClickListener(private val kind: Int, private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> open(FQAActivity::class.java)
            1, 2 -> MainActivity.handleConnectClick(activity)
            3 -> {
                // Re-enabled in onResume; a chosen server comes back as RESULT_OK.
                activity.binding.mainChangeLayout.isEnabled = false
                activity.startActivityForResult(
                    Intent(activity, com.evrarex.proxy.ui.vps.VPNListActivity::class.java),
                    MainActivity.CONNECT_REQUEST_CODE
                )
            }
            4 -> activity.binding.drawerLayout.openDrawer(GravityCompat.START)
            5 -> open(AccountActivity::class.java)
            6 -> open(BillingActivity::class.java)
            7 -> open(ProxyActivity::class.java)
            8 -> open(FeedbackActivity::class.java)
            9 -> Utils.share(activity)
            10 -> open(SettingActivity::class.java)
            11 -> open(AboutActivity::class.java)
        }
    }

    private fun open(screen: Class<*>) {
        MainActivity.startActivityWithLog(activity, Intent(activity, screen))
    }
}

/**
 * Kind 0: an update is required, so the update screen opens. Kind 1: the home ad state.
 */
class MainObserver(private val kind: Int, private val activity: MainActivity) : Observer<Boolean?> {
    override fun onChanged(value: Boolean?) {
        if (kind == 0) {
            if (value == true) {
                MainActivity.startActivityWithLog(activity, Intent(activity, UpgradeActivity::class.java))
            }
        } else {
            activity.loadHomeAd(value == true)
        }
    }
}

/**
 * Kind 0 connects to the server, kind 1 retries it after a failed connection.
 */
class MainRunnable(private val kind: Int, private val server: VPNBean.ServersBean, private val activity: MainActivity) : Runnable {
    override fun run() {
        MainActivity.connectVpn(activity, server)
    }
}
