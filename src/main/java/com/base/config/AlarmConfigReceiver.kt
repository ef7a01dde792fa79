/*
 * Handles the alarm that ConfigService schedules. While the config is not loaded, it starts
 * ConfigService again, so the receiver and the service keep retrying until configLoaded is true.
 */
package com.base.config

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.core.AnalyticsTracker
import app.core.MessageLog
import app.config.ConfigManager

class AlarmConfigReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // Once the config is loaded, the service is not started again and no further alarm is set.
        if (ConfigManager.instance.configLoaded) return
        MessageLog.log("定时任务==AlarmConfigReceiver", "msg")
        try {
            val configServiceIntent = Intent(
                context,
                ConfigService::class.java
            )
            context!!.startService(configServiceIntent)
        } catch (e: Exception) {
            MessageLog.log("定时任务==AlarmConfigReceiver  error", "msg")
            e.message?.let {
                AnalyticsTracker.getInstance().logEventWithParam("AlarmConfigReceiver", "Error", it);
            }
        }
    }
}
