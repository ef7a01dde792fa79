/*
 * Shows the subscription screen, where each plan button starts a purchase flow for one product id
 * through Util. The price labels are filled from Util's prices when the screen opens and again
 * whenever Util calls onUpdate.
 */
package com.fenrizo.billing

import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.core.BaseActivity
import com.evrarex.proxy.R

class BillingActivity : BaseActivity(R.layout.activity_billing), Util.UpdateListener {

    lateinit var yearPrice: TextView
    lateinit var monthPrice: TextView
    lateinit var yearHintPrice: TextView
    lateinit var save: TextView


    override fun onUpdate() {
        updatePrices()
    }

    override fun initViews() {
        setContentView(layoutId)
        findViewById<ImageView>(R.id.close).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.premium_free_year).setOnClickListener {
            val all = arrayListOf("3day_free_1year")
            Util.skuDetail(this, all, true)
        }

        findViewById<RelativeLayout>(R.id.premium_year).setOnClickListener {
            val all = arrayListOf("nofreetrial_1year")
            Util.skuDetail(this, all, true)

        }

        findViewById<RelativeLayout>(R.id.premium_month).setOnClickListener {
            val all = arrayListOf("nofreetrial_1month")
            Util.skuDetail(this, all, true)

        }
        Util.startConnection()
        yearHintPrice = findViewById<TextView>(R.id.premium_free_year_hint)
        save = findViewById<TextView>(R.id.save)
        yearPrice = findViewById<TextView>(R.id.year_perice)
        monthPrice = findViewById<TextView>(R.id.month_perice)
        // Assigned only after all four labels are bound, since onUpdate reads them and a lateinit
        // access before binding would throw.
        Util.listener = this;

        updatePrices()
    }


    /**
     * The saving is one minus the monthly cost of the yearly plan divided by the monthly price,
     * truncated to a whole percent. For example, a yearly 60 and a monthly 10 give 60/12/10 = 0.5,
     * shown as 50%, and the fixed ratio gives 66%.
     */
    fun updatePrices() {
        yearPrice.text = Util.yearlyPrice
        monthPrice.text = Util.monthlyPrice
        yearHintPrice.text = String.format(getString(R.string.premium_free_year_hint), Util.yearlyPrice)
        val monthlyAmount = Util.monthlyPriceAmount
        // With a price of 19.99 per month or 79.99 per year a fixed ratio is used
        val ratio = if (monthlyAmount != 19.99 && Util.yearlyPriceAmount != 79.99) {
            Util.yearlyPriceAmount / 12 / monthlyAmount
        } else {
            0.33345839586459897
        }
        save.text = String.format(getString(R.string.save), ((1 - ratio) * 100).toInt().toString() + "%")
    }
}
