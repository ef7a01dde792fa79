/*
 * Shows the VPN server groups and lets the user refresh or pick one, with VpnListUtils as the data
 * source and this activity registered as its PullCallback. initView wires the header, swipe and
 * dialogs, may start a pull, and fills ServerAdapter from the filtered VPNBean. succeed, failed
 * and pingFinish then update the list and spinner through runOnUiThread. Reloading is refused
 * while the VPN is connected: the disconnect dialog is shown instead. Picking a server in
 * selectServer stores the choice in VpnListUtils and finishes with RESULT_OK.
 */
package com.evrarex.proxy.ui

import android.content.Intent
import android.view.View
import com.tortarex.AdUtils
import com.base.BaseActivity
import com.base.LogUtils
import com.base.config.ConfigUtils
import com.vpncore.status.VpnStatusManager
import com.evrarex.proxy.R
import com.evrarex.proxy.adapter.ServerAdapter
import com.evrarex.proxy.databinding.ActivityVpnListBinding
import com.evrarex.proxy.model.VPNBean
import com.evrarex.proxy.tools.VpnListUtils
import com.evrarex.proxy.widget.ChangeCallback
import com.evrarex.proxy.widget.DialogCallback
import com.evrarex.proxy.widget.DisconnectCallback
import com.evrarex.proxy.widget.dialog.ChangeDialog
import com.evrarex.proxy.widget.dialog.DisconnectDialog
import com.evrarex.proxy.widget.dialog.ServerDialog

class VPNListActivity : BaseActivity(R.layout.activity_vpn_list), VpnListUtils.PullCallback {

    private lateinit var binding: ActivityVpnListBinding
    private var vpnBean: VPNBean? = null
    private lateinit var serverAdapter: ServerAdapter
    private var servers = ArrayList<VPNBean.ServersBean>()
    private lateinit var dialog: ServerDialog
    private lateinit var changeDialog: ChangeDialog
    private lateinit var disconnectDialog: DisconnectDialog
    /**
     * Re-filters and pushes the groups to the adapter but leaves the spinner running; in this
     * class only failed and pingFinish reset isRefreshing.
     */
    override fun succeed() {
        VpnListUtils.get().filtrateServer(this)
        vpnBean = VpnListUtils.get().getVPNBean()
        vpnBean?.let {
            val serversGroup = it.getServersGroup()
            if (serversGroup != null)
                runOnUiThread { serverAdapter.setServers(serversGroup) }
        }
    }

    override fun failed() {
        runOnUiThread {
            binding.vpnRefresh.isRefreshing = false
            toast(getString(R.string.get_servers_failed))
        }
    }

    override fun initView() {
        binding = getDataBinding() as ActivityVpnListBinding

        binding.head.right.visibility = View.VISIBLE
        // While connected a tap opens the disconnect dialog; otherwise a tap during a running
        // refresh only shows a toast, so two getList calls never start from this button.
        binding.head.right.setOnClickListener {
            val curVpnState = VpnStatusManager.getInstance().curVpnState
            if (curVpnState.isConnected) disconnectDialog.show()
            else {
                if (binding.vpnRefresh.isRefreshing) toast("Is refreshing")
                else {
                    binding.vpnRefresh.isRefreshing = true
                    VpnListUtils.get().getList(this)
                }
            }
        }
        binding.head.title.text = getString(R.string.vpn_list_title)
        VpnListUtils.get().setCallBack(this)
        binding.head.back.setOnClickListener { onBackPressed() }
        // Reloads only when the spinner is already set and the VPN is disconnected; when connected
        // the disconnect dialog is shown instead.
        binding.vpnRefresh.setOnRefreshListener {
            val curVpnState = VpnStatusManager.getInstance().curVpnState
            LogUtils.e(curVpnState.name)
            if (binding.vpnRefresh.isRefreshing) {
                if (curVpnState.isConnected) disconnectDialog.show()
                else {
                    VpnListUtils.get().getList(this)
                }
            }

        }


        // These lateinit dialogs are used by the click and refresh listeners above, so they must
        // be created within initView before user input arrives.
        dialog = ServerDialog(this, DialogCallback(this))
        changeDialog = ChangeDialog(this, ChangeCallback(this))
        disconnectDialog = DisconnectDialog(this, DisconnectCallback(this))
        disconnectDialog.setCanceledOnTouchOutside(false)
        // The adapter gets the same servers list instance as this activity, and later content
        // comes through setServers.
        serverAdapter = ServerAdapter(servers, dialog, changeDialog)
        binding.vpnList.adapter = serverAdapter
        // The spinner is set so the header button and swipe treat this pull as in progress.
        if (VpnListUtils.get().isPull) {
            VpnListUtils.get().getList(this)
            binding.vpnRefresh.isRefreshing = true
        }

        // Any exception here is dropped, and a null group list returns from initView; since this
        // is the last step, nothing else is skipped.
        try {
            VpnListUtils.get().filtrateServer(this)
            vpnBean = VpnListUtils.get().getVPNBean()
            val serversGroup = vpnBean?.serversGroup ?: return
            serverAdapter.setServers(serversGroup)
        } catch (e: Exception) {
        }
    }


    override fun onBackPressed() {
        super.onBackPressed()
        // super runs first; if an extra ad can be shown, the third argument is true only when
        // connected and vpnConnectedLoad is false, and return skips the check below.
        if (ConfigUtils.getInstance().isShowExtraAd) {
            AdUtils.instance.apply {
                if (canShowFullAd("AD_EXTRA")) {
                    setCloseClz(MainActivity::class.java)
                    setIntCloseActivity(this@VPNListActivity, true)
                    val curVpnState = VpnStatusManager.getInstance().curVpnState
                    showAd(
                        "AD_EXTRA",
                        this@VPNListActivity,
                        curVpnState.isConnected() && !ConfigUtils.getInstance().vpnConnectedLoad
                    )
                    return
                }
            }

        }
        val curVpnState = VpnStatusManager.getInstance().curVpnState
        if (!curVpnState.isConnected || ConfigUtils.getInstance().vpnConnectedLoad) {
            AdUtils.instance
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters so VpnListUtils holds no callback to this destroyed activity.
        VpnListUtils.get().setCallBack(null)
    }

    /**
     * Final step of a pull: refilter, then clear the spinner and redraw on the UI thread.
     */
    override fun pingFinish() {
        VpnListUtils.get().filtrateServer(this)
        vpnBean = VpnListUtils.get().getVPNBean()
        runOnUiThread {
            binding.vpnRefresh.isRefreshing = false
            vpnBean?.serversGroup?.let { serverAdapter.setServers(it) }
        }

    }


    companion object {
        /**
         * For name "Fast Server" the fast entry is used and its link is set to null; any other
         * name indexes serversGroup by position and stores name as the link. A null VPNBean or
         * group list makes this do nothing.
         */
        fun selectServer(activity: VPNListActivity, position: Int, name: String) {
            val selectServer =
                if (name.equals("Fast Server"))
                    VpnListUtils.get().fast
                else
                    activity.vpnBean?.serversGroup?.get(position)

            selectServer?.let {
                it.isSelect = !it.isSelect
                VpnListUtils.get().setSelectCountry(it.group_name, false)
                if (!it.group_name.equals("Fast Server"))
                    VpnListUtils.get().setLink(name, false)
                else VpnListUtils.get().setLink(null, false)
                activity.setResult(RESULT_OK, Intent())
                activity.finish()
                activity.serverAdapter.notifyDataSetChanged()
            }
        }
    }
}
