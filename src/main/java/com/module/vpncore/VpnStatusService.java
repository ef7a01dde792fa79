package com.module.vpncore;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.module.vpncore.base.VPN;
import com.module.vpncore.notification.DefaultNotificationFactory;

import app.vpn.core.AppFilterConfigurator;
import app.vpn.core.VpnFactoryRegistry;
import app.vpn.core.VpnStatusManager;
import app.vpn.core.model.ServerEntry;
import app.vpn.core.service.VpnServiceHandle;
import app.vpn.stats.TrafficMonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's VpnService. It creates the engine named by VpnFactoryRegistry.currentName, attaches
 * it, hands it the profiles and starts or stops it. It shows the state and traffic in a
 * notification, passes the traffic on to VpnStatusManager, and builds the tunnel with the per-app
 * filter when a connection comes up.
 */
public class VpnStatusService extends VpnService implements VpnServiceHandle, VPN.StateListener {
    public static final String ACTION_CONNECT = "com.module.vpncore.CONNECT";
    public static final int NOTIFICATION_ID = 1;

    /**
     * The servers the next connect tries, set by VpnHelper.setProfiles.
     */
    public static List<ServerEntry> profiles = new ArrayList<>();

    /**
     * Main-thread handler; engines post notification updates to it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public VPN vpn;
    /**
     * The factory name the current engine was created with.
     */
    public String vpnName;
    /**
     * The Builder of the tunnel of the current connection, with the per-app filter applied; null
     * when not connected.
     */
    public Builder tunnelBuilder;

    public VPN.VPNState state = VPN.VPNState.NOT_CONNECTED;
    /**
     * The traffic line shown while connected, from the last updateStats.
     */
    public String statsText;
    public long lastStatsAt;

    @Override
    public void onCreate() {
        super.onCreate();
        VpnFactoryRegistry.activeService = this;
        VpnStatusManager.getInstance().listeners.add(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CONNECT.equals(intent.getAction())) {
            connect();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        VpnStatusManager.getInstance().listeners.remove(this);
        if (vpn != null) {
            vpn.destroy();
            vpn = null;
        }
        if (VpnFactoryRegistry.activeService == this) {
            VpnFactoryRegistry.activeService = null;
        }
        super.onDestroy();
    }

    @Override
    public void connect() {
        String name = VpnFactoryRegistry.currentName;
        // A switched engine replaces the current one.
        if (vpn != null && !name.equalsIgnoreCase(vpnName)) {
            if (vpn.isRunning()) {
                vpn.disconnect();
            }
            vpn.destroy();
            vpn = null;
        }
        if (vpn == null) {
            vpn = VpnFactoryRegistry.createVpn(name);
            vpnName = name;
            vpn.attach(this);
        }
        vpn.setServers(new ArrayList<>(profiles));
        vpn.start();
    }

    @Override
    public void disconnect() {
        if (vpn != null) {
            vpn.disconnect();
        }
    }

    /**
     * Shows the notification for the state while connecting, connected or disconnecting, and
     * removes it otherwise. It is posted, not made a foreground one: on Android 14 that needs a
     * foreground service type, which the manifest can't declare with this build's aapt.
     */
    public void buildNotification(VPN.VPNState state) {
        this.state = state;
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (state.isActive() || state.isDisconnecting()) {
            manager.notify(NOTIFICATION_ID, DefaultNotificationFactory.create(this, state,
                    state.isConnected() ? statsText : null));
        } else {
            manager.cancel(NOTIFICATION_ID);
        }
    }

    /**
     * Called by the engine's TrafficMonitor, on its worker thread, with the bytes since the
     * connect and since the last sample.
     */
    public void updateStats(long totalRx, long totalTx, long rx, long tx) {
        handler.post(() -> {
            long now = SystemClock.elapsedRealtime();
            long interval = lastStatsAt == 0 ? 0 : now - lastStatsAt;
            lastStatsAt = now;
            long downloadRate = interval > 0 ? rx * 1000 / interval : 0;
            long uploadRate = interval > 0 ? tx * 1000 / interval : 0;
            VpnStatusManager manager = VpnStatusManager.getInstance();
            manager.downloadTotal = totalRx;
            manager.uploadTotal = totalTx;
            manager.downloadRate = downloadRate;
            manager.uploadRate = uploadRate;
            statsText = "↓ " + TrafficMonitor.formatTraffic(downloadRate, true, getResources())
                    + "  ↑ " + TrafficMonitor.formatTraffic(uploadRate, true, getResources())
                    + "  " + TrafficMonitor.formatTraffic(totalRx + totalTx, false, getResources());
            if (state.isConnected()) {
                buildNotification(state);
            }
            long elapsed = now - manager.connectedAt;
            for (VPN.StatsListener listener : new ArrayList<>(manager.statsListeners)) {
                listener.onStatsUpdated(totalRx + totalTx, uploadRate, downloadRate, elapsed);
            }
        });
    }

    /**
     * The tunnel comes up with the connection: its Builder gets the per-app filter.
     */
    @Override
    public void onStateChanged(VPN.VPNState state, VPN.Detail detail) {
        if (state.isConnected()) {
            Builder builder = new Builder();
            new AppFilterConfigurator(vpnName).applyAppFilter(this, builder);
            tunnelBuilder = builder;
        } else if (!state.isActive()) {
            tunnelBuilder = null;
            statsText = null;
            lastStatsAt = 0;
        }
    }
}
