/*
 * Prepares the app before each VPN test and helps the tests drive it. Setup resets the preference
 * store, the VPN status singleton and the factory registry, and binds the IKEv2 state service into
 * the Robolectric application. It then waits until two engine factories are registered, the remote
 * config is present and the server list has a link. Teardown puts the stub config back and, if a
 * VpnStatusService still runs a VPN, disconnects it and waits for NOT_CONNECTED. The helpers edit
 * the config, start MainActivity while recording its states, pick servers and ports, and play the
 * system's part in starting services.
 */
package com.evrarex.proxy.vpn

import android.app.ActivityThread
import android.content.ComponentName
import android.content.Intent
import android.content.pm.IPackageManager
import android.net.VpnService
import app.config.ConfigManager
import app.core.DeviceInfo
import app.core.PreferenceStore
import app.vpn.core.VpnFactoryRegistry
import app.vpn.core.VpnStatusManager
import app.vpn.ikev2.IkeV2Vpn
import com.alibaba.fastjson.JSON
import com.android.internal.net.VpnConfig
import com.base.bean.ConfigBean
import com.evrarex.proxy.App
import com.evrarex.proxy.AppTest
import com.evrarex.proxy.model.VPNBean
import com.evrarex.proxy.tools.VpnListUtils
import com.evrarex.proxy.ui.MainActivity
import com.module.ikev2.logic.CharonVpnService
import com.module.ikev2.logic.VpnStateService
import com.module.vpncore.VpnStatusService
import com.module.vpncore.VpnType
import com.module.vpncore.base.VPN
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.shadows.ShadowVpnService
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket

/**
 * The started app with its config and server list, and the VPN path as the app joins it:
 * MainActivity, VpnHelper, VpnStatusService, the engines.
 */
abstract class VpnTestBase : AppTest() {
    val app get() = RuntimeEnvironment.getApplication() as App
    /** Every state MainActivity's model showed, in order. */
    val seen = ArrayList<VPN.VPNState>()

    @Before
    fun vpnSetUp() {
        PreferenceStore.init(app)
        DeviceInfo.initialized = false
        ConfigManager.instance.listener = null
        // A null prepare result makes VpnService.prepare return null, so connects go ahead as if
        // the user had already consented.
        ShadowVpnService.setPrepareResult(null)
        // Code that looks up the "package" binder through ServiceManager gets the application's
        // package manager.
        ShadowServiceManager.addBinderService("package", IPackageManager::class.java, ActivityThread.getPackageManager())
        val ike = Robolectric.buildService(VpnStateService::class.java).create().get()
        // Binding VpnStateService then hands back this created instance's binder, since
        // Robolectric starts no bound service by itself.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(app, VpnStateService::class.java), ComponentName(app, VpnStateService::class.java), ike.onBind(null))
        VpnStatusManager.getInstance().apply {
            // The singleton outlives each test, so state and listeners left by an earlier test are
            // cleared here.
            state = VPN.VPNState.NOT_CONNECTED; lastInfo = null; listeners.clear(); statsListeners.clear()
        }
        VpnFactoryRegistry.activeService = null
        // Another test may have dropped the config after the start's fetch was throttled.
        if (ConfigManager.instance.remoteConfig == null) ConfigManager.instance.fetchConfig(app)
        // Tests begin only once both factories are registered and a config has arrived.
        waitFor(30_000) { VpnFactoryRegistry.factories.size == 2 && ConfigManager.instance.remoteConfig != null }
        // Each test starts on the OpenVPN engine, whatever engine an earlier test switched to.
        VpnFactoryRegistry.currentName = VpnType.OpenVPN.name
        if (VpnListUtils.get().getLink() == null) VpnListUtils.get().getList(app)
        waitFor(30_000) { VpnListUtils.get().getLink() != null }
    }

    @After
    fun vpnTearDown() {
        ConfigManager.instance.listener = null
        // Restores the unedited backend config, so an editConfig made in this test does not reach
        // the next one.
        ConfigManager.instance.remoteConfig = stubConfig()
        val service = VpnFactoryRegistry.activeService as? VpnStatusService ?: return
        if (service.vpn?.isRunning == true) {
            service.disconnect()
            // For IKEv2 the disconnect goes through a started CharonVpnService, which Robolectric
            // only records, so it is run here before the wait.
            if (service.vpn is IkeV2Vpn) runCharon()
            waitFor(30_000) { VpnStatusManager.getInstance().state == VPN.VPNState.NOT_CONNECTED }
        }
    }

    /**
     * Parsed afresh from the data file on each call, so an edit to one copy never reaches another.
     */
    fun stubConfig(): ConfigBean = JSON.parseObject(File("stubs/backend-data/config.json").readText(), ConfigBean::class.java)

    /** The backend's config with [edit] applied, kept when the app fetches it again. */
    fun editConfig(edit: ConfigBean.() -> Unit) {
        val manager = ConfigManager.instance
        // The listener first: a fetch that lands in between is edited too.
        manager.listener = object : ConfigManager.ConfigListener {
            override fun onConfigChanged() {
                // A fetch replaces remoteConfig with a new object, so the edit is applied again to
                // that object.
                manager.remoteConfig?.edit()
            }
        }
        manager.remoteConfig = stubConfig().apply(edit)
    }

    /**
     * Creates, starts and resumes MainActivity; observeForever needs no lifecycle, so every state
     * value lands in seen.
     */
    fun main() = Robolectric.buildActivity(MainActivity::class.java).setup()
        .also { c -> c.get().model.vpnStateState.observeForever { seen.add(it) } }

    /**
     * Throws NullPointerException if the list is not loaded and NoSuchElementException if no
     * server has that name.
     */
    fun listed(name: String): VPNBean.ServersBean = VpnListUtils.get().getVPNBean()!!.servers.first { it.alisa_name == name }

    /** The port of [kind] ("udp"/"tcp") in a server's port list. */
    fun port(ports: String, kind: String) = ports.split(",").first { it.startsWith("$kind:") }.substringAfter(":")

    /** Ports nothing listens on. */
    fun deadPorts(n: Int): List<Int> {
        // Port 0 lets the system pick free loopback ports; all sockets are open together so the n
        // ports differ, and then closed so connects to them are refused.
        val sockets = List(n) { ServerSocket(0, 1, InetAddress.getLoopbackAddress()) }
        return sockets.map { it.localPort }.also { sockets.forEach(ServerSocket::close) }
    }

    /**
     * Changes a clone, so the listed server keeps its ports; tports defaults to the server's own.
     */
    fun withPorts(server: VPNBean.ServersBean, oports: String, tports: String = server.tports) =
        (server.clone() as VPNBean.ServersBean).also { it.oports = oports; it.tports = tports }

    fun click(a: MainActivity) = a.binding.connectButton.performClick()

    /**
     * Takes started-service intents until one names cls; skipped intents are consumed, and when
     * none is left the sequence ends and first throws.
     */
    fun started(cls: Class<*>): Intent =
        generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == cls.name }

    /** The system starting VpnStatusService for VpnHelper's first connect (no looper run after it). */
    fun statusService(): VpnStatusService {
        val intent = started(VpnStatusService::class.java)
        // create does not deliver the start intent, so onStartCommand is called directly, with
        // start id 1 as for a first start.
        return Robolectric.buildService(VpnStatusService::class.java, intent).create().get().also { it.onStartCommand(intent, 0, 1) }
    }

    /** The system running IkeV2Vpn's disconnect request. */
    fun runCharon() {
        Robolectric.buildService(CharonVpnService::class.java, started(CharonVpnService::class.java)).create().startCommand(0, 1)
    }

    fun await(a: MainActivity, state: VPN.VPNState) = waitFor(30_000) { a.model.vpnStateState.value == state }

    /** The app filter set on a tunnel's Builder. */
    fun VpnService.Builder.config() =
        VpnService.Builder::class.java.getDeclaredField("mConfig").apply { isAccessible = true }.get(this) as VpnConfig
}
