/*
 * Robolectric tests for the report screen shown after a connection and for the update screen. The
 * report screen reads the VPN state and the chosen server group when it opens, and asks for a
 * rating once. A one-step rise from three stars opens the store page, while one from two stars
 * opens a mail chooser; both turn the Evaluate preference false and hide the rating view. The
 * update tests check the store link for the configured package and whether cancel or back ends the
 * app, which they expect only for a forced update.
 */
package com.evrarex.proxy.screens

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.core.PreferenceStore
import app.vpn.core.VpnStatusManager
import com.evrarex.proxy.R
import com.evrarex.proxy.tools.VpnListUtils
import com.evrarex.proxy.ui.UpgradeActivity
import com.evrarex.proxy.ui.VpnReportActivity
import com.evrarex.proxy.ui.view.RatingBar
import com.module.vpncore.base.VPN
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ReportAndUpgradeTest : ScreenTest() {

    private fun VpnReportActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Resource the state icon was loaded from, comparable with R.mipmap ids.
     */
    private fun VpnReportActivity.stateIcon() = shadowOf(findViewById<ImageView>(R.id.report_state).drawable).createdFromResId

    /** The user moves the stars one step up from [from] with the keypad. */
    private fun VpnReportActivity.rate(from: Float) {
        // Setting the rating first fixes the start value, so the outcome depends on from: 3 leads
        // to the store, 2 to the mail chooser.
        val bar = findViewById<RatingBar>(R.id.evaluate_star)
        bar.rating = from
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
    }

    @Test
    fun reportShowsServerStateAndAsksForOneRating() {
        // Registers a viewer for market links, so the store intent resolves and its package can be
        // asserted.
        installViewer("com.android.vending", "market")
        pullServerList()
        VpnListUtils.get().setLink("Japan", false)
        // Set before opening, since the screen reads the state only when it opens.
        VpnStatusManager.getInstance().state = VPN.VPNState.CONNECTED
        val report = open<VpnReportActivity>().get()
        assertEquals("Japan", report.text(R.id.country))
        assertEquals("Japan", report.text(R.id.group_name))
        assertEquals(report.getString(R.string.report), report.text(R.id.report_context))
        assertEquals(R.mipmap.vpn_selected_round, report.stateIcon())
        assertEquals(View.VISIBLE, report.findViewById<View>(R.id.evaluate).visibility)

        report.rate(3f)
        val store = started().single()
        assertEquals("market://details?id=com.evrarex.proxy", store.dataString)
        assertEquals("com.android.vending", store.`package`)
        // Evaluate defaults to true, so false here means the rating was recorded and the question
        // will not return.
        assertFalse(PreferenceStore.getBoolean("Evaluate", true))
        assertEquals(View.GONE, report.findViewById<View>(R.id.evaluate).visibility)

        // Asked once only; the state is read when the screen opens.
        VpnStatusManager.getInstance().state = VPN.VPNState.NOT_CONNECTED
        val again = open<VpnReportActivity>().get()
        assertEquals(View.GONE, again.findViewById<View>(R.id.evaluate).visibility)
        // A screen opened while not connected shows report_dis and the report icon.
        assertEquals(again.getString(R.string.report_dis), again.text(R.id.report_context))
        assertEquals(R.mipmap.report, again.stateIcon())
    }

    @Test
    fun lowRatingOpensTheMailChooser() {
        val report = open<VpnReportActivity>().get()
        report.rate(2f)
        val chooser = started().single()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:feedback@example.com", mail.dataString)
        assertFalse(PreferenceStore.getBoolean("Evaluate", true))
        assertEquals(View.GONE, report.findViewById<View>(R.id.evaluate).visibility)
    }

    private fun UpgradeActivity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Sends down then up, as a real back press does.
     */
    private fun UpgradeActivity.back() {
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    @Test
    fun updateScreenOffersTheStorePageAndCloses() {
        installViewer("com.android.vending", "market")
        // The configured packageName, not this app's own id, becomes the store link target.
        useConfig { updateCfgs.version = 2; updateCfgs.packageName = "com.example.newer" }
        val upgrade = open<UpgradeActivity>().get()
        assertEquals("Update", upgrade.findViewById<TextView>(R.id.dialog_title).text.toString())
        assertEquals("A new version is available.", upgrade.findViewById<TextView>(R.id.dialog_content).text.toString())
        upgrade.click(R.id.dialog_commit)
        assertEquals("market://details?id=com.example.newer", started().single().dataString)
        // On an optional update, cancel and back only finish the screen.
        assertFalse(exits { upgrade.click(R.id.dialog_cancel) })
        assertTrue(upgrade.isFinishing)
        val other = open<UpgradeActivity>().get()
        assertFalse(exits { other.back() })
        assertTrue(other.isFinishing)
    }

    @Test
    fun forcedUpdateExitsOnCancelAndBack() {
        // With isIsforce set, cancel and back each end the app, each on a freshly opened screen.
        useConfig { updateCfgs.version = 2; updateCfgs.isIsforce = true }
        assertTrue(exits { open<UpgradeActivity>().get().click(R.id.dialog_cancel) })
        assertTrue(exits { open<UpgradeActivity>().get().back() })
    }
}
