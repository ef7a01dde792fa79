/*
 * Checks the server choice screen on a pulled list: its two tabs and their rows, what a row click
 * does, the billing gate on the pro tab, the confirmation dialogs shown while connected or on a
 * weak signal, and the refresh button and swipe. open() pulls the list before building the
 * activity and records the controller, so the @After method tears every screen down. rows() forces
 * a full layout so each adapter position has a bound holder to inspect. assertChosen checks the
 * three effects of a choice: the list's link, the screen finishing, and RESULT_OK.
 */
package com.evrarex.proxy.servers

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.DeviceInfo
import app.dialog.DisconnectDialog
import app.dialog.ReportDialog
import app.dialog.SignalDialog
import app.list.adapters.ServerAdapter
import app.vpn.core.VpnStatusManager
import com.evrarex.proxy.R
import com.evrarex.proxy.StartedAppTest
import com.evrarex.proxy.tools.VpnListUtils
import com.evrarex.proxy.ui.vps.VPNListActivity
import com.fenrizo.billing.BillingActivity
import com.module.vpncore.base.VPN
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.junit.After
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Issue 6 job 4: the server screen (ui.vps.VPNListActivity). */
class ServerScreenTest : StartedAppTest() {

    /** Opens the screen on a pulled list, as the main screen's change button does. */
    private fun open(): VPNListActivity {
        // The screen reads the singleton's list, so the pull must finish first. A non-null
        // getFast() marks the fast server as chosen.
        val list = VpnListUtils.get()
        list.getList(app)
        waitIdle { list.getFast() != null }
        // The controller is recorded so close() can pause, stop and destroy it after the test.
        return Robolectric.buildActivity(VPNListActivity::class.java).setup().also { screens.add(it) }.get()
    }

    /**
     * Separate from the screens of other classes: only screens built by this class's open() are
     * closed by close().
     */
    private val screens = ArrayList<ActivityController<VPNListActivity>>()

    /** Leaving the screen ends it, so it no longer hears the list's pulls. */
    @After
    fun close() = screens.forEach { it.pause().stop().destroy() }

    /** The rows of tab 0 (servers) or 1 (fast, the pro servers), laid out. */
    private fun rows(screen: VPNListActivity, tab: Int): List<ServerAdapter.ServerViewHolder> {
        // Tab index 0 maps to serverFragment and 1 to fastFragment. Any other index throws.
        val recycler = listOf(screen.serverFragment, screen.fastFragment)[tab].requireView()
            .findViewById<RecyclerView>(R.id.vpnList)
        recycler.requestLayout()
        val size = View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY)
        // An exact 2000×2000 measure and layout makes the RecyclerView bind every row. A position
        // left unbound would return a null holder and make the cast below fail.
        screen.window.decorView.apply { measure(size, size); layout(0, 0, 2000, 2000) }
        return (0 until recycler.adapter!!.itemCount).map { recycler.findViewHolderForAdapterPosition(it) as ServerAdapter.ServerViewHolder }
    }

    /**
     * first throws if no row carries that name, which fails the test.
     */
    private fun row(screen: VPNListActivity, tab: Int, name: String) = rows(screen, tab).first { it.name.text == name }

    private fun assertChosen(screen: VPNListActivity, group: String) {
        assertEquals(group, VpnListUtils.get().getLink()!!.group_name)
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun showsOneRowPerGroupInTwoTabsAndReturnsTheChoice() {
        val screen = open()
        val tabs = screen.bind.tabLayout
        assertEquals(listOf("Servers", "Fast"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // One row per group, with the Fast Server entry ahead of the country groups.
        assertEquals(listOf("Fast Server", "Germany", "Japan", "Singapore"), rows(screen, 0).map { it.name.text.toString() })
        assertEquals(listOf("Canada", "France"), rows(screen, 1).map { it.name.text.toString() })
        val japan = row(screen, 0, "Japan")
        assertTrue(japan.icon.drawable != null)
        assertEquals(R.mipmap.i_signal_1, shadowOf(japan.signal.background).createdFromResId)
        japan.itemView.performClick()
        assertChosen(screen, "Japan")
    }

    @Test
    fun firstListIsAnnouncedAndARecreatedScreenKeepsItsTabs() {
        val screen = open()
        // An adapter that holds no list yet announces the first one, so the list shows.
        val adapter = ServerAdapter(ArrayList(), null, null)
        var changes = 0
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { changes++ }
        })
        adapter.updateServers(screen.vpnBean!!.serversGroup)
        // Exactly one onChanged for the first list: the update was announced once, not several
        // times.
        assertEquals(1, changes)
        // Recreated, the screen fills the tabs the pager shows, and they keep its dialogs.
        val again = screens.last().recreate().get()
        assertEquals(listOf("Fast Server", "Germany", "Japan", "Singapore"), rows(again, 0).map { it.name.text.toString() })
        // The fragment holds the very dialog instance the activity owns, not a copy.
        assertSame(again.signalDialog, again.serverFragment.signalDialog)
    }

    @Test
    fun lockedFastTabOpensBillingWithoutSubscription() {
        val screen = open()
        row(screen, 1, "Canada").itemView.performClick()
        // Without a subscription the pro row opens BillingActivity and the screen stays open.
        assertEquals(BillingActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertFalse(screen.isFinishing)
        // With DeviceInfo.initialized set, the same click starts no activity and completes the
        // choice.
        DeviceInfo.initialized = true
        row(screen, 1, "Canada").itemView.performClick()
        // The earlier start was already consumed by nextStartedActivity, so null means nothing new
        // was started.
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun whileConnectedChoosingAsksToDisconnectFirst() {
        val screen = open()
        VpnStatusManager.getInstance().state = VPN.VPNState.CONNECTED
        row(screen, 0, "Japan").itemView.performClick()
        val dialog = ShadowDialog.getLatestDialog() as DisconnectDialog
        assertTrue(dialog.isShowing && !screen.isFinishing)
        // The message names the current server (Fast Server) and the target group.
        assertEquals("You are connected to Fast Server. Disconnect and switch to Japan?", dialog.contentView.text.toString())
        dialog.commitButton.performClick()
        assertChosen(screen, "Japan")
    }

    @Test
    fun weakSignalAsksFirst() {
        val screen = open()
        val japan = row(screen, 0, "Japan")
        // The ping is changed in the adapter's own list after the holder was taken. The click
        // reads the new value, and 1000 counts as weak.
        screen.serverFragment.adapter!!.list.first { it.group_name == "Japan" }.ping = 1000f
        japan.itemView.performClick()
        val dialog = ShadowDialog.getLatestDialog() as SignalDialog
        assertTrue(dialog.isShowing && !screen.isFinishing)
        dialog.commitButton.performClick()
        assertChosen(screen, "Japan")
    }

    @Test
    fun refreshPullsUnlessConnected() {
        val screen = open()
        val refresh = screen.bind.refreshLayout
        val uploads = backend.pings.size
        // The toolbar's right button starts a pull and shows the spinner at once. The spinner
        // stops when the pull ends.
        screen.bind.toolbarLayout.rightButton.performClick()
        assertTrue(refresh.isRefreshing)
        waitIdle { backend.pings.size > uploads && !refresh.isRefreshing }

        VpnStatusManager.getInstance().state = VPN.VPNState.CONNECTED
        screen.bind.toolbarLayout.rightButton.performClick()
        assertTrue((ShadowDialog.getLatestDialog() as ReportDialog).isShowing)
        ShadowDialog.getLatestDialog().dismiss()
        // a swipe while connected asks too
        refresh.isRefreshing = true
        // SwipeRefreshLayout keeps its listener in a private field. Reading it by reflection lets
        // the test fire a swipe without touch events.
        val swipe = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (swipe.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertTrue((ShadowDialog.getLatestDialog() as ReportDialog).isShowing)
        // While connected, neither the button nor the swipe starts a request.
        assertEquals(0, dispatcher.runningCallsCount())
    }
}
