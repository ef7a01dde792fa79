/*
 * Drives connections from the main screen through VpnStatusService against stub servers. It covers
 * auto mode's order of engines and ports, failover past dead ports, the connection reports
 * uploaded to the backend, manual modes, the consent screen, disconnecting while connecting, the
 * data and time caps, and per-app routing. report() waits for the first report newer than a saved
 * count that lists a given port, and ports() unpacks its portsInfo. Tests save
 * backend.getReports().size before acting so that older reports cannot satisfy a check.
 */
package com.evrarex.proxy.vpn

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.view.View
import app.dialog.ReportDialog
import app.vpn.core.VpnStatusManager
import app.vpn.engine.OpenVpn
import app.vpn.ikev2.IkeV2Vpn
import app.vpn.core.model.ServerEntry
import com.module.openvpn.OpenVpnEngine
import app.vpn.proxy.store.ProxyAppStore
import app.core.PreferenceStore
import com.alibaba.fastjson.JSONObject
import com.evrarex.proxy.R
import com.module.vpncore.VpnStatusService
import com.module.vpncore.base.VPN.VPNState.CONNECTED
import com.module.vpncore.base.VPN.VPNState.CONNECTING
import com.module.vpncore.base.VPN.VPNState.NOT_CONNECTED
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowTrafficStats
import org.robolectric.shadows.ShadowVpnService

class VpnConnectionTest : VpnTestBase() {

    /** The first connection report since [count] whose ports include [port]. */
    private fun report(count: Int, port: Any): JSONObject {
        // portsInfo may be missing, so `== true` turns the null into no match. Ports are compared
        // as strings, so an Int or a String port both work.
        val match = { r: JSONObject -> r.getJSONObject("currentServer").getJSONArray("portsInfo")?.any { (it as JSONObject).getString("port") == "$port" } == true }
        waitFor { backend.getReports().drop(count).any(match) }
        // The same predicate as the wait, so the report returned is the one the wait found.
        return backend.getReports().drop(count).first(match).getJSONObject("currentServer")
    }

    private fun ports(current: JSONObject) = current.getJSONArray("portsInfo").map { it as JSONObject }

    @Test
    fun autoModeConnectsToListedServerReportsAndDisconnectsOnConfirm() {
        val a = main().get()
        val server = listed("Frankfurt")
        a.selectedServer = server
        val reports = backend.getReports().size
        click(a)
        statusService()
        await(a, CONNECTED)
        // Mode 1 tries its udp entry first, on the server's listed udp port.
        val udp = port(server.oports, "udp")
        // The engine's detail reports the udp port it opened.
        assertEquals(udp, VpnStatusManager.getInstance().detail.port)
        assertEquals(a.getString(R.string.Disconnect), a.binding.connectButton.text.toString())
        // The connection report: auto mode, the server, one record of the port that opened.
        val current = report(reports, udp)
        // Auto mode is reported as auto 0.
        assertEquals(0, current.getIntValue("auto"))
        assertEquals(server.host, current.getString("serverIp"))
        // A single port record with status 0: only the port that opened was tried.
        assertEquals(listOf(0), ports(current).map { it.getIntValue("status") })
        // While connected the button asks first: cancel keeps the connection, confirm ends it.
        click(a)
        (ShadowDialog.getLatestDialog() as ReportDialog).findViewById<View>(R.id.dialog_cancel).performClick()
        // Runs the main looper so the cancel is handled before the state is read.
        ShadowLooper.idleMainLooper()
        assertEquals(CONNECTED, a.model.vpnStateState.value)
        click(a)
        (ShadowDialog.getLatestDialog() as ReportDialog).findViewById<View>(R.id.dialog_commit).performClick()
        await(a, NOT_CONNECTED)
        assertEquals(a.getString(R.string.connect), a.binding.connectButton.text.toString())
    }

    @Test
    fun consentGrantedLeavesTheNextDisconnectDisconnected() {
        // A non-null prepare intent means the system still needs the user's consent.
        ShadowVpnService.setPrepareResult(Intent("consent"))
        val a = main().get()
        a.selectedServer = listed("Frankfurt")
        click(a)
        // The consent screen opens; allowing it connects nothing, the next tap does.
        val consent = shadowOf(a).nextStartedActivityForResult
        ShadowVpnService.setPrepareResult(null)
        // Delivers RESULT_OK to the main screen as the consent activity would.
        shadowOf(a).receiveResult(consent.intent, Activity.RESULT_OK, null)
        click(a)
        statusService()
        await(a, CONNECTED)
        // Cleared so that only the states from this disconnect are examined.
        seen.clear()
        click(a)
        (ShadowDialog.getLatestDialog() as ReportDialog).findViewById<View>(R.id.dialog_commit).performClick()
        waitFor(30_000) { NOT_CONNECTED in seen }
        // A moment later it is still disconnected.
        Thread.sleep(500)
        ShadowLooper.idleMainLooper()
        // The last state seen is still NOT_CONNECTED: granting consent earlier does not bring the
        // connection back.
        assertEquals(NOT_CONNECTED, seen.last())
    }

    @Test
    fun deadPortFailsOverToNextMode() {
        val a = main().get()
        // Two ports with nothing listening: one is used for udp and one for tcp of the server's
        // oports.
        val (udp, tcp) = deadPorts(2)
        val server = withPorts(listed("Berlin"), "udp:$udp,tcp:$tcp")
        a.selectedServer = server
        click(a)
        val service = statusService()
        await(a, CONNECTED)
        // Mode 1 (OpenVPN on oports) failed; mode 2 is IKEv2 on the tports.
        assertEquals(1, a.model.pendingCount)
        assertTrue(service.vpn is IkeV2Vpn)
        assertEquals(port(server.tports, "udp"), VpnStatusManager.getInstance().detail.port)
    }

    @Test
    fun allModesFailedResetsReportsAndOpensList() {
        val a = main().get()
        val dead = deadPorts(4)
        // The first spec sets the oports and the second the tports, all four of them dead.
        a.selectedServer = withPorts(listed("Tokyo"), "udp:${dead[0]},tcp:${dead[1]}", "udp:${dead[2]},tcp:${dead[3]}")
        val reports = backend.getReports().size
        click(a)
        statusService()
        waitFor(30_000) { a.connectFailedDialog.isShowing }
        assertEquals(2, a.model.pendingCount)
        assertFalse(CONNECTED in seen)
        assertEquals(a.getString(R.string.connect), a.binding.connectButton.text.toString())
        // Every port tried is reported as failed, with the connection type it was tried as.
        val tried = ports(report(reports, dead[0]))
        // Worked case: three ports were tried, oports udp then tcp and then tports udp. dead[3],
        // the tports tcp, never appears.
        assertEquals(listOf("${dead[0]}", "${dead[1]}", "${dead[2]}"), tried.map { it.getString("port") })
        // Type 2 goes with both OpenVPN ports and type 3 with the IKEv2 attempt. Every record has
        // status 1, a failure.
        assertEquals(listOf(2, 2, 3), tried.map { it.getIntValue("type") })
        assertTrue(tried.all { it.getIntValue("status") == 1 })
    }

    @Test
    fun manualModeFailureReportsAndOpensListAtOnce() {
        // Manual udp mode, stored under the key exactly as the settings screen writes it.
        PreferenceStore.putInt(" settingMode", R.id.setting_udp)
        val a = main().get()
        val (udp) = deadPorts(1)
        a.selectedServer = withPorts(listed("Tokyo"), "udp:$udp")
        val reports = backend.getReports().size
        click(a)
        statusService()
        waitFor(30_000) { a.connectFailedDialog.isShowing }
        // Manual mode has no next mode to fall back to, so pendingCount stays 0 and exactly one
        // port is reported.
        assertEquals(0, a.model.pendingCount)
        assertEquals(listOf("$udp"), ports(report(reports, udp)).map { it.getString("port") })
    }

    @Test
    fun manualModesPickTheirEngine() {
        PreferenceStore.putInt(" settingMode", R.id.setting_ikev2)
        val controller = main()
        val a = controller.get()
        val server = listed("Singapore")
        a.selectedServer = server
        click(a)
        val service = statusService()
        await(a, CONNECTED)
        assertTrue(service.vpn is IkeV2Vpn)
        assertEquals(port(server.tports, "udp"), VpnStatusManager.getInstance().detail.port)
        // connectVpn while connected ends the connection.
        a.model.connectVpn()
        runCharon()
        await(a, NOT_CONNECTED)
        // The settings screen stores TCP; back on the main screen it connects over OpenVPN.
        PreferenceStore.putInt(" settingMode", R.id.setting_tcp)
        // Cycling the controller brings the screen back as after leaving settings, so the new mode
        // is read before the next click.
        controller.pause().stop().restart().resume()
        click(a)
        await(a, CONNECTED)
        assertTrue(service.vpn is OpenVpn)
        assertEquals(port(server.oports, "tcp"), VpnStatusManager.getInstance().detail.port)
        // A connection that fails without disconnecting stops its traffic sampling.
        val open = service.vpn as OpenVpn
        assertTrue(open.trafficMonitor.running)
        // Sending FAILED directly, with no disconnect, must still stop the traffic sampler.
        open.onStateChanged(OpenVpnEngine.State.FAILED, null)
        assertFalse(open.trafficMonitor.running)
    }

    @Test
    fun ikev2DisconnectBeforeBindingCancelsThePendingConnect() {
        // Built outside the main screen so disconnect can be called before the engine has bound.
        val vpn = IkeV2Vpn()
        vpn.attach(Robolectric.buildService(VpnStatusService::class.java).create().get())
        vpn.setServers(listOf(ServerEntry("G", "127.0.0.1", "${deadPorts(1)[0]}", true, 15)))
        vpn.start()
        vpn.disconnect()
        ShadowLooper.idleMainLooper()
        // Idling lets any queued connect work run. The state stays NOT_CONNECTED, so the pending
        // connect was cancelled.
        assertEquals(NOT_CONNECTED, vpn.currentState())
    }

    @Test
    fun connectingDisconnectsAtOnce() {
        val a = main().get()
        a.selectedServer = listed("Frankfurt")
        click(a)
        statusService()
        // Runs main looper tasks one at a time, at most 50, and stops as soon as the state is
        // CONNECTING so the connection does not get further.
        repeat(50) { if (a.model.vpnStateState.value != CONNECTING) shadowOf(android.os.Looper.getMainLooper()).runOneTask() }
        assertEquals(CONNECTING, a.model.vpnStateState.value)
        // A click while connecting disconnects at once, with no confirmation dialog.
        click(a)
        await(a, NOT_CONNECTED)
        assertFalse(CONNECTED in seen)
    }

    @Test
    fun disconnectsPastDataCapAndAfterMaxConnTime() {
        editConfig { vgfMaxFlow = 1 }
        ShadowTrafficStats.setTotalRxBytes(0)
        ShadowTrafficStats.setTotalTxBytes(0)
        val a = main().get()
        a.selectedServer = listed("Tokyo")
        click(a)
        val service = statusService()
        await(a, CONNECTED)
        // The engine samples the traffic; the notification shows it.
        ShadowTrafficStats.setTotalRxBytes(1536)
        // 1536 received bytes are 1.5 × 1024, shown as 1.5 KB.
        waitFor { notification(service)?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.contains("1.5 KB") == true }
        assertEquals(CONNECTED, a.model.vpnStateState.value)
        // Past the 1 GiB cap the connection ends.
        ShadowTrafficStats.setTotalRxBytes(1536 shl 20)
        await(a, NOT_CONNECTED)
        // With vgfMaxConnTime 0 minutes the connection ends as soon as it is up.
        editConfig { vgfMaxConnTime = 0 }
        ShadowTrafficStats.setTotalRxBytes(0)
        seen.clear()
        click(a)
        // Connected first, then disconnected by the zero-minute limit, and that is the last state
        // seen.
        waitFor(30_000) { CONNECTED in seen && seen.last() == NOT_CONNECTED }
        // Restores the traffic counters so later tests start from the defaults.
        ShadowTrafficStats.restoreDefaults()
    }

    @Test
    fun tunnelRoutesOnlyTheChosenApps() {
        // Saves a single app to route through the tunnel.
        ProxyAppStore.saveProxiedApps(listOf("com.example.chosen"), app)
        val a = main().get()
        val server = listed("Singapore")
        a.selectedServer = server
        click(a)
        val service = statusService()
        await(a, CONNECTED)
        val config = service.tunnelBuilder!!.config()
        assertTrue("com.example.chosen" in config.allowedApplications)
        // Only an allow-list is set. VpnService.Builder does not accept both allowed and
        // disallowed applications.
        assertNull(config.disallowedApplications)
        assertEquals(server.group_name, notification(service)!!.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
    }

    /**
     * Reads the service's notification by its fixed id. It returns null when none has been posted.
     */
    private fun notification(service: VpnStatusService): Notification? =
        shadowOf(service.getSystemService(NotificationManager::class.java)).getNotification(VpnStatusService.NOTIFICATION_ID)
}
