package app.lifecycle

import app.network.RequestCallback
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.evrarex.proxy.App
import java.util.HashSet

/**
 * Saves the "pkg" array as "app_black_list" in "app_filter" preferences; bad JSON or a missing
 * array throws, is swallowed, and keeps the stored set.
 */
class BlackListCallback : RequestCallback() {
    override fun failed(startTime: Long, errorMsg: String) {
    }

    override fun succeed(startTime: Long, json: String) {
        try {
            val parseObject = JSON.parseObject(json)
            val pkgList: JSONArray = parseObject.getJSONArray("pkg")
            // The set drops duplicate package names, and the stored set replaces the previous one.
            val hashSet = HashSet<String>()
            for (o in pkgList) {
                hashSet.add(o.toString())
            }
            val context = App.Instance
            try {
                val editor = context.getSharedPreferences("app_filter", 0).edit()
                editor.putStringSet("app_black_list", hashSet)
                editor.apply()
            } catch (e: Throwable) {
                // Failing to store the list is ignored
            }
        } catch (e: Exception) {

        }
    }
}
