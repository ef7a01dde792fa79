/*
 * Reacts to a newly selected server by storing it on MainActivity and showing its flag and name.
 * If a connection is pending, it connects to that server unless the VPN is connected or
 * disconnecting.
 */
package app.proxy.ui

import androidx.lifecycle.Observer
import app.util.CommonUtils
import com.module.vpncore.base.VPN
import com.evrarex.proxy.model.VPNBean
import com.evrarex.proxy.ui.MainActivity

class ServerChangeObserver(private val activity: MainActivity) : Observer<VPNBean.ServersBean?> {
    override fun onChanged(value: VPNBean.ServersBean?) {
        // A server with a null host is ignored, and the previous selection and display stay in
        // place.
        if (value!!.host != null) {
            activity.selectedServer = value
            MainActivity.getBinding(activity).flagImage.setImageBitmap(value.flag)
            MainActivity.getBinding(activity).countryText.text = value.alisa_name
            if (activity.needConnectVpn) {
                CommonUtils.newStringBuilder("切换服务器=====").append(MainActivity.getBinding(activity).countryText.text).toString()
                // In these states the method returns with needConnectVpn still true.
                // VpnStateObserver's fallback branch then connects once the state moves to one
                // that is not disconnecting.
                if (activity.model.vpnStateState.value == VPN.VPNState.CONNECTED ||
                    activity.model.vpnStateState.value == VPN.VPNState.DISCONNECTING
                ) {
                    return
                }
                MainActivity.connectVpn(activity, value)
                // The flag is cleared only after connectVpn is called, so one selection starts at
                // most one connect.
                activity.needConnectVpn = false
            }
        }
    }
}
