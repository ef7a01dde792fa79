package app.proxy.ui.vps

import app.dialog.SignalDialog
import com.evrarex.proxy.ui.vps.VPNListActivity

class VpnItemSelectListener(val activity: VPNListActivity) : SignalDialog.SignalCallback {
    /**
     * Passes the confirmed group and type straight to selectServer, leaving any current connection
     * alone.
     */
    override fun onConfirm(groupName: String, type: Int) {
        VPNListActivity.selectServer(activity, type, groupName)
    }
}
