package com.base.network

import com.alibaba.fastjson.JSON
import com.base.LogUtils
import com.base.bean.BaseBean

/**
 * 返回的数据自动转成对象
 */
abstract class NetToBeanCallback<T>(var clz: Class<T>) : NetCallback() {
    /**
     * The envelope is parsed as BaseBean first. Any status other than 200 fails with its message,
     * or "unKnow error" if that is empty; so does a body that doesn't parse.
     */
    override fun succeed(time: Long, json: String) {
        LogUtils.e("数据返回:\n$json")
        val baseBean = try {
            JSON.parseObject(json, BaseBean::class.java)
        } catch (e: Exception) {
            return failed(time, e.message ?: "unKnow error")
        }
        if (baseBean != null) {
            if (baseBean.status != 200) {
                if (baseBean.message != null && baseBean.message.isNotEmpty()) {
                    failed(time, baseBean.message)
                } else {
                    failed(time, "unKnow error")
                }
                return
            }
            // The same json is parsed a second time, now into clz.
            val data = try {
                JsonParser.parserToBean(json, clz)
            } catch (e: Exception) {
                return failed(time, e.message ?: "unKnow error")
            }
            succeed(time, data)
        } else {
            failed(time, "No Data")
        }
    }

    abstract fun succeed(time: Long, data: T)
}
