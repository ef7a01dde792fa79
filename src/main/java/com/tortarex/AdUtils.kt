/*
 * Loads, pools and shows AdMob, Facebook Audience Network and AppLovin MAX ads for named places,
 * driven by per-place configs from setData. loadAd sorts a place's sources and calls startLoad,
 * which marks the place busy and hands the current source a listener. On failure the listener
 * calls startLoad with the next index; on success it pools the ad and marks the place idle. showAd
 * and showAdSmall take ads from adPoolManage, skip any loaded more than 3,000,000 ms ago, display
 * the rest, count the show in PreferenceStore, log an analytics event and ask addLoad to refill.
 */
package com.tortarex

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkUtils
import com.base.bean.ConfigBean
import com.facebook.ads.AdOptionsView
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAd
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.google.android.ads.mediationtestsuite.MediationTestSuite
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.ironsource.mediationsdk.IronSource
import ads.events.AdLifecycleListener
import ads.events.AdShownListener
import ads.listeners.BannerAdmobListener
import ads.listeners.BannerMaxListener
import ads.listeners.FacebookInterstitialListener
import ads.listeners.FacebookNativeListener
import ads.listeners.InterstitialLoadCallback
import ads.listeners.InterstitialMaxListener
import ads.listeners.NativeLoadedListener
import ads.listeners.BannerListener
import app.core.AnalyticsTracker
import app.core.App
import app.core.PreferenceStore
import app.config.ConfigManager
import java.text.SimpleDateFormat
import java.util.TimeZone

class AdUtils {

    /**
     * Receives onNoAdToShow whenever showAd ends without showing anything, so the caller can go
     * on.
     */
    var adShowCallBack: AdShownListener? = null
    /**
     * After pooling an ad, the load listeners call onAdLoaded(place). onAdLoadFailed signals that
     * nothing was loaded: the chain ran out of sources, or the place does not load.
     */
    internal var adLoadCallBack: AdLifecycleListener? = null
    /**
     * Read-only view of the private adPool, the ad handed to NavAdActivity or NavFBAdActivity by
     * showNav or showFbNav; clearNavPool resets it to null.
     */
    val navPool get() = adPool

    /**
     * Set by setIntCloseActivity. needFinish finishes it when a full-screen ad opens, and the
     * interstitial listeners open closeClz from it or finish it on close.
     */
    internal var activity: Activity? = null
    var banContentView: ViewGroup? = null
    private var adPool: AdPool? = null
    /**
     * Read by needFinish: when true, the stored activity is finished as each full-screen ad is
     * shown.
     */
    private var intAdNeedFinish = true
    /**
     * Place configs keyed by adPlace; setData rebuilds the map, and an empty map makes loadAd and
     * loadAllAd report onAdLoadFailed at once.
     */
    private var adConfigs = HashMap<String, ConfigBean.AdCfgsBean>()
    private var type = ""
    /**
     * Holds the AdMob interstitial that is currently open (set in showInt, cleared in
     * AdMobIntLoadListener.adClose); while it is non-null, showAd only finishes activity.
     */
    var lastPool: AdPool? = null
    /**
     * Per place: true when no load chain runs, false while startLoad waits on a source. loadAd
     * treats a missing key as busy (!= true), while addLoad treats it as idle (!= false).
     */
    internal val idleByLocation = HashMap<String, Boolean>()

    private var loadTag = ""
    /**
     * Loaded ads, keyed by place in poolByLocation; the load listeners add to it and the show
     * methods remove from it.
     */
    internal val adPoolManage = AdPoolManage()


    /**
     * Counts one native show: it bumps the all-ads counter as well as AD_SHOW and stamps
     * AdShowTime. Interstitial and banner shows call only addAllAdShowLimit.
     */
    private fun addAdShowLimit() {
        addAllAdShowLimit()
        val preferenceStore = PreferenceStore.instance
        val adShow: Int = preferenceStore.getInt("AD_SHOW", 0)
        preferenceStore.putInt("AD_SHOW", adShow + 1)
        preferenceStore.putLong("AdShowTime", System.currentTimeMillis())
    }

    /**
     * Adds one to ad_all_show, starting from 0 if it is absent, and stamps the time of the show.
     */
    private fun addAllAdShowLimit() {
        val preferenceStore = PreferenceStore.instance
        val adShow: Int = preferenceStore.getInt("ad_all_show", 0)
        preferenceStore.putInt("ad_all_show", adShow + 1)
        preferenceStore.putLong("AdAllShowTime", System.currentTimeMillis())
    }

    /**
     * Refills after a show. It runs only when this is not a retry, the place has no pooled ad and
     * its flag is not false. It then reloads every idle configured place through loadAllAd, not
     * only type.
     */
    private fun addLoad(type: String, context: Context, retry: Boolean) {
        if (!retry && !adPoolManage.poolByLocation.containsKey(type) && idleByLocation[type] != false) {
            loadAllAd(context)
        }
    }

    /**
     * Called by the native load listeners on each click: adds one to AdOnclick and stamps
     * AdOnclickTime.
     */
    internal fun addOnClickLimit() {
        val preferenceStore = PreferenceStore.instance
		val adOnclick: Int = preferenceStore.getInt("AdOnclick", 0)
		preferenceStore.putInt("AdOnclick", adOnclick + 1)
		preferenceStore.putLong("AdOnclickTime", System.currentTimeMillis())
    }

    @SuppressLint("InflateParams")
    private fun initSmallFBNav(adPool: AdPool, viewGroup: ViewGroup, context: Context) {
        val unifiedNativeAd = adPool.fbAd
        (viewGroup.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).run {
            inflate(R.layout.nav_fb_small_ad, null) as NativeAdLayout
        }.apply {
            // Set the Text.
            (findViewById(R.id.ad_headline) as TextView).also {
                it.text = unifiedNativeAd?.advertiserName ?: ""
            }
            (findViewById(R.id.ad_body) as TextView).also {
                it.text = unifiedNativeAd?.adBodyText ?: ""
            }

            val mediaView = findViewById(R.id.ad_media) as MediaView
            val iconView = findViewById(R.id.ad_app_icon) as MediaView
            val callToAction = findViewById(R.id.ad_open) as Button
            // Set the Text.
            callToAction.apply {
                if (unifiedNativeAd != null) {
                    if (unifiedNativeAd.hasCallToAction()) {
                        text = unifiedNativeAd.adCallToAction
                        visibility = View.VISIBLE
                    } else {
                        visibility = View.GONE
                    }
                }
            }
            val adOptions: LinearLayout = findViewById(R.id.ad_choices_container)
            // The AdChoices view is built against this NativeAdLayout; clearing the container
            // first keeps a single options view.
            val adOptionsView = AdOptionsView(context, unifiedNativeAd, this)
            adOptions.removeAllViews()
            adOptions.addView(adOptionsView, 0)

            val clickableViews: MutableList<View> = ArrayList()
            clickableViews.add((findViewById(R.id.ad_headline) as TextView))
            clickableViews.add(callToAction)
            unifiedNativeAd?.registerViewForInteraction(
                this,
                mediaView,
                iconView,
                clickableViews
            )
            viewGroup.addView(this)
            addAdShowLimit()
            sendFbEvent(adPool)
        }
    }

    @SuppressLint("InflateParams")
    private fun initSmallNav(
        adPool: AdPool,
        viewGroup: ViewGroup
    ) {
        val unifiedNativeAd = adPool.navAd
        (viewGroup.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).run {
            inflate(R.layout.nav_small_ad, null) as NativeAdView
        }.apply {
            // Set the Text.
            (findViewById(R.id.ad_headline) as TextView).also {
                it.text = unifiedNativeAd?.headline ?: ""
                headlineView = it
            }
            (findViewById(R.id.ad_body) as TextView).also {
                it.text = unifiedNativeAd?.body ?: ""
                bodyView = it
            }
            mediaView = (findViewById(R.id.ad_media) as com.google.android.gms.ads.nativead.MediaView).apply {
                setImageScaleType(ImageView.ScaleType.CENTER_CROP)
            }
            setNativeAd(unifiedNativeAd)
            val iconView = findViewById(R.id.ad_app_icon) as ImageView
            val callToAction = findViewById(R.id.ad_open) as Button

            if (unifiedNativeAd != null){
                if (unifiedNativeAd.icon == null) {
                    iconView.visibility = View.GONE
                } else {
                    iconView.setImageDrawable(unifiedNativeAd.icon?.drawable)
                    this.iconView = iconView
                }
                // Set the Text.
                when (unifiedNativeAd.callToAction) {
                    null -> callToAction.visibility = View.GONE
                    else -> {
                        callToAction.text = unifiedNativeAd.callToAction
                        this.callToActionView = callToAction
                        callToAction.visibility = View.VISIBLE
                    }
                }
            }
            viewGroup.addView(this)
            addAdShowLimit()
            sendFbEvent(adPool)
        }
    }

    /**
     * Used by every full-screen show so the calling screen closes as the ad opens, unless
     * setIntCloseActivity turned this off.
     */
    private fun needFinish() {
        if (intAdNeedFinish) {
            activity?.finish()
        }
    }

    @SuppressLint("SimpleDateFormat", "WeekBasedYear")
    private fun sendFbEvent(adPool: AdPool) {
        val event = when (adPool.adLocation) {
            adHome -> "ad_impression_ad"
            adStart -> "ad_impression_start"
            adConnect -> "ad_impression_connect"
            adReport -> "ad_impression_report"
            else -> adPool.adLocation
        }
        if (event != null) {
            val logger = AnalyticsTracker.instance
            logger.params.putString(
                "request occurtime",
                SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(adPool.requestTime)
            )
            logger.params.putString(
                "show time",
                SimpleDateFormat("yy-MM-dd-HH-mm-ss").format(System.currentTimeMillis())
            )
            logger.params.putString(
                "success time",
                SimpleDateFormat("mm-ss").apply { timeZone = TimeZone.getTimeZone("UTC") }.format(System.currentTimeMillis() - adPool.requestTime)
            )
            logger.logEvent(event)
        }
    }

    /**
     * needFinish runs before show, so the calling activity may finish as the Facebook interstitial
     * opens; only the all-ads counter is bumped.
     */
    private fun showFbInt(adPool: AdPool) {
        needFinish()
        adPool.fbIntAd?.show()
        addAllAdShowLimit()
        sendFbEvent(adPool)
    }

    /**
     * The pool reaches NavFBAdActivity through the adPool field, not through the Intent. The
     * assignment inside apply runs while the Intent is built, so it happens before startActivity.
     */
    private fun showFbNav(
        context: Context,
        adPool: AdPool
    ) {
        context.startActivity(Intent(context, NavFBAdActivity::class.java).apply {
            this@AdUtils.adPool = adPool
        })
        addAdShowLimit()
        needFinish()
        sendFbEvent(adPool)
    }

    private fun showInt(
        adPool: AdPool,
        context: Activity
    ) {
        // Set before show, so that showAd refuses new shows until the AdMob close listener clears
        // it.
        this.lastPool = adPool
        needFinish()
        adPool.intAd?.show(context)
        addAllAdShowLimit()
        sendFbEvent(adPool)
    }

    /**
     * Same hand-off as showFbNav, through the adPool field read back via navPool, but it opens
     * NavAdActivity for an AdMob native.
     */
    private fun showNav(
        context: Context,
        adPool: AdPool
    ) {
        context.startActivity(Intent(context, NavAdActivity::class.java).apply {
            this@AdUtils.adPool = adPool
        })
        addAdShowLimit()
        needFinish()
        sendFbEvent(adPool)
    }

    internal fun startLoad(
        adSources: List<ConfigBean.AdCfgsBean.AdSourceBean>,
        index: Int,
        context: Context,
        retry: Boolean,
        loadTag: String,
    ) {
        // Steps the chain to index. Past the last source, or when ads are disallowed, the place is
        // marked idle and onAdLoadFailed fires.
        val adAllowed = ConfigManager.instance.isAdAllowed()
        if (index < adSources.size && adAllowed) {
            // Only written here; the chain's place key travels on in the loadTag argument and in
            // each listener.
            this.loadTag = loadTag
            startLoad(
                adSources[index],
                context,
                index,
                adSources,
                retry,
                loadTag
            )
        } else {
            // An empty source list reaches this branch at index 0, so the place is released and
            // the failure reported at once.
            idleByLocation[loadTag] = true
            adLoadCallBack?.onAdLoadFailed()
        }
    }

    /**
     * The place passes the first gate if its config is switched on, if it has no config, or if it
     * is AD_EXTRA and extraAdEnabled is set. The result is then true only while App.initialized is
     * false, ads are allowed, and the start, extra or connect pool holds an ad, whatever type was
     * asked for. Example: AD_HOME switched on with only an AD_START ad pooled gives true.
     */
    fun canShowFullAd(type: String): Boolean {
        return if ((adConfigs[type] != null && adConfigs[type]?.isAdSwitch!!) || !adConfigs.containsKey(
                type
            ) || (type == adExtra && ConfigManager.instance.extraAdEnabled)
        ) {
            !App.initialized && ConfigManager.instance.isAdAllowed() && (adPoolManage.poolByLocation.containsKey(
                adStart
            ) || adPoolManage.poolByLocation.containsKey(adExtra) || adPoolManage.poolByLocation.containsKey(
                adConnect
            ))
        } else {
            false
        }


    }

    /**
     * Same place gate as canShowFullAd without the extra-place case, but it checks only the pool
     * of type itself.
     */
    fun canShowSmallAd(type: String): Boolean {
        return if (!adConfigs.containsKey(type) || adConfigs[type]?.isAdSwitch!!) {
            !App.initialized && ConfigManager.instance.isAdAllowed() && adPoolManage.poolByLocation.containsKey(
                type
            )
        } else false

    }

    /**
     * Drops the reference that navPool exposes, once the full-screen native activity is done with
     * it.
     */
    fun clearNavPool() {
        adPool = null
    }

    fun destroy() {
        // Only the pool and the banner container are released. idleByLocation and adConfigs stay,
        // so loading can resume.
        adPoolManage.poolByLocation.clear()
        banContentView = null
    }

    @SuppressLint("MissingPermission")
    fun init(app: Application) {
        MobileAds.initialize(app)
        AudienceNetworkAds.initialize(app)
        AppLovinSdk.getInstance(app).also {
            it.mediationProvider = "max"
        }
        AppLovinSdk.getInstance(app).initializeSdk()

    }

    /**
     * Starts a load chain for one place. It returns at once unless the place is idle, and a place
     * missing from idleByLocation also returns, so setData must have added it first. A pooled ad
     * loaded less than 3,000,000 ms (50 minutes) ago is reported instead of loading again.
     */
    fun loadAd(
        type: String,
        context: Context,
        retry: Boolean
    ) {
        if (idleByLocation[type] != true) return
        if (adPoolManage.poolByLocation.containsKey(type)) {
            val adPool = adPoolManage.poolByLocation[type]
            // Example: an ad loaded 3,100,000 ms ago is removed and a fresh load follows; one
            // loaded 2,900,000 ms ago is kept and reported.
            if (System.currentTimeMillis() - adPool!!.loadTime > 3000000) {
                adPoolManage.poolByLocation.remove(type)
            } else {
                // A fresh pooled ad is reported the same way as a finished load, through
                // onAdLoaded.
                adLoadCallBack?.onAdLoaded(type)
                idleByLocation[type] = true
                return
            }
        }
        // While App.initialized is set or no config exists, nothing loads and onAdLoadFailed releases
        // the caller at once.
        if (App.initialized || adConfigs.isEmpty()) {
            adLoadCallBack?.onAdLoadFailed()
            return
        }

        this.type = type
        // A null isAdSwitch counts as switched on; only an explicit false falls through to the
        // failure below.
        if (adConfigs.containsKey(type) && adConfigs[type]?.isAdSwitch != false
        ) {
            val sources = adConfigs[type]?.adSource
            // The config's own list is sorted in place, so the order follows AdSourceBean's
            // comparison and is kept for later loads.
            sources?.sort()
            if (sources != null) {
                // With a null source list nothing is loaded, the place is not marked idle, and no
                // callback fires.
                startLoad(sources, 0, context, retry, type)
            }
            return
        }
        // A place that is switched off is marked idle and reported as a failed load.
        idleByLocation[type] = true
        adLoadCallBack?.onAdLoadFailed()
    }


    /**
     * Asks loadAd for each configured place whose flag is true, never as a retry. loadAd checks
     * the flag again, so this filter only skips busy places early.
     */
    fun loadAllAd(context: Context) {
        if (App.initialized || adConfigs.isEmpty()) {
            adLoadCallBack?.onAdLoadFailed()
            return
        }
        for (type in adConfigs.keys) {
            if (idleByLocation[type] != true) continue
            loadAd(type, context, false)
        }
    }

    /**
     * Passes the activity lifecycle on to IronSource; no ad is loaded or shown through IronSource
     * in this class.
     */
    fun onPause(activity: Activity) {
        IronSource.onPause(activity)
    }

    fun onResume(activity: Activity) {
        IronSource.onResume(activity)
    }


    /**
     * Replaces the single load listener that all load listeners notify; passing null silences load
     * events.
     */
    fun setCallBack(adCallBack: AdLifecycleListener?) {
        adLoadCallBack = adCallBack
    }

    /**
     * Configs are replaced wholesale. Existing idleByLocation entries, including an in-flight
     * false, are kept; only new places start as true.
     */
    fun setData(list: ArrayList<ConfigBean.AdCfgsBean>) {
        adConfigs.clear()
        for (adData in list) {
            adConfigs[adData.adPlace] = adData
        }
        // Nothing to add when every configured place already has an entry.
        if (idleByLocation.keys.containsAll(adConfigs.keys)) return
        for (adData in list) {
            if (!idleByLocation.containsKey(adData.adPlace)) {
                idleByLocation[adData.adPlace] = true
            }
        }
    }

    /**
     * Activity class opened once when an interstitial closes. The close listeners reset it to null
     * after use, and finish activity instead while it is null.
     */
    var closeClz: Class<*>? = null

    /**
     * Must run before a full-screen show: needFinish and the close listeners act on this activity,
     * and needFinish decides whether it closes when the ad opens.
     */
    fun setIntCloseActivity(activity: Activity, needFinish: Boolean) {
        intAdNeedFinish = needFinish
        this.activity = activity
    }

    fun showAd(
        adLocation: String,
        context: Context,
        retry: Boolean
    ) {
        // While an AdMob interstitial is open, a new show request only finishes activity and fires
        // no callback.
        if (lastPool != null) {
            activity?.finish()
            return
        }
        // Candidates come from every place's pool, not only from adLocation.
        val list = adPoolManage.poolByLocation.values.toMutableList()
        // Home and report ads are left out only when a home ad is pooled; a report ad on its own
        // stays a candidate.
        if (adPoolManage.poolByLocation.containsKey(adHome)) {
            adPoolManage.poolByLocation[adHome]?.let { list.remove(it) }
            adPoolManage.poolByLocation[adReport]?.let { list.remove(it) }
        }
        // When there is nothing to show, the caller continues through onNoAdToShow.
        if (list.size == 0) {
            adShowCallBack?.onNoAdToShow()
            return
        }
        // After sorting, list[0] sets the weight, and among ads with that weight the last one
        // placed at adLocation wins. For example, if list[0] and list[1] share a weight and list[1]
        // is placed at adLocation, list[1] is picked.
        list.sort()
        var adPool = list[0]
        for (adPoolInner in list) {
            if (adPoolInner.weight == adPool.weight && adPoolInner.adLocation == adLocation) {
                adPool = adPoolInner
            }
        }
        // The chosen ad leaves the pool before any show attempt, so a stale or skipped ad is never
        // offered twice.
        list.remove(adPool)
        adPoolManage.clear(adPool)
        // A stale ad is skipped: the next candidate is tried, or onNoAdToShow fires when none is
        // left.
        if (System.currentTimeMillis() - adPool.loadTime > 3000000) {
            if (list.size > 0) showAd(adLocation, context, retry) else adShowCallBack?.onNoAdToShow()
            adPool.adLocation?.let { addLoad(it, context, retry) }
            return
        }
        when (adPool.type) {
            // AdMob interstitial
            2 -> {
                adPool.adLocation?.let { addLoad(it, context, retry) }
                // The cast throws if context is not an Activity, since the AdMob interstitial
                // needs one to show.
                showInt(adPool, context as Activity)
            }
            // AdMob native
            1 -> {
                adPool.adLocation?.let { addLoad(it, context, retry) }
                if (ConfigManager.instance.isNavAllowed()) {
                    showNav(context, adPool)
                } else {
                    // With natives disallowed, the ad is already out of the pool, so the recursive
                    // call moves on to the next candidate.
                    showAd(adLocation, context, retry)
                }
            }
            // Facebook interstitial
            5 -> {
                adPool.adLocation?.let { addLoad(it, context, retry) }
                showFbInt(adPool)
            }
            // Facebook native
            4 -> {
                adPool.adLocation?.let { addLoad(it, context, retry) }
                if (ConfigManager.instance.isNavAllowed()) {
                    showFbNav(context, adPool)
                } else {
                    showAd(adLocation, context, retry)
                }
            }
            // AppLovin interstitial
            10 -> {
                adPool.adLocation?.let { addLoad(it, context, retry) }
                adPool.appLovinInterstitialAd?.also {
                    // A MAX interstitial that is not ready shows nothing and fires no onNoAdToShow.
                    if (it.isReady) it.showAd()
                }
            }

            else -> adShowCallBack?.onNoAdToShow()
        }
    }


    /**
     * Puts the pooled ad of place type into navAdLyt and does nothing if the place has no pooled
     * ad. A stale ad is dropped and a refill requested without showing. Natives are used once and
     * then taken out of the pool; banners stay pooled and ask for no reload.
     */
    fun showAdSmall(
        navAdLyt: ViewGroup?,
        retry: Boolean,
        type: String,
        context: Context,
    ) {
        val adPool = adPoolManage.poolByLocation[type]
        if (adPool != null) {
            if (System.currentTimeMillis() - adPool.loadTime > 3000000) {
                adPoolManage.poolByLocation.remove(type)
                addLoad(type, context, retry)
                return
            }
            when (adPool.type) {
                // AdMob native
                1 -> {
                    navAdLyt?.apply {
                        removeAllViews()
                        // With natives disallowed, the container is still cleared and the ad still
                        // removed, so the slot is left empty until the reload.
                        if (ConfigManager.instance.isNavAllowed()) initSmallNav(
                            adPool,
                            navAdLyt
                        )
                        adPool.adLocation?.let { adPoolManage.poolByLocation.remove(it) }
                    }
                    addLoad(type, context, retry)
                }
                // AdMob banner
                3 -> {
                    // Banners stay pooled, and the same view is reused on each call, so it leaves
                    // any earlier container before it is added.
                    try {
                        adPool.banAd?.apply {
                            addAllAdShowLimit()
                            navAdLyt?.removeAllViews()
                            (parent as? ViewGroup)?.removeView(this)
                            navAdLyt?.addView(this)
                            sendFbEvent(adPool)
                        }
                    } catch (_: Exception) {
                    }
                }
                // Facebook native
                4 -> {
                    navAdLyt?.apply {
                        removeAllViews()
                        if (ConfigManager.instance.isNavAllowed()) initSmallFBNav(
                            adPool,
                            navAdLyt,
                            context
                        )
                        adPool.adLocation?.let { adPoolManage.poolByLocation.remove(it) }
                    }
                    addLoad(type, context, retry)
                }
                // AppLovin banner
                11 -> {
                    // Same reuse as the AdMob banner: the MAX view stays pooled and moves to the
                    // new container each time.
                    try {
                        adPool.maxBanAd?.apply {
                            addAllAdShowLimit()
                            navAdLyt?.removeAllViews()
                            (parent as? ViewGroup)?.removeView(this)
                            navAdLyt?.addView(this)
                            sendFbEvent(adPool)
                        }
                    } catch (_: Exception) {
                    }
                }
                else -> {
                    // A pooled type that is not a small format is discarded and a reload is
                    // requested.
                    adPoolManage.poolByLocation.remove(type)
                    addLoad(type, context, retry)
                }
            }
        }
    }

    fun startMediationTestSuite(context: Context) {
        MediationTestSuite.launch(context)
    }

    /**
     * Starts one source's load and returns at once; the outcome arrives later in the listener,
     * which keeps list, index, context and retry so it can continue the chain. The place is marked
     * busy first. A success clears the flag, and so does the public startLoad once the list runs
     * out. time becomes the pooled ad's requestTime.
     */
    private fun startLoad(
        bean: ConfigBean.AdCfgsBean.AdSourceBean,
        context: Context,
        index: Int,
        list: List<ConfigBean.AdCfgsBean.AdSourceBean>,
        retry: Boolean,
        adLocation: String
    ) {
        val time = System.currentTimeMillis()
        idleByLocation[adLocation] = false
        when (bean.type) {
            "fb_nav" -> {
                // With natives disallowed, the source is skipped as if it had failed and the chain
                // moves to index + 1.
                if (ConfigManager.instance.isNavAllowed()) {
                    val id = bean.placeId
                    val callback = FbNavLoadListener(this, adLocation, time, list, context, retry)
                    val weight = bean.weight
                    val closeSize = bean.closeSize
                    // A configured country takes precedence over the system locale
                    val country = if (App.country.isEmpty()) {
                        Resources.getSystem().configuration.locale.country
                    } else {
                        App.country
                    }
                    val nativeAd = NativeAd(context, id)
                    val listener = FacebookNativeListener(
                        callback,
                        adLocation,
                        country,
                        index,
                        id,
                        weight,
                        nativeAd,
                        closeSize
                    )
                    nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(listener).build())
                    val logger = AnalyticsTracker.instance
                    logger.params.putString(
                        "ad_Load_Time",
                        SimpleDateFormat("yy-MM-dd-HH-mm-ss").format(System.currentTimeMillis())
                    )
                    logger.params.putString("ad_Load_Type", "facebook_nav")
                    logger.logEvent("ad_Event_Load")
                } else {
                    startLoad(list, index + 1, context, retry, adLocation)
                }
            }
            "fb_int" -> {
                val id = bean.placeId
                val callback = FbIntLoadListener(this, time, adLocation, list, context, retry)
                val weight = bean.weight
                val country = if (App.country.isEmpty()) {
                    Resources.getSystem().configuration.locale.country
                } else {
                    App.country
                }
                val interstitialAd = InterstitialAd(context, id)
                val listener = FacebookInterstitialListener(
                    adLocation,
                    country,
                    callback,
                    interstitialAd,
                    index,
                    id,
                    weight
                )
                interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(listener).build())
                val logger = AnalyticsTracker.instance
                logger.params.putString(
                    "ad_Load_Time",
                    SimpleDateFormat("yy-MM-dd-HH-mm-ss").format(System.currentTimeMillis())
                )
                logger.params.putString("ad_Load_Type", "facebook_int")
                logger.logEvent("ad_Event_Load")
            }
            "appLovin_ban" -> {
                val id = bean.placeId
                val callback = AppLovinBanLoadListener(this, time, list, context, retry, adLocation)
                val weight = bean.weight
                // Banner sources need an Activity context; any other context makes this cast
                // throw.
                val activity = context as Activity
                val adView = MaxAdView(id, activity)
                val adaptiveSize = MaxAdFormat.BANNER.getAdaptiveSize(activity)
                // MAX gives the adaptive height in dp, which is turned into pixels for the layout;
                // the width fills the parent.
                val heightPx = AppLovinSdkUtils.dpToPx(context, adaptiveSize.height)
                adView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx)
                adView.setExtraParameter("adaptive_banner", "true")
                adView.setListener(BannerMaxListener(adLocation, id, weight, callback, adView, index))
                adView.loadAd()
                val logger = AnalyticsTracker.instance
                logger.params.putString(
                    "ad_Load_Time",
                    SimpleDateFormat("yy-MM-dd-HH-mm-ss").format(System.currentTimeMillis())
                )
                logger.params.putString("ad_Load_Type", "adMob_ban")
                logger.logEvent("ad_Event_Load")
            }
            "appLovin_int" -> {
                val id = bean.placeId
                val callback = AppLovinIntLoadListener(this, time, adLocation, list, context, retry)
                val weight = bean.weight
                val interstitialAd = MaxInterstitialAd(id, context as Activity)
                interstitialAd.setListener(
                    InterstitialMaxListener(adLocation, id, weight, callback, interstitialAd, index)
                )
                // Unlike the other source types, MAX and AdMob interstitial loads log no
                // ad_Event_Load event.
                interstitialAd.loadAd()
            }
            "nav" -> {
                if (ConfigManager.instance.isNavAllowed()) {
                    val unitId = bean.placeId
                    val callback = AdMobNavLoadListener(this, adLocation, time, list, context, retry)
                    val weight = bean.weight
                    val closeSize = bean.closeSize
                    val country = if (App.country.isEmpty()) {
                        Resources.getSystem().configuration.locale.country
                    } else {
                        App.country
                    }
                    val loader = AdLoader.Builder(context, unitId)
                        .forNativeAd(NativeLoadedListener(adLocation, unitId, weight, callback, closeSize))
                        .withAdListener(BannerListener(adLocation, unitId, weight, callback, index, country))
                        .withNativeAdOptions(
                            NativeAdOptions.Builder()
                                .setVideoOptions(VideoOptions.Builder().setStartMuted(true).build())
                                .build()
                        )
                        .build()
                    loader.loadAd(AdRequest.Builder().build())
                    val logger = AnalyticsTracker.instance
                    logger.params.putString(
                        "ad_Load_Time",
                        SimpleDateFormat("yy-MM-dd-HH-mm-ss").format(System.currentTimeMillis())
                    )
                    logger.params.putString("ad_Load_Type", "adMob_nav")
                    logger.logEvent("ad_Event_Load")
                } else {
                    startLoad(list, index + 1, context, retry, adLocation)
                }
            }
            "ban" -> {
                val id = bean.placeId
                val callback = AdMobBanLoadListener(this, time, list, context, retry, adLocation)
                val weight = bean.weight
                val country = if (App.country.isEmpty()) {
                    Resources.getSystem().configuration.locale.country
                } else {
                    App.country
                }
                val adView = AdView(context)
                adView.adUnitId = id
                val request = AdRequest.Builder().build()
                val activity = context as Activity
                val metrics = DisplayMetrics()
                activity.windowManager.defaultDisplay.getMetrics(metrics)
                val density = metrics.density
                // Banner width follows the container, or the screen when the container has no width yet
                var adWidthPixels = instance.banContentView?.width?.toFloat() ?: 0f
                if (adWidthPixels == 0f) {
                    adWidthPixels = metrics.widthPixels.toFloat()
                }
                // Pixels are turned into dp for the adaptive size; for example, 1080 px at density
                // 2.75 gives 392.
                val adWidth = (adWidthPixels / density).toInt()
                adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth))
                adView.adListener = BannerAdmobListener(adLocation, id, weight, callback, adView, index, country)
                adView.loadAd(request)
                val logger = AnalyticsTracker.instance
                logger.params.putString(
                    "ad_Load_Time",
                    SimpleDateFormat("yy-MM-dd-HH-mm-ss").format(System.currentTimeMillis())
                )
                logger.params.putString("ad_Load_Type", "adMob_ban")
                logger.logEvent("ad_Event_Load")
            }
            "int" -> {
                val id = bean.placeId
                val callback = AdMobIntLoadListener(this, time, adLocation, list, context, retry)
                val weight = bean.weight
                com.google.android.gms.ads.interstitial.InterstitialAd.load(
                    context,
                    id,
                    AdRequest.Builder().build(),
                    InterstitialLoadCallback(callback, adLocation, id, weight, index)
                )
            }
            else -> startLoad(list, index + 1, context, retry, adLocation)
        }
    }

    companion object {
        /**
         * Raised by the native load listeners when an ad at the report place is clicked.
         */
        var adReportNeedClose = false

        @SuppressLint("StaticFieldLeak")
        @JvmField
        val instance: AdUtils = AdUtilsHolder.holder
        fun getInstance() = instance

        const val adHome = "AD_HOME"
        const val adStart = "AD_START"
        const val adConnect = "AD_CONNECT"
        const val adExtra = "AD_EXTRA"
        const val adReport = "AD_REPORT"
    }

    object AdUtilsHolder {
        @SuppressLint("StaticFieldLeak")
        val holder = AdUtils()
    }
}
