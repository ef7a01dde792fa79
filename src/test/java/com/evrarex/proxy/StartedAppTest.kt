package com.evrarex.proxy

import android.app.Application
import app.config.ConfigManager
import app.core.DeviceInfo
import app.network.ApiClient
import app.vpn.core.VpnStatusManager
import com.evrarex.proxy.tools.VpnListUtils
import com.module.vpncore.base.VPN
import okhttp3.Dispatcher
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Runs before each test's App is created (listed in META-INF/services): as in a new process, the
 * App start gets an unset PreferenceStore (which it then inits with its own App) and a new
 * ConfigManager.
 */
class FreshProcessPlugin : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        val loader = Thread.currentThread().contextClassLoader
        for ((name, field) in listOf("app.core.PreferenceStore" to "context", "app.config.ConfigManager" to "INSTANCE")) {
            Class.forName(name, true, loader).getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
    }
}

/** A test that starts once App's start has done its work (config fetch, black list, SDK set-up). */
abstract class StartedAppTest : AppTest() {
    val app: Application get() = RuntimeEnvironment.getApplication()
    val dispatcher: Dispatcher get() = ApiClient.instance.client.dispatcher()

    @Before
    fun settle() {
        fun idle() = ConfigManager.instance.context === app && !startRunning() && dispatcher.runningCallsCount() == 0
        waitFor(30_000) { idle() && Thread.sleep(50).let { idle() } }
        val list = VpnListUtils.get()
        for ((field, value) in listOf("fastServer" to null, "linkServer" to null, "selectCountry" to "", "selectProCountry" to "",
            "vpsBean" to null, "isPull" to false, "pullCallback" to null, "fastCallBack" to null, "loadedFromCache" to true)) {
            VpnListUtils::class.java.getDeclaredField(field).apply { isAccessible = true }.set(list, value)
        }
        VpnStatusManager.getInstance().state = VPN.VPNState.NOT_CONNECTED
        DeviceInfo.initialized = false
    }

    /** Work that App's start (or a pull) runs off the main thread. */
    private fun startRunning() = Thread.getAllStackTraces().keys.any { t ->
        t.stackTrace.any {
            it.className.startsWith("com.evrarex.proxy.App$") || it.className == "app.config.DefaultConfigLoader" ||
                it.className.startsWith("com.evrarex.proxy.tools.VpnListUtils")
        }
    }

    /** Waits until no request is running, then until [done] holds. */
    fun waitIdle(done: () -> Boolean = { true }) = waitFor { dispatcher.runningCallsCount() == 0 && done() }

    /**
     * Runs [block] with the network down: every request counts in calls, waits for gate (when
     * given) and then fails with IOException("offline").
     */
    fun <T> offline(gate: CountDownLatch? = null, block: (calls: AtomicInteger) -> T): T {
        val api = ApiClient.instance
        val real = api.client
        val calls = AtomicInteger()
        api.client = real.newBuilder().addInterceptor {
            calls.incrementAndGet()
            gate?.await(10, TimeUnit.SECONDS)
            throw IOException("offline")
        }.build()
        try {
            return block(calls)
        } finally {
            api.client = real
        }
    }
}
