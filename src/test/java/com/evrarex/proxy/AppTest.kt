package com.evrarex.proxy

import backend.StubBackend
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.net.URI
import java.util.concurrent.TimeUnit

/**
 * Runs under Robolectric with the stub backend listening where the "backend.url" setting points.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    /** Runs the main looper, its clock moving with real time, until [done] holds. */
    fun waitFor(timeoutMillis: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }

    companion object {
        lateinit var backend: StubBackend

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            if (!::backend.isInitialized) backend = StubBackend.start(URI(System.getProperty("backend.url")).port)
        }
    }
}
