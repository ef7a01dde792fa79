/*
 * Hosts the main VPN screen: it wires views, the VpnViewModel, ad callbacks, dialogs and
 * background services in initViews, then turns clicks and VPN state changes into connect,
 * disconnect and retry actions. handleConnectClick reads the model's VPN state and routes to a
 * dialog, a direct model call or a MainRunnable, while connectVpn picks either the automatic path
 * (autoConnect, which walks the configured connect modes by model.pendingCount) or a single manual
 * mode. The button animation, label and timer are set only through resetConnectButton and
 * updateConnectingUi, and onResume reapplies them from VpnStatusManager's current state.
 * selectedServer, filled by getFastFinish, is the server every connect path uses.
 */
package com.evrarex.proxy.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import androidx.core.view.GravityCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import com.tortarex.AdUtils
import com.base.bean.ConfigBean
import com.base.bean.NetWorkUrl
import com.base.config.ConfigService
import com.airbnb.lottie.LottieDrawable
import com.module.vpncore.VpnHelper
import com.module.vpncore.base.VPN
import com.safedk.android.utils.Logger
import com.evrarex.proxy.R
import app.binding.MainLayoutBinding
import com.evrarex.proxy.model.VPNBean
import com.evrarex.proxy.tools.VpnListUtils
import com.evrarex.proxy.tools.VpsListService
import com.fenrizo.billing.GuideActivity
import ads.events.AdShownListener
import app.core.AppUtils
import app.core.DataBindingActivity
import app.core.DeviceInfo
import app.core.MessageLog
import app.core.PreferenceStore
import app.config.ConfigManager
import app.network.ApiClient
import app.proxy.ui.IntegerObserver
import app.proxy.ui.MainIpCallback
import app.proxy.ui.ServerChangeObserver
import app.proxy.ui.VpnStateObserver
import app.dialog.CountryLimitDialog
import app.dialog.ListDialog
import app.dialog.ReportDialog
import app.location.MainViewModel
import app.proxy.viewmodel.VpnViewModel
import app.vpn.core.VpnStatusManager
import java.util.Locale

class MainActivity : DataBindingActivity(R.layout.activity_main),
    VpnListUtils.FastCallBack, AdShownListener {
    /**
     * Set to true in onActivityResult when the request with CONNECT_REQUEST_CODE returns
     * RESULT_OK.
     */
    var needConnectVpn = false
    lateinit var model: VpnViewModel
    /**
     * Filled by getFastFinish; connect clicks and the retry dialog do nothing with a server while
     * it is null.
     */
    var selectedServer: VPNBean.ServersBean? = null
    private lateinit var disconnectDialog: ReportDialog
    lateinit var binding: MainLayoutBinding
    lateinit var connectFailedDialog: ListDialog

    /**
     * Guards loadIpLocation so that each activity instance makes at most one attempt.
     */
    var ipLocationRequested = false

    /**
     * binding must be assigned first, because every later step reads views through it; model is
     * created before the observers, dialogs and connect helpers that use it.
     */
    override fun initViews() {
        binding = dataBinding as MainLayoutBinding

        // Banner ads are placed in homeAdLayout, the same container loadHomeAd checks for
        // children.
        AdUtils.getInstance().banContentView = binding.homeAdLayout

        // 获取文字内容
        binding.titleText.text = getString(R.string.app_name)

        // Each clickable view gets its own MainClickListener with a distinct integer and this
        // activity, so one listener type serves the whole screen.
        binding.mainChangeLayout.setOnClickListener(
            MainClickListener(
                3,
                this
            )
        )

        //设置点击事件
        binding.menuButton.setOnClickListener(
            MainClickListener(
                4,
                this
            )
        )
        binding.menuLayout.menuItem1.setOnClickListener(
            MainClickListener(
                5,
                this
            )
        )
        binding.menuLayout.menuItem2.setOnClickListener(
            MainClickListener(
                6,
                this
            )
        )
        binding.menuLayout.menuItem3.setOnClickListener(
            MainClickListener(
                7,
                this
            )
        )
        binding.menuLayout.menuItem4.setOnClickListener(
            MainClickListener(
                8,
                this
            )
        )
        binding.menuLayout.menuItem5.setOnClickListener(
            MainClickListener(
                9,
                this
            )
        )
        binding.menuLayout.menuItem6.setOnClickListener(
            MainClickListener(
                10,
                this
            )
        )
        binding.menuLayout.menuItem7.setOnClickListener(
            MainClickListener(
                11,
                this
            )
        )
        // The connect button and its animation get different indices, 1 and 2, so the two can be
        // handled separately.
        binding.fqaButton.setOnClickListener(MainClickListener(0, this))

        binding.connectButton.setOnClickListener(
            MainClickListener(
                1,
                this
            )
        )

        binding.connectAnimation.setOnClickListener(
            MainClickListener(
                2,
                this
            )
        )

        // Registers this activity so fast-server results arrive in getFastFinish.
        VpnListUtils.get().setFastCallBack(this)

        // The ViewModel is scoped to this activity, so it outlives configuration changes, while
        // vpnController is replaced on each initViews run.
        model = ViewModelProvider(this)[VpnViewModel::class.java]

        model.vpnController = VpnHelper(this)

        AdUtils.getInstance().loadAllAd(this@MainActivity)

        val vpnStatusManager = VpnStatusManager.getInstance()
        // The model is added as a stats listener and then given the current totals and rates, so
        // traffic figures show before the next stats update.
        vpnStatusManager.statsListeners.add(model)
        model.updateTraffic(
            vpnStatusManager.uploadTotal,
            vpnStatusManager.uploadRate,
            vpnStatusManager.downloadTotal,
            vpnStatusManager.downloadRate
        )
        AdUtils.getInstance().setCallBack(model)
        val isUpdate: Boolean = ConfigManager.instance.isUpdateRequired(this)
        // The one-off update flag is wrapped in LiveData so MainObserver(0) receives it only once
        // this activity's lifecycle is active.
        MutableLiveData(isUpdate).observe(
            this,
            MainObserver(0, this)
        )
        // The guide offers the trial once, when the config asks for it and there is no subscription.
        if (ConfigManager.instance.getActiveConfig()?.jsonConf?.isShowGuidePager == true &&
            PreferenceStore.getBoolean(" show_guide", true) && !DeviceInfo.initialized
        ) {
            startActivityWithLog(this, Intent(this, GuideActivity::class.java))
        }
        model.autoModeState.observe(this, IntegerObserver)
        model.vpnStateState.observe(this, VpnStateObserver(this))
        model.serverState.observe(this, ServerChangeObserver(this))
        model.homeAdState.observe(this, MainObserver(1, this))
        // Confirming the disconnect dialog calls model.connectVpn; dismissing it does nothing.
        disconnectDialog = ReportDialog(this, object : ReportDialog.ReportCallback {
            override fun onConfirm() {
                model.connectVpn()
            }

            override fun onDismiss() {
            }
        })
        // The failure dialog's action retries connectVpn with the currently selected server, if
        // there is one.
        connectFailedDialog = ListDialog(this, object : ListDialog.ListCallback {
            override fun onAction() {
                selectedServer?.let { connectVpn(this@MainActivity, it) }
            }
        })
        // ConfigService & VpsListService starten
        if (!AppUtils.isServiceRunning(this, "com.base.config.ConfigService")) {
            val intent = Intent(this, ConfigService::class.java)
            intent.putExtra("skip", false)
            startService(intent)
        }
        if (!AppUtils.isServiceRunning(this, ".tools.VpsListService")) {
            val intent = Intent(this, VpsListService::class.java)
            intent.putExtra("skip", false)
            startService(intent)
        }
        // homeAd laden wenn erlaubt
        try {
            // A null homeAdState counts as false; any exception thrown while loading the ad is
            // swallowed so initViews still finishes.
            if (model.homeAdState.value ?: false) {
                loadHomeAd(true)
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Accepts a server only when none is selected yet or when it has the same group_name. For
     * example, if Japan is selected, a Japan result replaces it and a Germany result is ignored.
     */
    override fun getFastFinish(server: VPNBean.ServersBean) {
        if (selectedServer == null || selectedServer!!.group_name == server.group_name) {
            // The views are updated via runOnUiThread because this callback can come from another
            // thread; selectedServer itself is assigned at once, on the caller's thread.
            runOnUiThread(
                object : Runnable {
                    override fun run() {
                        binding.flagImage.setImageBitmap(server.flag)
                        binding.countryText.text = server.group_name
                    }
                })
            selectedServer = server
        }
    }

    /**
     * With canShowAd true and an empty container, it shows the small ad, passing true only when
     * connected and isConnShowAgent is false. Otherwise, with an empty container, it only loads
     * AD_HOME, which happens when disconnected or when connected with isConnShowAgent set. A
     * non-empty container is left alone in both cases.
     */
    fun loadHomeAd(canShowAd: Boolean) {
        if (canShowAd && binding.homeAdLayout.childCount == 0) {
            AdUtils.getInstance()
                .showAdSmall(
                    binding.homeAdLayout,
                    (VpnStatusManager.getInstance().curVpnState.isConnected && !ConfigManager.instance.isConnShowAgent),
                    "AD_HOME",
                    this
                )
        } else if (binding.homeAdLayout.childCount == 0) {
            if (!VpnStatusManager.getInstance().curVpnState.isConnected ||
                (VpnStatusManager.getInstance().curVpnState.isConnected && ConfigManager.instance.isConnShowAgent)
            ) {
                AdUtils.getInstance().loadAd("AD_HOME", this, true)
            }
        }
    }

    /**
     * The log line prints needConnectVpn before it is set, so it shows the previous value.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == CONNECT_REQUEST_CODE) {
            MessageLog.log("是否需要连接vpn===$needConnectVpn")
            needConnectVpn = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        AdUtils.getInstance().destroy()
        ConfigManager.instance.configLoaded = true
    }

    /**
     * Called through adShowCallBack when no ad is available; the report screen is then opened
     * directly.
     */
    override fun onNoAdToShow() {
        startActivityWithLog(this, Intent(this, VpnReportActivity::class.java))
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // Back on key-up sends the user to the home screen instead of finishing this activity; if
        // that start throws, default handling runs. event is asserted non-null for the back key.
        return if (keyCode == KeyEvent.KEYCODE_BACK && event!!.action == KeyEvent.ACTION_UP) {
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_HOME)
            try {
                startActivityWithLog(this, intent)
                true
            } catch (ignored: Exception) {
                super.onKeyUp(keyCode, event)
            }
        } else super.onKeyUp(keyCode, event)
    }

    override fun onRestart() {
        super.onRestart()
        // Copy repository values into the LiveData only when they differ, so observers are not
        // notified of unchanged values; the cast throws if repository is not a MainViewModel.
        if (model.autoModeLiveData.value !=
            (model.repository as MainViewModel).getSettingMode().value
        ) {
            model.autoModeLiveData.value =
                (model.repository as MainViewModel).getSettingMode().value
        }
        if (model.currentServerLiveData.value !=
            (model.repository as MainViewModel).getServerLink().value
        ) {
            model.currentServerLiveData.value =
                (model.repository as MainViewModel).getServerLink().value
        }
        // Recomputed on every restart so the home ad state matches whether a small AD_HOME ad may
        // be shown now.
        model.homeAdMutableState.value = AdUtils.getInstance().canShowSmallAd("AD_HOME")
    }

    @SuppressLint("WrongConstant")
    override fun onResume() {
        super.onResume()
        // The change-server layout is enabled again on every resume.
        binding.mainChangeLayout.isEnabled = true
        // Re-registered on each resume so onNoAdToShow reaches the activity now in front.
        AdUtils.getInstance().adShowCallBack = this
        binding.drawerLayout.closeDrawer(GravityCompat.START)
        // CONNECTED reapplies the one-shot connect animation only if the current repeat count is
        // not 0, for example the infinite connecting loop, so a finished connected animation is
        // not replayed on each resume. Every other state except CONNECTING resets the button.
        when (VpnStatusManager.getInstance().curVpnState) {
            VPN.VPNState.CONNECTED -> {
                if (binding.connectAnimation.repeatCount != 0) {
                    updateConnectingUi(
                        true,
                        "connect.json",
                        0,
                        R.string.Disconnect
                    )
                }
            }

            VPN.VPNState.CONNECTING -> {
                updateConnectingUi(false, "data.json", LottieDrawable.INFINITE, R.string.Connecting)
            }

            else -> {
                resetConnectButton()
                MessageLog.log("changeButton 3")
            }
        }
    }

    /**
     * Shows the idle look: normal.json loops from 40% of its length at 0.8 speed, the label
     * becomes connect, and the timer is hidden and stopped.
     */
    fun resetConnectButton() {
        binding.connectAnimation.pauseAnimation()
        binding.connectAnimation.cancelAnimation()
        binding.connectAnimation.setSpeed(0.8f)
        binding.connectAnimation.setAnimation("normal.json")
        binding.connectAnimation.setMinProgress(0.4f)
        binding.connectAnimation.setRepeatCount(LottieDrawable.INFINITE)
        binding.connectAnimation.playAnimation()
        binding.connectButton.text = getString(R.string.connect)
        binding.connectButton.setBackgroundResource(R.mipmap.connected)
        MessageLog.log("定时结束2")
        stopTimer()
    }

    /**
     * The timer counts from the stored connectedAt value, so after a resume it goes on rather than
     * starting at zero.
     */
    fun startTimer() {
        binding.timer.visibility = View.VISIBLE
        binding.timer.base = VpnStatusManager.getInstance().connectedAt
        binding.timer.start()
    }

    /**
     * Serves both the connecting state (no timer, data.json, infinite) and the connected state
     * (timer, connect.json, played once). Min progress is set back to 0 because resetConnectButton
     * raises it to 0.4.
     */
    fun updateConnectingUi(showTimer: Boolean, animation: String, repeatCount: Int, textRes: Int) {
        if (!showTimer) {
            stopTimer()
        } else {
            startTimer()
        }
        binding.connectAnimation.pauseAnimation()
        binding.connectAnimation.setAnimation(animation)
        binding.connectAnimation.setMinProgress(0.0f)
        binding.connectAnimation.setRepeatCount(repeatCount)
        binding.connectAnimation.playAnimation()
        binding.connectButton.setBackgroundResource(R.mipmap.connecting)
        binding.connectButton.text = getString(textRes)
    }

    fun stopTimer() {
        binding.timer.visibility = View.GONE
        binding.timer.stop()
    }

    /**
     * Takes the connect modes from the active config when that list is non-empty, otherwise from
     * ConfigManager's own list, and tries the entry at model.pendingCount. Once pendingCount
     * reaches the list size, for example 3 with three modes, the button is reset, a failed state
     * is reported and the failure dialog is shown.
     */
    fun autoConnect(serversBean: VPNBean.ServersBean) {
        MessageLog.log("autoConnect 1")
        var modes: List<ConfigBean.ConnectModesBean?>? = null
        val configManager = ConfigManager.instance
        val config: ConfigBean? = configManager.getActiveConfig()
        if (config != null && config.connectModes != null && config.connectModes.isNotEmpty()) {
            modes = config.connectModes
        } else {
            modes = configManager.connectModes
        }
        if (modes == null) return
        if (model.pendingCount >= modes.size) {
            MessageLog.log("changeButton 4")
            resetConnectButton()
            model.reportState(null, true)
            connectFailedDialog.show()
            return
        }
        MessageLog.log("autoConnect 2")
        val connectModesBean: ConfigBean.ConnectModesBean? =
            modes.get(model.pendingCount) as ConfigBean.ConnectModesBean
        MessageLog.log("autoConnect $connectModesBean")
        if (connectModesBean != null) {
            // Mode 1 gives connection type 2 and any other mode gives 3; in getModeName these
            // values read as TCP and IKEV2.
            val connectionType = if (connectModesBean.mode == 1) 2 else 3

            // A mode without configs only resets the button; nothing is reported and no dialog is
            // shown.
            if (connectModesBean.configs == null) {
                MessageLog.log("changeButton 5")
                resetConnectButton()
                return
            }

            MessageLog.log(
                "autoConnect 3  " + (connectModesBean.configs == null)
            )
            val configsBeanList = connectModesBean.configs
            model.startConnection(
                configsBeanList as ArrayList<ConfigBean.ConnectModesBean.ConfigsBean>,
                connectionType,
                serversBean
            )
        }
    }

    companion object {
        /**
         * The request code that onActivityResult matches before setting needConnectVpn.
         */
        const val CONNECT_REQUEST_CODE: Int = 0

        @JvmStatic
        fun getBinding(mainActivity: MainActivity) = mainActivity.binding

        /**
         * Clears the per-attempt records first, then either blocks with CountryLimitDialog or
         * switches to the connecting UI. Mode 0 restarts the automatic sequence at pendingCount 0;
         * any other non-null mode is used directly as the connection type. A null mode or a null
         * config list starts no connection. Any exception resets the button.
         */
        @JvmStatic
        fun connectVpn(
            mainActivity: MainActivity,
            serversBean: VPNBean.ServersBean
        ) {
            try {
                mainActivity.model.portRecords.clear()
                //判断是否为cn
                val country: String = DeviceInfo.cachedCountry
                // Locale.ROOT keeps the lowercase comparison independent of the device language.
                if (country.lowercase(Locale.ROOT) == "cn") {
                    CountryLimitDialog(mainActivity).show()
                } else {
                    // 动画效果显示
                    mainActivity.updateConnectingUi(
                        false,
                        "data.json",
                        LottieDrawable.INFINITE,
                        R.string.Connecting
                    )
                    // 连接记录
                    mainActivity.model.connectStartTime = System.currentTimeMillis()
                    mainActivity.model.connectionList.clear()
                    val autoMode: Int? = mainActivity.model.autoModeState.value
                    if (autoMode == 0) {
                        // 自动连接模式
                        mainActivity.model.pendingCount = 0
                        mainActivity.autoConnect(serversBean)
                    } else {
                        MessageLog.log("connectVpn---sing:")
                        // 手动选择线路：根据 autoModeState 连接
                        val connectionType: Int? = mainActivity.model.autoModeState.value
                        if (connectionType != null) {
                            val configList: ArrayList<ConfigBean.ConnectModesBean.ConfigsBean>? =
                                VpnListUtils.get().getVpnLinkModel(connectionType)
                            if (configList != null) {
                                MessageLog.log("connectVpn---sing:$connectionType")
                                mainActivity.model.startConnection(
                                    configList,
                                    connectionType,
                                    serversBean
                                )
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                MessageLog.log("autoConnect " + e.message)
                // 恢复按钮状态
                mainActivity.resetConnectButton()
            }
        }

        /**
         * The flag is set before the country check, so even when a country is already cached no
         * later call sends a request. The request is sent only when cachedCountry equals the empty
         * string, and its result goes to MainIpCallback.
         */
        @JvmStatic
        fun loadIpLocation(mainActivity: MainActivity) {
            if (!mainActivity.ipLocationRequested) {
                mainActivity.ipLocationRequested = true
                if (DeviceInfo.cachedCountry == "") {
                    val apiClient = ApiClient.instance
                    apiClient.get(NetWorkUrl.getIpLocation())
                    apiClient.enqueue(MainIpCallback(mainActivity), null)
                }
            }
        }

        @JvmStatic
        fun getModeName(mainActivity: MainActivity): String {
            return when (mainActivity.model.autoModeState.getValue()) {
                1 -> "UDP"
                2 -> "TCP"
                3 -> "IKEV2"
                0 -> "AUTO"
                else -> "other"
            }
        }

        /**
         * With a selected server, the action follows the model's VPN state, and a null state does
         * nothing. Without one, the server list is requested and a toast shown only when
         * VpnListUtils reports isPull.
         */
        @JvmStatic
        fun handleConnectClick(mainActivity: MainActivity) {
            val serversBean = mainActivity.selectedServer
            if (serversBean != null) {
                val vpnState = mainActivity.model.vpnStateState.getValue()
                vpnState?.let {
                    when (vpnState) {
                        VPN.VPNState.CONNECTED -> {
                            // CONNECTED asks for confirmation first; confirming calls
                            // model.connectVpn, as CONNECTING does directly.
                            mainActivity.disconnectDialog.show()
                        }

                        VPN.VPNState.CONNECTING -> {
                            mainActivity.model.connectVpn()
                        }

                        VPN.VPNState.CONNECT_FAIL -> {
                            // CONNECT_FAIL and NOT_CONNECTED both post a MainRunnable with the
                            // selected server, using indices 1 and 0.
                            mainActivity.runOnUiThread(
                                MainRunnable(
                                    1,
                                    serversBean,
                                    mainActivity
                                )
                            )
                        }

                        VPN.VPNState.DISCONNECTING -> {
                            // DISCONNECTING only shows a message and changes nothing.
                            mainActivity.showToast(mainActivity.getString(R.string.disconnect_trip))
                        }

                        VPN.VPNState.NOT_CONNECTED -> {
                            mainActivity.runOnUiThread(
                                MainRunnable(
                                    0,
                                    serversBean,
                                    mainActivity
                                )
                            )
                        }
                    }
                }
            } else if (VpnListUtils.get().isPull()) {
                VpnListUtils.get().getList(mainActivity)
                mainActivity.showToast(mainActivity.getString(R.string.pull))
            }
        }

        /**
         * The log line is written even when intent is null; a null intent is then ignored instead
         * of being passed to startActivity.
         */
        @JvmStatic
        fun startActivityWithLog(
            activity: Activity,
            intent: Intent?
        ) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            activity.startActivity(intent)
        }
    }
}
