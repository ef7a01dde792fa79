/*
 * Shows the guide screen and stores false under its preference key as soon as initViews runs,
 * before the layout is set. The commit button starts a purchase for one monthly trial product
 * through Util.
 */
package com.fenrizo.billing

import android.widget.ImageView
import app.core.BaseActivity
import app.core.PreferenceStore
import com.evrarex.proxy.R

class GuideActivity : BaseActivity(R.layout.activity_guide) {
    override fun initViews() {
        PreferenceStore.putBoolean(" show_guide", false)
        setContentView(layoutId);
        findViewById<ImageView>(R.id.close).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.guide_commit).setOnClickListener {
            val all = arrayListOf("3day_free_1month")
            Util.skuDetail(this, all, true)
        }
    }

}
