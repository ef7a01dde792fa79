/*
 * Groups stateless Android helpers: dp conversion, a running-service check, opening a store page
 * or a URL, and reading an asset whose bytes go through CryptUtils.decryptData. openMarket and
 * openUrl both check resolveActivity before launching through the startActivitySafe extension,
 * which returns early on a null intent. Errors in openMarket and readDecryptedAsset are caught, so
 * the caller gets no error signal apart from an empty string.
 */
package app.core

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.TypedValue
import com.crypt.CryptUtils
import com.safedk.android.utils.Logger
import java.io.ByteArrayOutputStream

/**
 * Collection of small utility helpers reused across the app.
 */
object AppUtils {

    /**
     * Example: 16 dp at a display density of 2.0 gives 32.0 px.
     */
    fun dpToPx(dp: Int, context: Context): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics)

    fun isServiceRunning(context: Context, serviceClassName: String?): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Integer.MAX_VALUE asks for every running service the system reports. The match is made
        // on the full class name.
        val runningServices = manager.getRunningServices(Integer.MAX_VALUE)
        if (!runningServices.isNullOrEmpty()) {
            for (serviceInfo in runningServices) if (serviceInfo.service.className == serviceClassName) return true
        }
        return false
    }

    fun openMarket(context: Context, id: String?) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            // A null id falls back to this app's own package, so openMarket(context, null) opens
            // the app's own listing.
            val packageId = id ?: context.packageName
            intent.data = Uri.parse("market://details?id=$packageId")
            intent.setPackage("com.android.vending")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivitySafe(intent)
            } else {
                // When no store app handles the market URI, the same id is opened as a web listing
                // through openUrl.
                openUrl(context, "https://play.google.com/store/apps/details?id=$packageId")
            }
        } catch (e: Exception) {
            // fail silently
        }
    }

    fun openUrl(context: Context, url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(url)
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivitySafe(intent)
        }
    }

    fun readDecryptedAsset(context: Context, filename: String): String {
        var result = ""
        // If the asset cannot be opened, the method returns the empty string at once.
        val inputStream = try {
            context.assets.open(filename)
        } catch (e: Exception) { e.printStackTrace(); return result }
        try {
            inputStream.use {
                val buffer = ByteArray(1024 * 1024)
                val output = ByteArrayOutputStream()
                var length = inputStream.read(buffer)
                // read returns -1 at end of stream, which ends the loop.
                while (length > 0) {
                    output.write(buffer, 0, length)
                    output.flush()
                    length = inputStream.read(buffer)
                }
                // Decoding runs only after the whole asset is buffered. If decryptData throws, the
                // catch below leaves result empty.
                result = CryptUtils.decryptData(output.toByteArray()).toString(Charsets.UTF_8)
                output.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    fun Context.startActivitySafe(intent: Intent?) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
        if (intent == null) return
        startActivity(intent)
    }
}
