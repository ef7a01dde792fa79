/*
 * Robolectric tests run against the already started App and the ConfigManager singleton, whose
 * remote config from the stub answer has vgfName "stub". A fetch is skipped while the last
 * success, stored as resetConfigTime, is younger than requestIntervalMillis. A successful fetch
 * writes that stamp, caches the answer under defaultConfig for DefaultConfigLoader to read on the
 * next start, and notifies the listener. Network failures come from the offline helper or from
 * swapping ApiClient.client for one with a throwing interceptor, which a finally block restores.
 * The last tests follow the ConfigService and alarm cycle that MainActivity starts, and the IP
 * location lookup at launch and from the main screen.
 */
package com.evrarex.proxy.config

import android.app.Activity
import android.app.AlarmManager
import android.content.Intent
import android.os.SystemClock
import app.config.ConfigManager
import app.config.DefaultConfigLoader
import app.core.AnalyticsTracker
import app.core.DeviceInfo
import app.core.PreferenceStore
import app.location.IpCountryCallback
import app.location.IpLocationCallback
import app.lifecycle.BlackListCallback
import app.network.ApiCallback
import app.network.ApiClient
import app.vpn.core.AppFilterConfigurator
import com.alibaba.fastjson.JSON
import com.base.bean.BaseBean
import com.base.bean.NetWorkUrl
import com.base.config.AlarmConfigReceiver
import com.base.config.ConfigService
import com.evrarex.proxy.App
import com.evrarex.proxy.StartedAppTest
import com.evrarex.proxy.ui.LaunchActivity
import com.evrarex.proxy.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import java.io.IOException
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

/** Issue 3: App start, config fetch and its rules, the periodic config refresh, IP location. */
class ConfigTest : StartedAppTest() {
    /**
     * A getter, so each access reads the current singleton.
     */
    private val config get() = ConfigManager.instance

    @Test
    fun appStartLoadsConfigAndBlackList() {
        // App start gives PreferenceStore the application as its context.
        assertSame(app, PreferenceStore.getContext())
        assertEquals("stub", config.remoteConfig?.vgfName)
        // The fetched answer is already cached when the app has started.
        assertTrue(PreferenceStore.getString("defaultConfig").contains("vgfName"))
        // DefaultConfigLoader ran: its fixed connect modes
        assertEquals(listOf(0, 443), config.connectModes[0]!!.configs.map { it.port })
        // The black list answer is stored as a string set in the app_filter preferences.
        assertEquals(setOf("com.example.blocked", "com.example.banking"),
            app.getSharedPreferences("app_filter", 0).getStringSet("app_black_list", null))
        assertTrue(AnalyticsTracker.getInstance().analytics != null)
        assertEquals("", DeviceInfo.advertisingId)
        // the activity lifecycle callbacks are registered
        val activity = Robolectric.buildActivity(Activity::class.java).create().get()
        // create() alone is enough to put the activity on the stack.
        assertTrue((app as App).activityStack.contains(activity))
    }

    @Test
    fun requestsBuiltOnTwoThreadsAtOnceDoNotMix() {
        // App start builds the black list request on the main thread while its SDK thread fetches the config
        app.getSharedPreferences("app_filter", 0).edit().clear().commit()
        config.remoteConfig = null
        PreferenceStore.putLong("resetConfigTime", 0)
        // The black list request is built here but enqueued only after a full config fetch has run
        // on another thread. Both results arriving shows that the fetch did not replace the
        // request pending on this thread.
        ApiClient.instance.post(NetWorkUrl.getBlackList, DeviceInfo.collectDeviceInfo(app))
        Thread { config.fetchConfig(app) }.apply { start(); join() }
        ApiClient.instance.enqueue(BlackListCallback(), null)
        waitIdle { config.remoteConfig != null && app.getSharedPreferences("app_filter", 0).contains("app_black_list") }
    }

    @Test
    fun failuresReachTheCallbackAndReleaseTheResponse() {
        val failures = Collections.synchronizedList(ArrayList<String>())
        // Records each error string, so the steps below can check the count and the order.
        val callback = object : ApiCallback<BaseBean>(BaseBean::class.java) {
            override fun failed(time: Long, error: String) { failures.add(error) }
            override fun succeed(time: Long, data: BaseBean) {}
        }
        // An answer that is not JSON fails like an error status.
        callback.succeed(0, "not json")
        assertEquals(1, failures.size)
        val api = ApiClient.instance
        // Kept so the finally block can restore the shared client for later tests.
        val real = api.client
        val closed = AtomicBoolean()
        // A 3-byte body whose close() is observed, to prove that the error path releases it.
        val body = object : ResponseBody() {
            override fun contentType(): MediaType? = null
            override fun contentLength() = 3L
            override fun source(): BufferedSource = Buffer().writeUtf8("err")
            override fun close() = closed.set(true)
        }
        try {
            // A network error without a message
            api.client = real.newBuilder().addInterceptor { throw IOException() }.build()
            api.post(NetWorkUrl.getConfig, hashMapOf()).enqueue(callback, null)
            waitFor { failures.size == 2 }
            // An error status: its body is closed
            api.client = real.newBuilder().addInterceptor { chain ->
                Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(500).message("err").body(body).build()
            }.build()
            api.post(NetWorkUrl.getConfig, hashMapOf()).enqueue(callback, null)
            waitFor { failures.size == 3 }
        } finally {
            api.client = real
        }
        // An error status is reported as its code in text.
        assertEquals("500", failures[2])
        assertTrue(closed.get())
    }

    @Test
    fun fetchSetsRemoteConfigAndCachesTheAnswer() {
        // State is cleared so every check below sees only this fetch: no remote config, both flags
        // off, the throttle reset and an empty cache.
        config.remoteConfig = null
        config.extraAdEnabled = false
        AppFilterConfigurator.includeSelf = false
        PreferenceStore.putLong("resetConfigTime", 0).setString("defaultConfig", "")
        var changes = 0
        config.listener = object : ConfigManager.ConfigListener {
            override fun onConfigChanged() { changes++ }
        }
        val before = System.currentTimeMillis()
        config.fetchConfig(app)
        // On success the stamp is written with the current time, so it is at least before.
        waitIdle { PreferenceStore.getLong("resetConfigTime") >= before }
        assertEquals("stub", config.getActiveConfig()?.vgfName)
        assertEquals(1, changes)
        // The stub answer switches both flags on.
        assertTrue(config.extraAdEnabled && AppFilterConfigurator.includeSelf)
        // The cache keeps the whole answer; its data field holds the config as a JSON string,
        // which is parsed a second time.
        val cached = JSON.parseObject(PreferenceStore.getString("defaultConfig")).getString("data")
        assertEquals("stub", JSON.parseObject(cached).getString("vgfName"))
    }

    @Test
    fun fetchWaitsForTheIntervalAndRetriesAfterFailure() {
        // vgfInterval is in minutes: 1 gives 60_000 ms.
        config.remoteConfig!!.vgfInterval = 1
        assertEquals(60_000, config.requestIntervalMillis)
        offline { calls ->
            PreferenceStore.putLong("resetConfigTime", System.currentTimeMillis() - 50_000)
            config.fetchConfig(app)
            // 70 s is past the interval, so this fetch goes out and fails offline.
            PreferenceStore.putLong("resetConfigTime", System.currentTimeMillis() - 70_000)
            config.fetchConfig(app)
            // One call, not two, shows that the first fetch was skipped.
            waitIdle { calls.get() == 1 }
            // the failure wrote no timestamp, so the next call asks again
            config.fetchConfig(app)
            waitIdle { calls.get() == 2 }
        }
        // Without a remote config the interval falls back to 480 minutes, which is 28_800_000 ms.
        config.remoteConfig = null
        assertEquals(480 * 60_000, config.requestIntervalMillis)
    }

    @Test
    fun cachedAnswerIsTheDefaultConfigOnTheNextStart() {
        // Saved so it can be put back after the fallback to the default is checked.
        val remote = config.remoteConfig
        config.remoteConfig = null
        // The loader parses the cached answer into defaultConfig.
        DefaultConfigLoader(config).run()
        assertEquals("stub", config.getConfig()?.vgfName)
        // With no remote config the default is the active one; once remote is set, it wins.
        assertSame(config.defaultConfig, config.getActiveConfig())
        config.remoteConfig = remote
        assertSame(remote, config.getActiveConfig())
        // no cache and no bundled config: no default, and the getters fall back to their defaults
        PreferenceStore.setString("defaultConfig", "")
        DefaultConfigLoader(config).run()
        config.remoteConfig = null
        assertNull(config.getActiveConfig())
        // With no config at all, the getters fall back: connect-show on, ads allowed, no update
        // required.
        assertTrue(config.isConnShowAgent && config.isAdAllowed() && !config.isUpdateRequired(app))
    }

    @Test
    fun adAndNavLimits() {
        // stub config: adClickLimit 10, adShowLimit 50, vgfNavLimit 20, navShowLimit 20
        fun allowed(adClicks: Int, adShows: Int, navClicks: Int, navShows: Int): List<Boolean> {
            // Sets the four counters and reads both verdicts.
            PreferenceStore.putInt("ad_all_onclick", adClicks).putInt("ad_all_show", adShows)
                .putInt("AdOnclick", navClicks).putInt("AD_SHOW", navShows)
            return listOf(config.isAdAllowed(), config.isNavAllowed())
        }
        // One below every limit, so both are allowed.
        assertEquals(listOf(true, true), allowed(9, 49, 19, 19))
        // Each limit blocks as soon as its counter equals it. Click and show counts govern
        // isAdAllowed, and the nav counters govern isNavAllowed.
        assertEquals(listOf(false, true), allowed(10, 0, 0, 0))
        assertEquals(listOf(false, true), allowed(0, 50, 0, 0))
        assertEquals(listOf(true, false), allowed(0, 0, 20, 0))
        assertEquals(listOf(true, false), allowed(0, 0, 0, 20))
        // a limit of 0 is no limit
        config.remoteConfig!!.jsonConf.adClickLimit = 0
        config.remoteConfig!!.vgfNavLimit = 0
        assertEquals(listOf(true, true), allowed(1000, 0, 1000, 0))
    }

    @Test
    fun updateIsRequiredWhenForcedOrWhenThePreferenceAllows() {
        val update = config.remoteConfig!!.updateCfgs // the app's versionCode is 1
        update.version = 2
        // A newer version, with the Update preference at its default, requires the update.
        assertTrue(config.isUpdateRequired(app))
        // Turning the preference off suppresses an optional update.
        PreferenceStore.putBoolean("Update", false)
        assertFalse(config.isUpdateRequired(app))
        // Forcing the update overrides the preference.
        update.setIsforce(true)
        assertTrue(config.isUpdateRequired(app))
        // At the installed version nothing is required, even when forced.
        update.version = 1
        assertFalse(config.isUpdateRequired(app))
    }

    @Test
    fun mainActivityStartsTheConfigRefreshCycle() {
        DeviceInfo.cachedCountry = "DE"
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitIdle()
        // MainActivity may start several services, so the sequence is read until ConfigService
        // appears; first() throws if none does.
        val started = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == ConfigService::class.java.name }
        assertFalse(started.getBooleanExtra("skip", true))
        // Reset so the later fetch is due.
        PreferenceStore.putLong("resetConfigTime", 0)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))

        // skip=false: the alarm is set, nothing is fetched, the service stops itself
        Robolectric.buildService(ConfigService::class.java, started).create().startCommand(0, 1)
        val alarm = alarms.nextScheduledAlarm!!
        // Robolectric's clock does not advance on its own, so the trigger is exactly now plus the
        // interval.
        assertEquals(SystemClock.elapsedRealtime() + config.requestIntervalMillis, alarm.triggerAtTime)
        assertEquals(0, dispatcher.runningCallsCount())
        assertEquals(ConfigService::class.java.name, shadowOf(app).nextStoppedService.component?.className)

        // the alarm's receiver starts the service again, which now fetches
        val fired = shadowOf(alarm.operation).savedIntent
        assertEquals(AlarmConfigReceiver::class.java.name, fired.component?.className)
        assertTrue(shadowOf(alarm.operation).isImmutable) // required from targetSdk 31
        // Cleared, so the next started service must come from the receiver.
        shadowOf(app).clearStartedServices()
        AlarmConfigReceiver().onReceive(app, fired)
        val again = shadowOf(app).nextStartedService
        assertEquals(ConfigService::class.java.name, again.component?.className)
        Robolectric.buildService(ConfigService::class.java, again).create().startCommand(0, 1)
        // The fetch writes resetConfigTime when it succeeds.
        waitIdle { PreferenceStore.getLong("resetConfigTime") > 0 }
        // The service schedules the next alarm, which keeps the cycle going.
        assertTrue(alarms.nextScheduledAlarm != null)

        // once MainActivity is gone the cycle ends
        main.destroy()
        AlarmConfigReceiver().onReceive(app, fired)
        // The receiver no longer starts the service.
        assertNull(shadowOf(app).nextStartedService)
        Robolectric.buildService(ConfigService::class.java, again).create().startCommand(0, 1)
        // A direct start now schedules no alarm.
        assertNull(alarms.nextScheduledAlarm)
    }

    @Test
    fun launchScreenLooksUpTheIpLocation() {
        // All three cached values are cleared, so only the lookup can set them.
        DeviceInfo.cachedCountry = ""
        DeviceInfo.cachedIp = ""
        DeviceInfo.cachedIdentifier = ""
        PreferenceStore.putBoolean("isFirstRun", false)
        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        waitIdle { DeviceInfo.cachedIdentifier == "DE" && DeviceInfo.cachedCountry == "DE" }
        assertEquals("127.0.0.1", DeviceInfo.cachedIp)
    }

    @Test
    fun ipLocationCallbacksAndTheMainScreensLookup() {
        DeviceInfo.cachedCountry = "FR"
        DeviceInfo.cachedIdentifier = "FR"
        // Only the ip is taken from this answer; country and identifier stay FR.
        IpLocationCallback().succeed(0, """{"ip":"10.0.0.9"}""")
        // Text that is not JSON changes nothing.
        IpLocationCallback().succeed(0, "no json")
        // An empty object leaves the identifier as it was.
        IpCountryCallback().succeed(0, "{}")
        assertEquals(listOf("FR", "10.0.0.9", "FR"), listOf(DeviceInfo.cachedCountry, DeviceInfo.cachedIp, DeviceInfo.cachedIdentifier))

        // MainActivity asks once at a time while the country is unknown; an answer or a failure ends the wait
        DeviceInfo.cachedCountry = ""
        val gate = CountDownLatch(1)
        // Both lookups run before gate is released, so the second finds the first still pending
        // and sends nothing.
        val main = offline(gate) { calls ->
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            MainActivity.loadIpLocation(main)
            MainActivity.loadIpLocation(main)
            gate.countDown()
            // The failure clears ipLocationRequested, so another lookup may start.
            waitIdle { !main.ipLocationRequested }
            assertEquals(1, calls.get())
            main
        }
        // Online again, the lookup answers and sets the identifier to DE.
        MainActivity.loadIpLocation(main)
        waitIdle { !main.ipLocationRequested }
        assertEquals("DE", DeviceInfo.cachedIdentifier)
    }
}
