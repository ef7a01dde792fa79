/*
 * Robolectric tests drive the shared AdUtils singleton through loading, pooling, showing, daily
 * limits and cleanup; its poolByLocation map holds one loaded ad per place. setUp wipes the state
 * earlier tests left in the singleton, installs the stub config, and adds a listener that tallies
 * failed loads and loaded places. Each test then asks for ads with loadAd or loadAllAd, or lets
 * MainActivity ask, runs the main looper with idle() or waitFor, and reads the pool map and the
 * PreferenceStore counters. The assertions show these pooled type numbers: 1 for nav, 3 for ban, 4
 * for fb_nav, 5 for fb_int and 11 for appLovin_ban.
 */
package com.evrarex.proxy.ads

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import ads.events.AdLifecycleListener
import app.config.ConfigManager
import app.core.AppUtils
import app.core.DeviceInfo
import app.core.PreferenceStore
import app.proxy.viewmodel.HomeViewModel
import app.vpn.core.VpnStatusManager
import com.base.bean.ConfigBean.AdCfgsBean
import com.base.bean.ConfigBean.AdCfgsBean.AdSourceBean
import com.evrarex.proxy.vpn.VpnTestBase
import com.evrarex.proxy.R
import com.evrarex.proxy.ui.FQAActivity
import com.evrarex.proxy.ui.MainActivity
import com.evrarex.proxy.ui.VpnReportActivity
import com.module.vpncore.base.VPN
import com.tortarex.AdUtils
import com.tortarex.NavAdActivity
import com.tortarex.NavFBAdActivity
import com.tortarex.callback.AdActionCallBack
import com.tortarex.loader.AdLoad
import com.facebook.ads.NativeAd
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.formats.UnifiedNativeAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

class AdsTest : VpnTestBase() {
    /**
     * These are getters, not stored values, so every access reads the singleton and its current
     * pool map, also after destroy() or setData().
     */
    private val ads get() = AdUtils.getInstance()
    private val pool get() = ads.adPoolManage.poolByLocation
    /**
     * Built once per test instance. JUnit 4 makes a new instance for each test, so this and the
     * two tallies below start fresh every test.
     */
    private val config = stubConfig()
    private var failedLoads = 0
    private val loadedPlaces = ArrayList<String>()

    @Before
    fun setUp() {
        // The singleton outlives each test, so its pool, pending close target, show callback and
        // idle flags are reset before the stub config is loaded.
        ads.destroy()
        ads.clearNavPool()
        ads.lastPool = null
        ads.closeClz = null
        ads.adShowCallBack = null
        ads.idleByLocation.clear()
        // The unchecked cast needs adCfgs to be an ArrayList at runtime; otherwise setUp throws
        // ClassCastException.
        ads.setData(config.adCfgs as ArrayList<AdCfgsBean>)
        // Replaces the listener from the previous test, so the counts land in this instance's
        // fields.
        ads.setCallBack(object : AdLifecycleListener {
            override fun onAdLoadFailed() { failedLoads++ }
            override fun onAdLoaded(adLocation: String) { loadedPlaces.add(adLocation) }
        })
    }

    /**
     * FQAActivity only serves as a fully created and resumed host Activity for calls that need
     * one.
     */
    private fun host() = Robolectric.buildActivity(FQAActivity::class.java).setup().get()

    /**
     * closeSize defaults to 0; only the native full-screen test sets it, where it sizes the skip
     * button.
     */
    private fun source(type: String, id: String, weight: Int, closeSize: Int = 0) =
        AdSourceBean().apply { this.type = type; placeId = id; this.weight = weight; this.closeSize = closeSize }

    /**
     * Replaces the whole config with the given places, each switched on, in argument order; a
     * later call drops any place it does not list.
     */
    private fun places(vararg places: Pair<String, List<AdSourceBean>>) = ads.setData(ArrayList(places.map { (name, sources) ->
        AdCfgsBean().apply { adPlace = name; isAdSwitch = true; adSource = ArrayList(sources) }
    }))

    /**
     * Loads and their callbacks are posted to the main looper, so tests run it before reading the
     * pool.
     */
    private fun idle() = ShadowLooper.idleMainLooper()

    /**
     * Reads a counter as PreferenceStore keeps it, 0 when the key is absent.
     */
    private fun count(key: String) = PreferenceStore.getInt(key, 0)

    @Test
    fun mainScreenLoadsEveryPlaceAndFillsHomeOnce() {
        // Creating MainActivity starts the loads itself; no loadAd call is made here.
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Each place pools its top source; the home native goes straight into the home container.
        waitFor { pool.size == 4 && a.binding.homeAdLayout.childCount == 1 }
        assertEquals(mapOf("AD_START" to 2, "AD_CONNECT" to 2, "AD_EXTRA" to 5, "AD_REPORT" to 4), pool.mapValues { it.value.type })
        assertTrue(pool.values.all { it.weight == 10 })
        // The single home native show counts once in both AD_SHOW and ad_all_show.
        assertEquals(listOf(1, 1), listOf(count("AD_SHOW"), count("ad_all_show")))
        // Another home ad stays pooled: the container holds one.
        ads.loadAd("AD_HOME", a, true)
        waitFor { "AD_HOME" in pool }
        // The second home ad stays in the pool, and neither the container nor AD_SHOW changes.
        idle()
        assertEquals(1, a.binding.homeAdLayout.childCount)
        assertEquals(1, count("AD_SHOW"))
    }

    @Test
    fun chainFollowsWeightAndMovesOnAfterFailure() {
        // The sources are listed out of weight order, but the chain is tried from the highest
        // weight down: nav 9, fb_int 5, int 1.
        val extra = listOf(source("int", "stub-int", 1), source("nav", "", 9), source("fb_int", "stub-fb", 5))
        places("AD_EXTRA" to extra, "AD_HOME" to listOf(source("ban", "", 3)))
        val host = host()
        ads.loadAd("AD_EXTRA", host, true)
        idle()
        // The failing nav (weight 9) hands over to fb_int (5); int (1) is never asked.
        assertEquals(5, pool["AD_EXTRA"]!!.type)
        // The failed nav fired no onAdLoaded, so the place is reported loaded exactly once.
        assertEquals(listOf("AD_EXTRA"), loadedPlaces)
        // A chain that runs out marks its place idle and reports a failed load.
        ads.loadAd("AD_HOME", host, true)
        idle()
        // The banner is AD_HOME's only source, so its failure ends the chain at once.
        assertFalse("AD_HOME" in pool)
        assertEquals(1, failedLoads)
        assertEquals(true, ads.idleByLocation["AD_HOME"])
        // A config that swaps a place for a new one, as many places as before, loads the new one.
        ads.idleByLocation.clear()
        // Both configs have two places; they differ only in the second place's name and source.
        places("AD_EXTRA" to extra, "AD_HOME" to listOf(source("ban", "", 3)))
        places("AD_EXTRA" to extra, "AD_NEW" to listOf(source("fb_int", "stub-fb", 5)))
        ads.loadAd("AD_NEW", host, true)
        idle()
        assertEquals(5, pool["AD_NEW"]!!.type)
    }

    @Test
    fun olderLoaderLoadsEachKind() {
        val loaded = ArrayList<String>()
        val callback = object : AdActionCallBack() {
            override fun adLoadBanSuccess(ad: AdView, weight: Int, adLocation: String) { loaded.add("ban") }
            override fun adLoadIntSuccess(ad: InterstitialAd, weight: Int, adLocation: String) { loaded.add("int") }
            override fun adLoadFbIntSuccess(ad: com.facebook.ads.InterstitialAd, weight: Int, adLocation: String) { loaded.add("fb_int") }
            override fun adLoadNavSuccess(ad: UnifiedNativeAd, weight: Int, adLocation: String, closeSize: Int) { loaded.add("nav") }
            override fun adLoadFNavSuccess(ad: NativeAd, weight: Int, adLocation: String, closeSize: Int) { loaded.add("fb_nav") }
        }
        val host = host()
        // Each loader reports through its own AdActionCallBack method; all five use the same host
        // and weight 1.
        AdLoad.loadBan("stub-ban", callback, host, 1, "AD_HOME", 0)
        AdLoad.loadIntAd("stub-int", callback, host, 1, "AD_START", 0)
        AdLoad.loadFBIntAd("stub-fb", callback, host, 1, "AD_START", 0)
        AdLoad.loadNavAd("stub-nav", callback, host, 1, "AD_START", 0, 0)
        AdLoad.loadFNavAd("stub-fb-nav", callback, host, 1, "AD_START", 0, 0)
        idle()
        // After one looper run, the callbacks arrive in the order the loads were started.
        assertEquals(listOf("ban", "int", "fb_int", "nav", "fb_nav"), loaded)
    }

    @Test
    fun pooledAdIsKept50Minutes() {
        val host = host()
        ads.loadAd("AD_START", host, true)
        idle()
        val first = pool["AD_START"]!!
        // 2_990_000 ms is 49 min 50 s, under the 50-minute (3_000_000 ms) lifetime, so the reload
        // keeps the same pooled object.
        first.loadTime = System.currentTimeMillis() - 2_990_000
        ads.loadAd("AD_START", host, true)
        idle()
        assertSame(first, pool["AD_START"])
        // 3_000_001 ms is 1 ms past 50 minutes, so the next loadAd replaces the entry with a fresh
        // one whose loadTime is later.
        first.loadTime = System.currentTimeMillis() - 3_000_001
        ads.loadAd("AD_START", host, true)
        idle()
        assertTrue(pool["AD_START"]!!.loadTime > first.loadTime)
        // A stale small ad is dropped and its container left as it was.
        ads.loadAd("AD_HOME", host, true)
        idle()
        // A loadTime of 0 lies far more than 50 minutes in the past.
        pool["AD_HOME"]!!.loadTime = 0
        // The container is pre-filled with one view, so the count below shows whether showAdSmall
        // added or removed anything.
        val container = FrameLayout(host).apply { addView(View(host)) }
        ads.showAdSmall(container, true, "AD_HOME", host)
        assertEquals(1, container.childCount)
        assertFalse("AD_HOME" in pool)
    }

    @Test
    fun nothingLoadsWhileSubscribedOrWithoutConfig() {
        val host = host()
        // A first load pools AD_START, so the premium check below has an ad it could otherwise
        // show.
        ads.loadAd("AD_START", host, true)
        idle()
        // initialized true marks the user premium, which blocks showing even with AD_START pooled.
        DeviceInfo.initialized = true
        assertFalse(ads.canShowFullAd("AD_START"))
        // destroy() empties the pool, so the emptiness check below reflects only this loadAllAd.
        ads.destroy()
        ads.loadAllAd(host)
        idle()
        assertTrue(pool.isEmpty())
        // Back to free but with no configured places, neither loadAllAd nor loadAd pools anything.
        DeviceInfo.initialized = false
        ads.setData(arrayListOf())
        ads.loadAllAd(host)
        ads.loadAd("AD_START", host, true)
        idle()
        assertTrue(pool.isEmpty())
        // failedLoads reaches 3 across the refused calls that follow the first load.
        assertEquals(3, failedLoads)
    }

    @Test
    fun connectAdShowsThenOpensReport() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val a = controller.get()
        // MainActivity's own loads must finish first, so an AD_CONNECT ad is pooled.
        waitFor { pool.size == 4 }
        // Drops activities started during setup, so the next started one is the report screen.
        shadowOf(a).clearNextStartedActivities()
        // Taken before the connect ad, because the home ad has already counted.
        val shows = count("ad_all_show")
        // Moving the shared VPN state to CONNECTED triggers the connect interstitial.
        VpnStatusManager.getInstance().setState(VPN.VPNState.CONNECTED, VPN.Detail("host", "1"))
        idle()
        // The connect interstitial was shown and closed; its close target opened.
        assertEquals(VpnReportActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertFalse(a.isFinishing)
        assertEquals(shows + 1, count("ad_all_show"))
        // Closing the ad clears the pending pool entry and the close target.
        assertNull(ads.lastPool)
        assertNull(ads.closeClz)
        // With nothing to show, the screen's shown-callback continues to the report.
        ads.destroy()
        // No idle() comes before the check: with nothing pooled, the report is started during
        // showAd itself.
        ads.showAd("AD_CONNECT", a, true)
        assertEquals(VpnReportActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        // The VPN status singleton outlives the test, so it is put back to not connected.
        VpnStatusManager.getInstance().setState(VPN.VPNState.NOT_CONNECTED, null)
        idle()
    }

    @Test
    fun nativeFullScreenAdsOpenTheirScreenThenTheCloseTarget() {
        // closeSize 10 and 80 give the skip button widths checked below, 25dp and 60dp.
        places("AD_START" to listOf(source("nav", "stub-nav", 10, 10)), "AD_EXTRA" to listOf(source("fb_nav", "stub-fb-nav", 5, 80)))
        val host = host()
        ads.loadAllAd(host)
        idle()
        assertTrue(ads.canShowFullAd("AD_START"))
        // With a close target set and setIntCloseActivity(host, true), showing a native
        // full-screen ad finishes the host.
        ads.closeClz = MainActivity::class.java
        ads.setIntCloseActivity(host, true)
        ads.showAd("AD_START", host, true)
        assertTrue(host.isFinishing)
        // The ad screen is built from the intent the host started.
        val nav = Robolectric.buildActivity(NavAdActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val skip = nav.findViewById<View>(R.id.skip)
        assertEquals(AppUtils.dpToPx(25, nav).toInt(), skip.layoutParams.width)
        // Skip opens the close target and finishes the ad screen.
        skip.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(nav).nextStartedActivity.component!!.className)
        assertTrue(nav.isFinishing)
        // The Facebook native of the other place is next; once clicked, it closes when left.
        ads.showAd("AD_EXTRA", host, true)
        val fb = Robolectric.buildActivity(NavFBAdActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        // Resumed again, it shows the ad once.
        fb.pause().resume()
        assertEquals(1, fb.get().findViewById<ViewGroup>(R.id.native_ad_container).childCount)
        assertEquals(AppUtils.dpToPx(60, fb.get()).toInt(), fb.get().findViewById<View>(R.id.skip).layoutParams.width)
        // Records a click; the clicked ad then finishes on the next pause, and AdOnclick counts 1.
        ads.addOnClickLimit()
        fb.pause()
        assertTrue(fb.get().isFinishing)
        assertEquals(1, count("AdOnclick"))
        // There is one show for each native full-screen ad, counted in both counters.
        assertEquals(2, count("AD_SHOW"))
        assertEquals(2, count("ad_all_show"))
    }

    @Test
    fun countersAndLimitsStopAds() {
        places("AD_HOME" to listOf(source("nav", "stub-nav", 10), source("ban", "stub-ban", 5)),
            "AD_REPORT" to listOf(source("fb_nav", "stub-fb-nav", 10), source("appLovin_ban", "stub-max-ban", 5)))
        val host = host()
        // The limits come from the active config, so the test follows whatever the stub sets.
        val limits = ConfigManager.instance.getConfig()!!
        // Past the native click limit, the native sources are skipped for the banners.
        PreferenceStore.putInt("AdOnclick", limits.vgfNavLimit)
        ads.loadAllAd(host)
        idle()
        // Types 3 and 11 are the banner sources, ban and appLovin_ban.
        assertEquals(mapOf("AD_HOME" to 3, "AD_REPORT" to 11), pool.mapValues { it.value.type })
        val banner = pool["AD_HOME"]!!
        // A banner show counts in the all-ads count only; a click in the all-clicks count.
        ads.showAdSmall(FrameLayout(host), true, "AD_HOME", host)
        assertEquals(1, count("ad_all_show"))
        assertEquals(0, count("AD_SHOW"))
        // Shown in another container, the pooled banner moves there.
        val other = FrameLayout(host)
        ads.showAdSmall(other, true, "AD_HOME", host)
        // The same AdView instance is re-parented, not reloaded.
        assertSame(banner.banAd, other.getChildAt(0))
        // Fires the banner's click callback directly.
        banner.banAd!!.adListener.onAdClicked()
        assertEquals(1, count("ad_all_onclick"))
        // The click also stamps the time its counter is reset from.
        assertTrue(PreferenceStore.getLong("AdAllOnclickTime") > 0)
        // Past the click limit nothing shows and nothing loads.
        PreferenceStore.putInt("ad_all_onclick", limits.jsonConf.adClickLimit)
        assertFalse(ads.canShowSmallAd("AD_HOME"))
        ads.destroy()
        ads.loadAllAd(host)
        idle()
        assertTrue(pool.isEmpty())
        // Under the limits again, the places load their natives.
        PreferenceStore.putInt("ad_all_onclick", 0).putInt("AdOnclick", 0)
        ads.loadAllAd(host)
        idle()
        // With both limits clear, the weight-10 natives win: nav gives 1 and fb_nav gives 4.
        assertEquals(mapOf("AD_HOME" to 1, "AD_REPORT" to 4), pool.mapValues { it.value.type })
        // Past the show limit nothing loads.
        PreferenceStore.putInt("ad_all_show", limits.jsonConf.adShowLimit)
        // The pool is emptied first, so the check sees only what this loadAllAd pooled.
        ads.destroy()
        ads.loadAllAd(host)
        idle()
        assertTrue(pool.isEmpty())
    }

    @Test
    fun countersResetAfterMidnight() {
        val now = System.currentTimeMillis()
        // 86_400_000 ms is 24 hours, so the yesterday stamp always falls on an earlier calendar
        // day than now.
        val yesterday = now - 86_400_000L
        PreferenceStore.putInt("AdOnclick", 5).putLong("AdOnclickTime", yesterday)
            .putInt("ad_all_show", 7).putLong("AdAllShowTime", yesterday)
            .putInt("AD_SHOW", 3).putLong("AdShowTime", now)
            .putInt("ad_all_onclick", 4).putLong("AdAllOnclickTime", now)
            .putBoolean("Update", false)
        // Building HomeViewModel runs the daily check, which sets Update back to true; the test
        // waits for that before reading the counters.
        HomeViewModel()
        waitFor { PreferenceStore.getBoolean("Update", false) }
        // The two counters stamped yesterday drop to 0, while AD_SHOW 3 and ad_all_onclick 4,
        // stamped now, keep their values.
        assertEquals(listOf(0, 0, 3, 4), listOf("AdOnclick", "ad_all_show", "AD_SHOW", "ad_all_onclick").map { count(it) })
    }

    @Test
    fun mainScreenDestroyReleasesThePool() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { pool.size == 4 }
        // MainActivity registers its home container as the banner target.
        assertSame(controller.get().binding.homeAdLayout, ads.banContentView)
        // Running the lifecycle down to destroy releases both the pool and that reference.
        controller.pause().stop().destroy()
        assertTrue(pool.isEmpty())
        assertNull(ads.banContentView)
    }
}
