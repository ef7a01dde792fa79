/*
 * Holds process-wide app flags and country values, and gathers device and package facts for
 * requests. Both country getters fall back to the system locale's country until a value is set,
 * and needLoadRealCountry reports whether realCountry is still empty. getRequestMap calls the
 * other helpers to build a fresh map on each call, holding identifiers, version, SDK level,
 * language, VPN state, country, operator code, time and SIM country.
 */
package com.base

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import java.net.NetworkInterface
import java.util.Collections
import java.util.HashMap
import java.util.Locale

object AppInfo {

    var isDebug = false
    /**
     * Read by LogUtils to decide whether its methods act on a message.
     */
    var isShowDebug =
        false

    var isEncrypt = true

    /**
     * Reading an empty value returns the system locale's country code instead, without storing it;
     * for example, a device set to en_US gives "US".
     */
    var country = ""
        get() {
            if (field.isEmpty()) return getCountryZipCode()
            return field
        }

    // Raw value; empty means the real country has not been loaded yet
    private var realCountry = ""

    fun getRealCountry(): String {
        if (realCountry.isEmpty()) return getCountryZipCode()
        return realCountry
    }

    fun setRealCountry(country: String) {
        realCountry = country
    }

    var isVip = false

    var realIp = ""

    private fun getCountryZipCode(): String {
        return Resources.getSystem().configuration.locale.country
    }
    private fun getDeviceDefaultLanguage(): String {
        return Locale.getDefault().language
    }

    /**
     * Prefers the registered network's MCC+MNC from networkOperator and falls back to the SIM's
     * operator when that is empty. A throw, a null or an empty result all give an empty string.
     */
    private fun getPlmn(context: Context): String {
        var result: String? = ""
        try {
            val telephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            result = telephonyManager.networkOperator
            if (TextUtils.isEmpty(result)) {
                result = telephonyManager.simOperator
            }
        } catch (ignored: Throwable) {
        }
        return if (result == null || TextUtils.isEmpty(result)) {
            ""
        } else {
            result
        }
    }

    private fun getSDKVersion(): Int {
        return Build.VERSION.SDK_INT
    }


    @SuppressLint("HardwareIds")
    fun getAndroidId(context: Context): String {
        // "-1" is both the starting value and the result for a throw, a null or an empty id.
        var result: String? = "-1"
        try {
            result = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (ignored: Throwable) {
        }
        return if (result == null || TextUtils.isEmpty(result)) {
            "-1"
        } else {
            result
        }
    }

    /**
     * Returns the package's versionName, not a label; a missing package gives "unKnow".
     */
    fun getName(context: Context): String {
        val packageManager = context.packageManager
        var packageInfo: PackageInfo
        var versionName = ""
        try {
            packageInfo = packageManager.getPackageInfo(context.packageName, 0)
            versionName = packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            versionName = "unKnow"
        }
        return versionName
    }

    fun getPackageName(context: Context): String {
        return context.packageName
    }

    fun getRequestMap(context: Context): HashMap<String, Any?> {

        // Every call reads each value again, so currentTime and bvpn reflect the moment of the
        // call, and ver is the Int from getVersionCode.
        return hashMapOf(
        "aid" to getAndroidId(context),
        "pkg" to getPackageName(context),
        "ver" to getVersionCode(context),
        "sdk" to getSDKVersion(),
             "lang" to getDeviceDefaultLanguage(),
                "bvpn" to isVpnUsed(),
                "country" to getRealCountry(),
                "plmn" to getPlmn(context),
                "currentTime" to System.currentTimeMillis(),
                "simCountryIos" to getSimCountryIso(context)
        )
    }

    fun getSimCountryIso(context:Context):String {

        // Only the simCountryIso read is inside the try; an Exception there yields an empty
        // string.
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return try {
            telephonyManager.simCountryIso
        }catch (e:Exception){
            ""
        }
    }

    fun getVersionCode(context: Context): Int {

        val packageManager = context.packageManager
        var packageInfo: PackageInfo
        // Stays 1 when the package lookup fails.
        var versionCode = 1L
        try {
            packageInfo = packageManager.getPackageInfo(context.packageName, 0)
            // From API 28, longVersionCode packs versionCodeMajor into the upper 32 bits, so the
            // toInt below keeps only the low 32 bits, the plain versionCode.
            versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else packageInfo.versionCode.toLong()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionCode.toInt()
    }

    /**
     * Counts any interface that is up, has at least one address and has a name starting with tun
     * or ppp as a VPN; for example, an up tun0 gives true and a down tun0 is skipped. A throwable
     * during enumeration is printed and gives false.
     */
    fun isVpnUsed(): Boolean {
        try {
            val niList = Collections.list(NetworkInterface.getNetworkInterfaces())
            for (intf in niList) {
                if (!intf.isUp || intf.interfaceAddresses.size == 0) {
                    continue
                }
                if (intf.name.startsWith("tun") || intf.name.startsWith("ppp")) {
                    return true // The VPN is up
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Stays true even after getRealCountry has returned the locale fallback, because that fallback
     * is never stored.
     */
    fun needLoadRealCountry() : Boolean{
       return AppInfo.realCountry == ""
    }
}
