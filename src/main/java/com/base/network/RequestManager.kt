package com.base.network

import com.base.AppInfo
import com.base.GZipUtils
import com.base.LogUtils
import com.base.SPUtil
import com.base.bean.NetWorkUrl
import com.crypt.CryptUtils

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.json.JSONObject

/**
 * Description:  网络请求帮助类
 */
class RequestManager {
    /**
     * Each thread has its own builder, so requests built at once on other threads don't mix; doGet
     * and doPost overwrite it, and execute builds from its latest state.
     */
    private val builders = ThreadLocal.withInitial { Request.Builder() }
    private val builder get() = builders.get()  // 请求builder
    /** Why doPost could not build its request on this thread; execute reports it. */
    private val postErrors = ThreadLocal<Exception?>()
    private val mediaType = MediaType.parse("application/json; charset=utf-8")

    //okHttpClient捕获器
    private val okHttpClient = HttpManager.instace().getHttpClient()

    /**
     * Holder is initialized on first access of instance, which is when the client is fetched.
     */
    object Holder {
        val INSTANCE = RequestManager()
    }

    companion object {
        val instance: RequestManager
            get() = Holder.INSTANCE
    }

    /**
     * get请求数据
     */
    fun doGet(url: String): RequestManager {
        if (url.isBlank()) return this
        builder.url(url)
        builder.method("GET", null)
        return this
    }

    /**
     * 设置post请求参数
     */
    private fun setPostParams(urlParamsMap: HashMap<String, Any?>): RequestBody {
        val jsonObject = JSONObject(urlParamsMap)
        LogUtils.e("请求数据---" + jsonObject)
        // The encrypted body is AES-encrypted first and then gzip-compressed; execute undoes this
        // in reverse order.
        val body = if (AppInfo.isEncrypt) {
            RequestBody.create(
                mediaType,
                GZipUtils.compress(CryptUtils.encryptAESData(jsonObject.toString().toByteArray()))
            )
        } else {
            RequestBody.create(mediaType, jsonObject.toString())
        }
        return body
    }

    /**
     * post请求数据
     */
    fun doPost(url: String, params: HashMap<String, Any?>): RequestManager {
        if (url.isBlank()) return this
        postErrors.remove()
        try {
            builder.url(url)
            // A missing "pkg" entry is sent as the string "null".
            builder.header("pkg", params["pkg"].toString())
            builder.method("POST", setPostParams(params))
        } catch (e: Exception) {
            postErrors.set(e)
        }
        return this
    }

    /**
     * 对外接口,用于执行okhttp的请求
     */
    fun execute(abstractCallback: NetCallback, cacheKey: String?) {
        val startTime = System.currentTimeMillis()
        // A request that doPost could not build fails instead of going out with the previous body.
        postErrors.get()?.let { postErrors.remove(); return abstractCallback.failed(startTime, it.toString()) }
        // Without a client nothing is sent and neither callback runs.
        okHttpClient?.let {
            val call = okHttpClient.newCall(builder.build())
            // 请求回调
            val requestCallback = object : Callback {
                //请求失败回调
                override fun onFailure(call: Call?, e: IOException?) {
                    e?.let { abstractCallback.failed(startTime, it.message ?: it.toString()) }
                }

                //请求成功回调
                override fun onResponse(call: Call?, response: Response) {
                    // Any status other than 200 reports the numeric code as the error text.
                    if (response.code() != 200) {
                        // The unread body is closed so its connection goes back to the pool.
                        response.close()
                        // 回调失败状态码
                        abstractCallback.failed(startTime, response.code().toString())
                        return
                    }
                    response.networkResponse()!!.let {
                        // The body is decompressed and then decrypted only when encryption is on
                        // and the request's URL differs from NetWorkUrl.ipLocation. Otherwise it is
                        // read as plain text.
                        if (AppInfo.isEncrypt && NetWorkUrl.ipLocation != it.request().url().toString().trim()) {
                            val jsonData = response.body()?.bytes()
                            val body = String(
                                CryptUtils.decryptAESData(
                                    GZipUtils.decompress(
                                        jsonData
                                    )
                                )
                            )
                            abstractCallback.succeed(startTime, body)
                            // After success the body is cached under the given key; a null key
                            // skips caching.
                            cacheKey?.let {
                                SPUtil.get().setString(cacheKey, body)
                            }
                        } else {
                            response.body()?.string()?.let { body ->
                                abstractCallback.succeed(startTime, body)
                                cacheKey?.let {
                                    SPUtil.get().setString(cacheKey, body)
                                }
                            }
                        }

                    }
                }

            }
            // 将请求加入调度队列异步执行
            call.enqueue(requestCallback)
        }
    }


}
