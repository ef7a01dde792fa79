// Stand-in for an OpenVPN engine: no tun device; start opens a TCP connection to each profile's host:port in turn, within its timeout; the first that opens is CONNECTED, none gives FAILED; stop gives DISCONNECTING, then IDLE.
package com.module.openvpn;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class OpenVpnEngine {

    public enum State {
        IDLE, CONNECTING, CONNECTED, DISCONNECTING, FAILED
    }

    public interface StateListener {
        /**
         * Called on the main thread; profile is the one that connected, for CONNECTED.
         */
        void onStateChanged(State state, Profile profile);
    }

    public static class Profile {
        public String config;
        public String host;
        public int port;
        /**
         * Kept; the check is a TCP connection either way.
         */
        public boolean udp;
        /**
         * Seconds.
         */
        public int timeout;
    }

    public StateListener listener;
    public State state = State.IDLE;

    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Counts starts and stops; an attempt whose count is no longer current reports nothing.
     */
    volatile int attempt;
    volatile Socket socket;

    /**
     * Main thread.
     */
    public void start(List<Profile> profiles) {
        final int current = ++attempt;
        closeSocket();
        final List<Profile> queue = new ArrayList<>(profiles);
        set(State.CONNECTING, null);
        new Thread(() -> {
            for (Profile candidate : queue) {
                if (attempt != current) {
                    return;
                }
                if (reachable(candidate)) {
                    post(current, State.CONNECTED, candidate);
                    return;
                }
            }
            post(current, State.FAILED, null);
        }, "openvpn connect").start();
    }

    /**
     * Main thread.
     */
    public void stop() {
        final int current = ++attempt;
        closeSocket();
        set(State.DISCONNECTING, null);
        post(current, State.IDLE, null);
    }

    boolean reachable(Profile candidate) {
        Socket probe = new Socket();
        socket = probe;
        try {
            probe.connect(new InetSocketAddress(candidate.host, candidate.port), candidate.timeout * 1000);
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        } finally {
            try {
                probe.close();
            } catch (IOException ignored) {
            }
        }
    }

    void closeSocket() {
        Socket current = socket;
        if (current != null) {
            try {
                current.close();
            } catch (IOException ignored) {
            }
        }
    }

    void post(int current, State state, Profile profile) {
        handler.post(() -> {
            if (attempt == current) {
                set(state, profile);
            }
        });
    }

    void set(State state, Profile profile) {
        this.state = state;
        StateListener current = listener;
        if (current != null) {
            current.onStateChanged(state, profile);
        }
    }
}
