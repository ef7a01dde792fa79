package com.base

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

/**
 * SharePreference工具类
 */
class SPUtil {

    /**
     * Null until init() runs; every getter and setter uses !!, so calling any of them first throws
     * NullPointerException.
     */
    private var sharedPreferences: SharedPreferences? = null
    /**
     * One editor is created in init() and reused by every setter; each put is applied at once, so
     * every key is persisted asynchronously on its own.
     */
    private var edit: SharedPreferences.Editor? = null

    fun getBoolean(key: String?, defValue: Boolean): Boolean = sharedPreferences!!.getBoolean(key, defValue)
    fun getInt(key: String?): Int = getInt(key, 0)
    fun getLong(key: String?): Long = getLong(key, 0)
    fun getString(key: String?): String = getString(key, "")
    fun getfloat(key: String?): Float = getfloat(key, 0f)

    @SuppressLint("CommitPrefEdits")
    fun init(context: Context) {
        // All values live in the private preferences file "data"; calling init() again replaces
        // both fields.
        sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE)
        edit = sharedPreferences!!.edit()
    }

    fun isInit(): Boolean = sharedPreferences != null


    /**
     * Setters return the shared instance so calls can be chained, e.g. get().setInt(a,
     * 1).setLong(b, 2).
     */
    fun setBoolean(key: String?, value: Boolean): SPUtil {
        edit!!.putBoolean(key, value).apply()
        return Holder.INSTANCE
    }

    /**
     * Stores a Long exactly as setLong does; read it back with getLong.
     */
    fun setByte(key: String?, value: Long): SPUtil {
        edit!!.putLong(key, value).apply()
        return Holder.INSTANCE
    }

    fun setFloat(key: String?, value: Float): SPUtil {
        edit!!.putFloat(key, value).apply()
        return Holder.INSTANCE
    }

    fun setInt(key: String?, value: Int): SPUtil {
        edit!!.putInt(key, value).apply()
        return Holder.INSTANCE
    }

    fun setLong(key: String?, value: Long): SPUtil {
        edit!!.putLong(key, value).apply()
        return Holder.INSTANCE
    }

    fun setString(key: String?, value: String?): SPUtil {
        edit!!.putString(key, value).apply()
        return Holder.INSTANCE
    }


    fun getInt(key: String?, defValue: Int): Int = sharedPreferences!!.getInt(key, defValue)

    fun getLong(key: String?, defValue: Long): Long = sharedPreferences!!.getLong(key, defValue)

    fun getString(key: String?, defValue: String?): String = sharedPreferences!!.getString(key, defValue)

    fun getfloat(key: String?, defValue: Float): Float = sharedPreferences!!.getFloat(key, defValue)

    /**
     * Holds the single instance that get() and every setter return.
     */
    object Holder {
        @SuppressLint("StaticFieldLeak")
        val INSTANCE = SPUtil()
    }

    companion object {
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
         * The leading space is part of the stored key, so these must keep it to read existing
         * values.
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
}
