package app.vpn.stats;

import java.util.HashSet;
import java.util.Set;

/**
 * Package names of applications that are kept out of the VPN.
 */
public class ExcludedApps {

    /**
     * This set is mutable and shared. AppFilterConfigurator reads it in both allow and disallow
     * mode.
     */
    public static final Set<String> packageNames = new HashSet<>();
}
