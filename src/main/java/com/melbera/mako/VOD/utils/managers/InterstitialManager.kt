/*
 * Keeps a cache of Google Ad Manager interstitial ads and reports their progress to one registered
 * listener. prepareInterstitial builds a targeted request from a page's ad settings, starts a load
 * and posts a five-second timeout on the main thread; whichever of the load result or the timeout
 * comes first decides what the listener hears. Loaded ads are cached, and showInterstitial later
 * takes one out, shows it and relays its dismissal through the full-screen callback. The listener,
 * the ad list and the shouldDisplay flag are shared by all of these paths, so the listener should
 * be registered before a load is started.
 */
package com.melbera.mako.VOD.utils.managers

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.ArrayMap
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import com.jalnovan.kscore.helpers.Utils.encodeOnce
import com.jalnovan.kscore.helpers.Utils.isFalseOrNull
import com.jalnovan.kscore.user.UserManager
import com.jalnovan.twelvePlusCore.Core
import com.jalnovan.twelvePlusCore.model.pages.Page
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONObject

object InterstitialManager {

    /**
     * Only one listener is held; registering replaces the previous one, and after resetApp
     * notifications are dropped until a new one is registered.
     */
    private var callback: InterstitialCallbacks? = null
    /**
     * Loaded ads are appended here by the load callback and removed once shown.
     */
    private var interstitialAds = arrayListOf<AdManagerInterstitialAd>()
    private val handler = Handler(Looper.getMainLooper())
    var isLoading = false
        private set
    /**
     * Decides whether load results reach the listener. registerCallback sets it,
     * prepareInterstitial overwrites it and the timeout clears it.
     */
    private var shouldDisplay = false

    /**
     * Goes true when a request is sent and false on a load result; neither the timeout nor
     * resetApp resets it.
     */
    private val _isInLoadingState = MutableStateFlow(false)
    var isInLoadingState: StateFlow<Boolean> = _isInLoadingState.asStateFlow()

    fun init(context: Context) {
        Log.d("checkInterstitial", "InterstitialManager init")
        MobileAds.initialize(context)
    }

    fun registerCallback(callback: InterstitialCallbacks) {
        this.callback = callback
        shouldDisplay = true
    }

    val hasAds: Boolean
        get() {
            return interstitialAds.size > 0
        }

    /**
     * The chain yields null when the user, transaction, product or feature map is missing, and the
     * answer then rests on isFalseOrNull.
     */
    val adsAllowed: Boolean
        get() {
            val isDisplayBanners =
                UserManager.user.value?.transaction?.product?.features?.containsKey("noDisplayBanners")
            return isDisplayBanners.isFalseOrNull()
        }

    fun prepareInterstitial(
        context: Context,
        makoCatDFP: Page.MakoCatDFP,
        vcmId: String,
        pageUrl: String,
        shouldDisplay: Boolean
    ) {

        Log.d(
            "checkInterstitial",
            "InterstitialManager prepareInterstitial iu = ${makoCatDFP.iu} shouldDisplay = $shouldDisplay"
        )

        // Set even when no request is made; the else branch clears it again at once.
        isLoading = true
        this.shouldDisplay = shouldDisplay

        // A load is made when the ad is to be shown, or when preloading into an empty cache. For
        // example, a preload with one ad already cached takes the else branch.
        if ((shouldDisplay || !hasAds) && adsAllowed) {
            // The text is JSON whose values may hold %NAME% placeholders, which getCustParams
            // fills in.
            val custParams = makoCatDFP.cust_params.toString()

            val adRequest = AdManagerAdRequest.Builder().also {
                if (pageUrl.isNotBlank()) {
                    it.setContentUrl(pageUrl)
                }
                for ((key, value) in getCustParams(custParams, vcmId)) {
                    it.addCustomTargeting(key, value)
                }

            }.build()

            _isInLoadingState.value = true

            AdManagerInterstitialAd.load(
                context,
                makoCatDFP.iu,
                adRequest,
                MyAdManagerInterstitialAdLoadCallback()
            )
            // Five-second timeout; if no load result arrives first, the caller of an ad to be shown
            // is told it was dismissed so the screen can move on.
            startTimer(5000L)
        } else {
            // Reports "loaded" even when ads are not allowed or a cached ad is reused. The caller
            // can then call showInterstitial, which shows a cached ad or reports dismissal.
            isLoading = false
            callback?.onInterstitialLoaded(makoCatDFP.iu)
        }
    }

    private class MyAdManagerInterstitialAdLoadCallback : AdManagerInterstitialAdLoadCallback() {
        override fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {
            super.onAdLoaded(interstitialAd)
            Log.d("checkInterstitial", "AdManagerInterstitialAdLoadCallback onAdLoaded. shouldDisplay = $shouldDisplay")

            // Cancels the pending timeout so it cannot report a dismissal after this success.
            handler.removeCallbacks(timerRunnable)
            isLoading = false
            // Attached before caching so that show and dismiss events of this ad reach the
            // listener.
            interstitialAd.fullScreenContentCallback = MyFullScreenContentCallback()
            interstitialAds.add(interstitialAd)

            // A preload stays silent; the ad just waits in the cache.
            if (shouldDisplay) callback?.onInterstitialLoaded(interstitialAd.adUnitId)

            _isInLoadingState.value = false
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            super.onAdFailedToLoad(loadAdError)
            Log.d("checkInterstitial", "AdManagerInterstitialAdLoadCallback onAdFailedToLoad. shouldDisplay = $shouldDisplay")
            // Nothing is cached. An ad meant for display ends as a dismissal, so the caller moves
            // on.
            handler.removeCallbacks(timerRunnable)
            isLoading = false

            if (shouldDisplay) callback?.onInterstitialDismissed()

            _isInLoadingState.value = false
        }
    }

    /**
     * Both dismissal and a failure to show map to onInterstitialDismissed, whatever shouldDisplay
     * holds, so the caller resumes either way.
     */
    private class MyFullScreenContentCallback : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            Log.d("checkInterstitial", "FullScreenContentCallback onAdDismissedFullScreenContent. shouldDisplay = $shouldDisplay")
            callback?.onInterstitialDismissed()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            Log.d("checkInterstitial", "FullScreenContentCallback onAdFailedToShowFullScreenContent. shouldDisplay = $shouldDisplay")
            callback?.onInterstitialDismissed()
        }

        override fun onAdShowedFullScreenContent() {
            callback?.onAdShowedFullScreenContent()
        }

        override fun onAdImpression() {
            // Called when an impression is recorded for an ad.
        }

        override fun onAdClicked() {
            // Called when a click is recorded for an ad.
        }
    }

    /**
     * The default empty iu matches every unit id through contains, so it picks the first cached
     * ad.
     */
    fun showInterstitial(activity: Activity, iu:String = "") {
        Log.d("checkInterstitial", "InterstitialManager showInterstitial. hasAds = $hasAds")

        if (hasAds && adsAllowed) {
            // the ad is preloaded and ready to show
            val ad = interstitialAds.firstOrNull { it.adUnitId.contains(iu) }

            // The ad is removed after show, so each cached ad is shown at most once.
            ad?.let {
                it.show(activity)
                callback?.onInterstitialShowed()
                interstitialAds.remove(it)
            } ?: run {
                // No unit id contains iu, so the most recently loaded ad is shown instead. hasAds
                // has ensured that the list has an element.
                interstitialAds.last().show(activity)
                callback?.onInterstitialShowed()
                interstitialAds.removeLastOrNull()
            }
        } else {
            // With no cached ad, or ads disallowed, the caller is told the ad was dismissed so it
            // can continue without one.
            callback?.onInterstitialDismissed()
        }
    }

    /**
     * Fills in placeholders, parses the result as a JSON object and keeps the string values that
     * are usable. For example, {"a":"%DEVICE_ID%","b":"%OTHER%","c":"%IS_PAID_CONTENT%"} yields
     * only a, set to the device id. b keeps an unknown placeholder and is dropped, and c becomes
     * blank and is dropped.
     */
    private fun getCustParams(custParams: String, vcmId: String): ArrayMap<String, String> {
        var params = custParams.replace("%DEVICE_ID%", Core.appData.deviceId)
            .replace("%APP_ID%", Core.appData.appId)
            .replace("%DEVICE_TYPE%", Core.appData.deviceModel)
            .replace("%ADVERTISER_ID%", Core.appData.advertisingId)
            .replace("%GUID%", vcmId)
            .replace(
                "%PRODUCT_BUNDLE_ID%",
                UserManager.user.value?.transaction?.product?.storeProductID.orEmpty()
            )
            .replace("%IS_PAYING_USER%", if (UserManager.isPayingUser()) "1" else "0")
            .replace("%IS_PAID_CONTENT%", "")
            .replace("%HOUSE_NUMBERS%", "")
            .replace("%VERSION%", Core.appData.appVersion)

            .replace("%LANGUAGE%", Locale.getDefault().language)
            .replace("%CARRIER%", Core.appData.carrier)
            .replace("%LOCALE%", Locale.getDefault().displayName.encodeOnce())
            .replace("%PUSH_TRIGGER%", "")
            .replace("%DEVICE_MODEL%", Core.appData.deviceModel)
            .replace("%OS_TYPE%", "Android")
            .replace("%OS_VERSION%", Core.appData.osVersion)
            .replace("%PUSH_TAGS%", "")
            .replace("%LOCATION_SUB_CAMPAIGN%", "")
            .replace("%VIDEO_FROM_TIME%", "")

            .replace("%RANDOM_NUMBER%", (Math.random() * 1000000).toString())

        // If the filled-in text does not parse, the request goes out with no custom targeting.
        val rawParams = try {
            JSONObject(params)
        } catch (e: Exception) {
            JSONObject()
        }

        val keys = rawParams.keys()
        val filteredParams = ArrayMap<String, String>()

        while (keys.hasNext()) {
            val key = keys.next()
            // Every targeting value must be a JSON string; a key of any other type is skipped.
            with(rawParams.get(key) as? String ?: continue) {
                // Drops blank values and any placeholder that no replace above handled.
                if (this.isNotBlank() && !this.startsWith("%")) {
                    filteredParams[key] = this
                }
            }
        }

        return filteredParams
    }

    /**
     * Clears the cache and listener only. shouldDisplay, a pending timeout and the loading-state
     * flow keep their values.
     */
    fun resetApp() {
        interstitialAds.clear()
        callback = null
        isLoading = false
    }

    /**
     * Unlike resetApp, this keeps the listener and flags.
     */
    fun clearAds() {
        interstitialAds.clear()
    }

    private val timerRunnable = Runnable {
        // Clearing the flag means a late-loaded ad is still cached but no longer announced through
        // onInterstitialLoaded or onInterstitialDismissed. Like the load callbacks, a preload that
        // was not to be shown tells the caller nothing.
        if (shouldDisplay) callback?.onInterstitialDismissed()
        shouldDisplay = false
    }

    /**
     * Each call posts another run. A load result removes every pending post of this runnable.
     */
    fun startTimer(time: Long) {
        handler.postDelayed(timerRunnable, time)
    }

    /**
     * onInterstitialLoaded and onAdShowedFullScreenContent default to doing nothing; the other two
     * must be implemented.
     */
    interface InterstitialCallbacks {
        fun onInterstitialLoaded(iu: String = "") {}
        fun onInterstitialDismissed()
        fun onInterstitialShowed()
        fun onAdShowedFullScreenContent() {}
    }

    enum class InterstitialState {
        LOADING,
        READY,
        DONE
    }
}
