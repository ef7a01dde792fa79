package com.module.vpncore;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;

import androidx.annotation.NonNull;

import app.vpn.callback.VpnCallback;
import app.vpn.core.VpnFactoryRegistry;
import app.vpn.core.model.ServerEntry;
import app.vpn.core.service.VpnServiceHandle;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects and disconnects from a screen: asks for the VPN permission, then starts
 * VpnStatusService, or drives it directly when it is already running.
 */
public class VpnHelper implements VpnCallback {
    /** The consent screen's request; MainActivity.CONNECT_REQUEST_CODE is the server list's. */
    private static final int PREPARE_REQUEST_CODE = 1;

    public final Activity activity;

    public VpnHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Without the VPN permission, the system's consent screen is opened instead; its result comes
     * back to the activity with PREPARE_REQUEST_CODE, which starts nothing: the user's next tap
     * connects.
     */
    @Override
    public void connect() {
        Intent intent = VpnService.prepare(activity);
        if (intent != null) {
            activity.startActivityForResult(intent, PREPARE_REQUEST_CODE);
            return;
        }
        VpnServiceHandle service = VpnFactoryRegistry.activeService;
        if (service != null) {
            service.connect();
        } else {
            activity.startService(new Intent(activity, VpnStatusService.class).setAction(VpnStatusService.ACTION_CONNECT));
        }
    }

    /**
     * Without a running service nothing is connected, so there is nothing to do.
     */
    @Override
    public void disconnect() {
        VpnServiceHandle service = VpnFactoryRegistry.activeService;
        if (service != null) {
            service.disconnect();
        }
    }

    @Override
    public void setProfiles(@NonNull List<ServerEntry> profiles) {
        VpnStatusService.profiles = new ArrayList<>(profiles);
    }

    /**
     * Switches the engine for the next connect to the one named, and tells whether that engine is
     * set up.
     */
    @Override
    public boolean hasProfile(String name) {
        if (!name.equalsIgnoreCase(VpnFactoryRegistry.currentName)) {
            VpnFactoryRegistry.currentName = name;
        }
        return VpnFactoryRegistry.factories.containsKey(name.toLowerCase());
    }
}
