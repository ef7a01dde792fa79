// Stand-in for strongSwan's CharonVpnService: handles only the DISCONNECT action, by binding to VpnStateService and disconnecting it.
package com.module.ikev2.logic;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Handles only the disconnect action, by binding to VpnStateService, disconnecting, unbinding and
 * stopping; unlike strongSwan, other intents start no connection.
 */
public class CharonVpnService extends Service {
    public static final String DISCONNECT_ACTION = "com.module.android.CharonVpnService.DISCONNECT";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && DISCONNECT_ACTION.equals(intent.getAction())) {
            bindService(new Intent(this, VpnStateService.class), new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    ((VpnStateService.LocalBinder) service).service.disconnect();
                    unbindService(this);
                    stopSelf(startId);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            }, BIND_AUTO_CREATE);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
