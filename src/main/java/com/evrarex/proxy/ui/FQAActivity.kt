/*
 * FAQ screen: a vertical RecyclerView filled by FaqAdapter, a title from fqa_title and a back
 * button that finishes the activity.
 */
package com.evrarex.proxy.ui

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.BaseActivity
import app.list.adapters.FaqAdapter
import com.evrarex.proxy.R

class FQAActivity : BaseActivity(R.layout.activity_fqa) {
    @SuppressLint("SetTextI18n")
    override fun initViews() {
        setContentView(layoutId)

        val ll_list  = findViewById<RecyclerView>(R.id.faqList)

        // RecyclerView lays out no items without a LayoutManager.
        ll_list.layoutManager = LinearLayoutManager(this)
        ll_list.adapter= FaqAdapter()

        val back = findViewById<ImageButton>(R.id.back)
        val title = findViewById<TextView>(R.id.title)
        // back and title are used with ?., so a layout without these ids skips them instead of
        // throwing.
        back?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        title?.text =getString(R.string.fqa_title)

    }
}
