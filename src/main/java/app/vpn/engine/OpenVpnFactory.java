/*
 * Returns a new OpenVpn on each createVpn call; initialize needs no setup for this engine.
 */
package app.vpn.engine;

import android.content.Context;

import app.vpn.callback.factory.VpnFactory;

/**
 * Creates the OpenVPN implementation; registered as "openvpn".
 */
public class OpenVpnFactory implements VpnFactory<OpenVpn> {

    @Override
    public OpenVpn createVpn() {
        return new OpenVpn();
    }

    @Override
    public void initialize(Context context) {
    }
}
