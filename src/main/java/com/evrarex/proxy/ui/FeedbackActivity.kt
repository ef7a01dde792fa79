/*
 * Feedback menu: a back icon and four topic rows, each given a FeedbackClickListener with its own
 * kind. Kind 0 closes the screen; kinds 1 to 4 call openSubmit, which starts SubmitActivity with
 * that kind as the type extra.
 */
package com.evrarex.proxy.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.core.BaseActivity
import com.safedk.android.utils.Logger
import com.evrarex.proxy.R

/**
 * Feedback
 */
class FeedbackActivity : BaseActivity(R.layout.feedback) {
    override fun initViews() {
        setContentView(layoutId)

        val back = findViewById<ImageView>(R.id.back)
        back.setOnClickListener(FeedbackClickListener (0,this))

        val title = findViewById<View>(R.id.title)as TextView
        title.text =getString(R.string.feedback)

        val btnConnect = findViewById<LinearLayout>(R.id.feedback_connect)
        btnConnect.setOnClickListener (FeedbackClickListener (1,this))

        val btnSpeed = findViewById<LinearLayout>(R.id.feedback_speed)
        btnSpeed.setOnClickListener (FeedbackClickListener (2,this))

        val btnSub = findViewById<LinearLayout>(R.id.feedback_sub)
        btnSub.setOnClickListener (FeedbackClickListener (3,this))

        val btnOther = findViewById<LinearLayout>(R.id.feedback_other)
        btnOther.setOnClickListener (FeedbackClickListener (4,this))

    }

    /**
     * instance may be declared null, but every handled kind casts it to FeedbackActivity, so a
     * null or any other activity throws on click; unknown kinds do nothing.
     */
    class FeedbackClickListener constructor(kind:Int,instance : Activity?) : View.OnClickListener {
        private var kind: Int = 0
        private var  instance :Activity?= null
        init {
            this.kind = kind
            this.instance =instance
        }

        override fun onClick(v: View?) {
            when (kind) {
                0 ->
                {
                    (instance as FeedbackActivity).finish()
                }
                1 ->
                {
                    (instance as FeedbackActivity).openSubmit(1)
                }
                2 ->
                {
                    (instance as FeedbackActivity).openSubmit(2)
                }
                3 ->
                {
                    (instance as FeedbackActivity).openSubmit(3)
                }
                4 ->
                {
                    (instance as FeedbackActivity).openSubmit(4)
                }
                else ->{}
            }
        }
    }




   /**
    * type reaches SubmitActivity as the int extra type; for example, tapping feedback_speed sends
    * 2.
    */
   fun openSubmit(type:Int) {
       val intent = Intent(this, SubmitActivity::class.java)
       intent.putExtra("type", type)
       activityStartActivity(this, intent)

   }

    companion object {
        // 记录日志后再启动页面
        @JvmStatic
        fun activityStartActivity(activity: Activity, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V")
            // The fixed Logger line is written before this null check, so even a null intent is
            // logged, but then nothing is started.
            if (intent == null) {
                return
            }
            activity.startActivity(intent)
        }
    }
}
