package app.vpn.callback;

import androidx.annotation.NonNull;

import app.vpn.core.model.ServerEntry;

import java.util.List;

/**
 * Callback interface for VPN connection management.
 * This interface defines the core operations for establishing and terminating a VPN connection,
 * as well as managing server profiles.
 */
public interface VpnCallback {

    /**
     * Initiates a VPN connection.
     */
    void connect();

    /**
     * Terminates the current VPN connection.
     */
    void disconnect();

    /**
     * Sets the list of available VPN server profiles.
     * @param profiles A non-null list of {@link ServerEntry} objects, where each object represents a VPN server.
     */
    void setProfiles(@NonNull List<ServerEntry> profiles);

    /**
     * Checks whether a VPN server profile with the given name is known.
     * @param name The name of the server profile to check for.
     * @return {@code true} if a profile with the given name exists, {@code false} otherwise.
     */
    boolean hasProfile(String name);
}
