package com.evrarex.proxy

import com.evrarex.proxy.ui.LaunchActivity
import org.junit.Test
import org.robolectric.Robolectric

class SmokeTest : AppTest() {
    @Test
    fun launches() {
        Thread.sleep(3000)
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        println("activity " + activity)
    }
}
