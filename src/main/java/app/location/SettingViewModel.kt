/*
 * Holds the saved setting mode id, read once when the view model is created and defaulting to
 * R.id.setting_auto.
 */
package app.location

import com.core.BaseAppViewModel
import app.core.PreferenceStore
import com.evrarex.proxy.R

class SettingViewModel : BaseAppViewModel() {

    var settingMode: Int = PreferenceStore.getInt(" settingMode", R.id.setting_auto)
}
