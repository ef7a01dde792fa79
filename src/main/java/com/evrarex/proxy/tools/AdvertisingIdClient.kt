/*
 * Reads the advertising id from Google Play services by binding to its identifier service. It
 * waits on a latch for the connection, sends one Binder transaction carrying the service's
 * interface token, and reads the id string from the reply. Unbinding happens in finally, so it
 * runs on success, timeout or error.
 */
package com.evrarex.proxy.tools

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Looper
import android.os.Parcel
import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Reads the advertising id from Google Play services' identifier service. Throws when it can't.
 */
object AdvertisingIdClient {

    fun getGoogleAdId(context: Context): String {
        // Service connection callbacks arrive on the main thread, so waiting there would block the
        // callback that releases the latch.
        check(Looper.myLooper() != Looper.getMainLooper()) { "Cannot be called from the main thread" }
        val connection = Connection()
        val intent = Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms")
        // If the bind fails, an IOException is thrown right away, with nothing to unbind.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw IOException("Google Play services not available")
        }
        try {
            // The caller's thread waits at most 10 seconds for onServiceConnected.
            if (!connection.connected.await(10, TimeUnit.SECONDS)) throw IOException("Timed out")
            val binder = connection.binder ?: throw IOException("No advertising id service")
            val data = Parcel.obtain()
            val reply = Parcel.obtain()
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService")
                binder.transact(1, data, reply, 0)
                // Rethrows any exception the service wrote into the reply before the id is read.
                reply.readException()
                // A null id string is returned as "".
                return reply.readString() ?: ""
            } finally {
                reply.recycle()
                data.recycle()
            }
        } finally {
            context.unbindService(connection)
        }
    }

    private class Connection : ServiceConnection {
        val connected = CountDownLatch(1)
        /**
         * Volatile because the binder is written on the main thread and read on the calling
         * thread.
         */
        @Volatile
        var binder: IBinder? = null

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            binder = service
            connected.countDown()
        }

        /**
         * A disconnect is ignored; the binder already read stays in use.
         */
        override fun onServiceDisconnected(name: ComponentName?) {}
    }
}
