package com.module.vpncore;

/**
 * The VPN engines; getName() lower-cased is the key of the engine's factory in VpnFactoryRegistry.
 */
public enum VpnType {
    IKEV2, OpenVPN;

    public String getName() {
        return name();
    }
}
