package app.vpn.ikev2;

/**
 * The IKEv2 credentials every profile of a connect gets. The app sets them at start and when a
 * newer certificate is fetched.
 */
public class VpnCredentials {
    public static String username;
    public static String password;
    public static String certificate;
    public static String remoteId;

    /**
     * Keeps the strongSwan certificate text; IkeV2Vpn puts it into each profile.
     */
    public static void saveStrongswan(String strongswan) {
        certificate = strongswan;
    }
}
