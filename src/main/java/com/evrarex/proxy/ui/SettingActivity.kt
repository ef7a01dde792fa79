package com.evrarex.proxy.ui

import android.content.Intent
import app.binding.SettingsBinding
import app.config.ConfigManager
import app.core.AppUtils
import app.core.DataBindingActivity
import app.core.PreferenceStore
import app.location.SettingViewModel
import com.base.bean.NetWorkUrl
import com.evrarex.proxy.R

/**
 * Settings: the connect mode (auto, UDP, TCP, IKEv2), about, update check and privacy page.
 */
class SettingActivity : DataBindingActivity(R.layout.activity_setting) {

    override fun initViews() {
        val binding = dataBinding as SettingsBinding
        binding.toolbarLayout.titleText.text = getString(R.string.setting_title)
        binding.toolbarLayout.backButton.setOnClickListener { finish() }
        // The checked radio's id is stored as the mode; MainViewModel maps it to 0..3.
        binding.modelGroup.check(SettingViewModel().settingMode)
        binding.modelGroup.setOnCheckedChangeListener { _, checkedId ->
            PreferenceStore.putInt(" settingMode", checkedId)
        }
        binding.aboutText.setOnClickListener { startActivity(Intent(this, AboutActivity::class.java)) }
        binding.upDataText.setOnClickListener {
            if (ConfigManager.instance.isUpdateRequired(this)) {
                startActivity(Intent(this, UpgradeActivity::class.java))
            }
        }
        binding.privacyText.setOnClickListener { AppUtils.openUrl(this, NetWorkUrl.Privacy) }
    }
}
