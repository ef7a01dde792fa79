package app.vpn.ike.util;

import android.content.Context;

/**
 * The application context, set when the IKEv2 factory is initialized.
 */
public class AppContextHolder {
    public static Context context;
}
