/*
 * Adapts OpenVpnEngine to the VPN interface. setServers keeps the entries, and start turns each
 * one into an engine profile. The engine reports back through onStateChanged, which maps its
 * state, starts or stops the traffic monitor, and pushes the state to VpnStatusManager and the
 * notification. onTraffic forwards counters to the service. Both reports need attach to have been
 * called first; until then only the state field changes.
 */
package app.vpn.engine;


import com.module.openvpn.OpenVpnEngine;
import com.module.vpncore.VpnStatusService;
import com.module.vpncore.base.VPN;

import app.vpn.core.VpnStatusManager;
import app.vpn.core.model.ServerEntry;
import app.vpn.engine.profile.ovpn.OvpnConfig;
import app.vpn.stats.TrafficMonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * OpenVPN implementation, built like IkeV2Vpn: one engine profile per server, the OvpnConfig text
 * in each, state reported to VpnStatusManager and the notification, traffic sampled while
 * connected.
 */
public class OpenVpn implements VPN, OpenVpnEngine.StateListener, TrafficMonitor.TrafficListener {

    public final OpenVpnEngine engine = new OpenVpnEngine();
    public final TrafficMonitor trafficMonitor = new TrafficMonitor();
    public List<ServerEntry> profiles;
    public VpnStatusService statusService;
    public VPN.VPNState state = VPN.VPNState.NOT_CONNECTED;

    /**
     * Registering in the constructor routes state and traffic callbacks here from the moment the
     * object exists.
     */
    public OpenVpn() {
        trafficMonitor.listeners.add(this);
        engine.listener = this;
    }

    @Override
    public boolean isRunning() {
        // This is the state last mapped in onStateChanged, so it is only as fresh as the last
        // engine callback.
        return state.isActive();
    }

    @Override
    public void disconnect() {
        // Only asks the engine to stop; the resulting states arrive through onStateChanged.
        engine.stop();
    }

    @Override
    public void destroy() {
        // With the listener cleared, later engine state changes no longer reach this object; with
        // no service, traffic counts are dropped too.
        engine.listener = null;
        statusService = null;
    }

    @Override
    public void start() {
        // A non-numeric port throws NumberFormatException before the engine starts.
        ArrayList<OpenVpnEngine.Profile> serverProfiles = new ArrayList<>();
        // With no servers set, an empty list goes to the engine.
        if (profiles != null) {
            for (ServerEntry server : profiles) {
                OpenVpnEngine.Profile profile = new OpenVpnEngine.Profile();
                // Every profile gets the same text, read here at start time, so OvpnConfig.save
                // must run before start for the profiles to carry it.
                profile.config = OvpnConfig.config;
                profile.host = server.host;
                // For example, "1194" becomes 1194.
                profile.port = Integer.parseInt(server.port);
                profile.udp = server.isUdp;
                profile.timeout = server.timeout;
                serverProfiles.add(profile);
            }
        }
        engine.start(serverProfiles);
    }

    @Override
    public void setServers(List<ServerEntry> profiles) {
        this.profiles = profiles;
    }

    @Override
    public void attach(VpnStatusService statusService) {
        this.statusService = statusService;
    }

    @Override
    public void onStateChanged(OpenVpnEngine.State engineState, OpenVpnEngine.Profile profile) {
        VPN.VPNState currentState;
        VPN.Detail detail = null;
        switch (engineState) {
            case CONNECTING:
                currentState = VPN.VPNState.CONNECTING;
                break;
            case CONNECTED:
                currentState = VPN.VPNState.CONNECTED;
                // Only CONNECTED carries a detail, the profile's host and its port as text, for
                // example 1194 as "1194".
                detail = new VPN.Detail(profile.host, String.valueOf(profile.port));
                break;
            case DISCONNECTING:
                currentState = VPN.VPNState.DISCONNECTING;
                break;
            case FAILED:
                currentState = VPN.VPNState.CONNECT_FAIL;
                break;
            // Any other engine state counts as not connected.
            default:
                currentState = VPN.VPNState.NOT_CONNECTED;
        }
        state = currentState;

        // Traffic is sampled from the first CONNECTED until any state but CONNECTING, as in IkeV2Vpn.
        if (currentState == VPN.VPNState.CONNECTED) {
            trafficMonitor.start();
        } else if (currentState != VPN.VPNState.CONNECTING) {
            trafficMonitor.stop();
        }

        // A local copy is needed because the lambda runs later on the handler, and destroy may
        // null the field in between.
        VpnStatusService service = statusService;
        if (service != null) {
            VpnStatusManager.getInstance().setState(currentState, detail);
            // The notification is built on the service's handler thread, not on the engine
            // callback's thread.
            service.handler.post(() -> service.buildNotification(currentState));
        }
    }

    @Override
    public void onTraffic(long totalVpnRx, long totalVpnTx, long vpnRx, long vpnTx) {
        // Counters are dropped while no service is attached.
        if (statusService != null) {
            statusService.updateStats(totalVpnRx, totalVpnTx, vpnRx, vpnTx);
        }
    }
}
