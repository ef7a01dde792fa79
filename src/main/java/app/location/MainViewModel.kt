/*
 * Supplies the main screen with two LiveData values built fresh on each call: the saved connection
 * setting mapped to an index, and the current server link from VpnListUtils.
 */
package app.location

import androidx.lifecycle.MutableLiveData
import com.core.BaseAppViewModel
import app.core.PreferenceStore
import com.evrarex.proxy.R
import com.evrarex.proxy.model.VPNBean
import com.evrarex.proxy.tools.VpnListUtils

class MainViewModel : BaseAppViewModel() {

    private var settingMode = 0

    fun getSettingMode(): MutableLiveData<Int> {
        // Maps the saved resource id to an index: setting_auto 0, setting_udp 1, setting_tcp 2,
        // setting_ikev2 3; an id matching none of them also gives 0.
        settingMode = PreferenceStore.getInt(" settingMode", R.id.setting_auto)
        var selected = 0
        when (settingMode) {
            R.id.setting_auto -> selected = 0
            R.id.setting_udp -> selected = 1
            R.id.setting_tcp -> selected = 2
            R.id.setting_ikev2 -> selected = 3
        }
        // Each call returns a new LiveData, so observers of an earlier one see no later changes.
        return MutableLiveData(selected)
    }

    fun getServerLink(): MutableLiveData<VPNBean.ServersBean> {
        val link = VpnListUtils.get().getLink()
        // With no link, an empty ServersBean is wrapped instead of null.
        return MutableLiveData<VPNBean.ServersBean>(if (link != null) link else VPNBean.ServersBean())
    }
}
