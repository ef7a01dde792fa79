/*
 * Shows a report screen with the chosen server's flag, country and group, a message and icon for
 * whether the VPN is connected, a one-time rating prompt with an animated hand, and a small ad
 * slot. initViews fills the lateinit fields that the handler and the animation listener use later.
 * The hand animation loops: when it ends while the rating layout is visible, the handler posts a
 * message 200 ms later that starts it again. onResume either shows the ad in report_ad or loads
 * one, and onDestroy drops pending handler messages and ad views.
 */
package com.evrarex.proxy.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.tortarex.AdUtils
import com.evrarex.proxy.R
import com.evrarex.proxy.tools.VpnListUtils
import com.evrarex.proxy.ui.view.RatingBar
import com.evrarex.proxy.ui.view.RoundedCornerLayout

import app.core.BaseActivity
import app.core.PreferenceStore
import app.core.AppUtils
import app.config.ConfigManager
import app.vpn.core.VpnStatusManager

class VpnReportActivity : BaseActivity(R.layout.activity_vpn_report) {
    @SuppressLint("SetTextI18n")
    override fun initViews() {
        setContentView(layoutId)
        val back = findViewById<ImageButton>(R.id.back)
        val title = findViewById<TextView>(R.id.title)
        //評分星星
        val report_evaluate_star = findViewById<RatingBar>(R.id.evaluate_star)
        //評分佈局
        val mEvaluate = findViewById<RelativeLayout>(R.id.evaluate)
        report_ad = findViewById(R.id.report_ad)
        mHand = findViewById(R.id.hand);

        anim = AnimationUtils.loadAnimation(this, R.anim.ratingbar_anim)
        // Keeps the hand at its end position between runs, so it does not jump back during the 200
        // ms pause.
        anim.setFillAfter(true);
        anim.setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                // Once the rating layout is hidden, by a rating or because the prompt was already
                // used, the loop stops after the current run.
                if (mEvaluate.visibility == View.VISIBLE)
                    handler.sendEmptyMessageDelayed(0,200)
            }

            override fun onAnimationStart(animation: Animation?) {
            }
        })
        // Starts even when the prompt is disabled, but then plays once and does not repeat.
        mHand.startAnimation(anim)

        back?.setOnClickListener { finish() }
        title?.text = getString(R.string.report_title)
        mFlag = findViewById(R.id.flag)
        mCountry = findViewById(R.id.country)
        mGroupName = findViewById(R.id.group_name)
        // With no link, the flag, country and group views keep their layout defaults.
        val link = VpnListUtils.get().getLink()
        link?.let {
            mFlag.setImageBitmap(link.flag)
            mCountry.text = link.country_name
            mGroupName.text = link.group_name
        }

        // 评分
        if (PreferenceStore.getBoolean("Evaluate", true)) {
            report_evaluate_star.setOnRatingChangeListener(object : RatingBar.OnRatingChangeListener {
                override fun onRatingChange(curRating: Float) {
                    // The rating is a Float, so 3.5, 4 or 5 opens the store page for this app,
                    // while 3 or less opens a mail chooser for the Email string with the subject
                    // "Feedback".
                    if (curRating > 3) {
                        packageName.apply {
                            AppUtils.openMarket(this@VpnReportActivity, this)
                        }
                    } else {
                        val data = Uri.parse(resources.getString(R.string.Email))
                        val intent = Intent(Intent.ACTION_SENDTO, data)
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback")
                        startActivity(Intent.createChooser(intent, "Mail"))
                    }
                    // 设置不显示
                    PreferenceStore.putBoolean("Evaluate", false)
                    mEvaluate.visibility = View.GONE
                }
            })
        } else {
            mEvaluate.visibility = View.GONE
        }
        var resId : Int
        var text : Int
        // The state is read once here, so the icon and text do not follow later connection changes
        // while the screen stays open.
        if (VpnStatusManager.getInstance().curVpnState.isConnected) {
            resId = R.mipmap.vpn_selected_round
            text = R.string.report
        } else {
            resId = R.mipmap.report
            text = R.string.report_dis
        }
        findViewById<TextView>(R.id.report_context).text = getString(text)
        findViewById<ImageView>(R.id.report_state).setImageResource(resId)
    }

    override fun onDestroy() {
        super.onDestroy()
        AdUtils.adReportNeedClose = false
        handler.removeCallbacksAndMessages(null)
        if (report_ad != null && report_ad!!.clipChildren) {
            report_ad!!.removeAllViews()
        }
    }

    override fun onResume() {
        super.onResume()
        // The second argument of showAdSmall is true only when the VPN is connected and
        // isConnShowAgent is false, and any views already in the container are cleared first.
        if (AdUtils.getInstance().canShowSmallAd("AD_REPORT")) {
            AdUtils.adReportNeedClose = false
            if (report_ad != null) {
                if (report_ad!!.clipChildren) {
                    report_ad!!.removeAllViews()
                }
                AdUtils.getInstance().showAdSmall(report_ad!!,
                    VpnStatusManager.getInstance().curVpnState.isConnected
                    && !ConfigManager.instance.isConnShowAgent,
                    "AD_REPORT",
                    this)
            }
        } else run {
            if (AdUtils.adReportNeedClose) {
                AdUtils.adReportNeedClose = false
                if (report_ad != null && report_ad!!.clipChildren) {
                    report_ad!!.removeAllViews()
                }
            }
            // In that same case nothing is loaded, and because run is inline this return leaves
            // onResume.
            if (VpnStatusManager.getInstance().curVpnState.isConnected
                && !ConfigManager.instance.isConnShowAgent) {
                return
            }
            // Otherwise an ad is loaded for AD_REPORT so that a later resume can show it.
            AdUtils.getInstance().loadAd("AD_REPORT", this, true)
        }
    }

    //广告容器
    var report_ad : RoundedCornerLayout? = null
    /**
     * Filled from the current link in initViews.
     */
    lateinit var mFlag : ImageView
    lateinit var mCountry : TextView
    lateinit var mGroupName : TextView
    /**動画手*/
    lateinit var mHand: ImageView
    /**手动画*/
    lateinit var anim: Animation

    /**
     * Created with the activity and bound to its thread's looper. Returning false lets Handler
     * also run its own handleMessage.
     */
    var handler = Handler(object : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            mHand.startAnimation(anim)
            return false
        }
    })

}
