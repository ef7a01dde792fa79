/*
 * Account screen showing free or premium state. initViews checks the billing client, starting a
 * connection when it is not ready, and wires the back button and the light view, which opens
 * BillingActivity, through AccountClickListener. onResume then rebuilds the state views each time
 * the screen comes back, reading the stored Billing_Time when initialized is true.
 */
package com.evrarex.proxy.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.core.BaseActivity
import app.core.PreferenceStore
import app.core.initialized
import com.fenrizo.billing.BillingActivity
import com.fenrizo.billing.Util
import com.safedk.android.utils.Logger
import com.evrarex.proxy.R
import java.text.SimpleDateFormat
import java.util.Date

class AccountActivity : BaseActivity(R.layout.activity_account){

    lateinit var light :TextView

    override fun initViews() {
        setContentView(layoutId)
        val client = Util

        val special = Util.billingClient
        // If the client is not ready, a not-subscribed toast is shown and a billing connection is
        // started.
        if(!special.isReady)
        {
            val sub_warning = getString(R.string.not_sub)
            showToast(sub_warning)
            client.startConnection()
        }

        val back = findViewById<ImageButton>(R.id.back)

        back.setOnClickListener (AccountClickListener(0,this))

        // light is lateinit and read in onResume, so initViews must have run before the first
        // onResume.
        light = findViewById<View>(R.id.account_light) as TextView
        light.setOnClickListener (AccountClickListener(1,this))
    }

    override fun onResume()
    {
        super.onResume()

        val state =findViewById<TextView>(R.id.account_state)
        val icon = findViewById<ImageView>(R.id.account_icon)
        val iconPre = findViewById<ImageView>(R.id.account_icon2)

        // initialized picks the branch: true shows the premium icon and text and hides light and
        // account_item, false shows the free icon and text with the unKnowTime string.
        if(initialized)
        {
            val isPre = getString(R.string.premium)
            state.text = isPre
            icon.visibility =View.GONE
            iconPre.visibility = View.VISIBLE

            light.visibility = View.GONE
            val itemView =findViewById<LinearLayout>(R.id.account_item)
            itemView.visibility =View.GONE

            // Any exception inside is swallowed, so a failed read or format leaves the time view
            // with its previous text.
            try {
                var sub_time: String
                val time = findViewById<TextView>(R.id.account_time)
                val pref = PreferenceStore.getInstance()
                pref.getPreferenceData("Billing_Time")
                // The stored value is compared with 0L, which counts as no time recorded and shows
                // the xx.xx.xxxx placeholder; any other value is formatted as month.day.year in
                // the default time zone.
                val installTime = pref.getPreferenceData("Billing_Time")
                if (installTime == 0L) {
                    sub_time = "xx.xx.xxxx"
                } else {
                    val date = Date(installTime)
                    val dateFormat = SimpleDateFormat("MM.dd.yyyy")
                    sub_time = dateFormat.format(date)
                }
                time.text = sub_time

            } catch (e: Exception) {
            }

        }
        else
        {
            iconPre.visibility = View.GONE
            icon.visibility = View.VISIBLE

            val isFree = getString(R.string.free)
            state.text = isFree

            val time = findViewById<TextView>(R.id.account_time)
            val sub_time = getString(R.string.unKnowTime)
            time.text = sub_time
        }



    }

    /**
     * Dispatches clicks by kind: 0 finishes the screen, 1 opens BillingActivity, and any other
     * value does nothing; kind 0 needs instance to be an AccountActivity or the cast throws.
     */
    class AccountClickListener(kind:Int,instance :Activity) : View.OnClickListener {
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
                    (instance as AccountActivity).finish()
                }
                1 ->
                {
                    contextStartActivity(instance, Intent(instance, BillingActivity::class.java))
                }

                else ->{}
            }
        }

        companion object {
            // 记录日志后再启动页面
            @JvmStatic
            fun contextStartActivity(context: Context, intent: Intent?) {
                Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
                // The fixed Logger line is written before this check, so even a null intent is
                // logged, but nothing is started.
                if (intent == null) {
                    return
                }
                context.startActivity(intent)
            }
        }

    }
}
