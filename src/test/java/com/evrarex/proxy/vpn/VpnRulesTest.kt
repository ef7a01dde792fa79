package com.evrarex.proxy.vpn

import app.config.ConfigManager
import app.core.PreferenceStore
import app.proxy.viewmodel.VpnViewModel
import app.vpn.callback.VpnCallback
import app.vpn.core.AppFilterConfigurator
import app.vpn.core.model.ServerEntry
import app.vpn.stats.ExcludedApps
import app.vpn.stats.TrafficMonitor
import com.base.bean.ConfigBean.ConnectModesBean.ConfigsBean
import com.evrarex.proxy.model.VPNBean
import com.module.vpncore.VpnStatusService
import com.module.vpncore.base.VPN
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric

class VpnRulesTest : VpnTestBase() {

    /** What the model asks of the VPN layer. */
    class Calls : VpnCallback {
        val profiles = ArrayList<List<ServerEntry>>()
        val engines = ArrayList<String>()
        var connects = 0
        var disconnects = 0
        override fun connect() { connects++ }
        override fun disconnect() { disconnects++ }
        override fun setProfiles(profiles: List<ServerEntry>) { this.profiles.add(profiles) }
        override fun hasProfile(name: String): Boolean { engines.add(name); return true }
    }

    private fun model(calls: Calls) = VpnViewModel().also { it.vpnController = calls }

    @Test
    fun startConnectionChoosesPortsClampsTimeoutsAndSwitchesEngine() {
        val calls = Calls()
        val m = model(calls)
        val server = VPNBean.ServersBean().apply {
            group_name = "G"; host = "h"; oports = "udp:1001,udp:1002,tcp:2001"; tports = "udp:3001"
        }
        // A listed port is kept; an unlisted one becomes a listed one not used yet; a mode with
        // nothing left is skipped. Timeouts are clamped to 15..30 s.
        m.startConnection(arrayListOf(ConfigsBean(1002, 2, 10), ConfigsBean(443, 2, 45), ConfigsBean(0, 1, 20), ConfigsBean(0, 1, 20)), 2, server)
        assertEquals(listOf("1002/true/15", "1001/true/30", "2001/false/20"), calls.profiles[0].map { "${it.port}/${it.isUdp}/${it.timeout}" })
        assertEquals(1, calls.connects)
        assertEquals(listOf<String>(), calls.engines)
        // IKEv2 (type 3) draws from tports and switches the engine; leaving it switches back.
        m.startConnection(arrayListOf(ConfigsBean(0, 2, 15)), 3, server)
        assertEquals("3001", calls.profiles[1].single().port)
        m.startConnection(arrayListOf(ConfigsBean(0, 1, 15)), 2, server)
        assertEquals(listOf("IKEV2", "OpenVPN"), calls.engines)
        assertEquals(listOf(2, 2, 2, 3, 2), m.portRecords.map { it.type })
        // No modes: the connection fails without a connect.
        m.startConnection(arrayListOf(), 2, server)
        assertEquals(VPN.VPNState.CONNECT_FAIL, m.vpnStateState.value)
        assertEquals(3, calls.connects)
    }

    @Test
    fun dataCapCountsFromStoredUsageThenAllows300MiB() {
        val calls = Calls()
        val m = model(calls)
        val cap = ConfigManager.instance.getConfig()!!.vgfMaxFlow shl 30
        val allowance = 300L shl 20
        // stored is the usage when a session connects; the session's bytes are stored on top of it.
        fun stats(stored: Long, total: Long): Int {
            PreferenceStore.putLong(" VpnUseBytes", stored)
            m.onStateChanged(VPN.VPNState.CONNECTED, null)
            m.onStatsUpdated(total, 0, 0, 0)
            assertEquals(stored + total, PreferenceStore.getLong(" VpnUseBytes"))
            return calls.disconnects
        }
        assertEquals(0, stats(0, cap))
        assertEquals(1, stats(0, cap + 1))
        assertEquals(1, stats(cap - 100, 100))
        assertEquals(2, stats(cap - 100, 101))
        assertEquals(2, stats(cap, allowance))
        assertEquals(3, stats(cap + 5, allowance + 1))
        // A session's later samples count its bytes once.
        stats(0, cap / 2)
        m.onStatsUpdated(cap / 2 + 1, 0, 0, 0)
        assertEquals(3, calls.disconnects)
        assertEquals(cap / 2 + 1, PreferenceStore.getLong(" VpnUseBytes"))
    }

    @Test
    fun appFilterAllowListOrBlackListAndSelf() {
        val prefs = app.getSharedPreferences("app_filter", 0)
        val self = app.packageName
        ExcludedApps.packageNames.add("com.example.excluded")
        val include = AppFilterConfigurator.includeSelf
        try {
            fun tunnel(includeSelf: Boolean) = Robolectric.buildService(VpnStatusService::class.java).get().Builder().also {
                AppFilterConfigurator.includeSelf = includeSelf
                AppFilterConfigurator("openvpn").applyAppFilter(app, it)
            }.config()
            // An allow list routes only its apps (never an excluded one), plus this app if included.
            waitFor { prefs.contains("app_black_list") }
            prefs.edit().putStringSet("allow_apps", setOf("com.example.chosen", "com.example.excluded")).commit()
            assertEquals(listOf(self, "com.example.chosen"), tunnel(true).allowedApplications)
            assertEquals(listOf("com.example.chosen"), tunnel(false).allowedApplications)
            assertNull(tunnel(false).disallowedApplications)
            // An allow list with no app that may be routed routes this app alone, not every app.
            prefs.edit().putStringSet("allow_apps", setOf("com.example.excluded")).commit()
            assertEquals(listOf(self), tunnel(false).allowedApplications)
            // Without one, excluded apps and the backend's black list stay out, and this app unless
            // included.
            prefs.edit().remove("allow_apps").commit()
            val out = setOf("com.example.excluded", "com.example.blocked", "com.example.banking")
            assertEquals(out + self, tunnel(false).disallowedApplications.toSet())
            assertEquals(out, tunnel(true).disallowedApplications.toSet())
        } finally {
            ExcludedApps.packageNames.remove("com.example.excluded")
            AppFilterConfigurator.includeSelf = include
        }
    }

    @Test
    fun formatTrafficUnits() {
        val res = app.resources
        assertEquals("1.5 KB", TrafficMonitor.formatTraffic(1536, false, res))
        assertEquals("0 B", TrafficMonitor.formatTraffic(0, false, res))
        assertEquals("5120.00 GB", TrafficMonitor.formatTraffic(5L shl 40, false, res))
        // Speeds are bits with base 1000: 2500 B/s is 20 kbit/s.
        assertEquals("20.0 kbit/s", TrafficMonitor.formatTraffic(2500, true, res))
        assertEquals("2.0 Mbit/s", TrafficMonitor.formatTraffic(250_000, true, res))
    }
}
