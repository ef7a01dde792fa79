/*
 * Robolectric tests that drive MainActivity through its VPN states, server choice, menu, update
 * and guide paths, and check what the screen shows and which screens it starts. Each test opens
 * main with a config from useConfig, then feeds it states through VpnStatusManager or server beans
 * through the view model's live data. It idles the main looper so observers run before it asserts.
 * started() is read after each step, so each list it compares holds only the intents that one step
 * fired. Shared state lives in PreferenceStore, DeviceInfo and VpnStatusManager, so tests set
 * those before opening a screen or before the change the screen reacts to.
 */
package com.evrarex.proxy.screens

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import androidx.core.view.GravityCompat
import app.core.DeviceInfo
import app.core.PreferenceStore
import app.dialog.CountryLimitDialog
import app.vpn.core.VpnStatusManager
import com.evrarex.proxy.R
import com.evrarex.proxy.model.VPNBean
import com.evrarex.proxy.tools.VpnListUtils
import com.evrarex.proxy.ui.AboutActivity
import com.evrarex.proxy.ui.AccountActivity
import com.evrarex.proxy.ui.FQAActivity
import com.evrarex.proxy.ui.FeedbackActivity
import com.evrarex.proxy.ui.MainActivity
import com.evrarex.proxy.ui.ProxyActivity
import com.evrarex.proxy.ui.SettingActivity
import com.evrarex.proxy.ui.UpgradeActivity
import com.evrarex.proxy.ui.VpnReportActivity
import com.evrarex.proxy.ui.vps.VPNListActivity
import com.fenrizo.billing.BillingActivity
import com.fenrizo.billing.GuideActivity
import com.module.vpncore.base.VPN
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class MainScreenTest : ScreenTest() {

    /**
     * Built fresh on each call, so a test can change one copy without touching another. The
     * restart test accepts only the oports numbers 24331 and 24332, while the disconnect test
     * accepts any of the four 2433x ports.
     */
    private fun tokyo() = VPNBean.ServersBean().apply {
        group_name = "Japan"; country = "JP"; alisa_name = "Tokyo"; host = "127.0.0.1"
        oports = "udp:24331,tcp:24332"; tports = "udp:24333,tcp:24334"
    }

    /**
     * The started() call discards whatever the opening itself fired, so a test's first started()
     * read shows only what its own steps start.
     */
    private fun openMain(): MainActivity {
        useConfig()
        return open<MainActivity>().get().also { started() }
    }

    /** A connection a minute old: too old for the connect ad, so the report screen opens. */
    private fun setState(state: VPN.VPNState) {
        // The timer's base is later compared with this same connectedAt value, so it has to be set
        // before the state change is published.
        VpnStatusManager.getInstance().connectedAt = SystemClock.elapsedRealtime() - 60_000
        VpnStatusManager.getInstance().setState(state, null)
        // Lets the state observers update the button, timer and started screens before the caller
        // asserts.
        idle()
    }

    private val MainActivity.buttonText get() = binding.connectButton.text.toString()
    /**
     * createdFromResId gives the resource the background drawable was loaded from, so it can be
     * compared with R.mipmap ids.
     */
    private val MainActivity.buttonBackground get() = shadowOf(binding.connectButton.background).createdFromResId

    @Test
    fun mainScreenFollowsTheVpnState() {
        val main = openMain()
        assertEquals(main.getString(R.string.app_name), main.binding.titleText.text.toString())
        assertEquals("Connect", main.buttonText)
        assertEquals(View.GONE, main.binding.timer.visibility)

        setState(VPN.VPNState.CONNECTING)
        assertEquals("Connecting…", main.buttonText)

        setState(VPN.VPNState.CONNECTED)
        assertEquals("Disconnect", main.buttonText)
        assertEquals(View.VISIBLE, main.binding.timer.visibility)
        assertEquals(VpnStatusManager.getInstance().connectedAt, main.binding.timer.base)
        assertEquals(listOf(VpnReportActivity::class.java.name), started().classes())

        assertEquals(R.mipmap.connecting, main.buttonBackground)

        // While disconnecting, a tap only asks to wait.
        main.selectedServer = tokyo()
        setState(VPN.VPNState.DISCONNECTING)
        main.binding.connectButton.performClick()
        assertEquals("Disconnecting, please wait", ShadowToast.getTextOfLatestToast())
        // A server is selected, so the tap would otherwise connect; the empty connection list
        // shows that it started nothing.
        assertTrue(main.model.connectionList.isEmpty())

        setState(VPN.VPNState.NOT_CONNECTED)
        assertEquals("Connect", main.buttonText)
        assertEquals(R.mipmap.connected, main.buttonBackground)
        assertEquals(View.GONE, main.binding.timer.visibility)
    }

    @Test
    fun fastestServerIsShownUntilAnotherGroupIsChosen() {
        val main = openMain()
        main.selectedServer = null
        val fast = tokyo().apply { group_name = "Fast Server" }
        // With no server selected, the fast bean fills the label. Once the live data has set
        // Tokyo, a second getFastFinish changes neither the selection nor the label.
        main.getFastFinish(fast)
        idle()
        assertEquals("Fast Server", main.binding.countryText.text.toString())
        main.model.currentServerLiveData.value = tokyo()
        assertEquals("Tokyo", main.binding.countryText.text.toString())
        main.getFastFinish(fast)
        idle()
        assertEquals("Tokyo", main.selectedServer!!.alisa_name)
        assertEquals("Tokyo", main.binding.countryText.text.toString())
        // A bean without a host is no server.
        main.model.currentServerLiveData.value = VPNBean.ServersBean()
        // Label and selection stay on the last real server.
        assertEquals("Tokyo", main.selectedServer!!.alisa_name)
    }

    @Test
    fun connectingFromChinaShowsTheLimitAndExits() {
        val main = openMain()
        // A cached country of cn makes the connect tap show CountryLimitDialog instead of
        // connecting, so the button keeps its Connect text and no connection is queued.
        DeviceInfo.cachedCountry = "cn"
        main.selectedServer = tokyo()
        main.binding.connectButton.performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is CountryLimitDialog && dialog.isShowing)
        assertEquals("Connect", main.buttonText)
        assertTrue(main.model.connectionList.isEmpty())
        // Confirming the limit dialog is expected to end the app.
        assertTrue(exits { dialog.findViewById<View>(R.id.dialog_commit).performClick() })
    }

    @Test
    fun chosenServerComesBackOnRestartAndConnects() {
        // Loads the server list, so the Japan group stored later through setLink resolves to the
        // Tokyo server that the asserts expect.
        pullServerList()
        val controller = open<MainActivity>()
        val main = controller.get()
        started()

        main.binding.mainChangeLayout.performClick()
        // The change row stays disabled while the list screen is open for a result, and is enabled
        // again once main resumes.
        assertFalse(main.binding.mainChangeLayout.isEnabled)
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(VPNListActivity::class.java.name, request.intent.component!!.className)
        assertEquals(MainActivity.CONNECT_REQUEST_CODE, request.requestCode)

        // The list screen stores the choice and answers OK; the settings changed the mode.
        VpnListUtils.get().setLink("Japan", false)
        // The mode preference holds the radio's view id; main maps setting_tcp to mode 2, named
        // TCP.
        PreferenceStore.putInt(" settingMode", R.id.setting_tcp)
        // An OK result only raises needConnectVpn; the connection is made on the restart and
        // resume that follow, which also clear the flag.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertTrue(main.needConnectVpn)
        controller.pause().stop().restart().resume()
        idle()

        assertEquals(2, main.model.autoModeState.value)
        assertEquals("TCP", MainActivity.getModeName(main))
        assertEquals("Tokyo", main.selectedServer!!.alisa_name)
        assertEquals("Tokyo", main.binding.countryText.text.toString())
        assertTrue(main.binding.mainChangeLayout.isEnabled)
        assertFalse(main.needConnectVpn)
        assertTrue(main.model.connectionList.isNotEmpty())
        assertTrue(main.model.connectionList.all { it.host == "127.0.0.1" && it.port in listOf("24331", "24332") })
    }

    @Test
    fun serverChosenWhileConnectedConnectsOnceDisconnected() {
        val main = openMain()
        setState(VPN.VPNState.CONNECTED)
        // Discards the report screen intent that CONNECTED started.
        started()
        // While connected, a newly chosen server is only stored. The flag survives DISCONNECTING
        // and is consumed on NOT_CONNECTED, which starts connecting to the new server.
        main.needConnectVpn = true
        main.model.currentServerLiveData.value = tokyo()
        assertTrue(main.needConnectVpn)
        assertTrue(main.model.connectionList.isEmpty())

        setState(VPN.VPNState.DISCONNECTING)
        assertTrue(main.needConnectVpn)
        setState(VPN.VPNState.NOT_CONNECTED)
        assertFalse(main.needConnectVpn)
        assertEquals("Connecting…", main.buttonText)
        assertTrue(main.model.connectionList.all { it.host == "127.0.0.1" && it.port.startsWith("2433") })
    }

    @Test
    fun menuFaqAndBackOpenTheirScreens() {
        val main = openMain()
        main.binding.menuButton.performClick()
        // Gives the drawer's open animation time to finish, so isDrawerOpen reports true.
        idle(1000)
        assertTrue(main.binding.drawerLayout.isDrawerOpen(GravityCompat.START))

        val menu = main.binding.menuLayout
        // Each pair must start exactly its one screen per click. Item 5 is left out because it
        // shares through a chooser and is checked separately below.
        val screens = listOf(menu.menuItem1 to AccountActivity::class.java, menu.menuItem2 to BillingActivity::class.java,
            menu.menuItem3 to ProxyActivity::class.java, menu.menuItem4 to FeedbackActivity::class.java,
            menu.menuItem6 to SettingActivity::class.java, menu.menuItem7 to AboutActivity::class.java,
            main.binding.fqaButton to FQAActivity::class.java)
        for ((item, screen) in screens) {
            item.performClick()
            assertEquals(listOf(screen.name), started().classes())
        }
        menu.menuItem5.performClick()
        val chooser = started().single()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The share intent travels inside the chooser's EXTRA_INTENT, and its text ends with this
        // app's store id.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("id=com.evrarex.proxy"))

        // Back on main sends a home intent and leaves the activity running.
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(started().single().hasCategory(Intent.CATEGORY_HOME))
        assertFalse(main.isFinishing)
    }

    @Test
    fun updateCheckOpensTheUpdateScreen() {
        // A config version of 2 makes opening main start UpgradeActivity; the default config
        // starts none.
        useConfig { updateCfgs.version = 2 }
        open<MainActivity>()
        assertTrue(UpgradeActivity::class.java.name in started().classes())
        useConfig()
        open<MainActivity>()
        assertNull(started().firstOrNull { it.component?.className == UpgradeActivity::class.java.name })
    }

    @Test
    fun guideOpensOnceWhenTheConfigAsksAndThereIsNoSubscription() {
        // The guide opens only when the config asks for it and DeviceInfo.initialized is false.
        // After GuideActivity has been created once, opening main again starts no guide.
        val guide = GuideActivity::class.java.name
        useConfig { jsonConf.isShowGuidePager = false }
        open<MainActivity>()
        assertFalse(guide in started().classes())
        useConfig { jsonConf.isShowGuidePager = true }
        DeviceInfo.initialized = true
        open<MainActivity>()
        assertFalse(guide in started().classes())
        DeviceInfo.initialized = false
        open<MainActivity>()
        val opened = started().filter { it.component?.className == guide }
        assertEquals(1, opened.size)
        Robolectric.buildActivity(GuideActivity::class.java, opened.single()).setup().also { screens += it }
        open<MainActivity>()
        assertFalse(guide in started().classes())
    }
}
