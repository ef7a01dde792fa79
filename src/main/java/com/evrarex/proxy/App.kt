/*
 * Sets up the application across threads: construction starts a thread that registers VPN core
 * callbacks, and onCreate hands off to startApp. startApp publishes the static Instance, starts
 * billing, registers the lifecycle listener, launches SdkInitRunnable and sends the blacklist
 * request. The activity fields are state read by shouldShowInterstitial and exitApp.
 */
package com.evrarex.proxy

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.support.multidex.MultiDex
import androidx.annotation.RequiresPermission
import app.core.AnalyticsTracker
import app.core.DeviceInfo
import app.core.PreferenceStore
import app.config.ConfigManager
import app.config.DefaultConfigLoader
import app.network.ApiClient
import app.facebook.FacebookConfig
import app.lifecycle.ActivityLifecycleListener
import app.lifecycle.BlackListCallback
import app.vpn.core.VpnCoreSetup
import app.vpn.core.VpnFactoryRegistry
import com.tortarex.AdUtils
import com.base.bean.NetWorkUrl
import com.crypt.CryptUtils
import com.facebook.appevents.AppEventsLogger
import com.fenrizo.billing.Util
import com.google.firebase.analytics.FirebaseAnalytics
import com.module.vpncore.VpnType
import com.module.vpncore.notification.DefaultNotificationFactory
import com.safedk.android.internal.DexBridge
import com.safedk.android.utils.Logger
import com.evrarex.proxy.tools.AdvertisingIdClient
import com.evrarex.proxy.tools.VpnListUtils
import com.evrarex.proxy.ui.LaunchActivity
import kotlin.system.exitProcess

class App : Application() {

    var startedActivityCount = 0
    var currentActivity: Activity? = null
    // Named apart from Context.isRestricted(), which a plain getter would override.
    @get:JvmName("isAdRestricted")
    var isRestricted = false
    var isPaused = false
    var activityStack = ArrayList<Activity>()


    var initialized: Boolean = true

    /**
     * Normally more than one activity in the stack is enough, but more than two are needed while
     * paused or restricted. A stack of two returns true only when neither flag is set, and a stack
     * of three returns true in every case.
     */
    fun shouldShowInterstitial(): Boolean {
        if (activityStack.size > 1 && !isPaused && !isRestricted) {
            return true
        } else if (activityStack.size > 2 && (isPaused || isRestricted)) {
            return true
        }
        return false
    }

    /**
     * Finishes every activity in activityStack and the current activity of Instance, then ends the
     * process with exit code 0.
     */
    fun exitApp() {
        for (activity in activityStack) {
            activity.finish()
        }
        Instance.currentActivity?.finish()
        exitProcess(0)
    }

    /**
     * Runs during construction, before attachBaseContext and onCreate, so initSdks proceeds on its
     * own thread alongside the rest of startup.
     */
    init {
        Thread {
            initSdks();
        }.start()

    }

    /**
     * NotificationConfigurer is added before the second thread starts, so it is registered ahead
     * of the deferred callback. That callback ignores its context argument and passes this App to
     * initCert.
     */
    fun initSdks() {

        VpnCoreSetup.addCallback(NotificationConfigurer)
        Thread {
            val vpnSetupCallback = object : VpnCoreSetup.Callback {
                override fun onSetup(context: Context) {
                    VpnListUtils.get().initCert(this@App)
                }
            }
            VpnCoreSetup.addDeferredCallback(vpnSetupCallback)
        }.start();
    }


    object NotificationConfigurer : VpnCoreSetup.Callback {
        override fun onSetup(context: Context) {
            DefaultNotificationFactory.largeIcon = R.mipmap.app_icon
            DefaultNotificationFactory.connectedIcon = R.mipmap.vpn_connect
            DefaultNotificationFactory.disconnectedIcon = R.mipmap.vpn_disconnect
            VpnFactoryRegistry.activityClass = LaunchActivity::class.java
            VpnFactoryRegistry.currentName = VpnType.OpenVPN.name
        }
    }


    /**
     * MultiDex.install must follow super.attachBaseContext, because it needs the attached base
     * context, and must come before any use of classes from secondary dex files.
     */
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }


    @RequiresPermission(
        allOf = [Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK]
    )
    override fun onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/evrarex/proxy/App;->onCreate()V")
        DexBridge.appClassOnCreateBefore(this)
        startApp(this)
    }

    @RequiresPermission(
        allOf = [Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK]
    )
    /**
     * Application.onCreate is invoked here, not in onCreate. Instance is set straight after it, so
     * getContext and exitApp work for anything started later.
     */
    fun startApp(app: App) {
        super.onCreate()
        Instance = app
        Util.initBillingClient(app)
        // Registered before any activity starts, on the main thread.
        app.registerActivityLifecycleCallbacks(ActivityLifecycleListener(app))
        Thread(SdkInitRunnable(app)).start()
        requestBlackList()
    }

    /**
     * The device info body is gathered synchronously on the calling thread, then posted to the
     * blacklist URL and enqueued with a BlackListCallback.
     */
    private fun requestBlackList() {
        val body = DeviceInfo.collectDeviceInfo(this)
        val client = ApiClient.instance
        client.post(NetWorkUrl.getBlackList, body)
        client.enqueue(BlackListCallback(), null)
    }

    /**
     * Started once from startApp. PreferenceStore is initialized only when it has no context, and
     * ConfigManager gets its context before DefaultConfigLoader starts on a further thread and
     * before fetchConfig runs.
     */
    class SdkInitRunnable(val app: App) : Runnable {
        override fun run() {
            if (PreferenceStore.getContext() == null) PreferenceStore.init(app)
            VpnCoreSetup.setup(app)
            ConfigManager.instance.context = app
            Thread(DefaultConfigLoader(ConfigManager.instance)).start()
            CryptUtils.init(app)
            ConfigManager.instance.fetchConfig(app)
            VpnListUtils.get().getDefaultVps(app)
            FacebookConfig.appId = app.getString(R.string.facebook_app_id)
            AppEventsLogger.activateApp(app, null)

            AdUtils.getInstance().init(app)


            AnalyticsTracker.getInstance().analytics = FirebaseAnalytics.getInstance(app)
            Util.initBillingClient(app)
            // Any failure of the advertising ID lookup leaves advertisingId as an empty string
            // instead of ending the thread with an exception.
            try {
                val adId = AdvertisingIdClient.getGoogleAdId(app)
                DeviceInfo.advertisingId = adId
            } catch (e: Exception) {
                DeviceInfo.advertisingId = ""
            }
        }
    }

    companion object {
        /**
         * Reading Instance before startApp assigns it throws UninitializedPropertyAccessException.
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var Instance: App
        fun getContext(): Context = Instance
    }


}
