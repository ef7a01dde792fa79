/*
 * Shows the about screen: a back button that closes it, and the app's version name appended to the
 * ver string.
 */
package com.evrarex.proxy.ui

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import app.core.BaseActivity
import com.evrarex.proxy.R

class AboutActivity : BaseActivity(R.layout.activity_about) {
    @SuppressLint("SetTextI18n")
    override fun initViews() {
        setContentView(layoutId)

        val back = findViewById<ImageButton>(R.id.back)
        val title = findViewById<TextView>(R.id.title)
        back?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //一步步的点回退
                finish()
            }
        })
        title?.text =getString(R.string.about_title)

        val app_ver = findViewById<TextView>(R.id.app_ver)
        var versionText =getString(R.string.ver)
        var versionName:String
        try {
            // Flags 0 asks only for basic package info, which includes versionName; if the own
            // package cannot be found, unKnow is shown instead.
            val packageInfo = packageManager.getPackageInfo(getPackageName(), 0)
            versionName = packageInfo.versionName
        }
        catch (e: PackageManager.NameNotFoundException) {
            versionName = "unKnow"
            e.printStackTrace()
        }
        // Plain concatenation with no separator, so any spacing must come from the ver resource.
        versionText += versionName
        app_ver.text = versionText
    }
}
