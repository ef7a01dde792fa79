/*
 * Shows a full-screen native Facebook ad taken from the AdUtils nav pool, on a randomly chosen
 * gradient background with a matching status bar colour. Each onResume inflates a new layout,
 * binds the pool's ad to it, sizes the skip button from the pool's closeSize, and registers the
 * title and call-to-action for clicks. The screen closes when skip is pressed, when no pool
 * exists, or on pause once the stored AdOnclick count has risen since creation. onDestroy destroys
 * the ad and clears the pool.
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
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import app.core.AppUtils
import app.core.MessageLog
import app.core.PreferenceStore

class NavFBAdActivity : AppCompatActivity() {
    private lateinit var parent: NativeAdLayout
    private var colors: Array<String>? = null
    /**
     * Ranges from 0 to 7, since Math.random() is below 1; for example, 0.99 × 8 = 7.92 becomes 7.
     * The same index chooses both the background and the status bar colour.
     */
    private val randomIndex = (Math.random() * 8).toInt()
    var ad: NativeAd? = null
    val backgrounds = arrayListOf<Int>(
        R.drawable.ad_bg_gradient_blue,
        R.drawable.ad_bg_gradient_green,
        R.drawable.ad_bg_gradient_green_blue,
        R.drawable.ad_bg_gradient_green_purple,
        R.drawable.ad_bg_gradient_green_yellow,
        R.drawable.ad_bg_gradient_light_green,
        R.drawable.ad_bg_gradient_orange,
        R.drawable.ad_bg_gradient_purple,
        R.drawable.ad_bg_gradient_red
    )
    /**
     * Read when the activity is constructed, and used in onPause as the baseline for later clicks.
     */
    val clickCountAtCreate = PreferenceStore.getInstance().getInt("AdOnclick", 0)
    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
        }
        setContentView(R.layout.activity_fb_nav_ad)

        parent = findViewById(R.id.native_ad_container)
        colors = resources.getStringArray(R.array.statueColor);
    }

    override fun onDestroy() {
        super.onDestroy()
        ad?.destroy()
        AdUtils.getInstance().clearNavPool()
    }

    /**
     * Consumes the release of the back key, so back does not close the ad.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event!!.action == KeyEvent.ACTION_UP) {
                return true
            }
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        MessageLog.log("${clickCountAtCreate}      ${PreferenceStore.getInstance().getInt("AdOnclick", 0)}", "msg")
        // Finishes once the stored count has grown since creation; for example, 3 at creation and
        // 4 now gives 1, which is greater than 0.
        if (PreferenceStore.getInstance().getInt("AdOnclick", 0) - clickCountAtCreate > 0)
            finish()
        StatusBarUtil.setColor(this, Color.WHITE)

    }

    override fun onResume() {
        super.onResume()
        colors?.let {
            // The colour array comes from resources, so its size is checked before it is indexed.
            if (it.size > randomIndex)
                StatusBarUtil.setColor(this, Color.parseColor(it[randomIndex]))
        }
        // Runs on every resume, so the ad is bound again each time the activity returns to the
        // foreground.
        loadNavAd()
    }

    private fun loadNavAd() {
        parent.setBackgroundResource(backgrounds[randomIndex])
        var adPool = AdUtils.getInstance().navPool
        if (null == adPool) {
            finish()
        } else {
            initNav(adPool)
        }
    }

    @SuppressLint("InflateParams")
    fun initNav(adPool: AdPool) {
        MessageLog.log("adpool==== ${adPool.createTime} ", "msg")
        // The field changes only when the pool holds an ad; otherwise ad keeps its earlier value.
        adPool.fbAd?.let {
            ad = adPool.fbAd
        }

        if (null != ad) {
            // Unregisters the previous binding before the ad is attached to the newly inflated
            // view.
            ad!!.unregisterView()
        }
        // Inflate the Ad view.
        var adView = layoutInflater.inflate(R.layout.nav_fb_ad, null) as LinearLayout
        var closeSize = adPool.closeSize
        parent.removeAllViews()
        parent.addView(adView)


        // Clamps the size to 25–60 dp; for example, 10 becomes 25 and 80 becomes 60.
        if (closeSize < 25) closeSize = 25
        if (closeSize > 60) closeSize = 60
        var tvSkip: TextView = adView.findViewById<TextView>(R.id.skip)
        val tvLp = tvSkip.layoutParams
        tvLp.width = AppUtils.dpToPx(closeSize, this).toInt()
        tvLp.height = AppUtils.dpToPx(closeSize, this).toInt()
        tvSkip.layoutParams = tvLp
        tvSkip.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val closeClass = AdUtils.getInstance().closeClz
                // The close target is used at most once, because it is cleared before the activity
                // finishes.
                if (closeClass != null) startActivity(Intent(this@NavFBAdActivity, closeClass))
                AdUtils.getInstance().closeClz = null
                finish()
            }

        })

        // Create native UI using the ad metadata.
        var nativeAdTitle = adView.findViewById<TextView>(R.id.ad_headline)

        val adChoicesContainer =
            adView.findViewById<LinearLayout>(R.id.ad_choices_container)
        val adOptionsView = AdOptionsView(this, ad, parent)
        adChoicesContainer.removeAllViews()
        adChoicesContainer.addView(adOptionsView, 0)

        var nativeAdBody = adView.findViewById<TextView>(R.id.ad_body)
        val nativeAdMedia = adView.findViewById<MediaView>(R.id.ad_media)
        val nativeAdIcon = adView.findViewById<MediaView>(R.id.ad_app_icon)
        val nativeAdCallToAction = adView.findViewById<Button>(R.id.ad_open)

        ad?.let {
            nativeAdTitle.text = it.advertiserName
            nativeAdBody.text = it.adBodyText

            // Hides the button when the ad has no call-to-action, so an empty button is never
            // shown.
            if (!it.hasCallToAction()) {
                nativeAdCallToAction.visibility = View.GONE
            } else {
                nativeAdCallToAction.text = it.adCallToAction
                nativeAdCallToAction.visibility = View.VISIBLE
            }
        }

        // Register the Title and CTA button to listen for clicks.
        val clickableViews: MutableList<View?> = ArrayList()
        clickableViews.add(nativeAdTitle)
        clickableViews.add(nativeAdCallToAction)
        ad?.registerViewForInteraction(
            adView,
            nativeAdMedia,
            nativeAdIcon,
            clickableViews
        )

    }
}
