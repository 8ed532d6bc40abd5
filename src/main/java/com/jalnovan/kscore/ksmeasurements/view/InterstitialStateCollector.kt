/*
 * Turns each state emitted by InterstitialManager into actions for one CoreFragment, reading the
 * page's pageState flags at the moment each state arrives. Both dismissal and error close a cycle:
 * display is switched off, the page is marked as after an interstitial, the shared state goes back
 * to unknown, and then the fragment's hook runs.
 */
package com.jalnovan.kscore.ksmeasurements.view

import android.util.Log
import com.jalnovan.kscore.interstitial.InterstitialManager
import com.jalnovan.kscore.interstitial.InterstitialState
import com.jalnovan.kscore.interstitial.State
import kotlinx.coroutines.flow.FlowCollector

internal class InterstitialStateCollector(private val fragment: CoreFragment) : FlowCollector<InterstitialState> {
    override suspend fun emit(state: InterstitialState) {
        Log.d("interstitialState", "interstitialState = $state ")
        // An unregistered page ignores every state, including dismissed and error, so it never
        // resets the shared state.
        if (!fragment.viewModel.pageState.value.isRegisteredToInterstitialManager) return
        when (state.state) {
            State.unknown -> {
                // Loads only when loading is wanted, no ad is held, and this page has not shown
                // one yet. For example, after a dismissal isAfterInterstitial is true, so unknown
                // alone will not load.
                if (
                    !fragment.viewModel.pageState.value.isAfterInterstitial
                    && !InterstitialManager.hasInterstitial
                    && fragment.viewModel.pageState.value.shouldLoadInterstitial
                ) {
                    InterstitialManager.loadInterstitial(
                        fragment.viewModel.pageState.value.makoCatDFP,
                        context = fragment.requireContext()
                    )
                }
            }

            State.loading -> {
                if(!fragment.viewModel.pageState.value.isAfterInterstitial){
                    // The check keeps repeated loading emissions from starting a second timer.
                    if (!InterstitialManager.timerIsRunning) {
                        InterstitialManager.startTimer()
                    }
                    fragment.onInterstitialLoading()
                 }
            }
            State.ready -> {
                if(fragment.viewModel.pageState.value.shouldDisplayInterstitial &&
                    !fragment.viewModel.pageState.value.isAfterInterstitial &&
                    state.interstitialAd != null){
                        fragment.onInterstitialReady()
                }
            }
            State.onScreen -> {
                fragment.onInterstitialOnScreen()
            }
            State.dismissed -> {
                fragment.shouldDisplayInterstitial(false)
                fragment.updateIsAfterInterstitial(true)
                // Because isAfterInterstitial is already true, a later unknown emission will not
                // load, so the next ad is requested below instead.
                InterstitialManager.updateInterstitialState(State.unknown)
                fragment.onInterstitialDismissed()
                if (fragment.viewModel.pageState.value.shouldLoadInterstitial && !InterstitialManager.hasInterstitial) {
                    InterstitialManager.loadInterstitial(
                        fragment.viewModel.pageState.value.makoCatDFP,
                        0L,
                        fragment.requireContext()
                    )
                }
            }
            State.error -> {
                // This check runs before isAfterInterstitial is set, so a retry happens only for a
                // page that had not yet shown an interstitial.
                if (fragment.viewModel.pageState.value.shouldLoadInterstitial &&
                    !fragment.viewModel.pageState.value.isAfterInterstitial &&
                    !InterstitialManager.hasInterstitial
                ) {
                    InterstitialManager.loadInterstitial(
                        fragment.viewModel.pageState.value.makoCatDFP,
                        context = fragment.requireContext()
                    )
                }
                fragment.shouldDisplayInterstitial(false)
                fragment.updateIsAfterInterstitial(true)
                InterstitialManager.updateInterstitialState(State.unknown)
                fragment.onInterstitialError()
            }
        }
    }
}
