package com.evrarex.proxy.screens

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import app.config.ConfigManager
import app.core.DeviceInfo
import app.core.PreferenceStore
import app.lifecycle.ActivityLifecycleListener
import app.network.ApiClient
import app.vpn.core.VpnFactoryRegistry
import app.vpn.core.VpnStatusManager
import com.alibaba.fastjson.JSON
import com.base.bean.ConfigBean
import com.evrarex.proxy.App
import com.evrarex.proxy.AppTest
import com.evrarex.proxy.tools.VpnListUtils
import com.module.vpncore.base.VPN
import com.tortarex.AdUtils
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.security.Permission
import java.time.Duration

/** Screens under test: a fresh app whose start-up work has settled, and the shared state reset. */
abstract class ScreenTest : AppTest() {
    val app: App get() = RuntimeEnvironment.getApplication() as App
    private var savedConfig: ConfigBean? = null

    @Before
    fun settle() {
        PreferenceStore.init(app)
        DeviceInfo.cachedCountry = "DE"
        DeviceInfo.initialized = false
        VpnFactoryRegistry.activeService = null
        // An interstitial shown at the end of an earlier test never got its close.
        AdUtils.getInstance().lastPool = null
        VpnStatusManager.getInstance().apply {
            state = VPN.VPNState.NOT_CONNECTED
            listeners.clear()
            statsListeners.clear()
        }
        // App start runs on background threads (lifecycle listener, config, lists, requests):
        // wait until they are done so they can't race the screen under test.
        var calm = 0
        waitFor(30_000) {
            val d = ApiClient.instance.client.dispatcher()
            val busy = !lifecycleRegistered() || d.runningCallsCount() + d.queuedCallsCount() > 0 ||
                Thread.getAllStackTraces().values.any { s -> s.any { it.className.matches(startUp) } }
            calm = if (busy) 0 else calm + 1
            calm >= 5
        }
        started()
        savedConfig = ConfigManager.instance.remoteConfig
    }

    /** Screens opened by this test; closed after it so no leftover window draws in the next one. */
    val screens = ArrayList<ActivityController<*>>()

    @After
    fun closeScreens() {
        ConfigManager.instance.remoteConfig = savedConfig
        for (c in screens.filter { !it.get().isDestroyed }) {
            runCatching { c.pause() }
            runCatching { c.stop() }
            runCatching { c.destroy() }
        }
    }

    private val startUp = Regex("""com\.evrarex\.proxy\.App(\$.*)?|app\.config\.DefaultConfigLoader""")

    private fun lifecycleRegistered(): Boolean {
        val f = Application::class.java.getDeclaredField("mActivityLifecycleCallbacks").apply { isAccessible = true }
        return synchronized(f.get(app)) { (f.get(app) as List<*>).any { it is ActivityLifecycleListener } }
    }

    /** The backend's config, changed by [edit], as the active config. */
    fun useConfig(edit: ConfigBean.() -> Unit = {}): ConfigBean {
        val config = JSON.parseObject(File("stubs/backend-data/config.json").readText(), ConfigBean::class.java).apply(edit)
        ConfigManager.instance.remoteConfig = config
        return config
    }

    /** Opens a screen as shown: Robolectric's window manager never reports the window visible itself. */
    inline fun <reified T : Activity> open(intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(T::class.java, intent).setup().also { screens += it; show(it.get()) }

    fun show(activity: Activity) {
        activity.window.decorView.viewRootImpl.dispatchAppVisibility(true)
        idle()
    }

    /** Pulls the server list and waits until its fastest-server pick is done (the pings are sent). */
    fun pullServerList() {
        val pings = backend.getPings().size
        VpnListUtils.get().getList(app)
        waitFor(30_000) { backend.getPings().size > pings }
    }

    /** Every activity started since the last call, oldest first. */
    fun started(): List<Intent> = generateSequence { shadowOf(app).nextStartedActivity }.toList().reversed()

    fun List<Intent>.classes() = mapNotNull { it.component?.className }

    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** An installed app that opens VIEW intents of these schemes (a browser, a store). */
    fun installViewer(pkg: String, vararg schemes: String) {
        val pm = shadowOf(app.packageManager)
        val component = ComponentName(pkg, "$pkg.View")
        pm.addActivityIfNotPresent(component)
        pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            schemes.forEach { addDataScheme(it) }
        })
    }

    /** Runs [block] with System.exit trapped; true when it tried to exit. */
    fun exits(block: () -> Unit): Boolean {
        class Exit : SecurityException()
        val old = System.getSecurityManager()
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkPermission(perm: Permission, context: Any?) {}
            override fun checkExit(status: Int) = throw Exit()
        })
        try {
            block()
        } catch (e: Throwable) {
            if (generateSequence(e) { it.cause }.none { it is Exit }) throw e
            return true
        } finally {
            System.setSecurityManager(old)
        }
        return false
    }
}
