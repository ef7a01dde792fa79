package com.base.network

/**
 * 网络回调基类
 */
abstract class NetCallback() {
    //成功   data原始数据
    abstract fun succeed(time: Long, data: String)

    //失败
    abstract fun failed(time: Long, error: String)

}
