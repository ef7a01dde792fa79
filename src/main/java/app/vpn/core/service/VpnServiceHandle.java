package app.vpn.core.service;

/**
 * The running VPN service (VpnFactoryRegistry.activeService), as VpnHelper reaches it.
 */
public interface VpnServiceHandle {

    /**
     * Connects the current engine to the profiles last set.
     */
    void connect();

    void disconnect();
}
