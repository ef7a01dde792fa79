package app.vpn.proxy.store;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The apps chosen to go through the VPN: the "allow_apps" set of the "app_filter" preferences,
 * which AppFilterConfigurator reads when the tunnel is built.
 */
public class ProxyAppStore {

    public static List<String> getProxiedApps(Context context) {
        return new ArrayList<>(context.getSharedPreferences("app_filter", Context.MODE_PRIVATE)
                .getStringSet("allow_apps", new HashSet<>()));
    }

    public static void saveProxiedApps(List<String> apps, Context context) {
        context.getSharedPreferences("app_filter", Context.MODE_PRIVATE).edit()
                .putStringSet("allow_apps", new HashSet<>(apps)).apply();
    }
}
