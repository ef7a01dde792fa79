/*
 * Confirming shows the refresh spinner, disconnects the VPN and then requests a fresh server list;
 * dismissing only hides the spinner.
 */
package app.proxy.ui.vps

import app.dialog.ReportDialog
import com.module.vpncore.VpnHelper
import com.evrarex.proxy.tools.VpnListUtils
import com.evrarex.proxy.ui.vps.VPNListActivity

class VpnRefreshListener(val activity: VPNListActivity) : ReportDialog.ReportCallback {
    override fun onConfirm() {
        activity.bind.refreshLayout.isRefreshing = true
        VpnHelper(activity).disconnect()
        VpnListUtils.get().getList(activity)
    }

    override fun onDismiss() {
        activity.bind.refreshLayout.isRefreshing = false
    }
}
