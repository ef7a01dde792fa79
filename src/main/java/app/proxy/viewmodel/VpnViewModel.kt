/*
 * Backs the VPN screen. It mirrors VpnStatusManager's state into LiveData, builds connection
 * profiles from configured connect modes and a server's port list, caps each session's data use
 * against a configured limit, and reports connection status to the server. init registers the
 * model as a state listener and seeds the state and a usage baseline; onCleared removes the model
 * and drops vpnController. usedBytesAtConnect links the parts: every CONNECTED state resets it,
 * and onStatsUpdated measures both the remaining allowance and the stored usage from it.
 * startConnection needs vpnController to be set first.
 */
package app.proxy.viewmodel

import ads.events.AdLifecycleListener
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.config.ConfigManager
import app.core.BaseRepository
import app.core.DeviceInfo
import app.core.PreferenceStore
import app.location.MainViewModel
import app.network.ApiClient
import app.network.RequestCallback
import app.vpn.callback.VpnCallback
import app.vpn.core.VpnStatusManager
import app.vpn.core.model.ServerEntry
import com.tortarex.AdUtils
import com.base.BaseViewModel
import com.base.bean.ConfigBean
import com.base.bean.NetWorkUrl
import com.module.vpncore.VpnType
import com.module.vpncore.base.VPN
import com.module.vpncore.notification.DefaultNotificationFactory
import com.evrarex.proxy.App
import com.evrarex.proxy.model.VPNBean
import com.evrarex.proxy.tools.PublicMutableLiveData
import org.json.JSONArray
import org.json.JSONObject
import java.util.Timer

class VpnViewModel : BaseViewModel<BaseRepository>(), VPN.StateListener, VPN.StatsListener, AdLifecycleListener {
    /**
     * Each state the manager reports is posted here; vpnStateState is the read-only view of it.
     */
    val vpnStateLiveData = PublicMutableLiveData<VPN.VPNState>()
    val currentServerLiveData: MutableLiveData<VPNBean.ServersBean>
    val autoModeLiveData: MutableLiveData<Int>

    @kotlin.jvm.JvmField
    val connectionList: ArrayList<ServerEntry> = ArrayList()

    @kotlin.jvm.JvmField
    val portRecords: ArrayList<PortRecord> = ArrayList()

    var vpnStateState: LiveData<VPN.VPNState>
    var serverState: LiveData<VPNBean.ServersBean>
    var autoModeState: LiveData<Int>
    /**
     * Must be set before startConnection, which dereferences it with !!; the timeout task, the
     * stats callback and onCleared treat it as optional.
     */
    var vpnController: VpnCallback? = null
    var timer: Timer? = null
    var homeAdMutableState: PublicMutableLiveData<Boolean> = PublicMutableLiveData<Boolean>()
    var homeAdState: LiveData<Boolean>
    var pendingCount = 0
    var connectStartTime = 0L
    /** The stored usage when this session connected; the session's bytes count on top of it. */
    var usedBytesAtConnect = 0L

    init {
        autoModeLiveData = (repository as MainViewModel).getSettingMode()
        currentServerLiveData = (repository as MainViewModel).getServerLink()
        autoModeState = autoModeLiveData
        serverState = currentServerLiveData
        vpnStateState = vpnStateLiveData
        homeAdState = homeAdMutableState
        // The home ad flag starts from canShowSmallAd for the home slot; onAdLoaded can later turn
        // it on.
        homeAdMutableState.setValue(AdUtils.getInstance().canShowSmallAd("AD_HOME"))
        val statusManager = VpnStatusManager.getInstance()
        statusManager.listeners.add(this)
        // Calling onStateChanged here pushes the current state at once. If that state is
        // CONNECTED, it also sets usedBytesAtConnect, which the next statement overwrites with the
        // stored usage minus the manager's totals. For example, a stored 500 MB and totals of 100
        // MB give a baseline of 400 MB, so stats of 100 MB later write back 500 MB.
        onStateChanged(statusManager.state, statusManager.detail)
        // The stored usage already holds the totals of the manager's current or last session.
        usedBytesAtConnect = PreferenceStore.Holder.instance.getLong(" VpnUseBytes") - statusManager.uploadTotal - statusManager.downloadTotal
    }

    override fun createRepository(): BaseRepository {
        return MainViewModel()
    }

    fun connectVpn() {
        StringBuilder("connectVpn-----：").append(vpnController == null).toString()
        vpnController?.disconnect()
    }

    var connectType = 0

    /**
     * Turns connect modes into ServerEntry profiles for one server and starts the controller. Type
     * 3 reads tports and any other type reads oports; an empty mode list posts CONNECT_FAIL and
     * stops.
     */
    fun startConnection(connectModes: ArrayList<ConfigBean.ConnectModesBean.ConfigsBean>, type: Int, serverInfo: VPNBean.ServersBean) {
        if (connectModes.size == 0) {
            //无可用的服务器连接策略
            vpnStateLiveData.setValue(VPN.VPNState.CONNECT_FAIL)
            return
        }
        var ports = if (type != 3) serverInfo.oports else serverInfo.tports
        "connectModel---- " + "此服务器可用端口 " + ports + "\t"
        // Switching to type 3 queries hasProfile with the IKEv2 name, and switching away from 3
        // queries it with the OpenVPN name; any other change only updates connectType.
        if (connectType != type) {
            if (type == 3) {
                vpnController!!.hasProfile(VpnType.IKEV2.getName())
            } else if (connectType == 3) {
                vpnController!!.hasProfile(VpnType.OpenVPN.getName())
            }
            connectType = type
        }
        val newList = ArrayList<ServerEntry>()
        StringBuilder("connectModel---- 连接策略 :是否是Ikev2: ").append((type == 3).toString()).toString()
        for (modesBean in connectModes) {
            val isUdp = modesBean.type == 2
            "connectModel----" + "连接策略 端口号：" + modesBean.port + "\t类型为：" + (if (isUdp) "Udp" else "Tcp") + "\t超时时间：" + modesBean.timeout

            // The timeout is clamped to 15..30 seconds: 10 becomes 15, 20 stays 20 and 45 becomes
            // 30.
            var finalTimeOut = 15
            try {
                //防止过高未定义情况以及<15s的无效值
                val timeout = modesBean.timeout
                if (timeout >= finalTimeOut) {
                    finalTimeOut = timeout
                }
                //最大为30
                if (finalTimeOut > 30) {
                    finalTimeOut = 30
                }
            } catch (ignored: Exception) {
            }
            var port: String = modesBean.port.toString()
            // Mode type 1 picks tcp: entries, and any other type picks udp: entries.
            val key = if (modesBean.type != 1) "udp:" else "tcp:"
            val portList = ArrayList<String>()
            // Ports are comma-separated protocol:port entries. For example,
            // "tcp:443,udp:53,tcp:8443" with the key tcp: yields 443 and 8443, and entries emptied
            // by earlier removals are skipped.
            for (entry in ports.split(",")) {
                if (entry.startsWith(key)) {
                    val value = entry.replace(key, "")
                    if (value.length > 0) {
                        portList.add(value.trim())
                    }
                }
            }
            // With no matching entry the mode is skipped. Otherwise the configured port is kept if
            // it is listed, and if not, one listed port is picked at random.
            if (portList.size == 0) {
                port = ""
            } else if (port.isEmpty() || !portList.contains(port)) {
                port = portList.get((Math.random() * portList.size).toInt())
            }
            if (port.isEmpty()) {
                continue
            }
            // Removing the chosen port from every entry steers later modes toward other ports.
            ports = ports.replace(Regex("(?<=:)" + Regex.escape(port) + "(?=\\s*(,|$))"), "")
            newList.add(ServerEntry(serverInfo.group_name, serverInfo.host, port, isUdp, finalTimeOut))
        }
        "connectModel----  使用的connecting "
        var str: String
        for (serverEntry in newList) {
            str = if (serverEntry.isUdp) "Udp" else "Tcp"
            // Every built entry is recorded in portRecords under the current connectType, with the
            // time it was queued.
            portRecords.add(PortRecord(serverEntry.port, connectType, System.currentTimeMillis()))
            "connectModel----  端口== " + serverEntry.port + "  服务器地址== " + serverEntry.host + "  " + str + "  超时时间==" + serverEntry.timeout + '秒'
        }
        //设置通知
        DefaultNotificationFactory.vpnName = serverInfo.group_name
        // The entries are appended to connectionList before the controller receives them as
        // profiles and is told to connect.
        connectionList.addAll(newList)
        vpnController!!.setProfiles(newList)
        vpnController!!.connect()
    }

    /**
     * Posts every state. On CONNECTED, the baseline is reset to the stored usage and the status is
     * reported without the port history.
     */
    override fun onStateChanged(state: VPN.VPNState, detail: VPN.Detail?) {
        vpnStateLiveData.setValue(state)
        if (VPN.VPNState.CONNECTED == state) {
            usedBytesAtConnect = PreferenceStore.Holder.instance.getLong(" VpnUseBytes")
            val connectType: String
            connectType = with(autoModeLiveData.getValue().let { it != null && it == 0 }) {
                this.toString() + " vpnType="
            }
            reportState(detail, false)
        }
    }

    /** Seeds the stats with VpnStatusManager's current totals and rates. */
    fun updateTraffic(uploadTotal: Long, uploadRate: Long, downloadTotal: Long, downloadRate: Long) =
        onStatsUpdated(uploadTotal + downloadTotal, uploadRate, downloadRate, 0L)

    override fun onStatsUpdated(totalBytes: Long, uploadRate: Long, downloadRate: Long, elapsed: Long) {
        // The cap is vgfMaxFlow GiB from the config, or 10 GiB (10,737,418,240 bytes) when there
        // is no config. For example, with a 10 GiB cap and 2 GiB used at connect, 8 GiB remain,
        // and a session total past 8 GiB disconnects.
        val maxConfigVpnBytes = (if (ConfigManager.Holder.instance.getConfig() != null) ConfigManager.Holder.instance.getConfig()!!.vgfMaxFlow else 10L) * 1024L * 1024L * 1024L
        // Once the usage stored at connect reaches the cap, a fixed 300 MiB (314,572,800 bytes)
        // allowance applies.
        val dataPlanLeftByte = if (maxConfigVpnBytes <= usedBytesAtConnect) 300 * 1024L * 1024 else maxConfigVpnBytes - usedBytesAtConnect
        val bytesLeft = dataPlanLeftByte - totalBytes
        /**
         * 到达一定流量后断开
         */
        if (bytesLeft < 0L) {
            vpnController?.disconnect()
        }
        // Stored usage is the usage at connect plus this session's bytes.
        PreferenceStore.Holder.instance.putLong(" VpnUseBytes", usedBytesAtConnect + totalBytes)
    }

    override fun onAdLoaded(adLocation: String) {
        // Only the home slot flips the flag when its ad is pooled.
        if (adLocation == "AD_HOME") {
            homeAdMutableState.setValue(true)
        }
    }

    override fun onAdLoadFailed() {}

    /**
     * A duration of 0 makes reportState report the time elapsed since startTime instead.
     */
    class PortRecord(var port: String, var type: Int, var startTime: Long, var duration: Long = 0)

    /**
     * Builds a status report from device info plus the current server's auto mode, ping and host,
     * and posts it to uploadState. portsInfo comes from detail (status 0, time since
     * connectStartTime) and, when needPorts is set, from portRecords (status 1). Any exception
     * while building or sending the report is swallowed.
     */
    fun reportState(detail: VPN.Detail?, needPorts: Boolean) {
        try {
            val datas = DeviceInfo.collectDeviceInfo(App.getContext())
            val connectionData = JSONObject()
            connectionData.put("auto", autoModeLiveData.value)
            connectionData.put("pingTime", serverState.value?.ping)
            connectionData.put("serverIp", serverState.value?.host)
            datas["currentServer"] = connectionData
            datas["ip"] = DeviceInfo.cachedIp
            // Each entry writes detail.port and the set stops repeats, so at most one item is
            // added, and none when connectionList is empty.
            if (detail != null) {
                val array = JSONArray()
                val set = HashSet<String>()
                for (entry in connectionList) {
                    if (set.contains(detail.port)) continue
                    val itemData = JSONObject()
                    itemData.put("port", detail.port)
                    itemData.put("status", 0)
                    val currentTimeMillis = System.currentTimeMillis()
                    val times = currentTimeMillis - connectStartTime
                    if (connectStartTime < 0) connectStartTime = 0
                    itemData.put("times", times)
                    itemData.put("type", connectType)
                    set.add(detail.port)
                    array.put(itemData)
                }
                connectionData.put(
                    "portsInfo", array
                )
            }
            // If detail is also present, this put replaces the portsInfo written above, since
            // JSONObject.put overwrites an existing key.
            if (needPorts) {
                val array = JSONArray()
                for (itemData in portRecords) {
                    val item = JSONObject()
                    item.put("port", itemData.port)
                    item.put("status", 1)
                    var duration = itemData.duration
                    // An open record reports its elapsed time; for example, a record started 4,000
                    // ms ago gives times 4000.
                    if (duration == 0L) {
                        duration = System.currentTimeMillis() - itemData.startTime
                    }
                    item.put("times", duration)
                    item.put("type", itemData.type)
                    array.put(item)
                }
                connectionData.put(
                    "portsInfo", array
                )
            }
            val apiClient = ApiClient.Holder.instance
            apiClient.post(NetWorkUrl.uploadState, datas)
            // UploadCallback ignores both outcomes, so the result of the report has no effect on
            // this model.
            apiClient.enqueue(UploadCallback(), null)
        } catch (ignore: Exception) {
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Dropping the controller turns later disconnect calls from the timer or stats callbacks
        // into no-ops; the status manager no longer calls this model.
        vpnController = null
        VpnStatusManager.getInstance().listeners.remove(this)
        VpnStatusManager.getInstance().statsListeners.remove(this)
    }

    class UploadCallback : RequestCallback() {
        override fun failed(startTime: Long, errorMsg: String) {
        }

        override fun succeed(startTime: Long, json: String) {
        }
    }
}
