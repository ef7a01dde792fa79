/*
 * Alarm receiver that restarts VpsListService, and with it the fifteen-minute alarm cycle, until
 * ConfigManager reports the config loaded; once it is loaded the receiver returns early and the
 * cycle ends.
 */
package com.evrarex.proxy.tools

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.config.ConfigManager
import app.core.AnalyticsTracker

class AlarmVpsListReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (ConfigManager.instance.configLoaded) {
            return
        }
        try {
            val i = Intent(context, VpsListService::class.java)
            context!!.startService(i)
        } catch (e: Exception) {
            if (e.message != null) {
                AnalyticsTracker.getInstance().logEventWithParam(this.javaClass.simpleName, "Error", e.message!!)
            }
        }
    }
}
