package com.jalnovan.kscore.interstitial

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.config.KsCoreConfig
import com.jalnovan.kscore.helpers.MakoCatDFP
import com.jalnovan.kscore.helpers.Utils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONObject

/**
 * One interstitial for the library's screens: loaded for a page's ad unit, held until shown, and
 * announced through `interstitialState`, which registered CoreFragments collect.
 */
object InterstitialManager {
    private const val LOAD_DELAY = 1000L

    private val _interstitialState = MutableStateFlow(InterstitialState(State.unknown))
    val interstitialState: StateFlow<InterstitialState> = _interstitialState.asStateFlow()

    val hasInterstitial: Boolean
        get() = interstitialState.value.interstitialAd != null

    var timerIsRunning = false
        private set

    private val handler = Handler(Looper.getMainLooper())

    /** A load still running when the timeout ends counts as failed. */
    private val timeout = Runnable {
        timerIsRunning = false
        if (interstitialState.value.state == State.loading) updateInterstitialState(State.error)
    }

    /**
     * Requests an ad for the page's unit (its "iu" followed by the configured interstitial unit,
     * or the library's default unit) after `delay` ms, targeted with the page's cust_params.
     */
    fun loadInterstitial(makoCatDFP: MakoCatDFP, delay: Long = LOAD_DELAY, context: Context) {
        val adUnit = makoCatDFP.iu?.takeIf { it.isNotBlank() }
            ?.let { (if (it.endsWith("/")) it else "$it/") + KsCoreConfig.params.interstitialAdUnit }
            ?: KsCoreManager.interstitialAdUnit
        _interstitialState.value = InterstitialState(State.loading)
        handler.postDelayed({
            val request = AdManagerAdRequest.Builder().apply {
                val custParams = runCatching { JSONObject(makoCatDFP.custParams) }.getOrDefault(JSONObject())
                custParams.keys().forEach { addCustomTargeting(it, Utils.getJsonStringValue(custParams, it)) }
            }.build()
            AdManagerInterstitialAd.load(context, adUnit, request, object : AdManagerInterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {
                    stopTimer()
                    _interstitialState.value = InterstitialState(State.ready, interstitialAd)
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    stopTimer()
                    updateInterstitialState(State.error)
                }
            })
        }, delay)
    }

    /** Gives a load `interstitialTimeOut` ms before it is reported as failed. */
    fun startTimer() {
        handler.removeCallbacks(timeout)
        timerIsRunning = true
        handler.postDelayed(timeout, KsCoreConfig.params.interstitialTimeOut)
    }

    private fun stopTimer() {
        handler.removeCallbacks(timeout)
        timerIsRunning = false
    }

    /** A dismissed or failed ad is dropped; other states keep the ad held. */
    fun updateInterstitialState(state: State) {
        val ad = if (state == State.dismissed || state == State.error) null else interstitialState.value.interstitialAd
        _interstitialState.value = InterstitialState(state, ad)
    }

    /** Sends the current state again, for a screen that registered after it was set. */
    fun nudgeInterstitial() {
        _interstitialState.value = InterstitialState(interstitialState.value.state, interstitialState.value.interstitialAd)
    }

    fun showInterstitial(activity: Activity) {
        val ad = interstitialState.value.interstitialAd ?: return
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                updateInterstitialState(State.onScreen)
            }

            override fun onAdDismissedFullScreenContent() {
                updateInterstitialState(State.dismissed)
            }

            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                updateInterstitialState(State.error)
            }
        }
        ad.show(activity)
    }
}
