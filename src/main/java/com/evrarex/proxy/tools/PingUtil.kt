package com.evrarex.proxy.tools

import java.net.InetAddress

/**
 * Round-trip time to a server in milliseconds; an unreachable host counts as [UNREACHABLE].
 */
object PingUtil {
    const val UNREACHABLE = 1000f

    fun ping(host: String?): Float {
        return try {
            val start = System.nanoTime()
            val reachable = InetAddress.getByName(host).isReachable(UNREACHABLE.toInt())
            val millis = (System.nanoTime() - start) / 1_000_000f
            if (reachable) millis else UNREACHABLE
        } catch (e: Exception) {
            UNREACHABLE
        }
    }
}
