package app.proxy.ui.vps

import app.dialog.SignalDialog
import com.evrarex.proxy.ui.vps.VPNListActivity

class VpnItemSelectListener(val activity: VPNListActivity) : SignalDialog.SignalCallback {
    /**
     * Passes the confirmed group and position straight to selectServer, leaving any current connection
     * alone.
     */
    override fun onConfirm(groupName: String, position: Int) {
        VPNListActivity.selectServer(activity, position, groupName)
    }
}
