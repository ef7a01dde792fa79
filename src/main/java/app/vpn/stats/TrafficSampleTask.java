/*
 * Samples device-wide byte counters on TrafficMonitor's worker thread, giving each listener totals
 * since the connect snapshot and deltas since the last sample, then reposts itself until stop sets
 * stopped.
 */
package app.vpn.stats;

import android.net.TrafficStats;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Iterator;

public final class TrafficSampleTask implements Runnable {
    public final TrafficMonitor monitor;

    @Override
    public final void run() {
        try {
            long nowRx = TrafficStats.getTotalRxBytes();
            long nowTx = TrafficStats.getTotalTxBytes();
            // Totals count from start's snapshot and deltas from the last sample: start 1000, last
            // 1500, now 1800 gives 800 and 300.
            long curRx = nowRx - monitor.startRxBytes;
            long curTx = nowTx - monitor.startTxBytes;
            long curRxDelta = nowRx - monitor.lastRxBytes;
            long curTxDelta = nowTx - monitor.lastTxBytes;
            monitor.lastRxBytes = nowRx;
            monitor.lastTxBytes = nowTx;

            // A copy, so listeners added or removed meanwhile don't break the iteration.
            Iterator<TrafficMonitor.TrafficListener> listeners = new ArrayList<>(monitor.listeners).iterator();
            while (listeners.hasNext()) {
                TrafficMonitor.TrafficListener listener = listeners.next();
                try {
                    listener.onTraffic(curRx, curTx, curRxDelta, curTxDelta);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Thread.sleep(2000);
            // Run after the two-second sleep on the worker thread, this drops any sample queued
            // meanwhile, so one loop continues.
            monitor.workerHandler.removeCallbacksAndMessages(null);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            // Schedule the next sample until the monitor is stopped
            if (!monitor.stopped) {
                // Reposting from finally keeps sampling even after an exception.
                monitor.workerHandler.post(monitor.sampleTask);
            }
        }
    }

    public TrafficSampleTask(TrafficMonitor monitor) {
        this.monitor = monitor;
    }
}
