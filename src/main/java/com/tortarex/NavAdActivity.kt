/*
 * A full-screen portrait activity that shows a cached Google native ad. onCreate sets up the
 * container and reads the status bar colours. Each onResume paints a randomly chosen gradient,
 * tints the status bar and rebuilds the ad view through initNav when AdUtils.instance.navPool
 * holds a pool. The skip button may start the class held in AdUtils.instance.closeClz before
 * finishing. The back key release is swallowed, and onPause finishes the screen once the stored
 * click count has grown. onDestroy destroys the ad and calls AdUtils.instance.clearNavPool.
 */
package com.tortarex

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import app.core.PreferenceStore
import app.core.AppUtils.dpToPx

class NavAdActivity : AppCompatActivity() {

    private lateinit var parent: ConstraintLayout

    /**
     * Holds the last bound ad so onDestroy can destroy it; initNav replaces it only when the pool
     * carries a native ad.
     */
    var ad: com.google.android.gms.ads.nativead.NativeAd? = null

    private var colors: Array<String>? = null

    /**
     * Math.random() is below 1, so this index is 0 to 7. It is picked once per activity instance,
     * so the background and status bar colour stay the same across resumes.
     */
    private val randomIndex = (Math.random() * 8).toInt()

    val backgrounds = arrayListOf(R.drawable.ad_bg_gradient_blue,
            R.drawable.ad_bg_gradient_green,
            R.drawable.ad_bg_gradient_green_blue,
            R.drawable.ad_bg_gradient_green_purple,
            R.drawable.ad_bg_gradient_green_yellow,
            R.drawable.ad_bg_gradient_light_green,
            R.drawable.ad_bg_gradient_orange,
            R.drawable.ad_bg_gradient_purple,
            R.drawable.ad_bg_gradient_red)

    @SuppressLint("InflateParams")
    fun initNav(adPool: AdPool) {
        // Without a native ad in the pool, the previously held ad, possibly null, is bound
        // instead, and the headline and body fall back to empty text.
        if (adPool.navAd != null)
            ad = adPool.navAd
        val adView = layoutInflater.inflate(R.layout.nav_ad, null) as com.google.android.gms.ads.nativead.NativeAdView

        // For example, a size of 10 becomes 25, 70 becomes 60, and the default 35 passes through
        // unchanged.
        var closeSize = adPool.closeSize

        // Keep the close button between 25 and 60 dp
        if (closeSize < 25) {
            closeSize = 25
        }
        if (closeSize > 60) {
            closeSize = 60
        }

        val skip = adView.findViewById<TextView>(R.id.skip)
        val layoutParams = skip.layoutParams
        layoutParams.width = dpToPx(closeSize, this).toInt()
        layoutParams.height = dpToPx(closeSize, this).toInt()
        skip.layoutParams = layoutParams
        skip.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val clz = AdUtils.instance.closeClz
                // closeClz is cleared whether or not it was set, so it is started at most once.
                if (clz != null)
                    startActivity(Intent(this@NavAdActivity, clz))
                AdUtils.instance.closeClz = null
                finish()
            }

        })
        val headline_view = adView.findViewById<TextView>(R.id.ad_headline)
        headline_view.text = ad?.headline ?: ""
        adView.headlineView = headline_view
        val body_view = adView.findViewById<TextView>(R.id.ad_body)
        body_view.text = ad?.body ?: ""
        adView.bodyView = body_view
        val media_view = adView.findViewById<com.google.android.gms.ads.nativead.MediaView>(R.id.ad_media)
        adView.mediaView = media_view
        adView.setNativeAd(ad)
        val icon_view = adView.findViewById<ImageView>(R.id.ad_app_icon)
        val cta_view = adView.findViewById<Button>(R.id.ad_open)

        // With a null ad, the icon and button keep the visibility they have in the layout.
        if (ad != null) {
            if (ad?.icon == null) {
                icon_view.visibility = View.GONE
            } else {
                icon_view.setImageDrawable(ad?.icon?.drawable)
                adView.iconView = icon_view
            }
            if (ad?.callToAction == null) {
                cta_view.visibility = View.GONE
            } else {
                cta_view.text = ad?.callToAction
                adView.callToActionView = cta_view
                cta_view.visibility = View.VISIBLE
            }
        }

        // Each call inflates a new ad view, so clearing the container first keeps only one ad view
        // in it.
        parent.removeAllViews()
        parent.addView(adView)
    }


    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // Any exception from forcing portrait is ignored, so the layout is still set.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
        }
        setContentView(R.layout.activity_nav_ad)
        parent = findViewById(R.id.lay)
        // The colours are kept as strings and parsed with Color.parseColor in onResume.
        colors = resources.getStringArray(R.array.statueColor)
    }

    override fun onDestroy() {
        super.onDestroy()
        ad?.destroy()
        AdUtils.instance.clearNavPool()
    }

    // Swallow the back key release
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the back key release returns true; every other key event goes to the default
            // handling.
            if (event!!.action == KeyEvent.ACTION_UP) {
                return true
            }
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * This is read once when the activity object is built, before onCreate. For example, 4 here
     * and 5 at pause gives 1, which finishes the screen.
     */
    val clickCountAtCreate = PreferenceStore.instance.getInt("AdOnclick", 0)

    override fun onPause() {
        super.onPause()
        // Close once the stored ad click count has grown since this screen was created
        if (PreferenceStore.instance.getInt("AdOnclick", 0) - clickCountAtCreate > 0) {
            finish()
        }
        // The status bar is reset to white on every pause, and onResume applies the random colour
        // again.
        StatusBarUtil.setColor(this, Color.WHITE)
    }

    override fun onResume() {
        super.onResume()
        if (colors != null) {
            // Skips tinting when the colour array has too few entries to reach randomIndex.
            if (colors!!.size > randomIndex)
                StatusBarUtil.setColor(this, Color.parseColor(colors!![randomIndex]))
        }
        showNavAd()
    }

    private fun showNavAd() {
        parent.setBackgroundResource(backgrounds[randomIndex])
        // When no native pool is cached, any earlier ad view stays in place and only the
        // background changes.
        val adPool = AdUtils.instance.navPool
        if (adPool != null)
            initNav(adPool)

    }


}
