/*
 * Keeps the app's single in-memory VPN server list, loaded either from a cached or bundled
 * encrypted copy (getDefaultVps) or from the network (getList), and both routes go through
 * setData. setData stores the bean and queues a ping task for every regular and pro server on the
 * "ping" pool. When that pool reports finish, it picks a fast server from the regular list and
 * uploads the measured pings; it also queues a certificate refresh on the "cert" pool. The
 * fast-server choice narrows candidates by priority country, then by ping within 20% of the best,
 * then by lowest osType, then at random, and ends in setFast. The isPull flag keeps network
 * fetches from overlapping, and results go to the PullCallback and FastCallBack listeners.
 */
package com.evrarex.proxy.tools

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import app.core.AnalyticsTracker
import app.core.AppUtils
import app.core.DeviceInfo
import app.core.PreferenceStore
import app.config.ConfigManager
import app.network.ApiCallback
import app.network.ApiClient
import app.core.MessageLog
import app.vpn.ikev2.VpnCredentials
import app.vpn.engine.profile.ovpn.OvpnConfig
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.base.bean.BaseBean
import com.base.bean.ConfigBean
import com.base.bean.NetWorkUrl
import com.evrarex.proxy.App
import com.evrarex.proxy.R
import com.evrarex.proxy.model.CertBean
import com.evrarex.proxy.model.VPNBean
import java.text.SimpleDateFormat
import java.util.TimeZone

class VpnListUtils {
    /**
     * Clone made by setFast for the default pick and relabelled as a generic entry; getGroup puts
     * it at the head of the regular grouping.
     */
    private var fastServer: VPNBean.ServersBean? = null
    /**
     * Server to connect with. setLink clears it, a default pick fills it only when it is empty,
     * and a non-default pick always overwrites it.
     */
    private var linkServer: VPNBean.ServersBean? = null
    /**
     * Group names chosen by the user for the regular and pro lists; filtrateServer uses them to
     * mark the selected group.
     */
    private var selectCountry: String = ""
    private var selectProCountry: String = ""
    /**
     * Null until the first setData; isPull() and filtrateServer treat null as "nothing loaded
     * yet".
     */
    private var vpsBean: VPNBean? = null
    /**
     * Set before a network request and cleared in setData or on failure, so getList never has two
     * requests in flight.
     */
    private var isPull = false
    private var pullCallback: PullCallback? = null
    private var fastCallBack: FastCallBack? = null
    /**
     * True when the last setData came from getDefaultVps rather than the network; isTimeOut
     * exposes it.
     */
    private var loadedFromCache = true

    // Flag assets are named after the first word of the group name
    private fun getFlagImage(name: String): Bitmap? {
        // Any failure to open or decode the asset is logged and leaves null, so callers must
        // accept a null flag.
        var bitmap: Bitmap? = null
        try {
            val strings = name.split(" ")
            App.Instance.assets.open("flag/${strings[0]}.webp").use { image ->
                bitmap = BitmapFactory.decodeStream(image)
            }
        } catch (e: java.lang.Exception) {
            MessageLog.f(e.message.toString())
            e.printStackTrace()
        }
        return bitmap
    }

    /**
     * Collapses servers to one entry per group_name in first-seen order and marks the entry whose
     * group equals key. Example: A(US, 80), B(US, 50), C(JP, 120) become US→B and JP→C; with key
     * "JP" only C is selected and the fast entry is not.
     */
    private fun getGroup(servers: List<VPNBean.ServersBean>, key: String, isPro: Boolean): List<VPNBean.ServersBean> {
        if (servers.isEmpty()) {
            return emptyList()
        }
        val list = ArrayList<VPNBean.ServersBean>()
        val map = LinkedHashMap<String, VPNBean.ServersBean>()
        // One server per group, the one with the lowest ping
        for (i in servers) {
            // Clears every input, so a selection left from an earlier call does not survive on
            // servers that lose their group slot.
            i.select = false
            if (map.containsKey(i.group_name)) {
                val bean = map.get(i.group_name)
                if (bean != null) {
                    // The strict comparison keeps the earlier server when pings tie.
                    if (bean.ping > i.ping) {
                        map.put(i.group_name, i)
                    }
                }
            } else {
                map.put(i.group_name, i)
            }
        }
        var matchCount = 0
        for (i in map.values) {
            val select = key == i.group_name
            if (select) {
                matchCount++
            }
            i.select = select
            // Flags are decoded again on every call, one asset read per group.
            i.flag = getFlagImage(i.group_name)
        }
        // The fast entry leads only the regular list, and is marked selected only when no real
        // group matched the key.
        if (fastServer != null && !isPro) {
            fastServer?.select = matchCount == 0
            list.add(fastServer!!)
        }
        list.addAll(map.values)
        return list

    }
    
    /**
     * Appends one object per server to the caller's array instead of returning a new one.
     */
    private fun getServersStatus(servers: List<VPNBean.ServersBean>, arrays: JSONArray) {
        for (i in servers) {
            val data = JSONObject()
            data["pingTime"] = i.ping
            data["serverIp"] = i.host
            data["usage"] = i.load
            arrays.add(data)
        }
    }

    /**
     * Pro servers are queued before regular ones on the same "ping" pool, but the finish callback
     * only picks a fast server from the regular list.
     */
    private fun ping(bean: VPNBean) {
        if (!bean.pro_servers.isNullOrEmpty()) {
            startPing(bean.pro_servers)
        }
        if (!bean.servers.isNullOrEmpty()) {
            startPing(bean.servers)
        }
        // Without a regular list no finish callback is registered, so the listener is told at once
        // and no fast pick or upload happens.
        if (bean.servers == null){
            pullCallback?.pingFinish()
            return
        }
        ThreadPoolManager.instance.callback("ping", object : ThreadPoolManager.ThreadPoolCallBack {
            override fun finish() {
                getFastServer(bean.servers, true, null)
                pullCallback?.pingFinish()
                ThreadPoolManager.instance.exitThreadPool("ping")
                // Sends the pings that startPing wrote into the same server objects.
                uploadPings(bean)
            }
        })
    }

    /**
     * Requests new credentials only when certVersion is above the stored "ver" (default 1). Stored
     * 3 and offered 4 triggers a fetch; offered 3 is skipped.
     */
    private fun setCert(url: String, certVersion: Int) {
        MessageLog.f("url===:$url \n $certVersion")
        // Only fetch when the offered certificate is newer than the stored one
        if (certVersion > PreferenceStore.instance.getInt("ver",1)) {
            val params = DeviceInfo.collectDeviceInfo(App.Instance)
            params["cert_ver"] = certVersion
            val apiClient = ApiClient.ApiClientHolder.instance
            apiClient.post(url, params)
            apiClient.enqueue(object : ApiCallback<CertBean>(CertBean::class.java) {
                    override fun succeed(startTime: Long, cert: CertBean) {
                        val preferenceStore = PreferenceStore.instance
                        try {
                            // The version is stored before the credentials are applied, so if a
                            // later step throws, that version is not requested again and the catch
                            // calls initSdks instead.
                            preferenceStore.putInt("ver",certVersion)
                            VpnCredentials.username = cert.username
                            VpnCredentials.password = cert.password
                            VpnCredentials.remoteId = cert.remoteId
                            VpnCredentials.saveStrongswan(cert.strongswan)
                            OvpnConfig.save(cert.ovpn)

                        } catch (e: Exception) {
                            App.Instance.initSdks()
                        }
                    }

                    override fun failed(startTime: Long, errorMsg: String) {
                        MessageLog.f("证书获取失败：$errorMsg")
                    }
                }, "cert")
        }
    }

    private fun getFastServer(
        serverList: List<VPNBean.ServersBean>,
        isDefault: Boolean,
        select_country: String?
    ) {
        val list = ArrayList<VPNBean.ServersBean>()
        var groupCountry: String
        if (select_country != null) {
            groupCountry = select_country
        } else {
            // With no explicit country, the priority country from the app config is used for
            // matching.
            groupCountry = ConfigManager.Holder.instance.getConfig()?.vgfPriorityCountry.toString()
        }
        if (groupCountry.isNotEmpty()) {
            for (j in serverList) {
                // The default pick matches on country; a user pick matches on group_name.
                val country = if (isDefault) {
                    j.country
                } else {
                    j.group_name
                }
                // This is a substring test on the whole string, so a value such as "US,JP" matches
                // both "US" and "JP".
                if (groupCountry.contains(country)) {
                    MessageLog.f("筛选======== ${groupCountry}\t    ${country}        ${isDefault}")
                    list.add(j)
                }
            }
            // If nothing matches, every server stays a candidate.
            if (list.size == 0) {
                list.addAll(0, serverList)
            }
        } else {
            MessageLog.f("拉取vps 过滤所有服务器")
            list.addAll(0, serverList)
        }
        when (list.size) {
            0 -> {
                MessageLog.f("没有最快服务器")
            }

            1 -> {
                setFast(list[0], isDefault)
            }

            else -> {
                // filtratePing treats element 0 as the reference ping, so the result depends on
                // the server type's natural ordering.
                list.sort()
                filtratePing(list, isDefault)
            }
        }
    }

    private fun randomServers(servers: List<VPNBean.ServersBean>, isDefault: Boolean) {
        // Math.random() is in [0,1), so the index is always in 0..size-1. Callers pass lists with
        // at least two entries.
        setFast(servers[(Math.random() * servers.size).toInt()], isDefault)
    }

    private fun filtratePing(servers: List<VPNBean.ServersBean>, isDefault: Boolean) {
        val list = ArrayList<VPNBean.ServersBean>()
        val minPing = servers[0].ping
        // A ping of zero or less, or at the unreachable marker, is not a usable measurement, so
        // the pick falls back to random among all candidates.
        if (minPing <= 0 || minPing >= PingUtil.UNREACHABLE) {
            randomServers(servers, isDefault)
        } else {
            // Keep servers whose ping is within 20% of the first one's
            for (serversBean in servers) {
                // Example: a reference ping of 50 keeps servers from 50 to 60.
                if (serversBean.ping >= minPing && serversBean.ping <= (minPing * 1.2)) {
                    list.add(serversBean)
                }
            }
            if (list.size == 0) {
                randomServers(servers, isDefault)
            }
        }

        when (list.size) {
            0 -> {
                MessageLog.f("没有最快服务器")
            }

            1 -> {
                setFast(list[0], isDefault)
            }

            else -> {
                filtrateOsType(list, isDefault)
            }
        }
    }

    private fun filtrateOsType(servers: List<VPNBean.ServersBean>, isDefault: Boolean) {
        val list = ArrayList<VPNBean.ServersBean>()
        // Finds the lowest osType present, then keeps every server that has it. For osTypes [2, 1,
        // 1] two remain and one is chosen at random.
        var ostype = servers[0].osType
        for (i in servers) {
            if (ostype > i.osType) {
                ostype = i.osType
            }
        }
        for (i in servers) {
            if (ostype == i.osType) {
                list.add(i)
            }
        }
        when (list.size) {
            0 -> {
                MessageLog.f("没有最快服务器")
            }

            1 -> {
                setFast(list[0], isDefault)
            }

            else -> {
                randomServers(list, isDefault)
            }
        }
    }

    private fun setFast(fastServer: VPNBean.ServersBean, isDefault: Boolean) {
        // Runs on every pick. After pinging, the finish callback in ping() also calls pingFinish,
        // so the listener can be notified twice per load.
        pullCallback?.pingFinish()
        // The labels are changed on the clone, so entries in the loaded lists keep their real
        // group and country.
        val fastCopy = fastServer.clone() as VPNBean.ServersBean
        if (isDefault) {
            // The default pick is shown as a generic "Fast Server" entry
            fastCopy.group_name = "Fast Server"
            fastCopy.country = "Fast"
            fastCopy.ping = 100.0f
            fastCopy.flag = BitmapFactory.decodeResource(App.Instance.resources, R.mipmap.i_faster)
            // A default pick becomes the link only if nothing is chosen. setLink clears linkServer
            // first, so a fresh default pick can take over.
            if (linkServer == null) {
                linkServer = fastCopy
            }
            this.fastServer = fastCopy
            fastCallBack?.getFastFinish(fastCopy)
        } else {
            // The generic entry keeps its own icon; any other group gets its flag asset.
            if (fastCopy.group_name != "Fast Server") {
                fastCopy.flag = getFlagImage(fastCopy.group_name)
            }
            linkServer = fastCopy
        }
    }

    /**
     * Single entry point for loaded data from both cache and network.
     */
    private fun setData(bean: VPNBean, fromCache: Boolean) {
        loadedFromCache = fromCache
        val isFirst = vpsBean == null
        vpsBean = bean
        // succeed fires only for the first load, so a network result after a cached one does not
        // fire it again.
        if (isFirst) {
            pullCallback?.succeed()
        }
        if (vpsBean != null) {
            ping(vpsBean!!)
        }
        // Cleared once the pings are queued, not when they finish.
        isPull = false
        MessageLog.f("cert:${bean.cert_url}")
        if (!bean.cert_url.isNullOrEmpty()) {
            // The certificate check runs as a task on the "cert" pool, not on the calling thread.
            ThreadPoolManager.instance.addTask("cert") {
                setCert(bean.cert_url, bean.cert_ver)
            }
        }
    }

    /**
     * One pool task per server. Each result is written into the same bean held by vpsBean, so
     * later sorting, grouping and upload see it.
     */
    private fun startPing(servers: List<VPNBean.ServersBean>) {
        for (bean in servers) {
            ThreadPoolManager.instance.addTask("ping") {
                MessageLog.f("ping-------------${bean.group_name}")
                val ping = PingUtil.ping(bean.host)
                bean.ping = ping
            }
        }
    }

    fun uploadPings(vpnBean: VPNBean) {
        val params = DeviceInfo.collectDeviceInfo(App.Instance)
        val serversStatus = JSONArray()
        // Only regular servers are reported; pro server pings are measured but not uploaded.
        getServersStatus(vpnBean.servers, serversStatus)
        params["serversStatus"] = serversStatus
        val apiClient = ApiClient.ApiClientHolder.instance
        apiClient.post(NetWorkUrl.uploadPing, params)
        apiClient.enqueue(object : ApiCallback<BaseBean>(BaseBean::class.java) {
                override fun succeed(startTime: Long, base: BaseBean) {
                    MessageLog.f("uploadPings成功：")
                }

                override fun failed(startTime: Long, errorMsg: String) {
                    MessageLog.f("uploadPings失败：$errorMsg")
                }
            }, null)
    }

    /**
     * A certificate stored under "cert" takes priority; otherwise the bundled encrypted asset is
     * used.
     */
    fun initCert(context: Context) {
        val preferenceStore = PreferenceStore.instance
        // The preference store may be read before the app has initialised it, so it is initialised
        // here with the given context.
        if (preferenceStore.sharedPreferences == null) {
            preferenceStore.init(context)
        }
        val data = preferenceStore.getString("cert") ?: ""
        val certData = if (data.isNullOrEmpty()) {
            AppUtils.readDecryptedAsset(context, "cert.json")
        } else {
            data
        }
        val cert = JSON.parseObject(certData, CertBean::class.java)
        if (cert != null) {
            // Only non-empty fields are applied, so a missing field keeps whatever credential was
            // set earlier.
            if (cert.username != null && cert.username.isNotEmpty()) {
                VpnCredentials.username = cert.username
            }
            if (cert.password != null && cert.password.isNotEmpty()) {
                VpnCredentials.password = cert.password
            }
            if (cert.remoteId != null && cert.remoteId.isNotEmpty()) {
                VpnCredentials.remoteId = cert.remoteId
            }
            if (cert.ovpn != null && cert.ovpn.isNotEmpty()) {
                OvpnConfig.save(cert.ovpn)
            }
            if (cert.strongswan != null && cert.strongswan.isNotEmpty()) {
                VpnCredentials.saveStrongswan(cert.strongswan)
            }
        }
    }

    fun getList(context: Context) {
        MessageLog.f("是否正在拉取vps$isPull${System.currentTimeMillis()}")
        // Calls made while a request is pending are ignored. The flag is reset by setData or on
        // either failure path.
        if (!isPull) {
            isPull = true
            val params = DeviceInfo.collectDeviceInfo(context)
            val apiClient = ApiClient.ApiClientHolder.instance
            apiClient.post(NetWorkUrl.getVpsList, params)
            apiClient.enqueue(object : ApiCallback<VPNBean>(VPNBean::class.java) {
                    override fun succeed(startTime: Long, bean: VPNBean) {
                        try {
                            MessageLog.f("拉取vps  succeed ${System.currentTimeMillis()}")
                            // If setData throws, the catch below resets isPull and reports
                            // failure, just as a network error does.
                            setData(bean, false)
                            AnalyticsTracker.get()
                                .put("api_Duration_Time", SimpleDateFormat("mm-ss").apply { timeZone = TimeZone.getTimeZone("UTC") }.format(System.currentTimeMillis() - startTime))
                                .put("api_Request_Result", "succeed")
                                .put("api_Request_Msg", "succeed")
                                .logEvent("api_Event_Vps")
                        } catch (e: Exception) {
                            isPull = false
                            pullCallback?.failed()
                            AnalyticsTracker.get()
                                .put("api_Duration_Time", SimpleDateFormat("mm-ss").apply { timeZone = TimeZone.getTimeZone("UTC") }.format(System.currentTimeMillis() - startTime))
                                .put("api_Request_Result", "failed")
                                .put("api_Request_Msg", e.message ?: "unknown error")
                                .logEvent("api_Event_Vps")
                        }
                    }

                    override fun failed(startTime: Long, errorMsg: String) {
                        MessageLog.f("数据请求失败---$errorMsg")
                        pullCallback?.failed()
                        isPull = false
                        AnalyticsTracker.get()
                            .put("api_Duration_Time", SimpleDateFormat("mm-ss").apply { timeZone = TimeZone.getTimeZone("UTC") }.format(System.currentTimeMillis() - startTime))
                            .put("api_Request_Result", "failed")
                            .put("api_Request_Msg", errorMsg)
                            .logEvent("api_Event_Vps")
                    }
                }, "defaultVps")
        }
    }

    /**
     * Uses the JSON stored under "defaultVps", or the bundled encrypted asset if none is stored,
     * and marks the result as coming from cache.
     */
    fun getDefaultVps(context: Context) {
        val preferenceStore = PreferenceStore.instance
        var vpnData = preferenceStore.getString("defaultVps")
        if (TextUtils.isEmpty(vpnData)) {
            vpnData = AppUtils.readDecryptedAsset(context, "services.json")
            MessageLog.f("配置+++++ $vpnData")
        }
        try {
            val bean = JSON.parseObject(vpnData, VPNBean::class.java)
            setData(bean, true)
        } catch (e: Exception) {
            // A parse failure reaches the listener as a failed pull.
            pullCallback?.failed()
        }
    }

    fun getFast(): VPNBean.ServersBean? {
        return fastServer
    }

    fun getLink(): VPNBean.ServersBean? {
        return linkServer
    }

    /**
     * A null country takes the default path, producing the generic fast entry. A given country is
     * matched against group names, and the pro list always takes the non-default path.
     */
    fun setLink(country: String?, isPro: Boolean) {
        linkServer = null
        if (!isPro) {
            vpsBean?.servers?.let {
                getFastServer(it, country == null, country)
            }
        } else {
            vpsBean?.pro_servers?.let {
                getFastServer(it, false, country)
            }
        }

    }

    fun setSelectCountry(country: String, isPro: Boolean) {
        MessageLog.f("select:$country")
        if (isPro) {
            selectProCountry = country
        } else {
            selectCountry = country
        }
    }

    /**
     * With no data yet this starts a fetch. Otherwise it rebuilds both groupings with the selected
     * group names.
     */
    fun filtrateServer(context: Context) {
        if (vpsBean == null) {
            getList(context)
        } else {
            MessageLog.f("筛选   服务器\t${selectCountry}\t$selectProCountry")
            vpsBean?.let {
                it.serversGroup = getGroup(it.servers, selectCountry, false)
            }
            vpsBean?.let {
                it.proServersGroup = getGroup(it.pro_servers, selectProCountry, true)
            }
        }
    }

    fun isPull(): Boolean {
        if (isPull) {
            return true
        }
        // Also reports true when no regular list is loaded, so callers treat "no data yet" as
        // still loading.
        return vpsBean == null || vpsBean!!.servers == null
    }

    fun getVPNBean(): VPNBean? {
        return vpsBean
    }

    fun isTimeOut(): Boolean {
        // Returns whether the current data came from the stored or bundled copy rather than a
        // network response.
        return loadedFromCache
    }

    /**
     * Returns fixed connect-mode entries for 1, 2 and 3; any other number gives an empty list.
     */
    fun getVpnLinkModel(linkNumber: Int): ArrayList<ConfigBean.ConnectModesBean.ConfigsBean> {
        val list = ArrayList<ConfigBean.ConnectModesBean.ConfigsBean>()
        when (linkNumber) {
            1 -> {
                list.add(ConfigBean.ConnectModesBean.ConfigsBean(0, 2, 15))
                list.add(ConfigBean.ConnectModesBean.ConfigsBean(0, 2, 15))
            }

            2 -> {
                list.add(ConfigBean.ConnectModesBean.ConfigsBean(443, 1, 15))
                list.add(ConfigBean.ConnectModesBean.ConfigsBean(0, 1, 15))
            }

            3 -> {
                list.add(ConfigBean.ConnectModesBean.ConfigsBean(0, 2, 15))
            }
        }
        return list
    }

    fun setCallBack(callBack: PullCallback?) {
        this.pullCallback = callBack
    }

    fun setFastCallBack(callBack: FastCallBack) {
        this.fastCallBack = callBack
    }

    interface PullCallback {
        fun succeed()
        fun failed()
        fun pingFinish()
    }

    interface FastCallBack {
        fun getFastFinish(fastBean: VPNBean.ServersBean)
    }

    /**
     * The single shared instance; all list, selection and callback state lives on it.
     */
    object Holder {
        val INSTANCE: VpnListUtils = VpnListUtils()
    }

    companion object {
        fun get(): VpnListUtils {
            return Holder.INSTANCE
        }
    }

}
