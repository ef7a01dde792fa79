/*
 * A ViewPager whose swiping can be switched off. While noScroll is true, both touch handling and
 * touch interception return false, so a swipe neither turns the page nor is taken from child
 * views.
 */
package com.evrarex.proxy.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

public class NoScrollViewPager(context: Context, attrs : AttributeSet) : ViewPager(context, attrs) {
    var noScroll = false

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return if (noScroll) {
            false
        } else {
            super.onTouchEvent(ev)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (noScroll) {
            false
        } else {
            super.onInterceptTouchEvent(ev)
        }
    }

}
