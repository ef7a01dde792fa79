package app.vpn.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Build;

import androidx.annotation.RequiresApi;

import app.vpn.stats.ExcludedApps;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Manages the filtering of VPN traffic based on applications.
 * It sets VPN builder rules that either allow only selected apps or exclude apps from the VPN.
 */
public class AppFilterConfigurator {

    /**
     * The name given to this filter configuration.
     */
    public final String name;
    
    /**
     * Static, so it applies to every instance. It decides whether this app's own package goes
     * through the VPN, in both allow and disallow mode.
     */
    public static boolean includeSelf = false;

    /**
     * Constructs a new AppFilterConfigurator with the given name.
     *
     * @param name The name to associate with this filter.
     */
    public AppFilterConfigurator(String name) {
        this.name = name;
    }

    /**
     * Applies application filtering rules to the provided VpnService.Builder.
     * If there are specific allowed apps configured, only those are routed through the VPN.
     * Otherwise, excluded and black-listed apps are kept out of the VPN.
     *
     * @param context The application context.
     * @param builder The VpnService.Builder to which filtering rules will be applied.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void applyAppFilter(Context context, VpnService.Builder builder) {
        // Retrieve the set of "allowed" application package names from SharedPreferences.
        // This list represents apps that are ONLY allowed to use the VPN.
        Set<String> allowApps = context.getSharedPreferences("app_filter", Context.MODE_PRIVATE)
                .getStringSet("allow_apps", new HashSet<>());
        
        // Retrieve a set of commonly excluded package names from ExcludedApps class
        Set<String> packageNames = ExcludedApps.packageNames;
        // The set is copied so that adding black-listed names and this app's package never alters
        // the shared ExcludedApps set.
        HashSet<String> disallowedPackageNames = new HashSet<>(packageNames);
        
        // Retrieve a set of dynamically black-listed apps from SharedPreferences
        Set<String> blackApps = null;
        // If reading the black list throws, blackApps stays null and only the ExcludedApps names
        // are disallowed.
        try {
            blackApps = context.getSharedPreferences("app_filter", Context.MODE_PRIVATE)
                    .getStringSet("app_black_list", new HashSet<>());
        } catch (Throwable e) {
            String str = "getBlackApps : " + e;
        }
        
        // Add the dynamically black-listed apps to the disallowed list
        if (blackApps != null && !blackApps.isEmpty()) {
            disallowedPackageNames.addAll(blackApps);
        }

        // Apply the "allowed only" logic if allow list is set
        if (allowApps != null && allowApps.size() > 0) {
            ArrayList<String> allowedApplications = new ArrayList<>();

            // This app is only routed through the VPN when includeSelf is set
            if (includeSelf) {
                allowedApplications.add(context.getPackageName());
            }

            // Add all desired apps except special ones
            for (String appName : allowApps) {
                // excluded apps are never routed through the VPN
                if (!ExcludedApps.packageNames.contains(appName)) {
                    allowedApplications.add(appName);
                }
            }
            // A package that is not installed raises NameNotFoundException. It is skipped so the
            // remaining names are still applied.
            boolean added = false;
            for (final String appName : allowedApplications) {
                try {
                    builder.addAllowedApplication(appName);
                    added = true;
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }
            // With no app allowed the tunnel would take every app, so it takes only this one.
            if (!added) {
                try {
                    builder.addAllowedApplication(context.getPackageName());
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }
            
        } else {
            // Exclude self from VPN unless includeSelf is set
            if (includeSelf == false) {
                // The set drops a duplicate if this package is already excluded or black-listed.
                disallowedPackageNames.add(context.getPackageName());
            }

            // Exclude the excluded and black-listed apps
            for (String name : disallowedPackageNames) {
                try {
                    builder.addDisallowedApplication(name);
                } catch (PackageManager.NameNotFoundException e) {
                    e.getMessage();
                }
            }
        }

    }
}
