/*
 * Shows the VPN server list in two tabs, a server tab and a fast tab, filled from the shared
 * VpnListUtils store. initViews registers the activity as the store's PullCallback, and onDestroy
 * clears it. A refresh from the toolbar button or a swipe calls getList. The callbacks then
 * refilter the store, take a new VPNBean snapshot and push its two groups into the fragments on
 * the UI thread. While a VPN is connected, a refresh opens the disConnect dialog instead.
 * selectServer records a picked server and closes the screen with a result.
 */
package com.evrarex.proxy.ui.vps

import android.content.Intent
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.DataBindingActivity
import app.config.ConfigManager
import app.core.MessageLog
import app.list.adapters.TabFragmentAdapter
import app.dialog.DisconnectDialog
import app.dialog.ReportDialog
import app.dialog.SignalDialog
import app.proxy.ui.vps.VpnHelperSelectListener
import app.proxy.ui.vps.VpnItemSelectListener
import app.proxy.ui.vps.VpnRefreshListener
import app.vpn.core.VpnStatusManager
import com.tortarex.AdUtils
import com.evrarex.proxy.R
import app.binding.TabsBinding
import com.evrarex.proxy.model.VPNBean
import com.evrarex.proxy.tools.VpnListUtils
import com.evrarex.proxy.ui.MainActivity

class VPNListActivity : DataBindingActivity(R.layout.activity_vpn_list),
    VpnListUtils.PullCallback {
    /**
     * Set at the start of initViews, before the callback is registered, so the callbacks that use
     * it always find it set.
     */
    lateinit var bind: TabsBinding
    /**
     * Last snapshot read after filtrateServer. It stays null until the first read succeeds, and
     * updateServerList does nothing while it is null.
     */
    var vpnBean: VPNBean? = null
    lateinit var signalDialog: SignalDialog
    lateinit var changeDialog: DisconnectDialog
    lateinit var disConnect: ReportDialog
    /**
     * Either the instance restored by the fragment manager or a new one, chosen in initViews.
     */
    lateinit var serverFragment: ServerFragment
    lateinit var fastFragment: FastServerFragment

    override fun initViews() {
        bind = dataBinding as TabsBinding
        bind.run {
            toolbarLayout.rightButton.visibility = View.VISIBLE
            // If connected, the tap shows disConnect instead of refreshing. A tap during a running
            // refresh only shows a toast, so taps cannot stack getList requests.
            toolbarLayout.rightButton.setOnClickListener { v ->
                if (VpnStatusManager.getInstance().curVpnState.isConnected) {
                    disConnect.show()
                    return@setOnClickListener
                }
                if (refreshLayout.isRefreshing) {
                    showToast("Is refreshing")
                    return@setOnClickListener
                }
                // Raised before getList so that a failed or pingFinish callback, which lowers it,
                // comes after it.
                refreshLayout.isRefreshing = true
                VpnListUtils.get().getList(this@VPNListActivity)
            }
            toolbarLayout.titleText.text = getString(R.string.vpn_list_title)
            // Registered before the first getList below so that its results reach this activity.
            VpnListUtils.get().setCallBack(this@VPNListActivity)
            toolbarLayout.backButton.setOnClickListener { v -> onBackPressed() }
            refreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    val statusManager = VpnStatusManager.getInstance()
                    MessageLog.log(statusManager.curVpnState.name)
                    // The swipe has already raised the spinner. In the connected case it stays up,
                    // because only failed and pingFinish lower it.
                    if (statusManager.curVpnState.isConnected && refreshLayout.isRefreshing) {
                        disConnect.show()
                    } else if (refreshLayout.isRefreshing) {
                        VpnListUtils.get().getList(this@VPNListActivity)
                    }
                }
            })
            signalDialog = SignalDialog(this@VPNListActivity, VpnItemSelectListener(this@VPNListActivity))
            changeDialog = DisconnectDialog(this@VPNListActivity, VpnHelperSelectListener(this@VPNListActivity))
            disConnect = ReportDialog(this@VPNListActivity, VpnRefreshListener(this@VPNListActivity))
            // The dialog can't be dismissed by tapping outside it.
            disConnect.setCanceledOnTouchOutside(false)
            // Both tabs share the same two dialog instances. A recreated screen keeps the tabs that
            // the fragment manager restored, which the pager shows, and gives them its dialogs.
            val restored = supportFragmentManager.fragments
            serverFragment = restored.filterIsInstance<ServerFragment>().firstOrNull()
                ?.also { it.signalDialog = signalDialog; it.changeDialog = changeDialog } ?: ServerFragment(signalDialog, changeDialog)
            fastFragment = restored.filterIsInstance<FastServerFragment>().firstOrNull()
                ?.also { it.signalDialog = signalDialog; it.changeDialog = changeDialog } ?: FastServerFragment(signalDialog, changeDialog)
            viewPager.adapter = TabFragmentAdapter(
                listOf(
                    serverFragment,
                    fastFragment
                ), listOf(getString(R.string.tab_server), getString(R.string.tab_fast)), supportFragmentManager
            )
            tabLayout.setupWithViewPager(viewPager)
            // When the store reports isPull, the list is fetched as soon as the screen opens.
            if (VpnListUtils.get().isPull()) {
                VpnListUtils.get().getList(this@VPNListActivity)
                refreshLayout.isRefreshing = true
            }
            // Shows whatever the store already holds. Any exception is dropped, so the screen
            // still opens with the tabs as they are.
            try {
                VpnListUtils.get().filtrateServer(this@VPNListActivity)
                vpnBean = VpnListUtils.get().getVPNBean()
                updateServerList()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * serversGroup goes to the server tab and proServersGroup to the fast tab. Each is copied into
     * a new ArrayList for servers and also handed to the adapter when one exists. A null group
     * leaves that tab unchanged.
     */
    fun updateServerList() {
        try {
            vpnBean?.serversGroup?.let {
                serverFragment.servers = ArrayList(it)
                serverFragment.adapter?.updateServers(it)
            }
            vpnBean?.proServersGroup?.let{
                fastFragment.servers = ArrayList(it)
                fastFragment.adapter?.updateServers(it)
            }
        }catch (e:Exception){
            MessageLog.log(""+e.message)
        }
    }

    /**
     * Runs through runOnUiThread so the view work happens on the UI thread.
     */
    override fun failed() {
        runOnUiThread {
            bind.refreshLayout.isRefreshing = false
            showToast(getString(R.string.get_servers_failed))
        }
    }

    /**
     * After super, when extraAdEnabled is on and the ad is ready, it is shown with MainActivity as
     * closeClz. Otherwise it is only loaded. Example: connected, isConnShowAgent false, ad ready
     * gives showAd with true. The same case with the ad not ready loads nothing.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val config = ConfigManager.instance
        if (config.extraAdEnabled) {
            if (AdUtils.getInstance().canShowFullAd("AD_EXTRA")) {
                AdUtils.getInstance().closeClz = MainActivity::class.java
                AdUtils.getInstance().setIntCloseActivity(this, true)
                AdUtils.getInstance().showAd(
                    "AD_EXTRA",
                    this,
                    VpnStatusManager.getInstance().curVpnState.isConnected && !config.isConnShowAgent
                )
            } else {
                if (!VpnStatusManager.getInstance().curVpnState.isConnected || config.isConnShowAgent) {
                    AdUtils.getInstance().loadAd("AD_EXTRA", this, true)
                }
            }
        } else if (!VpnStatusManager.getInstance().curVpnState.isConnected || config.isConnShowAgent) {
            AdUtils.getInstance().loadAd("AD_EXTRA", this, true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the store from calling back into a destroyed activity.
        VpnListUtils.get().setCallBack(null)
    }

    /**
     * The store is filtered and read on the calling thread. Only the spinner and the list update
     * run on the UI thread.
     */
    override fun pingFinish() {
        VpnListUtils.get().filtrateServer(this)
        vpnBean = VpnListUtils.get().getVPNBean()
        runOnUiThread {
            bind.refreshLayout.isRefreshing = false
            updateServerList()
        }
    }

    /**
     * Like pingFinish, but the spinner stays up until pingFinish or failed arrives.
     */
    override fun succeed() {
        VpnListUtils.get().filtrateServer(this)
        vpnBean = VpnListUtils.get().getVPNBean()
        runOnUiThread {
            updateServerList()
        }
    }

    companion object {
        private const val DEFAULT_ACTIVITY_RESULT = RESULT_OK

        // Toggles the chosen server, stores it as the current selection and closes the list.
        @JvmStatic
        fun selectServer(
            activity: VPNListActivity,
            position: Int,
            groupName: String
        ) {
            val selectedServer = when {
                // For the fast entry, position is ignored and the single fast entry is used.
                groupName == "Fast Server" -> {
                    VpnListUtils.get().getFast()
                }
                // position indexes serversGroup. A null group yields null.
                activity?.vpnBean != null -> {
                    val group = activity.vpnBean!!.serversGroup
                    group?.get(position)
                }
                else -> {
                    null
                }
            }

            // With no server found, nothing is stored and the screen stays open.
            if (selectedServer != null) {
                selectedServer.isSelect = !selectedServer.isSelect
                // Stored under the server's own group_name, while the link below uses the
                // groupName argument.
                VpnListUtils.get().setSelectCountry(selectedServer.group_name, false)
                if (selectedServer.group_name != "Fast Server") {
                    // Fast-group servers store a null link; all others store the group name.
                    VpnListUtils.get().setLink(groupName, false)
                } else {
                    VpnListUtils.get().setLink(null, false)
                }
                // The caller receives RESULT_OK with an empty Intent.
                activity.setResult(DEFAULT_ACTIVITY_RESULT, Intent())
                activity.finish()
            }
        }
    }
}
