/*
 * Exercises the server list singleton from VpnListUtils.get() against the stub backend: pulling
 * the list and caching it under defaultVps, refusing a pull while one runs, pinging servers and
 * choosing the fast server, the shared thread pool's overflow rule, fetching the certificate only
 * when its version is newer, and the alarm-driven pull in VpsListService. The singleton keeps
 * state between calls, so each test installs a fresh Calls object with setCallBack and waits on
 * its counters. A test can call settle() in the middle to clear loaded state, as happens on a new
 * start.
 */
package com.evrarex.proxy.servers

import android.app.AlarmManager
import android.os.Looper
import android.os.SystemClock
import app.config.ConfigManager
import app.core.PreferenceStore
import app.vpn.engine.profile.ovpn.OvpnConfig
import app.vpn.ikev2.VpnCredentials
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.evrarex.proxy.StartedAppTest
import com.evrarex.proxy.tools.AlarmVpsListReceiver
import com.evrarex.proxy.tools.ThreadPoolManager
import com.evrarex.proxy.tools.VpnListUtils
import com.evrarex.proxy.tools.VpsListService
import com.evrarex.proxy.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/** Issue 6: pulling the server list, pings and the fast server, the certificate, the periodic pull. */
class ServerListTest : StartedAppTest() {
    /**
     * A getter rather than a stored field, so every use reads whatever VpnListUtils.get() returns
     * at that moment.
     */
    private val list get() = VpnListUtils.get()

    class Calls : VpnListUtils.PullCallback {
        @Volatile var succeed = 0
        @Volatile var failed = 0
        @Volatile var pingFinish = 0
        override fun succeed() { succeed++ }
        override fun failed() { failed++ }
        override fun pingFinish() { pingFinish++ }
    }

    @Test
    fun pulledListIsCachedForTheNextStart() {
        val calls = Calls().also { list.setCallBack(it) }
        list.getList(app)
        // pingFinish is the signal this test waits on for the end of a pull. Only then are succeed
        // and the flags checked.
        waitIdle { calls.pingFinish > 0 }
        assertEquals(1, calls.succeed)
        // A pull that has finished leaves neither the pull-in-progress flag nor the timeout flag
        // set.
        assertFalse(list.isPull() || list.isTimeOut())
        assertTrue(PreferenceStore.getString("defaultVps").contains("Frankfurt"))

        // After settle() nothing is loaded in memory, so getDefaultVps must rebuild the bean from
        // the cached defaultVps string alone.
        settle() // as on the next start: nothing loaded
        list.getDefaultVps(app)
        val bean = list.getVPNBean()!!
        assertEquals(listOf("Frankfurt", "Berlin", "Tokyo", "Singapore"), bean.servers.map { it.alisa_name })
        assertEquals(listOf("Toronto", "Paris"), bean.pro_servers.map { it.alisa_name })
        // A list rebuilt from the cache reports isTimeOut() true, while the freshly pulled one
        // above reported false.
        assertTrue(list.isTimeOut())
    }

    @Test
    fun overlappingPullIsRefusedAndFailureIsReported() {
        val calls = Calls().also { list.setCallBack(it) }
        // The gate is handed to offline, so the first request cannot complete until countDown. The
        // second getList therefore arrives while the first pull is still running.
        val gate = CountDownLatch(1)
        offline(gate) { requests ->
            list.getList(app)
            list.getList(app)
            // Two getList calls but only one running call: the overlapping pull was refused rather
            // than queued.
            assertEquals(1, dispatcher.runningCallsCount())
            gate.countDown()
            waitIdle { calls.failed == 1 }
            list.getList(app) // the failure ended the pull
            waitIdle { calls.failed == 2 }
            // Two requests in all: the first pull and the one after its failure. The refused call
            // made none.
            assertEquals(2, requests.get())
        }
    }

    @Test
    fun everyServerIsPingedAndMainGetsTheFastServer() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitIdle()
        // The upload count is taken before the pull, so a larger count shows this pull's ping
        // report arrived.
        val uploads = backend.pings.size
        list.getList(main)
        waitIdle { backend.pings.size > uploads && main.selectedServer != null }
        // Runs the main looper's pending posts so the screen's text reflects the chosen server
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val fast = main.selectedServer!!
        assertEquals("Fast Server", fast.group_name)
        assertEquals("Fast Server", main.binding.countryText.text.toString())
        assertTrue(fast.alisa_name in listOf("Frankfurt", "Berlin")) // the priority country DE
        val bean = list.getVPNBean()!!
        assertTrue((bean.servers + bean.pro_servers).all { it.ping > 0 && it.ping < 1000 })
        val status = backend.pings.last().getJSONArray("serversStatus")
        // The uploaded pingTime values follow bean.servers in order. Pro servers are not part of
        // this comparison.
        assertEquals(bean.servers.map { it.ping }, status.map { (it as JSONObject).getFloat("pingTime") })
    }

    @Test
    fun fastServerIsFromPriorityCountriesThenWithin20PercentThenSmallestOsType() {
        fun server(name: String, country: String) =
            mapOf("group_name" to name, "country" to country, "alisa_name" to name, "host" to "127.0.0.1", "osType" to 1)
        val servers = listOf(server("A", "DE"), server("B", "DE"), server("C", "DE"), server("J", "JP"))
        // Seeds the cache directly with four servers, three in DE and one in JP. Only the osType
        // values set below matter.
        PreferenceStore.setString("defaultVps", JSON.toJSONString(mapOf("servers" to servers)))
        list.getDefaultVps(app)
        // Destructuring takes the first four servers, in the order they were cached.
        val (a, b, c, j) = list.getVPNBean()!!.servers
        a.ping = 100f; a.osType = 2
        b.ping = 115f; b.osType = 1
        c.ping = 130f; c.osType = 0
        j.ping = 10f; j.osType = 0
        // Worked case: the DE candidates are A 100, B 115 and C 130. The 20% window above the best
        // (100) reaches 120, so A and B remain, and B wins on the smaller osType (1 against 2).
        list.setLink(null, false)
        assertEquals("B", list.getLink()!!.alisa_name)
        // no server of a priority country: all are candidates
        ConfigManager.instance.remoteConfig!!.vgfPriorityCountry = "XX"
        // With priority XX every server is a candidate. The best ping is J at 10, whose window
        // reaches 12, so only J is left.
        list.setLink(null, false)
        assertEquals("J", list.getLink()!!.alisa_name)
    }

    @Test
    fun poolTasksRunWhenThePoolIsFullOrWasWaitedFor() {
        val pools = ThreadPoolManager.instance
        val gate = CountDownLatch(1)
        val ran = AtomicInteger()
        // 50 threads and 128 queued tasks fill the pool; the rest run on the caller's thread.
        repeat(178) { pools.addTask("test") { gate.await(10, TimeUnit.SECONDS); ran.incrementAndGet() } }
        repeat(22) { pools.addTask("test") { ran.incrementAndGet() } }
        // All 22 overflow tasks ran synchronously inside addTask. The 178 gated tasks are still
        // blocked, so the count is exactly 22.
        assertEquals(22, ran.get())
        gate.countDown()
        pools.callback("test", object : ThreadPoolManager.ThreadPoolCallBack {
            override fun finish() {}
        })
        // callback returns only after every task under the tag has run: 178 released tasks plus 22
        // overflow tasks make 200.
        assertEquals(200, ran.get())
        // After the wait, the tag takes new tasks.
        pools.addTask("test") { ran.incrementAndGet() }
        // This task runs on a pool thread, not the caller's, so the test polls instead of
        // asserting at once.
        waitFor { ran.get() == 201 }
        // Ends the tag so its threads do not carry over into other tests.
        pools.exitThreadPool("test")
    }

    @Test
    fun newerCertificateIsFetchedAndApplied() {
        // Both values are cleared so that a non-null OvpnConfig.config can only come from this
        // pull's certificate task.
        VpnCredentials.username = null
        OvpnConfig.config = null
        list.getList(app)
        waitIdle { OvpnConfig.config != null }
        // The stub serves certificate version 2. Applying it stores that version under ver.
        assertEquals(2, PreferenceStore.getInt("ver"))
        assertEquals(listOf("stubuser", "stubpass", "127.0.0.1"),
            listOf(VpnCredentials.username, VpnCredentials.password, VpnCredentials.remoteId))
        assertTrue(VpnCredentials.certificate.startsWith("-----BEGIN CERTIFICATE-----"))
        assertTrue(OvpnConfig.config.contains("remote 127.0.0.1 24311"))
    }

    @Test
    fun certificateIsNotFetchedUnlessNewer() {
        VpnCredentials.username = null
        // With the stored version already 2 the served certificate is not newer, so no fetch
        // should follow.
        PreferenceStore.putInt("ver", 2)
        val uploads = backend.pings.size
        list.getList(app)
        waitIdle { backend.pings.size > uploads } // the pull is done and its certificate task queued
        // Waits for every task queued under cert, then ends the tag. Only after this does the null
        // check prove that nothing was fetched.
        ThreadPoolManager.instance.callback("cert", object : ThreadPoolManager.ThreadPoolCallBack {
            override fun finish() {}
        })
        ThreadPoolManager.instance.exitThreadPool("cert")
        waitIdle()
        assertNull(VpnCredentials.username)
    }

    @Test
    fun vpsListServicePullsEvery15MinutesUntilMainIsGone() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitIdle()
        // Opening MainActivity started VpsListService. Its start intent carries whatever flag the
        // service reads to decide whether to pull.
        val started = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == VpsListService::class.java.name }
        val calls = Calls().also { list.setCallBack(it) }
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))

        // skip=false: the alarm is set, nothing is pulled, the service stops itself
        Robolectric.buildService(VpsListService::class.java, started).create().startCommand(0, 1)
        val alarm = alarms.nextScheduledAlarm!!
        // The alarm is set 15 minutes ahead, which is 900,000 ms after the current elapsed
        // realtime.
        assertEquals(SystemClock.elapsedRealtime() + 15 * 60_000, alarm.triggerAtTime)
        assertEquals(0, dispatcher.runningCallsCount())
        // The service stopped itself after setting the alarm, and no request is running.
        assertEquals(VpsListService::class.java.name, shadowOf(app).nextStoppedService.component?.className)

        // the alarm's receiver starts the service again, which now pulls
        val fired = shadowOf(alarm.operation).savedIntent
        assertEquals(AlarmVpsListReceiver::class.java.name, fired.component?.className)
        assertTrue(shadowOf(alarm.operation).isImmutable) // required from targetSdk 31
        // Clears earlier starts, so the next nextStartedService is the one the receiver triggers.
        shadowOf(app).clearStartedServices()
        AlarmVpsListReceiver().onReceive(app, fired)
        val again = shadowOf(app).nextStartedService
        // The intent the receiver builds differs from the first start, and this time the service
        // pulls.
        Robolectric.buildService(VpsListService::class.java, again).create().startCommand(0, 1)
        waitIdle { calls.pingFinish > 0 }

        main.destroy()
        // With MainActivity destroyed, the same alarm intent no longer starts the service.
        AlarmVpsListReceiver().onReceive(app, fired)
        assertNull(shadowOf(app).nextStartedService)
    }
}
