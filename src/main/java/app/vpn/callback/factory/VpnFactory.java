package app.vpn.callback.factory;

import android.content.Context;

import com.module.vpncore.base.VPN;

/**
 * Factory interface for creating VPN instances.
 * This interface defines the core operations for VPN providers, including initialization and instance creation.
 * @param <T> The type of VPN instance to be created, which must extend the base VPN interface.
 */
public interface VpnFactory<T extends VPN> {

    /**
     * Creates a new VPN instance.
     * @return A new instance of type T that implements the VPN interface.
     */
    T createVpn();

    /**
     * Initializes the VPN factory with the given context.
     * @param context The Android context used for initialization.
     */
    void initialize(Context context);
}
