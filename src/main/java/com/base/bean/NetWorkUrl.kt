package com.base.bean

object NetWorkUrl {

    private val ipAddress = "http://api.service.example"

    private val doc = ""

    private val conf = "/configInfo"

    fun getGetConfig() = getConfig

    /**
     * Property initialisers run top to bottom, so each URL template needs the values it uses
     * declared above it. The getters are only called after the object is initialised.
     */
    private val getConfig = "$ipAddress$doc$conf"

    fun getGetVpsList() = getVpsList

    private val getVpsList = "$ipAddress$doc/vpslist"

    fun getGetBlackList() = getBlackList

    private val getBlackList = "$ipAddress/pkg/list"

    fun getUploadPing() = uploadPing

    private val uploadPing = "$ipAddress/client/servers"

    fun getUploadState() = uploadState

    private val uploadState = "$ipAddress/client/useserver"

    fun getIpLocation() = ipLocation
    private val ipLocation = "$ipAddress/util/ip2loc"

    fun getSubmit() = Submit

    private val Submit = "$ipAddress/feedback/add"



    private val test = "$ipAddress/key"

    fun getTest(): String {
        return test
    }
    const val Privacy = "http://www.service.example/privacy.html"
}
