/*
 * Shows a web page in a WebView and ties an interstitial ad request to it, hiding MainActivity's
 * bottom nav bar from onViewCreated until onDestroyView. newInstance puts the link and IU in the
 * arguments, and onCreate reads them back before the view exists, so both are ready for loadUrl
 * and for loadInterstitial. While the view lifecycle is at least CREATED, the fragment watches
 * InterstitialManager's loading state and prepares an interstitial when it is not loading. The
 * WebViewClient gets this fragment as its OnCloseWebViewListener, so closing the page becomes a
 * back press on MainActivity.
 */
package com.melbera.mako.VOD.controller.fragments.mainFragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.controller.activities.MainActivity
import com.melbera.mako.VOD.model.OnCloseWebViewListener
import com.melbera.mako.VOD.model.WebViewClient
import com.melbera.mako.VOD.utils.managers.InterstitialManager
import com.jalnovan.twelvePlusCore.model.pages.Page
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch

class WebViewFragment : InterstitialFragment(), OnCloseWebViewListener {
    private lateinit var webView: WebView
    private var webViewLink: String = ""
    private var webViewIu: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            // A missing argument becomes an empty string, so the page load is skipped and the
            // interstitial request gets an empty link.
            webViewLink = getString(WEB_VIEW_LINK) ?: ""
            webViewIu = getString(WEB_VIEW_IU) ?: ""
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_web_view, container, false)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? MainActivity)?.hideBottomNavBar()

        viewLifecycleOwner.lifecycleScope.launch {
            // The block is cancelled when the view is destroyed, and take(2) ends collection after
            // two emissions, so each view makes at most two interstitial requests.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                // Only the first two loading-state emissions are considered
                InterstitialManager
                    .isInLoadingState
                    .take(2)
                    .collect { isLoading ->
                        if (!isLoading)
                            loadInterstitial()
                    }
            }
        }
        webView = view.findViewById<WebView>(R.id.webView).apply {
            webViewClient = WebViewClient(this@WebViewFragment)
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true

            // An empty or blank link leaves the WebView with no page loaded.
            if (webViewLink.isNotBlank())
                loadUrl(webViewLink)
        }
    }

    /**
     * Clears earlier ads and registers the callback before the new request starts, and resets
     * interstitialDisplayed so each request starts from not displayed.
     */
    private fun loadInterstitial() {
        InterstitialManager.clearAds()
        registerInterstitialCallback()
        interstitialDisplayed = false
        InterstitialManager.prepareInterstitial(
                requireContext(),
                Page.MakoCatDFP(defaultIU = webViewIu),
                "", webViewLink, true
        )
    }

    override fun onCloseWebView() {
        (activity as? MainActivity)?.onBackPressed()
    }

    /**
     * Restores the bottom bar hidden in onViewCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        (activity as? MainActivity)?.showBottomNavBar()
    }

    companion object {
        private const val WEB_VIEW_LINK = "webview.fragment.link"
        private const val WEB_VIEW_IU = "webview.fragment.iu"

        @JvmStatic
        fun newInstance(webViewLink: String, webViewIu: String) =
            WebViewFragment().apply {
                // Arguments are kept by the fragment framework across recreation, which is why
                // onCreate reads the values from here and not from constructor fields.
                arguments = Bundle().apply {
                    putString(WEB_VIEW_LINK, webViewLink)
                    putString(WEB_VIEW_IU, webViewIu)
                }
            }
    }
}
