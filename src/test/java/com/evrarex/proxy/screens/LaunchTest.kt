package com.evrarex.proxy.screens

import android.animation.ValueAnimator
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import app.core.PreferenceStore
import com.airbnb.lottie.LottieAnimationView
import com.evrarex.proxy.R
import com.evrarex.proxy.ui.AgreeActivity
import com.evrarex.proxy.ui.LaunchActivity
import com.evrarex.proxy.ui.MainActivity
import com.tortarex.AdUtils
import com.tortarex.NavAdActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class LaunchTest : ScreenTest() {

    @Test
    fun firstRunShowsAgreementThenLaunch() {
        val first = open<LaunchActivity>()
        assertEquals(listOf(AgreeActivity::class.java.name), started().classes())
        assertTrue(first.get().isFinishing)
        first.pause().stop().destroy()

        val agree = open<AgreeActivity>()
        agree.get().findViewById<View>(R.id.agree).performClick()
        assertEquals(listOf(LaunchActivity::class.java.name), started().classes())
        assertFalse(PreferenceStore.getBoolean("isFirstRun", true))
        assertTrue(agree.get().isFinishing)
        agree.pause().stop().destroy()

        // Not a first run any more: the launch screen stays, and goes on to the main screen.
        val again = launchUnshown()
        assertTrue(started().isEmpty())
        assertFalse(again.isFinishing)
        runLaunch(again)
    }

    @Test
    fun agreementCloseAndPrivacyLink() {
        installViewer("com.browser", "http", "https")
        val agree = open<AgreeActivity>().get()
        val text = agree.findViewById<TextView>(R.id.gotoPrivacy).text as Spanned
        val span = text.getSpans(0, text.length, ClickableSpan::class.java).single()
        assertEquals("Privacy Policy.", text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString())
        span.onClick(agree.findViewById(R.id.gotoPrivacy))
        val view = started().single()
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertTrue(view.dataString!!.endsWith("/privacy.html"))

        agree.findViewById<View>(R.id.close).performClick()
        assertTrue(agree.isFinishing)
        assertTrue(started().isEmpty())
        assertTrue(PreferenceStore.getBoolean("isFirstRun", true))
    }

    /**
     * The launch screen (not a first run) set up but its window not yet shown, so its animation
     * waits. Its loop is restored: Robolectric caps an endless ValueAnimator at one repeat.
     */
    private fun launchUnshown(): LaunchActivity {
        PreferenceStore.putBoolean("isFirstRun", false)
        return Robolectric.buildActivity(LaunchActivity::class.java).create().also {
            val drawable = LottieAnimationView::class.java.getDeclaredField("lottieDrawable").apply { isAccessible = true }.get(it.get().binding.appIcon)
            val animator = drawable.javaClass.getDeclaredField("animator").apply { isAccessible = true }.get(drawable)
            ValueAnimator::class.java.getDeclaredField("mRepeatCount").apply { isAccessible = true }.setInt(animator, ValueAnimator.INFINITE)
        }.start().postCreate(null).resume().visible().also { screens += it }.get()
    }

    /**
     * Shows the launch screen: Robolectric then plays its frames until the app ends the animation.
     * Returns the milliseconds from the animation's start until the main screen opened.
     */
    private fun runLaunch(launch: LaunchActivity): Long {
        show(launch)
        val opened = ArrayList<Intent>()
        waitFor(15_000) { idle(16); opened += started(); MainActivity::class.java.name in opened.classes() }
        return System.currentTimeMillis() - launch.launchTime
    }

    /** Shows the launch screen and plays its frames a second past the first screen it opens. */
    private fun enter(launch: LaunchActivity): List<Intent> {
        show(launch)
        val opened = ArrayList<Intent>()
        waitFor(15_000) { idle(16); opened += started(); opened.isNotEmpty() }
        repeat(60) { idle(16); opened += started() }
        return opened
    }

    @Test
    fun launchOpensMainOnceAndANativeStartAdBeforeIt() {
        // A start ad is awaited on the process's first launch; an interstitial's close opens main.
        app.initialized = true
        useConfig()
        assertEquals(listOf(MainActivity::class.java.name), enter(launchUnshown()).classes())
        assertTrue(screens.last().get().isFinishing)
        // A native start ad shows its screen; main comes only with its Skip. The last launch
        // screen is gone, and the ads pooled since would compete with it.
        screens.last().pause().stop().destroy()
        AdUtils.getInstance().destroy()
        app.initialized = true
        useConfig { adCfgs.single { it.adPlace == "AD_START" }.adSource.forEach { it.type = "nav" } }
        val launch = launchUnshown()
        val ad = enter(launch).single()
        assertEquals(NavAdActivity::class.java.name, ad.component!!.className)
        // Handing over to the ad finished the launch screen.
        assertTrue(launch.isFinishing)
        screens.last().pause().stop().destroy()
        val nav = Robolectric.buildActivity(NavAdActivity::class.java, ad).setup().also { screens += it }
        nav.get().findViewById<View>(R.id.skip).performClick()
        val opened = started().single()
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        // Main starts while the ad screen is still up, so no second launch screen; then only main
        // remains, and coming back from the background starts the launch screen once.
        val main = Robolectric.buildActivity(MainActivity::class.java, opened).setup().also { screens += it }
        assertTrue(nav.get().isFinishing)
        nav.pause().stop().destroy()
        assertTrue(app.activityStack.isEmpty())
        assertTrue(started().none { it.component?.className == LaunchActivity::class.java.name })
        main.pause().stop().restart().resume()
        assertEquals(1, started().count { it.component?.className == LaunchActivity::class.java.name })
    }

    @Test
    fun launchEndsThreeSecondsAfterTheAdIsDoneAndOpensMain() {
        // Not the process's first launch: no start ad is awaited; and none can show.
        app.initialized = false
        useConfig { adCfgs.single { it.adPlace == "AD_START" }.isAdSwitch = false }
        val launch = launchUnshown()
        assertTrue(launch.adFinished)
        assertEquals(View.VISIBLE, launch.binding.tips1.visibility)
        // Back is swallowed.
        launch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        launch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertFalse(launch.isFinishing)

        val took = runLaunch(launch)
        assertTrue("took $took", took in 3000..5500)
        assertTrue(launch.isFinishing)
    }

    @Test
    fun launchLimitEndsItWithoutWaitingForTheAd() {
        PreferenceStore.putInt("limit", 1)
        useConfig { jsonConf.isLaunchShowTips = false }
        val launch = launchUnshown()
        assertEquals(View.GONE, launch.binding.tips1.visibility)
        assertEquals(View.GONE, launch.binding.tips2.visibility)
        val took = runLaunch(launch)
        assertTrue("took $took", took in 1000..2900)
    }

    @Test
    fun mainActivityAloneStartsTheLaunchScreenAndAdScreensSetTheFlags() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { screens += it }
        val launch = started().single { it.component?.className == LaunchActivity::class.java.name }
        assertTrue(launch.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertTrue(app.activityStack.isEmpty())
        assertEquals(main.get(), app.currentActivity)

        // With one other screen no interstitial; the ad network's screen and the native ad
        // screen count but raise the bar to three while they are up.
        val a = open<AgreeActivity>()
        assertFalse(app.shouldShowInterstitial())
        val ad = Robolectric.buildActivity(android.app.Activity::class.java,
            Intent().setClassName(app, "com.google.android.gms.ads.AdActivity")).create().start()
        assertTrue(app.isRestricted)
        assertFalse(app.shouldShowInterstitial())
        ad.stop().destroy()
        assertFalse(app.isRestricted)
        val nav = Robolectric.buildActivity(NavAdActivity::class.java).create().start()
        assertTrue(app.isPaused)
        assertFalse(app.shouldShowInterstitial())
        nav.stop().destroy()
        assertFalse(app.isPaused)
        val b = open<AgreeActivity>()
        assertEquals(listOf(a.get(), b.get()), app.activityStack)
        assertTrue(app.shouldShowInterstitial())
        assertTrue(started().none { it.component?.className == LaunchActivity::class.java.name })
    }
}
