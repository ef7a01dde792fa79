package app.vpn.callback.factory;

/**
 * The type of VpnFactoryRegistry.sessionCallback. Nothing in the app sets or calls it, so it has
 * no members.
 */
public interface VpnSessionCallback {
}
