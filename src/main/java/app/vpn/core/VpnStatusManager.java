package app.vpn.core;

import android.os.Handler;
import android.os.Looper;

import com.module.vpncore.base.VPN;

import java.util.LinkedList;
import java.util.List;

/**
 * Manages the VPN status and state changes.
 * A shared instance tracks the current VPN state and
 * notifies listeners of state changes.
 */
public class VpnStatusManager {

    /**
     * The current VPN state.
     */
    public VPN.VPNState state = VPN.VPNState.NOT_CONNECTED;

    /**
     * Details of the last state change.
     */
    public VPN.Detail lastInfo;

    /**
     * List of registered state listeners.
     */
    public final List<VPN.StateListener> listeners = new LinkedList<>();

    public final List<VPN.StatsListener> statsListeners = new LinkedList<>();

    /**
     * Elapsed realtime when the VPN connected.
     */
    public long connectedAt = 0;

    public long downloadTotal;

    public long uploadTotal;

    public long downloadRate;

    public long uploadRate;

    /**
     * Handler for posting tasks to the main thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Updates the VPN state and notifies listeners.
     *
     * @param state The new VPN state.
     * @param info  Additional information about the state change.
     */
    public void setState(VPN.VPNState state, VPN.Detail info) {
        // Repeating the current state is ignored entirely, so the info passed with it is neither
        // stored in lastInfo nor dispatched.
        if (this.state != state) {
            this.state = state;
            this.lastInfo = info;
            String logMessage = "Core VpnStatusManager, state change, state=" + state;
            // The fields change on the caller's thread, but listeners run later on the main
            // thread. By then this.state may differ; each task delivers the state it was posted
            // with.
            mainHandler.post(new VpnStatusDispatchTask(this, state, info));
        }
    }

    public static VpnStatusManager getInstance() {
        return VpnStatusManagerHolder.INSTANCE;
    }

    public VPN.VPNState getCurVpnState() {
        return state;
    }

    public VPN.Detail getDetail() {
        return lastInfo;
    }

    /**
     * Holder of the shared instance.
     */
    public static class VpnStatusManagerHolder {
        /**
         * The holder class defers creation until INSTANCE is first used, and JVM class
         * initialization guarantees a single instance across threads.
         */
        public static final VpnStatusManager INSTANCE = new VpnStatusManager();
    }
}
