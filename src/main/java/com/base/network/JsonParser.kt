/*
 * Converts a JSON string into an object of the given class via fastjson.
 */
package com.base.network

import com.alibaba.fastjson.JSON

/**
 * 数据解析
 */
class JsonParser {
    companion object {
        fun <T> parserToBean(jsonStr: String, clz: Class<T>): T {
            return JSON.parseObject(jsonStr, clz)
        }
    }

}
