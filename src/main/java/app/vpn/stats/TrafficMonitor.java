package app.vpn.stats;

import android.content.res.Resources;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.HandlerThread;

import com.evrarex.proxy.R;

import java.util.Vector;

/**
 * Monitors network traffic by sampling device-level traffic statistics.
 *
 * This class runs a repeating task (sleeping 2 seconds per round) to calculate the total bytes
 * sent and received since the start of monitoring. It notifies all registered
 * listeners with the updated statistics.
 */
public class TrafficMonitor {

    public interface TrafficListener {
        /**
         * Called when new traffic statistics are available.
         *
         * @param totalRx total bytes received since monitoring started
         * @param totalTx total bytes sent since monitoring started
         * @param deltaRx bytes received since last check
         * @param deltaTx bytes sent since last check
         */
        void onTraffic(long totalRx, long totalTx, long deltaRx, long deltaTx);
    }

    public HandlerThread workerThread;
    public Handler workerHandler;
    public Vector<TrafficListener> listeners;

    /**
     * The connect snapshot is taken by start when the state becomes CONNECTED. The last values
     * are then advanced on each sample.
     */
    public long startRxBytes, startTxBytes;
    public long lastRxBytes, lastTxBytes;

    /**
     * Both flags are set by start and stop. running prevents posting a second sampling
     * loop, and stopped ends the repost chain.
     */
    public boolean running = false;
    public boolean stopped = false;

    public Runnable sampleTask = new TrafficSampleTask(this);

    public TrafficMonitor() {
        // Each TrafficMonitor starts its own worker thread when constructed.
        this.workerThread = new HandlerThread("net traffics");
        this.workerThread.start();
        this.workerHandler = new Handler(workerThread.getLooper());
        this.listeners = new Vector<>();
    }


    /**
     * Takes the connect snapshot and starts sampling. The running guard keeps repeated CONNECTED
     * callbacks from resetting the snapshot or posting a second sampling loop. Totals count from
     * the first CONNECTED.
     */
    public void start() {
        if (!running) {
            startRxBytes = TrafficStats.getTotalRxBytes();
            startTxBytes = TrafficStats.getTotalTxBytes();
            lastRxBytes = startRxBytes;
            lastTxBytes = startTxBytes;
            running = true;
            stopped = false;
            workerHandler.post(sampleTask);
        }
    }

    /**
     * Stops sampling: stopped becomes true and running false in one expression. stopped stops the
     * repost in TrafficSampleTask, and removeCallbacksAndMessages drops any queued sample.
     */
    public void stop() {
        if (running) {
            running = !(stopped = true);
            workerHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Bytes use base 1024. Speeds are converted to bits and use base 1000. For example, 1536 bytes
     * gives index 1 with value 1.5, and 2500 bytes/s gives 20000 bits/s, which is index 1 with
     * value 20.
     */
    public static String formatTraffic(long trafficsSpeed, boolean speed, Resources res) {
        final int BASE = speed ? 1000 : 1024;
        final int[] UNITS = {R.string.volume_byte, R.string.volume_kbyte, R.string.volume_mbyte, R.string.volume_gbyte,};
        final int[] UNITS_SPEED = {R.string.bits_per_second, R.string.kbits_per_second, R.string.mbits_per_second, R.string.gbits_per_second};
        if (speed) {
            trafficsSpeed *= 8;
        }
        // The index is clamped to 0..3. Zero gives log -Infinity, so the index is 0 and the value
        // is 0. A negative input gives NaN, which casts to 0. Anything past the giga unit stays at
        // index 3.
        final int unitIndex = Math.max(0, Math.min((int) (Math.log(trafficsSpeed) / Math.log(BASE)), 3));
        final float value = (float) (trafficsSpeed / Math.pow(BASE, unitIndex));
        return res.getString(speed ? UNITS_SPEED[unitIndex] : UNITS[unitIndex], value);
    }
}
