/*
 * Runs one step of a config retry loop. Unless the config has already loaded, it schedules an
 * AlarmConfigReceiver broadcast after requestIntervalMillis, may request a config fetch, and then
 * stops itself.
 */
package com.base.config

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.SystemClock
import app.core.AnalyticsTracker
import app.core.MessageLog
import app.config.ConfigManager

class ConfigService : Service() {
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (ConfigManager.instance.configLoaded) return super.onStartCommand(
            intent,
            flags,
            startId
        )
        val alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
        MessageLog.log("定时任务==ConfigService", "msg")

        // The time base matches ELAPSED_REALTIME_WAKEUP, so time spent in deep sleep still counts.
        // For example, an interval of 60000 fires about one minute after this call.
        val triggerAtTime: Long = SystemClock.elapsedRealtime() +
                ConfigManager.instance.requestIntervalMillis
        val alarmIntent = Intent(this, AlarmConfigReceiver::class.java)
        // The fixed request code 0 and the same intent give the same PendingIntent each time, so a
        // new alarm replaces the pending one instead of adding another.
        val pendingIntent: PendingIntent = PendingIntent.getBroadcast(
            this, 0, alarmIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        try {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pendingIntent)
        } catch (e: java.lang.Exception) {
            e.message?.let {
                AnalyticsTracker.getInstance().logEventWithParam("ConfigServer", "Error", it);
            }
        }
        // The skip extra defaults to true, so a fetch runs unless the caller passes false. The
        // receiver's intent carries no extras, so runs started by the alarm always fetch.
        if (null != intent && intent.getBooleanExtra("skip", true)) ConfigManager.instance
            .fetchConfig(this)
        try {
            this.stopService(intent)
        } catch (e: Exception) {
            e.message?.let {
                AnalyticsTracker.getInstance().logEventWithParam("ConfigServer", "StopError", it);
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
