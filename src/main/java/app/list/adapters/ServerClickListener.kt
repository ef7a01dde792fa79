/*
 * Handles a tap on a server row. On the locked screen, before DeviceInfo is initialized, it only
 * opens billing. Otherwise it clears isSelect on every server and then takes one of three paths.
 * While the VPN is connected, it fills in and shows the change dialog. When disconnected with a
 * ping of 1000 or more, it shows the signal dialog. In every other case it stores the choice in
 * VpnListUtils and finishes VPNListActivity with RESULT_OK.
 */
package app.list.adapters

import android.app.Activity
import android.content.Intent
import android.view.View
import com.fenrizo.billing.Util
import com.evrarex.proxy.R
import com.evrarex.proxy.model.VPNBean
import com.evrarex.proxy.tools.VpnListUtils
import com.evrarex.proxy.ui.vps.VPNListActivity
import app.core.DeviceInfo
import app.vpn.core.VpnStatusManager

class ServerClickListener(private val adapter: ServerAdapter, private val holder: ServerAdapter.ServerViewHolder, private val server: VPNBean.ServersBean, private val position: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        if (adapter.locked && !DeviceInfo.initialized) {
            Util.openBillingActivity(holder.itemView.context)
            return
        }
        // The clearing happens before any branch, so no row in the list stays selected even when a
        // dialog is shown.
        for (i in 0 until adapter.list.size)
            adapter.list[i].isSelect = false
        val status = VpnStatusManager.getInstance().curVpnState
        if (status.isConnected) {
            if (adapter.changeDialog != null) {
                adapter.changeDialog!!.groupName = server.group_name
                adapter.changeDialog!!.position = position
            }
            // Falls back to "old" when getLink returns null or its group_name is null.
            var oldName = VpnListUtils.get().getLink()?.group_name ?: "old"
            if (adapter.changeDialog != null) {
                val newName = server.group_name
                val contentView = adapter.changeDialog!!.contentView
                // Until the dialog's view exists, the names are kept on the dialog instead of
                // being formatted into its text.
                if (contentView != null) {
                    contentView.setText(String.format(adapter.changeDialog!!.context.resources.getString(R.string.dialog_change), oldName, newName))
                } else {
                    adapter.changeDialog!!.oldName = oldName
                    adapter.changeDialog!!.newName = newName
                }
            }

            adapter.changeDialog?.show()
        } else {
            if (server.ping >= 1000) {
                if (adapter.signalDialog != null) {
                    adapter.signalDialog?.groupName = server.group_name
                    adapter.signalDialog?.position = position
                }
                adapter.signalDialog?.show()
            } else {
                // The checkbox takes isSelect before the flip, which the loop above set to false;
                // isSelect then becomes true.
                holder.checkBox.isChecked = server.isSelect
                server.isSelect = !server.isSelect
                VpnListUtils.get().setSelectCountry(server.group_name, false)
                // The "Fast Server" row stores a null link instead of its name.
                if (server.group_name != "Fast Server") {
                    VpnListUtils.get().setLink(server.group_name, false)
                } else {
                    VpnListUtils.get().setLink(null, false)
                }
                // The cast requires the row to live in a VPNListActivity and throws a
                // ClassCastException otherwise.
                val activity = holder.itemView.context as VPNListActivity
                val intent = Intent()

                activity.setResult(Activity.RESULT_OK, intent)
                activity.finish()
                adapter.notifyDataSetChanged()
            }
        }
    }
}
