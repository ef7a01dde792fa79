/*
 * On dialog confirmation, disconnects the current VPN first and then selects the server at the
 * given position in the named group.
 */
package app.proxy.ui.vps

import app.dialog.DisconnectDialog
import com.module.vpncore.VpnHelper
import com.evrarex.proxy.ui.vps.VPNListActivity

class VpnHelperSelectListener(val activity: VPNListActivity) : DisconnectDialog.ConfirmCallback {
    override fun onConfirm(groupName: String, position: Int) {
        VpnHelper(activity).disconnect()
        VPNListActivity.selectServer(activity, position, groupName)
    }
}
