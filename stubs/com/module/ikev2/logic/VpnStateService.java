// Stand-in for strongSwan's VpnStateService: the connection state the app binds to. No tun device: connecting opens a TCP connection to each queued profile's gateway:port in turn; the first that opens is CONNECTED, none gives an error.
package com.module.ikev2.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.module.ikev2.data.VpnProfile;

import app.vpn.ike.profile.ProfileQueue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStateService extends Service {
    /**
     * A profile carries no timeout; each attempt gets 15 s, the app's shortest connect timeout.
     */
    static final int CONNECT_TIMEOUT_MS = 15000;

    public enum State {
        DISABLED, CONNECTING, CONNECTED, DISCONNECTING
    }

    public enum ErrorState {
        NO_ERROR, UNREACHABLE
    }

    public interface VpnStateListener {
        void stateChanged();
    }

    public class LocalBinder extends Binder {
        public final VpnStateService service = VpnStateService.this;
    }

    /**
     * Called on the main thread, as are all changes of state, errorState and profile.
     */
    public final List<VpnStateListener> listeners = new CopyOnWriteArrayList<>();
    public State state = State.DISABLED;
    public ErrorState errorState = ErrorState.NO_ERROR;
    /**
     * The profile that connected.
     */
    public VpnProfile profile;

    final Handler handler = new Handler(Looper.getMainLooper());
    final IBinder binder = new LocalBinder();
    /**
     * Counts connects and disconnects; an attempt whose count is no longer current reports nothing.
     */
    volatile int attempt;
    volatile Socket socket;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setError(ErrorState error) {
        errorState = error;
        notifyListeners();
    }

    /**
     * Main thread: takes the queued profiles and tries them on a background thread.
     */
    public void connect(Bundle profileInfo, boolean fromScratch) {
        final int current = ++attempt;
        closeSocket();
        final List<VpnProfile> queue = new ArrayList<>();
        Iterator<VpnProfile> iterator = ProfileQueue.instance.iterator;
        while (iterator != null && iterator.hasNext()) {
            queue.add(iterator.next());
        }
        set(State.CONNECTING, ErrorState.NO_ERROR, null);
        new Thread(() -> {
            for (VpnProfile candidate : queue) {
                if (attempt != current) {
                    return;
                }
                if (reachable(candidate)) {
                    post(current, State.CONNECTED, ErrorState.NO_ERROR, candidate);
                    return;
                }
            }
            post(current, State.DISABLED, ErrorState.UNREACHABLE, null);
        }, "ikev2 connect").start();
    }

    /**
     * Main thread: stops a connect in progress or the connection; DISCONNECTING, then DISABLED.
     */
    public void disconnect() {
        final int current = ++attempt;
        closeSocket();
        set(State.DISCONNECTING, errorState, profile);
        post(current, State.DISABLED, errorState, null);
    }

    boolean reachable(VpnProfile candidate) {
        Socket probe = new Socket();
        socket = probe;
        try {
            probe.connect(new InetSocketAddress(candidate.gateway, candidate.port), CONNECT_TIMEOUT_MS);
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

    void post(int current, State state, ErrorState error, VpnProfile profile) {
        handler.post(() -> {
            if (attempt == current) {
                set(state, error, profile);
            }
        });
    }

    void set(State state, ErrorState error, VpnProfile profile) {
        this.state = state;
        this.errorState = error;
        this.profile = profile;
        notifyListeners();
    }

    void notifyListeners() {
        for (VpnStateListener listener : listeners) {
            listener.stateChanged();
        }
    }
}
