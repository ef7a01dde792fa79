package com.base.network

import com.base.AppInfo
import com.base.GZipUtils
import com.base.LogUtils
import com.base.SPUtil
import com.base.bean.NetWorkUrl
import com.crypt.CryptUtils

import java.io.IOException
import java.util.Objects

import m.a0
import m.b0
import m.d
import m.e
import m.f0.j.f
import m.l_2
import m.o_2
import m.t
import m.v
import m.w
import m.x

import org.json.JSONObject

/**
 * Description:  网络请求帮助类
 */
class RequestManager {
    /**
     * Each thread has its own builder, so requests built at once on other threads don't mix; doGet
     * and doPost overwrite it, and execute builds from its latest state.
     */
    private val builders = ThreadLocal.withInitial { x.a() }
    private val builder get() = builders.get()  // 请求builder
    /** Why doPost could not build its request on this thread; execute reports it. */
    private val postErrors = ThreadLocal<Exception?>()
    private val mediaType = t.b("application/json; charset=utf-8")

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
        builder.d(url)
        builder.c("GET", null)
        return this
    }

    /**
     * 设置post请求参数
     */
    private fun setPostParams(urlParamsMap: HashMap<String, Any?>): a0 {
        val jsonObject = JSONObject(urlParamsMap)
        LogUtils.e("请求数据---" + jsonObject)
        // The encrypted body is AES-encrypted first and then gzip-compressed; execute undoes this
        // in reverse order.
        val body = if (AppInfo.isEncrypt()) {
            a0.d(
                mediaType,
                GZipUtils.compress(CryptUtils.encryptAESData(jsonObject.toString().toByteArray()))
            )
        } else {
            a0.c(mediaType, jsonObject.toString())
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
            builder.d(url)
            // A missing "pkg" entry is sent as the string "null".
            builder.b("pkg", params["pkg"].toString())
            builder.c("POST", setPostParams(params))
        } catch (e: Exception) {
            postErrors.set(e)
        }
        return this
    }

    /**
     * 对外接口,用于执行okhttp的请求
     */
    fun execute(abstractCallback: NetCallback, string: String?) {
        val startTime = System.currentTimeMillis()
        // A request that doPost could not build fails instead of going out with the previous body.
        postErrors.get()?.let { postErrors.remove(); return abstractCallback.failed(startTime, it.toString()) }
        // Without a client nothing is sent and neither callback runs.
        okHttpClient?.let {
            val call = w(okHttpClient, builder.a(), false)
            call.h = (okHttpClient.k as o_2).a
            // 请求回调
            val requestCallback = object : e {
                //请求失败回调
                override fun onFailure(call: d?, e: IOException?) {
                    e?.let { abstractCallback.failed(startTime, it.message ?: it.toString()) }
                }

                //请求成功回调
                override fun onResponse(call: d?, response: b0) {
                    // Any status other than 200 reports the numeric code as the error text.
                    if (response.g != 200) {
                        // The unread body is closed so its connection goes back to the pool.
                        response.close()
                        // 回调失败状态码
                        "request failed , Response code is : ${abstractCallback.failed(startTime, response.g.toString())}"
                        return
                    }
                    response.l!!.let {
                        // The body is decompressed and then decrypted only when encryption is on
                        // and this value differs from NetWorkUrl.ipLocation. Otherwise it is read
                        // as plain text.
                        if (AppInfo.isEncrypt() && NetWorkUrl.ipLocation != it.e.a_4.i_3.trim()) {
                            val jsonData = response.k?.a()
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
                            string?.let {
                                SPUtil.get().setString(string, body)
                            }
                        } else {
                            response.k?.r()?.let { body ->
                                abstractCallback.succeed(startTime, body)
                                string?.let {
                                    SPUtil.get().setString(string, body)
                                }
                            }
                        }

                    }
                }

            }
            // 将请求加入调度队列异步执行
            synchronized(call) {
                // The flag is checked and set under the call's lock, so enqueuing the same call
                // twice throws.
                if (call.k) {
                    throw IllegalStateException("Already Executed")
                }
                call.k = true
            }
            call.f_3.c_3 = f.a_4.j("response.body().close()")
            Objects.requireNonNull(call.h)
            val dispatcher: l_2 = call.e.e
            val asyncCall: w.b = call.b(requestCallback)
            synchronized(dispatcher) {
                dispatcher.b.add(asyncCall)
            }
            dispatcher.b()
        }
    }


}
