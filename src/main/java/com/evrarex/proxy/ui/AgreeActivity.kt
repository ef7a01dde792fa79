/*
 * Agreement screen: the agree button opens LaunchActivity, records isFirstRun as false and closes,
 * while the close icon only closes. Part of the gotoPrivacy text is colored and made clickable
 * through PrivacySpan, which opens a privacy page in any app that can view it.
 */
package com.evrarex.proxy.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.core.BaseActivity
import app.core.PreferenceStore
import com.safedk.android.utils.Logger
import com.evrarex.proxy.R

class AgreeActivity : BaseActivity(R.layout.activity_agree) {
    override fun initViews() {
        setContentView(layoutId)

        val btn = findViewById<TextView>(R.id.agree)

        btn.setOnClickListener(AgreeClickListener (0,this))

        val close = findViewById<ImageView>(R.id.close)
        close.setOnClickListener(AgreeClickListener (1,this))

        val privacy =findViewById<TextView>(R.id.gotoPrivacy)
        val msp = SpannableStringBuilder(privacy.getText())
        // Characters 82 up to 97, end exclusive, of the layout text get the color; the text must
        // be at least 97 characters long or setSpan throws.
        msp.setSpan(ForegroundColorSpan(Color.parseColor("#4c7bff")), 82, 97 ,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpan.
        privacy.setMovementMethod(LinkMovementMethod.getInstance())
        // Same range as the color span, so the colored part is exactly the tappable part.
        msp.setSpan(PrivacySpan(this), 82, 97 ,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        privacy.text = msp
    }

    class PrivacySpan constructor(val context: Context) : ClickableSpan() {

        override fun onClick(widget: View) {
            val privacyUrl = "http://www.appsite.example/privacy.html";
            val intent = Intent(Intent.ACTION_VIEW);
            intent.action = Intent.ACTION_VIEW;
            intent.data = Uri.parse(privacyUrl)
            // Starts the view intent only when some activity can handle it, so a device with no
            // handler gets no ActivityNotFoundException.
            if (intent.resolveActivity(context.packageManager) != null) {
                contextStartActivity(context, intent);
            }
        }

        companion object {
            // 记录日志后再启动页面
            @JvmStatic
            fun contextStartActivity(context: Context, intent: Intent?) {
                Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
                if (intent == null) {
                    return
                }
                context.startActivity(intent)
            }
        }
    }

    /**
     * Kind 0 agrees, 1 closes, and others are ignored; both used kinds cast instance to
     * AgreeActivity.
     */
    class AgreeClickListener (kind:Int,instance :Activity) : View.OnClickListener {
      private var kind: Int = 0
      private var  instance :Activity
      init {
          this.kind = kind
          this.instance = instance
      }


        override fun onClick(v: View?) {
            when (kind) {
                0 ->
                {
                    activityStartActivity(instance, Intent(instance, LaunchActivity::class.java))
                    // Close leaves isFirstRun unchanged; only agreeing stores false, after
                    // LaunchActivity is started and before this screen finishes.
                    PreferenceStore.getInstance().putBoolean("isFirstRun", false);
                    (instance as AgreeActivity).finish();
                }
                1 ->
                {
                    (instance as AgreeActivity).finish()
                }
                else ->{}
            }
        }

        companion object {
            // 记录日志后再启动页面
            @JvmStatic
            fun activityStartActivity(activity: Activity, intent: Intent?) {
                Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V")
                if (intent == null) {
                    return
                }
                activity.startActivity(intent)
            }
        }

    }
}
