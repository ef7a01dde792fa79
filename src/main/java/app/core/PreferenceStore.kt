/*
 * Wraps one SharedPreferences file named "data" in a process-wide singleton. init stores the
 * context, opens the file in private mode and creates a single editor that every setter reuses.
 * Getters read straight from the preferences, falling back to 0, 0f or an empty string. Setters
 * apply each value at once and return the same object, so calls can be chained. The constants at
 * the end are the key names that callers share.
 */
package app.core

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

/**
 * SharePreference工具类
 */
object PreferenceStore {

    /**
     * Both stay null until init runs, and every getter and setter dereferences them with !!, so
     * any call before init throws NullPointerException.
     */
    var sharedPreferences: SharedPreferences? = null
    var editor: SharedPreferences.Editor? = null
    private var context: Context? = null

    /**
     * instance, getInstance(), get() and Holder.INSTANCE all resolve to this same object.
     */
    @JvmField
    val instance = this
    fun getInstance() = this
    fun getContext() = context
    /**
     * Reads a Long under key and returns 0 when the key is absent.
     */
    fun getPreferenceData(key: String?): Long = getLong(key)

    fun getBoolean(key: String?, defValue: Boolean): Boolean = sharedPreferences!!.getBoolean(key, defValue)
    fun getInt(key: String?): Int = getInt(key, 0)
    fun getLong(key: String?): Long = getLong(key, 0)
    fun getString(key: String?): String = getString(key, "")
    fun getfloat(key: String?): Float = getfloat(key, 0f)

    @SuppressLint("CommitPrefEdits")
    fun init(context: Context) {
        this.context = context
        sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE)
        // The editor is created once here and kept. Each setter puts one value on it and calls
        // apply(), which updates memory at once and writes to disk asynchronously.
        editor = sharedPreferences!!.edit()
    }

    fun isInit(): Boolean = sharedPreferences != null


    fun putBoolean(key: String?, value: Boolean): PreferenceStore {
        editor!!.putBoolean(key, value).apply()
        return Holder.INSTANCE
    }

    /**
     * Stores a Long exactly as putLong does, so read it back with getLong or getPreferenceData.
     */
    fun setByte(key: String?, value: Long): PreferenceStore {
        editor!!.putLong(key, value).apply()
        return Holder.INSTANCE
    }

    fun setFloat(key: String?, value: Float): PreferenceStore {
        editor!!.putFloat(key, value).apply()
        return Holder.INSTANCE
    }

    fun putInt(key: String?, value: Int): PreferenceStore {
        editor!!.putInt(key, value).apply()
        return Holder.INSTANCE
    }

    fun putLong(key: String?, value: Long): PreferenceStore {
        editor!!.putLong(key, value).apply()
        return Holder.INSTANCE
    }

    fun setString(key: String?, value: String?): PreferenceStore {
        editor!!.putString(key, value).apply()
        return Holder.INSTANCE
    }


    fun getInt(key: String?, defValue: Int): Int = sharedPreferences!!.getInt(key, defValue)

    fun getLong(key: String?, defValue: Long): Long = sharedPreferences!!.getLong(key, defValue)

    fun getString(key: String?, defValue: String?): String = sharedPreferences!!.getString(key, defValue)

    fun getfloat(key: String?, defValue: Float): Float = sharedPreferences!!.getFloat(key, defValue)

    object Holder {
        @SuppressLint("StaticFieldLeak")
        val INSTANCE = PreferenceStore
        val instance = INSTANCE
    }

    fun get() = Holder.INSTANCE

        const val LAST_UPDATE = "lastUpdate"
        const val AD_ONCLICK = "AdOnclick"
        const val RESET_CONFIG_TIME = "resetConfigTime"
        const val SET_CONFIG_TIME = "setConfigTime"
        const val AD_SHOW = "AD_SHOW"
        const val CONNECT_TIME = "connectTime"
        const val LIMIT = "limit"

        const val UPDATE = "Update"
        const val EVALUATE = "Evaluate"
        const val DEFAULT_VPS = "defaultVps"
        const val DEFAULT_CONFIG = "defaultConfig"
        const val IS_FIRST_RUN = "isFirstRun"
        /**
         * The leading space is part of the stored key, as it is for VPN_USE_TIME and SETTING_MODE,
         * so reads and writes must both go through the constant.
         */
        const val VPN_USE_BYTES = " VpnUseBytes"
        const val VPN_USE_TIME = " VpnUseTime"
        const val END_VIP_TIME = "EndVipTime"
        const val SETTING_MODE = " settingMode"
        const val CERT = "cert"
        const val VER = "ver"
        const val LAST_SUBSINTERVAL = "lastSubsInterval"
        const val AD_ONCLICK_TIME = "AdOnclickTime"
        const val AD_SHOW_TIME = "AdShowTime"
}
