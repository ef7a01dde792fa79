/*
 * Robolectric tests of the account, billing and guide screens, each opened through the open
 * helper. DeviceInfo.initialized is the premium flag and Billing_Time the stored subscription
 * time. The account screen renders from both, and among the actions tested here only a completed
 * purchase sets them.
 */
package com.evrarex.proxy.screens

import android.view.View
import android.widget.TextView
import app.core.DeviceInfo
import app.core.PreferenceStore
import com.android.billingclient.api.BillingClient
import com.evrarex.proxy.R
import com.evrarex.proxy.ui.AccountActivity
import com.fenrizo.billing.BillingActivity
import com.fenrizo.billing.GuideActivity
import com.fenrizo.billing.Util
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date

class AccountAndBillingTest : ScreenTest() {

    /**
     * Helpers that read a child's text or visibility by id from any view tree.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.visibility(id: Int) = findViewById<View>(id).visibility
    private val AccountActivity.root get() = window.decorView

    @Test
    fun freeAccountOffersTheUpgrade() {
        val account = open<AccountActivity>().get()
        // No toast is shown while the billing client is ready.
        assertNull(ShadowToast.getTextOfLatestToast())
        assertEquals("Free", account.root.text(R.id.account_state))
        assertEquals("No subscription date", account.root.text(R.id.account_time))
        assertEquals(View.VISIBLE, account.root.visibility(R.id.account_icon))
        assertEquals(View.GONE, account.root.visibility(R.id.account_icon2))
        // The upgrade button opens the billing screen and nothing else.
        account.light.performClick()
        assertEquals(listOf(BillingActivity::class.java.name), started().classes())
        account.findViewById<View>(R.id.back).performClick()
        assertTrue(account.isFinishing)
    }

    @Test
    fun premiumAccountShowsTheSubscriptionDate() {
        // Sets the premium flag plus a stored time. The date is formatted as MM.dd.yyyy in the
        // default locale and time zone.
        DeviceInfo.initialized = true
        val time = 1_700_000_000_000L
        PreferenceStore.putLong("Billing_Time", time)
        val account = open<AccountActivity>().get()
        assertEquals("Premium", account.root.text(R.id.account_state))
        assertEquals(SimpleDateFormat("MM.dd.yyyy").format(Date(time)), account.root.text(R.id.account_time))
        assertEquals(View.GONE, account.root.visibility(R.id.account_icon))
        assertEquals(View.VISIBLE, account.root.visibility(R.id.account_icon2))
        // Premium hides the upgrade button and the upgrade row.
        assertEquals(View.GONE, account.light.visibility)
        assertEquals(View.GONE, account.root.visibility(R.id.account_item))
    }

    @Test
    fun accountWithoutBillingConnectionWarnsAndConnects() {
        // Reflection marks the shared client as not ready before the screen opens.
        BillingClient::class.java.getDeclaredField("ready").apply { isAccessible = true }.setBoolean(Util.billingClient, false)
        open<AccountActivity>()
        assertEquals("You have no subscription yet", ShadowToast.getTextOfLatestToast())
        // Opening the screen reconnected the client.
        assertTrue(Util.billingClient.isReady)
    }

    @Test
    fun billingShowsStorePricesAndOnlyAPurchaseMakesPremium() {
        // The cached prices are cleared, so the screen must take them from the store.
        Util.yearlyPrice = ""
        Util.monthlyPrice = ""
        val billing = open<BillingActivity>().get()
        val root = billing.window.decorView
        assertEquals("$79.99", root.text(R.id.year_perice))
        assertEquals("$19.99", root.text(R.id.month_perice))
        assertEquals("3 days free, then $79.99 per year", root.text(R.id.premium_free_year_hint))
        assertEquals("Save 66%", root.text(R.id.save))

        // Tapping each plan does not by itself make the user premium; no purchase completes here.
        for (id in listOf(R.id.premium_free_year, R.id.premium_year, R.id.premium_month)) {
            billing.findViewById<View>(id).performClick()
            idle()
        }
        assertFalse(DeviceInfo.initialized)
        assertEquals(0L, PreferenceStore.getLong("Billing_Time"))

        // A completed purchase of the yearly product is what sets the flag and the time.
        BillingClient.testPurchase("nofreetrial_1year")
        idle()
        assertTrue(DeviceInfo.initialized)
        assertTrue(PreferenceStore.getLong("Billing_Time") > 0)
        billing.findViewById<View>(R.id.close).performClick()
        assertTrue(billing.isFinishing)
    }

    @Test
    fun guideIsShownOnceAndOffersTheTrial() {
        val guide = open<GuideActivity>().get()
        // The key starts with a space; the guide marks itself as shown when it opens.
        assertFalse(PreferenceStore.getBoolean(" show_guide", true))
        guide.findViewById<View>(R.id.guide_commit).performClick()
        idle()
        // The trial button alone does not make the user premium.
        assertFalse(DeviceInfo.initialized)
        guide.findViewById<View>(R.id.close).performClick()
        assertTrue(guide.isFinishing)
    }
}
