package com.module.vpncore.base;

import com.module.vpncore.VpnStatusService;

import app.vpn.core.model.ServerEntry;

import java.util.List;

/**
 * One VPN engine as the app drives it: VpnStatusService attaches it, hands it the servers and
 * starts or stops it; the engine reports its state to VpnStatusManager.
 */
public interface VPN {

    enum VPNState {
        CONNECTED, CONNECTING, CONNECT_FAIL, DISCONNECTING, NOT_CONNECTED;

        public boolean isConnected() {
            return this == CONNECTED;
        }

        /**
         * Connecting or connected: the engine is up or on its way up.
         */
        public boolean isActive() {
            return this == CONNECTING || this == CONNECTED;
        }

        public boolean isDisconnecting() {
            return this == DISCONNECTING;
        }
    }

    /**
     * What a state change carries: for CONNECTED, the server's host and the port that opened.
     */
    class Detail {
        public final String host;
        public final String port;

        public Detail(String host, String port) {
            this.host = host;
            this.port = port;
        }
    }

    interface StateListener {
        void onStateChanged(VPNState state, Detail detail);
    }

    interface StatsListener {
        /**
         * @param totalBytes   bytes received and sent since the connect
         * @param uploadRate   bytes sent per second
         * @param downloadRate bytes received per second
         * @param elapsed      milliseconds since the connect
         */
        void onStatsUpdated(long totalBytes, long uploadRate, long downloadRate, long elapsed);
    }

    boolean isRunning();

    void disconnect();

    /**
     * Releases the engine; the instance is not used again.
     */
    void destroy();

    /**
     * Connects to the servers given by setServers, in order.
     */
    void start();

    void setServers(List<ServerEntry> servers);

    void attach(VpnStatusService statusService);
}
