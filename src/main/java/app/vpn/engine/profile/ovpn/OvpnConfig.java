package app.vpn.engine.profile.ovpn;

/**
 * The OpenVPN configuration text every OpenVPN profile of a connect gets.
 */
public class OvpnConfig {
    public static String config;

    public static void save(String ovpn) {
        config = ovpn;
    }
}
