/*
 * Robolectric tests for the per-app proxy list and for the connection-mode settings. Before each
 * test two packages are installed in the shadow package manager, so ProxyActivity lists exactly
 * those. The proxy tests toggle rows or the select-all box, then check the row flags and the
 * allow_apps set in the app_filter preferences, which is read back after the screen is destroyed.
 * The settings tests click each mode radio and read the stored id back through PreferenceStore and
 * MainViewModel, then check that the about, update and privacy entries start their screens.
 */
package com.evrarex.proxy.screens

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import app.binding.SettingsBinding
import app.core.PreferenceStore
import app.location.MainViewModel
import com.base.bean.NetWorkUrl
import com.evrarex.proxy.R
import com.evrarex.proxy.ui.AboutActivity
import com.evrarex.proxy.ui.ProxyActivity
import com.evrarex.proxy.ui.SettingActivity
import com.evrarex.proxy.ui.UpgradeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

class ProxyAndSettingsTest : ScreenTest() {
    private val alpha = "com.example.alpha"
    private val beta = "com.example.beta"

    @Before
    fun installApps() {
        // Runs before every test, so the proxy rows come from just these two packages.
        for ((pkg, label) in listOf(alpha to "Alpha", beta to "Beta")) {
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = pkg
                applicationInfo = ApplicationInfo().apply { packageName = pkg; name = label; nonLocalizedLabel = label }
            })
        }
    }

    /**
     * The adapter's backing list is in position order, so indexOfFirst gives the position used to
     * find a row's view holder.
     */
    private val ProxyActivity.rows get() = adapter.appProxyInfos

    private fun ProxyActivity.selected() = rows.filter { it.isSelect }.map { it.packageInfo.packageName }.toSet()

    private fun ProxyActivity.tap(pkg: String) {
        // The first idle lets the RecyclerView lay out so a holder exists for the position, and
        // the second lets the click's updates land; a row that was never laid out fails on the !!.
        idle()
        val position = rows.indexOfFirst { it.packageInfo.packageName == pkg }
        binding.proxyList.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    /**
     * Returns null when nothing was ever stored, which differs from an empty set.
     */
    private fun allowed(): Set<String>? = app.getSharedPreferences("app_filter", Context.MODE_PRIVATE).getStringSet("allow_apps", null)

    private fun ActivityController<ProxyActivity>.leave() {
        pause().stop().destroy()
        // Runs anything posted while the screen went down before allowed() reads the preferences.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    @Test
    fun proxyListsOtherAppsTogglesThemAndSavesTheChoice() {
        val screen = open<ProxyActivity>()
        val proxy = screen.get()
        assertEquals(setOf(alpha, beta), proxy.rows.map { it.packageInfo.packageName }.toSet())
        // With nothing stored, every app starts selected and the select-all box is checked.
        assertEquals(setOf(alpha, beta), proxy.selected())
        assertTrue(proxy.binding.proxyCheckBox.isChecked)

        proxy.tap(alpha)
        assertEquals(setOf(beta), proxy.selected())
        assertFalse(proxy.binding.proxyCheckBox.isChecked)
        screen.leave()
        assertEquals(setOf(beta), allowed())
    }

    @Test
    fun selectAllBoxAndRowsFollowEachOther() {
        // commit writes synchronously, so the stored one-app set is in place before the screen
        // reads it: only that row is selected and the box stays unchecked.
        app.getSharedPreferences("app_filter", Context.MODE_PRIVATE).edit().putStringSet("allow_apps", setOf(alpha)).commit()
        val screen = open<ProxyActivity>()
        val proxy = screen.get()
        assertEquals(setOf(alpha), proxy.selected())
        assertFalse(proxy.binding.proxyCheckBox.isChecked)

        // The box toggles all rows: the first click selects both and the second clears both, and
        // selecting every row by hand checks it again.
        proxy.binding.proxyCheckBox.performClick()
        assertEquals(setOf(alpha, beta), proxy.selected())
        proxy.binding.proxyCheckBox.performClick()
        assertEquals(emptySet<String>(), proxy.selected())

        proxy.tap(alpha)
        assertFalse(proxy.binding.proxyCheckBox.isChecked)
        proxy.tap(beta)
        assertTrue(proxy.binding.proxyCheckBox.isChecked)
        assertEquals(setOf(alpha, beta), proxy.selected())
        screen.leave()
        assertEquals(setOf(alpha, beta), allowed())
    }

    @Test
    fun settingsStoreTheModeThatTheMainScreenReads() {
        val settings = open<SettingActivity>().get()
        val b = settings.dataBinding as SettingsBinding
        assertEquals(settings.getString(R.string.setting_title), b.toolbarLayout.titleText.text.toString())
        assertTrue(b.autoRadio.isChecked)
        // Each radio is paired with the number MainViewModel derives from its stored view id: udp
        // 1, tcp 2, ikev2 3, auto 0.
        for ((radio, mode) in listOf(b.udpRadio to 1, b.tcpRadio to 2, b.ikev2Radio to 3, b.autoRadio to 0)) {
            radio.performClick()
            assertEquals(radio.id, PreferenceStore.getInt(" settingMode"))
            assertEquals(mode, MainViewModel().getSettingMode().value)
        }
        b.tcpRadio.performClick()
        // A fresh SettingActivity reads the stored id and checks tcp, so the choice outlives the
        // screen.
        val again = open<SettingActivity>().get().dataBinding as SettingsBinding
        assertTrue(again.tcpRadio.isChecked)
        assertFalse(again.autoRadio.isChecked)
    }

    @Test
    fun settingsEntriesOpenAboutUpdateAndPrivacy() {
        // Gives the privacy page's ACTION_VIEW intent an activity to resolve to.
        installViewer("com.browser", "http", "https")
        useConfig()
        val settings = open<SettingActivity>().get()
        val b = settings.dataBinding as SettingsBinding
        b.aboutText.performClick()
        assertEquals(listOf(AboutActivity::class.java.name), started().classes())
        // With the default config the update entry starts nothing; after version 2 it starts
        // UpgradeActivity.
        b.upDataText.performClick()
        assertTrue(started().isEmpty())
        useConfig { updateCfgs.version = 2 }
        b.upDataText.performClick()
        assertEquals(listOf(UpgradeActivity::class.java.name), started().classes())
        b.privacyText.performClick()
        val page = started().single()
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals(NetWorkUrl.Privacy, page.dataString)
        b.toolbarLayout.backButton.performClick()
        assertTrue(settings.isFinishing)
    }
}
