/*
 * Wraps Firebase Analytics event logging behind one shared instance from get(), along with the
 * event and parameter name constants used with it. init must run before any send, because until
 * then the analytics handle is null and logEvent is skipped. addParam writes into the instance's
 * own bundle and returns that same instance for chaining, and sendOnClickFirebaseMessage logs the
 * bundle under the given event name.
 */
package com.base

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

class FbEventUtils {

    /**
     * Never cleared after a send, so params added directly on the shared instance are sent again
     * with every later event from it.
     */
    private var bundle = Bundle()

    private var mFirebaseAnalytics: FirebaseAnalytics? = null

    /**
     * Holder's INSTANCE is created on the first access to Holder, which get() triggers.
     */
    object Holder {
        @SuppressLint("StaticFieldLeak")
        val INSTANCE = FbEventUtils()
    }

    companion object {
        fun get() = Holder.INSTANCE

        const val HOMEPAGE_CLICK_NAVIGATOR = "Homepage_Click_Navigator"
        const val HOMEPAGE_CLICK_MENU = "Homepage_Click_Menu"

        const val START_VP_CLICK = "startVP_click"
        const val CONNECT_CLICK = "Connect_click"
        const val CONNECT_CLICK_SUCCESS = "Connect_click_success"
        const val CONNECT_CLICK_FAILURE = "Connect_click_failure"

        const val API_EVENT_CONFIG = "api_Event_Config"

        const val API_DURATION_TIME = "api_Duration_Time"
        const val API_REQUEST_RESULT = "api_Request_Result"
        const val API_REQUEST_MSG = "api_Request_Msg"

        const val API_EVENT_VPS = "api_Event_Vps"

        const val AD_EVENT_LOAD = "ad_Event_Load"
        const val AD_CLICK_REPORT = "ad_click_report"
        const val AD_CLICK_START = "ad_click_start"
        const val AD_CLICK_CONNECT = "ad_click_connect"
        const val AD_CLICK_DISCONNECT = "ad_click_disconnect"

        const val AD_IMPRESSION_REPORT = "ad_impression_report"
        const val AD_IMPRESSION_START = "ad_impression_start"
        const val AD_IMPRESSION_CONNECT = "ad_impression_connect"
        const val AD_IMPRESSION_DISCONNECT = "ad_impression_disconnect"


        const val AD_LOAD_Type = "ad_Load_Type"
        const val AD_LOAD_Time = "ad_Load_Time"


        const val REQUEST_OCCUR_TIME = "request occurtime"
        const val SUCCESS_TIME = "success time"
        const val SHOW_TIME = "show time"

        const val IP = "ip"
        const val NODE = "node"
        const val STATUS = "status"
        const val PROTOCOL = "protocol"

        const val RESULT = "result"
        const val NAVIGATOR = "navigator"
        const val MENU = "menu"

    }

    fun init(context: Context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)
    }

    /**
     * This returns a separate instance with its own empty bundle, so its params never land in the
     * shared bundle, and with this instance's analytics handle.
     */
    fun newEvent(): FbEventUtils {
        val other = FbEventUtils()
        other.bundle = Bundle()
        // Because the handle is copied, an event taken from newEvent before init stays without
        // analytics even after init runs.
        other.mFirebaseAnalytics = mFirebaseAnalytics
        return other
    }
    fun addParam(key: String, value: String): FbEventUtils {
        bundle.putString(key, value)
        return this
    }


    /**
     * Logs one event with a single string param through a fresh instance, leaving the shared
     * bundle untouched.
     */
    fun sendSingleMessage(id:String,key: String, value: String){
        newEvent().addParam(key, value).sendOnClickFirebaseMessage(id)
    }

    fun sendOnClickFirebaseMessage(event: String) {

        for (key in bundle.keySet()) {
            bundle.getString(key)
        }
        mFirebaseAnalytics?.logEvent(event, bundle)

    }
}
