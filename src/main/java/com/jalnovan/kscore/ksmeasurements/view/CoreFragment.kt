/*
 * Base fragment that connects a page's view model to the shared InterstitialManager and to the
 * activity's back-press dispatcher. While the fragment is resumed, it collects the manager's state
 * through InterstitialStateCollector, which calls the abstract onInterstitial hooks that
 * subclasses implement. The back callback is added in onCreate, enabled on each resume and removed
 * on destroy. The update and should methods pass values to the view model, and the collector reads
 * those values from pageState when it decides what to do.
 */
package com.jalnovan.kscore.ksmeasurements.view

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.R
import com.jalnovan.kscore.helpers.DeepLinkManager
import com.jalnovan.kscore.helpers.MakoCatDFP
import com.jalnovan.kscore.helpers.OnAppBackgroundListener
import com.jalnovan.kscore.interstitial.InterstitialManager
import com.jalnovan.kscore.interstitial.State
import com.jalnovan.kscore.ksmeasurements.vm.CoreViewModel
import com.jalnovan.kscore.ksplayer.controller.KsApplication
import kotlinx.coroutines.launch

abstract class CoreFragment: Fragment(), OnAppBackgroundListener {
    private var onBackPressedCallback: OnBackPressedCallback? = null

    fun getOnBackPressedCallback(): OnBackPressedCallback? {
        return onBackPressedCallback
    }
    fun setOnBackPressedCallback(onBackPressedCallback: OnBackPressedCallback?) {
        this.onBackPressedCallback = onBackPressedCallback
    }


    /**
     * This activity-scoped instance is shared across the activity, but every interstitial helper
     * here uses the abstract viewModel instead.
     */
    val coreViewModel: CoreViewModel by activityViewModels()
    abstract val viewModel: CoreViewModel

    //interstitial
    fun isAfterInterstitial() = viewModel.pageState.value.isAfterInterstitial
    /**
     * These read a snapshot without suspending, so the answer can change right after the call.
     */
    fun isInterstitialLoading() = InterstitialManager.interstitialState.value.state == State.loading
    fun isInterstitialOnScreen() = InterstitialManager.interstitialState.value.state == State.onScreen
    fun isRegisteredToInterstitialManager() = viewModel.pageState.value.isRegisteredToInterstitialManager
    fun isFirstLoad() = viewModel.pageState.value.isFirstLoad


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launch {
            // Collection restarts on each resume and is cancelled below RESUMED, so a backgrounded
            // fragment never reacts to state changes and gets the current value again when it
            // returns.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                InterstitialManager.interstitialState.collect(InterstitialStateCollector(this@CoreFragment))
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.pageState.collect { }
            }
        }
        // Called from onCreate, so the callback exists before onResume enables it.
        addToBackPress()
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        KsApplication.addOnAppBackgroundListener(this)
    }

    override fun onStart() {
        super.onStart()
        initInterstitial()
    }

    override fun onResume() {
        super.onResume()
        // Re-enables the callback that onBackPressed disabled, which restores back handling when
        // the user returns here.
        onBackPressedCallback?.isEnabled = true
    }

    override fun onStop() {
        super.onStop()
        // After the first stop, isFirstLoad reports false.
        viewModel.updateNotFirstLoad()
        if (DeepLinkManager.isEmpty()) {
            DeepLinkManager.reset()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        KsApplication.removeOnAppBackgroundListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        removeFromBackStack()
    }

    open fun addToBackPress() {
        this.activity?.apply {
            this@CoreFragment.onBackPressedCallback =
                this.onBackPressedDispatcher.addCallback(this@CoreFragment) {
                    // Before KsCoreManager is ready, presses are still intercepted by the enabled
                    // callback and then dropped.
                    if (KsCoreManager.isReady) {
                        this@CoreFragment.onBackPressed()
                    }
                }
        }
    }

    open fun removeFromBackStack() {
        onBackPressedCallback?.remove()
    }

    open fun onBackPressed() {
        viewModel.reportFabricatedClick(
            getString(R.string.common_navbar),
            getString(R.string.back_tag)
        )
        // Disabling before re-dispatching means the dispatcher skips this callback, so the press
        // goes to the next enabled callback or to the activity default instead of coming back
        // here.
        onBackPressedCallback?.isEnabled = false
        activity?.onBackPressedDispatcher?.onBackPressed()
    }

    fun updateMakoCatDFP(makoCatDFP: MakoCatDFP) {
        viewModel.updateMakoCatDFP(makoCatDFP)
    }

    fun updateCustParams(custParams: String) {
        viewModel.updateCustParams(custParams)
    }

    fun updateIu(iu: String) {
        viewModel.updateIu(iu)
    }

    fun updateChannelVcmId(channelVcmId: String) {
        viewModel.updateChannelVcmId(channelVcmId)
    }

    fun shouldLoadInterstitial(shouldLoad: Boolean) {
        viewModel.shouldLoadInterstitial(shouldLoad)
    }

    fun shouldDisplayInterstitial(shouldDisplay: Boolean) {
        viewModel.shouldDisplayInterstitial(shouldDisplay)
    }

    fun updateIsAfterInterstitial(isAfterInterstitial: Boolean) {
        viewModel.updateIsAfterInterstitial(isAfterInterstitial)
    }
    fun registerToInterstitial(){
        // Repeated calls do nothing, and only the first registration can nudge the manager.
        if (!viewModel.pageState.value.isRegisteredToInterstitialManager){
            viewModel.registerToInterstitial()
            // When the fragment is not resumed, no collector is running, and the next resume
            // collects the current state anyway.
            if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                InterstitialManager.nudgeInterstitial()
            }
        }
    }

    fun unregisterFromInterstitial(){
        viewModel.unregisterFromInterstitial()
    }

    abstract fun initInterstitial()
    abstract fun onInterstitialLoading()
    abstract fun onInterstitialOnScreen()
    abstract fun onInterstitialReady()
    abstract fun onInterstitialError()
    abstract fun onInterstitialDismissed()
    abstract fun onInterstitialDismissedAndDomoPageViewReady()

    suspend fun getPreloadByUrl(url: String)
            = viewModel.getPreloadByUrl(url)
}
