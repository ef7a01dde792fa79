package app.vpn.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import app.util.CommonUtils;
import app.vpn.callback.factory.VpnFactory;
import app.vpn.callback.factory.VpnSessionCallback;

import com.module.vpncore.base.VPN;

import app.vpn.core.service.VpnServiceHandle;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Registry for VPN factories and related configuration.
 * It holds the registered VPN implementations, the activity to open and creates VPN instances.
 */
public class VpnFactoryRegistry {

    /**
     * A map storing VPN factories, keyed by their lower-case names.
     */
    public static Map<String, VpnFactory<?>> factories = new LinkedHashMap<>();

    /**
     * These are process-wide statics shared by every caller, and nothing here synchronizes access
     * to them.
     */
    public static VpnServiceHandle activeService;
    public static String currentName;
    public static VpnSessionCallback sessionCallback;
    public static Class<?> activityClass;
    
    /**
     * Creates a PendingIntent for launching the configured Activity,
     * e.g. from a notification.
     *
     * @param context The application context.
     * @return A PendingIntent to launch the configured VPN activity, or null if no activity is set.
     */
    @Nullable
    public static PendingIntent createActivityIntent(Context context) {
        // With no activity configured, callers get null and must handle it, for example by showing
        // a notification without a tap action.
        if (activityClass == null) {
            return null;
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means repeated calls return the same
        // PendingIntent, with its Intent extras replaced by the latest ones.
        return PendingIntent.getActivity(context, 0, new Intent(context, activityClass), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Creates a VPN instance based on the provided name.
     * This method looks up the registered VPN factory by name and uses it to create a new VPN instance.
     *
     * @param name The name of the VPN factory to use (case-insensitive).
     * @return A new VPN instance created by the appropriate factory.
     * @throws NoSuchElementException if no VPN factory is found with the given name.
     */
    public static VPN createVpn(String name) {
        // The name is lower-cased before lookup, so factories must be registered under lower-case
        // keys; a mixed-case key never matches. A null name throws NullPointerException.
        VpnFactory<?> factory = factories.get(name.toLowerCase());

        // If the factory is not found, throw an exception
        if (factory == null) {
            throw new NoSuchElementException(CommonUtils.concatStrings("can`t find VpnFactory, name=", name));
        }

        // Create and return a new VPN instance using the found factory
        return factory.createVpn();
    }

}
