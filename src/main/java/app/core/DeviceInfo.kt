/*
 * Builds a map of device and app values, keyed by short names, for the caller of
 * collectDeviceInfo. Most lookups that can throw are wrapped, so a failure yields a placeholder
 * ("-1", false or an empty string) instead of aborting the whole map. Country comes from
 * cachedCountry when it is non-empty and from the system locale otherwise. advertisingId and the
 * current time are read at the moment of the call.
 */
package app.core

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils
import androidx.core.content.pm.PackageInfoCompat
import java.util.HashMap

/**
 * Device values collected into a parameter map by [collectDeviceInfo].
 */
object DeviceInfo {

    /** Advertising id, sent as "adid". Empty by default. */
    var advertisingId: String = ""

    var cachedIdentifier: String = ""
    /**
     * When this is non-empty, collectDeviceInfo uses it in place of the locale country.
     */
    var cachedCountry: String = ""
    var cachedIp: String = ""
    var initialized = false

    fun getCountryCode(): String {
        val country = Resources.getSystem().configuration.locale.country
        return country.ifEmpty { "" }
    }

    fun getPackageName(context: Context): String = context.packageName

    fun collectDeviceInfo(context: Context): HashMap<String, Any?> {
        return hashMapOf(
            "aid" to try {
                val aid = android.provider.Settings.Secure.getString(context.contentResolver, android.provider.Settings.Secure.ANDROID_ID)
                // A null or empty ANDROID_ID is reported as "-1", the same value used when the
                // lookup throws.
                if (aid.isNullOrEmpty()) "-1" else aid
            } catch (e: Throwable) { "-1" },
            "pkg" to getPackageName(context),
            "ver" to getVersionCode(context),
            "sdk" to Build.VERSION.SDK_INT,
            "lang" to java.util.Locale.getDefault().language,
            "bvpn" to (try {
                // True when any interface is up, has at least one address, and has a name starting
                // with tun or ppp, such as tun0.
                java.net.NetworkInterface.getNetworkInterfaces().toList().any {
                    it.isUp && it.interfaceAddresses.size != 0 && (it.name.startsWith("tun") || it.name.startsWith("ppp"))
                }
            } catch (e: Throwable) { e.printStackTrace(); false }),
            "country" to (if (cachedCountry.isEmpty()) getCountryCode() else cachedCountry),
            "plmn" to try {
                val tel = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                val plmn = tel.networkOperator
                // Prefers the network operator code and falls back to the SIM operator code when
                // that is empty.
                val operator = if (TextUtils.isEmpty(plmn)) tel.simOperator else plmn
                if (operator.isNullOrEmpty()) "" else operator
            } catch (e: Throwable) { "" },
            "adid" to advertisingId,
            "currentTime" to System.currentTimeMillis(),
            "simCountryIos" to (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).let { tel ->
                try {
                    tel.simCountryIso
                } catch (e: Exception) { "" }
            }
        )
    }

    fun getVersionCode(context: Context): Int {
        val mgr = context.packageManager
        return try {
            val packageInfo = mgr.getPackageInfo(context.packageName, 0)
            // From API 28 the long version code is cut to Int by keeping its low 32 bits; e.g.
            // 4294967297 (2^32 + 1) becomes 1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) PackageInfoCompat.getLongVersionCode(packageInfo).toInt() else packageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            // A package that cannot be resolved yields version code 1.
            1
        }
    }
}
