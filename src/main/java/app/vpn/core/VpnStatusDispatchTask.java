package app.vpn.core;

import android.os.SystemClock;

import com.module.vpncore.base.VPN;

/**
 * A runnable that dispatches VPN state changes to all registered listeners.
 * It is posted to the main thread's Handler by {@link VpnStatusManager}, so that
 * listeners are notified on the UI thread.
 */
public final class VpnStatusDispatchTask implements Runnable {

    /**
     * The manager holding the VPN status and listeners.
     */
    public final VpnStatusManager manager;
    
    /**
     * The new state of the VPN (e.g., CONNECTED, NOT_CONNECTED).
     */
    public final VPN.VPNState state;
    
    /**
     * Additional details about the VPN state.
     */
    public final VPN.Detail info;

    /**
     * Executes the task to notify all registered state listeners about the VPN state change.
     * Iterates through the list of listeners and calls their onStateChanged method.
     * If the new state is CONNECTED, it records the connection time using SystemClock.elapsedRealtime().
     */
    @Override
    public final void run() {
        // If the VPN is connected, record the connection time once, before the listeners.
        // elapsedRealtime counts from boot, including deep sleep, and is unaffected by wall-clock
        // changes.
        if (state == VPN.VPNState.CONNECTED) {
            manager.connectedAt = SystemClock.elapsedRealtime(); // Record connection time
        }
        // Notify all registered listeners about the state change
        for (VPN.StateListener listener : manager.listeners) {
            // Call the state change callback for each listener
            listener.onStateChanged(state, info);
        }
    }

    /**
     * Constructs a new VpnStatusDispatchTask.
     *
     * @param manager The VpnStatusManager instance.
     * @param state   The new VPN state to dispatch.
     * @param info    Additional information associated with the state change.
     */
    public VpnStatusDispatchTask(VpnStatusManager manager, VPN.VPNState state, VPN.Detail info) {
        // Each task carries its own state and info, so tasks queued in a row are delivered in
        // order, each with the values it was posted with.
        this.manager = manager;
        this.state = state;
        this.info = info;
    }
}
