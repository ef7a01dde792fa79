/*
 * Builds a new notification on each call from the static icon ids and name set by the app plus the
 * given state, first making sure its low-importance channel exists on Android 8 and later.
 * VpnStatusService posts the result under one fixed id, so each new notification replaces the one
 * shown before.
 */
package com.module.vpncore.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.module.vpncore.base.VPN;

import app.vpn.core.VpnFactoryRegistry;

/**
 * Builds the VPN service's notification: the server's name, the state and, once connected, the
 * traffic. The app sets the icons at setup and vpnName on each connect.
 */
public class DefaultNotificationFactory {
    /**
     * 0 means no large icon, and create then skips decoding a bitmap.
     */
    public static int largeIcon;
    public static int connectedIcon;
    public static int disconnectedIcon;
    /**
     * When null, the title falls back to the app's label.
     */
    public static String vpnName;

    public static final String CHANNEL_ID = "vpn_state";

    /**
     * @param text shown instead of the state's text when not null
     */
    public static Notification create(Context context, VPN.VPNState state, String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel that already exists keeps its importance, so repeating this on
            // every call only registers it again.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "VPN", NotificationManager.IMPORTANCE_LOW));
        }
        CharSequence title = vpnName != null ? vpnName : context.getApplicationInfo().loadLabel(context.getPackageManager());
        // The notification is ongoing, so it can't be swiped away, only while connecting or
        // connected; setOnlyAlertOnce stops the frequent traffic updates from alerting again.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(state.isConnected() ? connectedIcon : disconnectedIcon)
                .setContentTitle(title)
                .setContentText(text != null ? text : stateText(state))
                .setContentIntent(VpnFactoryRegistry.createActivityIntent(context))
                .setOngoing(state.isActive())
                .setOnlyAlertOnce(true);
        if (largeIcon != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
        }
        return builder.build();
    }

    static String stateText(VPN.VPNState state) {
        switch (state) {
            case CONNECTED:
                return "Connected";
            case CONNECTING:
                return "Connecting";
            case CONNECT_FAIL:
                return "Connection failed";
            case DISCONNECTING:
                return "Disconnecting";
            // Only NOT_CONNECTED reaches here.
            default:
                return "Not connected";
        }
    }
}
