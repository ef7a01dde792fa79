/*
 * On every start, schedules the next alarm that fires AlarmVpsListReceiver, may fetch the VPS
 * list, then stops itself. Together with that receiver it forms a loop that repeats until the
 * config is loaded.
 */
package com.evrarex.proxy.tools

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.SystemClock
import app.core.AnalyticsTracker

class VpsListService : Service() {
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
        // Reschedules itself fifteen minutes from now, on the elapsed clock, waking the device if
        // asleep.
        val triggerAtTime = SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES
        val alarmIntent = Intent(this, AlarmVpsListReceiver::class.java)
        // Request code 0 and an equal intent yield the same PendingIntent each time, so set
        // replaces any pending alarm rather than adding another.
        val pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_IMMUTABLE)
        try {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pendingIntent)
        } catch (e: java.lang.Exception) {
            if (e.message != null) {
                AnalyticsTracker.getInstance().logEventWithParam(this.javaClass.simpleName, "Error", e.message!!)
            }
        }

        // The extra defaults to true, so a start with no skip extra, such as the one from
        // AlarmVpsListReceiver, fetches the list; only skip=false, or a null intent, skips it.
        if (intent != null && intent.getBooleanExtra("skip", true))
        {
            VpnListUtils.get().getList(this)
        }

        try {
            stopService(intent)
        } catch (e: java.lang.Exception) {
            if (e.message != null) {
                AnalyticsTracker.getInstance().logEventWithParam(this.javaClass.simpleName, "StopError", e.message!!)
            }
        }

        return super.onStartCommand(intent, flags, startId)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
