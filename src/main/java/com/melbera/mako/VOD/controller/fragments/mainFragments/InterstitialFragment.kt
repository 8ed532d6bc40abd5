/*
 * Drives a full-screen interstitial ad through the shared InterstitialManager and receives its
 * callbacks once registerInterstitialCallback has registered this fragment. handleInterstitial
 * shows an ad at once when the manager already has one and the page's preload flag allows it;
 * otherwise it asks the manager to prepare one, and onInterstitialLoaded later shows it. The
 * interstitialDisplayed flag limits each fragment instance to one show. A shown ad is reported
 * through the view model as an interstitial.
 */
package com.melbera.mako.VOD.controller.fragments.mainFragments

import android.util.Log
import androidx.fragment.app.viewModels
import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.utils.managers.InterstitialManager
import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.ksmeasurements.vm.CoreViewModel
import com.jalnovan.twelvePlusCore.model.pages.Page

open class InterstitialFragment : CustomFragment(), InterstitialManager.InterstitialCallbacks {
    var isInterstitial = false
    /**
     * Becomes true when this fragment shows an ad or sees one dismissed, and after that it blocks
     * further shows.
     */
    var interstitialDisplayed = false
    /**
     * Only onInterstitialDismissed sets this flag.
     */
    var fragmentResumedAfterInterstitial = false

    override val viewModel: CoreViewModel by viewModels()

    override fun initInterstitial() {}

    /**
     * The manager's loaded, dismissed and shown callbacks only reach this fragment after this
     * call.
     */
    fun registerInterstitialCallback() {
        InterstitialManager.registerCallback(this)
    }

    override fun onInterstitialDismissedAndDomoPageViewReady() {}
    override fun onAdShowedFullScreenContent() {
        // Builds the ad-type object from the maavaron string resource, adds
        // is_interstitial_ad=true and reports the display.
        viewModel.reportDisplayAds(KsCoreManager.getFabricatedAdType(resources.getString(R.string.maavaron)).put("is_interstitial_ad",true))
    }
    fun handleInterstitial(makoCatDFP: Page.MakoCatDFP, vcmId: String, pageUrl: String) {
        Log.d(
            "checkInterstitial",
            "InterstitialFragment handleInterstitial" + ". isLoading = " + InterstitialManager.isLoading + "}"
        )

        // If a load is already in progress, this returns so a second load or show does not start.
        if (InterstitialManager.isLoading)
            return
        // A show happens only when all three conditions hold; for example, with hasAds true but
        // preload false, the ad is prepared instead.
        if (InterstitialManager.hasAds && makoCatDFP.preload && !interstitialDisplayed) {
            Log.d("checkInterstitial", "InterstitialFragment handleInterstitial - showInterstitial")
            InterstitialManager.showInterstitial(requireActivity(), makoCatDFP.iu)
        } else {
            Log.d("checkInterstitial", "InterstitialFragment handleInterstitial - prepareInterstitial." + " interstitialDisplayed = " + interstitialDisplayed)
            // The last argument is true only while this fragment has not yet displayed an
            // interstitial.
            InterstitialManager.prepareInterstitial(requireContext(), makoCatDFP, vcmId, pageUrl, !interstitialDisplayed)
        }
    }

    override fun onAppBackground() {}

    override fun onAppForeground() {}

    override fun onInterstitialDismissed() {
        interstitialDisplayed = true
        fragmentResumedAfterInterstitial = true
    }
    override fun onInterstitialLoaded(iu: String) {
        // The isAdded check is needed because the load can finish after the fragment has detached,
        // and requireActivity would then throw.
        if (!interstitialDisplayed && isAdded) {
            InterstitialManager.showInterstitial(requireActivity(), iu)
            // The flag is set right after showing, so a repeated loaded callback cannot show a
            // second ad.
            interstitialDisplayed = true
        }
    }

    override fun onInterstitialError() = Unit
    override fun onInterstitialLoading() = Unit
    override fun onInterstitialOnScreen() = Unit
    override fun onInterstitialReady() = Unit
    override fun onInterstitialShowed() = Unit
}
