package app.vpn.core;

import android.content.Context;

import app.vpn.callback.factory.VpnFactory;
import app.vpn.engine.OpenVpnFactory;
import app.vpn.ikev2.IkeV2VpnFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets up the VPN core once, from the Application: registers and initializes the engine
 * factories, then runs the callbacks, then the deferred callbacks. A callback added after setup
 * has run is run at once, on the thread that adds it.
 */
public class VpnCoreSetup {

    public interface Callback {
        void onSetup(Context context);
    }

    private static final List<Callback> callbacks = new ArrayList<>();
    private static final List<Callback> deferredCallbacks = new ArrayList<>();
    /**
     * Set when setup has run; callbacks are added from other threads.
     */
    private static Context setupContext;

    public static void addCallback(Callback callback) {
        add(callbacks, callback);
    }

    public static void addDeferredCallback(Callback callback) {
        add(deferredCallbacks, callback);
    }

    private static void add(List<Callback> list, Callback callback) {
        Context context;
        synchronized (VpnCoreSetup.class) {
            if (setupContext == null) {
                list.add(callback);
                return;
            }
            context = setupContext;
        }
        callback.onSetup(context);
    }

    public static void setup(Context context) {
        VpnFactoryRegistry.factories.put("ikev2", new IkeV2VpnFactory());
        VpnFactoryRegistry.factories.put("openvpn", new OpenVpnFactory());
        for (VpnFactory<?> factory : VpnFactoryRegistry.factories.values()) {
            factory.initialize(context);
        }
        List<Callback> first;
        List<Callback> deferred;
        synchronized (VpnCoreSetup.class) {
            first = new ArrayList<>(callbacks);
            deferred = new ArrayList<>(deferredCallbacks);
            callbacks.clear();
            deferredCallbacks.clear();
            setupContext = context;
        }
        for (Callback callback : first) {
            callback.onSetup(context);
        }
        for (Callback callback : deferred) {
            callback.onSetup(context);
        }
    }
}
