/*
 * Reads the string array under "pkg" from a response and saves it as the "app_black_list" set in
 * the "app_filter" preferences, replacing the earlier set. A failed request, a parse error or a
 * missing "pkg" array leaves the stored set as it was.
 */
package app.lifecycle

import android.content.Context
import app.network.RequestCallback
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.evrarex.proxy.App
import java.util.HashSet

class BlackListCallback : RequestCallback() {
    override fun failed(startTime: Long, errorMsg: String) {
    }

    override fun succeed(startTime: Long, json: String) {
        try {
            val root = JSON.parseObject(json)
            val pkgList: JSONArray = root.getJSONArray("pkg")
            val blackList = HashSet<String>()
            // Each element is stored through toString, so duplicates collapse into one entry.
            for (pkg in pkgList) {
                blackList.add(pkg.toString())
            }
            try {
                val editor = App.Instance.getSharedPreferences("app_filter", Context.MODE_PRIVATE).edit()
                editor.putStringSet("app_black_list", blackList)
                editor.apply()
            } catch (e: Throwable) {
                // Failing to store the list is ignored
            }
        } catch (e: Exception) {

        }
    }
}
