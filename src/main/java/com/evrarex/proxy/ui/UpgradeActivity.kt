/*
 * Update dialog driven by ConfigManager.instance.updateConfig. When a config exists, commit opens
 * the market page for its package name. Cancel exits the whole app for a forced update or only
 * closes this screen otherwise, and touching outside won't dismiss it. With no config, no
 * listeners are attached. Back on a forced update also exits the app.
 */
package com.evrarex.proxy.ui

import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.base.bean.ConfigBean
import com.evrarex.proxy.App
import com.evrarex.proxy.R
import app.config.ConfigManager
import app.core.AppUtils
import app.core.BaseActivity

class UpgradeActivity : BaseActivity(R.layout.activity_upgrade) {

    /**
     * Stays null when no update config exists; onKeyUp then never exits the app.
     */
    private var updateConfig: ConfigBean.UpdateCfgsBean? = null

    class CancelClickListener(
        private val isForce: Boolean,
        private val activity: UpgradeActivity
    ) : View.OnClickListener {

        /**
         * isForce is fixed when the listener is created, so later config changes don't affect it.
         */
        override fun onClick(view: View) {
            if (isForce) {
                App.Instance.exitApp()
            } else {
                activity.finish()
            }
        }
    }

    class UpdateClickListener(
        private val packageName: String,
        private val activity: UpgradeActivity
    ) : View.OnClickListener {

        override fun onClick(view: View) {
            AppUtils.openMarket(activity, packageName)
        }
    }

    override fun initViews() {
        setContentView(layoutId)
        val dialogTitle: TextView = findViewById(R.id.dialog_title)
        val dialogContent: TextView = findViewById(R.id.dialog_content)
        val dialogCancel: TextView = findViewById(R.id.dialog_cancel)
        val dialogCommit: TextView = findViewById(R.id.dialog_commit)
        updateConfig = ConfigManager.instance.updateConfig

        updateConfig?.let {
            dialogCancel.setOnClickListener(CancelClickListener(it.isIsforce, this))
            dialogCommit.setText(getText(R.string.ok))
            dialogCommit.setOnClickListener(UpdateClickListener(it.packageName, this))
            // Called only inside the config branch, so without a config the default outside-touch
            // behaviour stays.
            setFinishOnTouchOutside(false)
            dialogTitle.setText(it.getTitle())
            dialogContent.setText(it.getMessage())
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        val config = updateConfig
        // Forced only. For a non-forced or missing config, back is left to normal handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && config != null && config.isIsforce) {
            App.Instance.exitApp()
        }
        // Reached even after exitApp, so the default key handling still runs.
        return super.onKeyUp(keyCode, event)
    }
}
