/*
 * Gathers Android helpers whose only shared state is the time of the last accepted click. Asset
 * text is read whole, decrypted with CryptUtils and decoded. The other helpers convert dp to
 * pixels, open the Play Store, a browser, or a mail or share chooser, add or remove this app's
 * package in the list kept by ProxyAppStore, or check whether a service is running.
 */
package com.base

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.TypedValue
import app.vpn.proxy.store.ProxyAppStore
import com.tortarex.R
import com.crypt.CryptUtils
import java.io.ByteArrayOutputStream

object Utils {

    private var lastClickTime: Long = 0

    /**
     * Returns an empty string if the asset cannot be opened or read or if decryption throws; the
     * exception is only printed.
     */
    private fun decryptAESData(assetName: String, context: Context): String {
        var value = ""
        try {
            context.assets.open(assetName).use { inputStream ->
                val buffer = ByteArray(1024 * 1024)//1M
                val output = ByteArrayOutputStream()
                // Copies the asset in chunks of up to 1 MiB until read returns -1, so the whole
                // file sits in memory before decryption.
                while (true) {
                    val readLen = inputStream.read(buffer)
                    if (readLen <= 0)
                        break
                    output.write(buffer, 0, readLen)
                    output.flush()
                }
                val result = output.toByteArray()
                output.close()
                val decrypted = CryptUtils.decryptData(result)
                value = String(decrypted)
                LogUtils.e("解密：${value.length}")
            }
        } catch (io: Exception) {
            io.printStackTrace()
        }

        return value
    }


    @JvmStatic
    fun dp2px(dpValue: Int, context: Context): Float {
        val resources = context.resources
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue.toFloat(), resources.displayMetrics)
    }

    fun getAssetJson(context: Context, fileName: String): String {
        return decryptAESData(fileName, context)
    }

    fun goToWeb(context: Context, url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        // If no app can handle the URL, nothing happens and no error is raised.
        if (intent.resolveActivity(context.packageManager) != null)
            context.startActivity(intent)
    }

    /**
     * 防止多次点击
     */
    fun isDoubleOnClick(): Boolean {
        val nowTime = System.currentTimeMillis()
        val elapsed = nowTime - lastClickTime
        if (elapsed < 1000) {
            return true
        }
        lastClickTime = nowTime
        return false
    }

    fun isProxyMySelf(open: Boolean, context: Context) {
        val proxyList = ProxyAppStore.getProxiedApps(context)
        val selfPackage = AppInfo.getPackageName(context)
        // Adds the own package only if it is missing and removes it only if present, so the list
        // never gains a duplicate. The list is saved in both cases, even when unchanged.
        if (open) {
            if (!proxyList.contains(selfPackage)) {
                proxyList.add(selfPackage)
            }
        } else {
            if (proxyList.contains(selfPackage)) {
                proxyList.remove(selfPackage)
            }
        }
        ProxyAppStore.saveProxiedApps(proxyList, context)
    }

    /**
     * 检查服务是否存活
     */
    fun isServiceExisted(context: Context, className: String?): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // A null className equals no running service's class name, so it yields false.
        val serviceList = activityManager.getRunningServices(Integer.MAX_VALUE)

        if (serviceList.isEmpty()) {
            return false
        }
        for (i in serviceList.indices) {
            val serviceInfo = serviceList[i].service
            if (serviceInfo.className == className) {
                return true
            }
        }
        return false
    }

    fun rateNow(mContext: Context, packageName: String?) {
        try {
            val rateIntent = Intent(Intent.ACTION_VIEW)
            if (packageName == null) {
                rateIntent.data =
                    Uri.parse("market://details?id=${AppInfo.getPackageName(mContext)}")
            } else {
                rateIntent.data = Uri.parse("market://details?id=$packageName")
            }
            // Pinned to the Play Store app; without it the browser fallback opens the same page.
            rateIntent.setPackage("com.android.vending")
            // Needed because mContext may not be an Activity, and starting an activity from a
            // non-Activity context requires a new task.
            rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (rateIntent.resolveActivity(mContext.packageManager) != null)
                mContext.startActivity(rateIntent)
            else {
                //没有google play的手机用浏览器跳转
                Utils.goToWeb(
                    mContext,
                    "https://play.google.com/store/apps/details?id=${packageName ?: AppInfo.getPackageName(mContext)}"
                )
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * 跳转到邮箱
     */
    fun sendEmail(context: Context) {

        // The Email string resource is parsed as the ACTION_SENDTO target URI, so it must hold a
        // full mail URI.
        val mail = context.resources.getString(R.string.Email)
        val data = Uri.parse(mail)
        val intent = Intent(Intent.ACTION_SENDTO, data)
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback")
        context.startActivity(Intent.createChooser(intent, "Mail"))

    }

    /**
     * 分享
     */
    fun share(context: Context) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.type = "text/plain"
        val info = "Best Free Vpn app download now.\n" +
                "https://play.google.com/store/apps/details?id=${AppInfo.getPackageName(context)}"
        intent.putExtra(Intent.EXTRA_TEXT, info)
        context.startActivity(Intent.createChooser(intent, "Share"))
    }
}
