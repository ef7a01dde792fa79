/*
 * Builds the backend endpoint URLs once, when the object initialises, by putting the base address
 * in front of fixed paths. Each URL can be read as a field or through a matching getter.
 */
package com.base.bean

object NetWorkUrl {

    // The system property "backend.url" points the app at another backend, e.g. a local one.
    private val ipAddress = System.getProperty("backend.url", "http://api.service.example")

    private val doc = ""

    private val conf = "/configInfo"

    fun getGetConfig() = getConfig

    @JvmField val getConfig = "$ipAddress$doc$conf"

    fun getGetVpsList() = getVpsList

    @JvmField val getVpsList = "$ipAddress$doc/vpslist"

    fun getGetBlackList() = getBlackList

    @JvmField val getBlackList = "$ipAddress/pkg/list"

    fun getUploadPing() = uploadPing

    @JvmField val uploadPing = "$ipAddress/client/servers"

    fun getUploadState() = uploadState

    @JvmField val uploadState = "$ipAddress/client/useserver"

    fun getIpLocation() = ipLocation
    @JvmField val ipLocation = "$ipAddress/util/ip2loc"

    fun getSubmit() = Submit

    @JvmField val Submit = "$ipAddress/feedback/add"



    private val test = "$ipAddress/key"

    fun getTest(): String {
        return test
    }
    /**
     * Unlike the other URLs, this is a compile-time constant, so the backend.url property does not
     * change it.
     */
    const val Privacy = "http://www.service.example/privacy.html"
}
