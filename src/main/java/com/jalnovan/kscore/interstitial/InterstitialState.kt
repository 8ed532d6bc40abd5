package com.jalnovan.kscore.interstitial

import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.jalnovan.kscore.helpers.MakoCatDFP
import org.json.JSONObject

enum class State { unknown, loading, ready, onScreen, dismissed, error }

/**
 * Not a data class: every instance is a new emission, so the same state can be sent again.
 */
class InterstitialState(val state: State, val interstitialAd: AdManagerInterstitialAd? = null) {
    override fun toString() = "InterstitialState(state=$state, hasAd=${interstitialAd != null})"
}

/**
 * A screen's page view and its interstitial flags.
 */
data class PageState(
    val domoPageView: JSONObject = JSONObject(),
    val makoCatDFP: MakoCatDFP = MakoCatDFP(),
    val shouldLoadInterstitial: Boolean = false,
    val shouldDisplayInterstitial: Boolean = true,
    val isAfterInterstitial: Boolean = false,
    val isFirstLoad: Boolean = true,
    val isRegisteredToInterstitialManager: Boolean = false
)
