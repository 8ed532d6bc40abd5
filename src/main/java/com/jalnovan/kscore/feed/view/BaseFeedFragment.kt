/*
 * Shows a vertically snapping feed in a RecyclerView, loads feed pages through the view model,
 * preloads native custom-format ads and starts or pauses the view holder at the selected position.
 * In onCreate, a STARTED-scoped coroutine fetches a page and passes the response to
 * handleNetworkResponse, which initializes the feed and calls onPageLoaded. showPage then hides
 * the skeleton, records the selected position, locks page readiness and plays.
 * viewModel.selectedPosition is the shared state behind currentVH. isAdLoading and nextAd gate ad
 * preloading. Binding is only valid between onCreateView and onDestroyView, so every path that
 * touches it runs inside that window or checks it first.
 */
package com.jalnovan.kscore.feed.view

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeCustomFormatAd
import com.jalnovan.kscore.R
import com.jalnovan.kscore.config.KsCoreConfig
import com.jalnovan.kscore.databinding.FragmentFeedBinding
import com.jalnovan.kscore.feed.model.AdFeedItem
import com.jalnovan.kscore.feed.model.FeedItem
import com.jalnovan.kscore.feed.model.FeedItemFactory
import com.jalnovan.kscore.feed.viewmodel.BaseFeedViewModel
import com.jalnovan.kscore.helpers.DeepLinkManager
import com.jalnovan.kscore.helpers.NetworkResponse
import com.jalnovan.kscore.helpers.PageReadiness
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.interstitial.InterstitialManager
import com.jalnovan.kscore.ksmeasurements.view.CoreFragment
import com.jalnovan.kscore.ksmeasurements.vm.CoreViewModelFactory
import com.jalnovan.kscore.ksplayer.controller.KsApplication
import com.jalnovan.kscore.ksplayer.helpers.ReasonReport
import kotlinx.coroutines.launch

/**
 * Implements both custom-format ad callbacks so preloadAd can pass this as both the loaded and the
 * click listener. It is open so subclasses can replace onPageLoaded, scrollListener, shouldGetPage
 * and shouldPlayCurrent.
 */
open class BaseFeedFragment: CoreFragment(), NativeCustomFormatAd.OnCustomFormatAdLoadedListener, NativeCustomFormatAd.OnCustomClickListener {

    // region Members
    //======================================================================

    protected val binding: FragmentFeedBinding get() = _binding!!
    /**
     * Backing field for binding. The binding getter throws once this is null, which is before
     * onCreateView and after onDestroyView.
     */
    private var _binding: FragmentFeedBinding? = null
    /**
     * The view model is built by a factory that takes feedLocalRepo from the application, so the
     * host application must be a KsApplication or the cast throws.
     */
    override val viewModel: BaseFeedViewModel by viewModels {
        CoreViewModelFactory(
            (requireActivity().application as KsApplication).feedLocalRepo
        )
    }

    /**
     * One instance serves every view the fragment creates: it is added in onViewCreated and
     * removed in onDestroyView so it is never registered twice.
     */
    open val scrollListener: FeedOnScrollListener = FeedOnScrollListener()

    //======================================================================
    // endregion Members


    // region Initialize
    //======================================================================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The argument key comes from a string resource; a missing argument keeps the default feed URL.
        viewModel.setFeedUrl(arguments?.getString(requireContext().getString(R.string.feedUrl), "").orEmpty())

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                // Runs while the fragment is at least CREATED, so it keeps collecting across view
                // recreation.
                viewModel.nextAdIndex.collect { index ->
                    Log.d("checkAds", "*********** index = $index")
                    // A preload starts only when no ad is waiting, none is in flight and the index
                    // is past 0. Example: index 2 with nextAd null and isAdLoading false calls
                    // preloadAd. That sets isAdLoading to true, so later emissions skip until the
                    // ad callback or onAdFailedToLoad clears it.
                    if (viewModel.nextAd == null && !viewModel.isAdLoading && index > 0) {
                        Log.d("checkAds", "*********** preload ad")
                        preloadAd()
                    }
                }
            }
        }

        lifecycleScope.launch {
            // repeatOnLifecycle reruns this block on every start, so each return to STARTED resets
            // readiness and fetches a page again.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                Log.d("checkNoPage", "pageReadiness: empty")
                viewModel.resetReady()
                val networkResponse: NetworkResponse = viewModel.getFeedPageWithResponse(false)
                // The fetch suspends, and handleNetworkResponse uses requireContext and binding,
                // both of which throw once the fragment is no longer added.
                if (isAdded) {
                    handleNetworkResponse(networkResponse)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated without attaching to the container; the fragment manager adds the returned root
        // itself.
        _binding = FragmentFeedBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // findNavController throws when the fragment is not hosted in a navigation graph, so
        // runCatching turns that into a null destination in the log.
        Log.d("getFragment", "onViewCreated: id = ${runCatching { findNavController() }.getOrNull()?.currentDestination?.let { view.resources.getResourceEntryName(it.id) }}")

        // The skeleton is shown only when the adapter list is empty. A list kept in the view model
        // from an earlier view skips it.
        binding.feedSkeleton.isVisible = viewModel.adapter.currentList.size == 0

        binding.feedRecyclerView.apply {
            layoutManager = FeedLayoutManager(view.context)
            // No item animator, no prefetch and a view cache of 0 mean off-screen rows go straight
            // to the recycled pool. The ad view type has a pool size of 0, so ad views are
            // discarded rather than reused.
            itemAnimator = null
            adapter = viewModel.adapter
            layoutManager?.isItemPrefetchEnabled = false
            setItemViewCacheSize(0)
            recycledViewPool.setMaxRecycledViews(BaseFeedAdapter.ITEM_TYPE_AD, 0)
            viewModel.createSnapHelper(binding.feedRecyclerView.context).attachToRecyclerView(binding.feedRecyclerView)
            addOnScrollListener(scrollListener)

        }

        binding.back.setOnClickListener {
            // Nothing happens if CoreFragment returns no back callback.
            getOnBackPressedCallback()?.handleOnBackPressed()
        }

        // Posted so the layout manager has laid out children. The initial scroll only happens
        // while no position has been selected (negative).
        binding.feedRecyclerView.post {
            // No item selected yet: scroll to the first visible one
            if (viewModel.selectedPosition < 0) {
                (binding.feedRecyclerView.layoutManager as? LinearLayoutManager)?.apply {
                    val firstItem = findFirstVisibleItemPosition()
                    if (firstItem >= 0) {
                        binding.feedRecyclerView.scrollToPosition(firstItem)
                    }
                }
            }
        }

        binding.swipeRefreshLayout.setOnRefreshListener {
            Log.d("checkAdPlay", "**** BaseFeedFragment: stop from swipe refresh")
            // Ads, index and readiness are reset and the current holder is stopped while the old
            // list is still present. currentVH looks up selectedPosition in the adapter, so
            // stopping after the list is cleared would find nothing.
            viewModel.destroyAds()
            viewModel.resetIndex()
            viewModel.resetReady()
            currentVH?.stop(ReasonReport.user)
            // The refetch starts only after the empty list has been committed, so the new page is
            // not diffed against stale items.
            viewModel.adapter.submitListWithCallback(emptyList()) {
                lifecycleScope.launch {
                    val networkResponse: NetworkResponse = viewModel.getFeedPageWithResponse(true)
                    if (isAdded) {
                        handleNetworkResponse(networkResponse)
                    }
                }
            }
            binding.feedSkeleton.isVisible = true
        }
    }

    /**
     * A JSON response initializes the feed, passing whether pull-to-refresh is active, then resets
     * live data and calls onPageLoaded. An error only resets live data, and any other response is
     * ignored. Callers check isAdded first, because requireContext and binding throw otherwise.
     */
    suspend fun handleNetworkResponse(networkResponse: NetworkResponse) {
        when (networkResponse) {
            is NetworkResponse.ResponseJSONObject -> {
                Log.d("checkHp", "onResume:${networkResponse.response} ")
                viewModel.initFeed(requireContext(), binding.swipeRefreshLayout.isRefreshing)
                viewModel.resetLiveData()
                onPageLoaded()
            }
            is NetworkResponse.ResponseError -> {
                viewModel.resetLiveData()
            }
            else -> {
            }
        }
    }


    /**
     * Called when the page is ready, directly or after an interstitial finishes. playCurrent posts
     * after the selectedPosition post, so the play runs with the updated position. Example: if
     * item 3 is the first fully visible one, selectedPosition becomes 3 and then holder 3 plays.
     * If no item is fully visible, the position becomes -1 and nothing plays.
     */
    fun showPage() {
        binding.feedSkeleton.isGone = true
        binding.feedRecyclerView.post {
            viewModel.selectedPosition = (binding.feedRecyclerView.layoutManager as? LinearLayoutManager)?.findFirstCompletelyVisibleItemPosition() ?: -1
        }
        binding.swipeRefreshLayout.isRefreshing = false
        // Locking readiness is what shouldPlayCurrent checks on a later resume.
        viewModel.lockPageReadiness()
        Log.d("deeplinkbug", "pageReadiness playCurrent")
        playCurrent()
    }


    override fun onResume() {
        super.onResume()
        // A page that is not ready is fetched again. Otherwise, after an interstitial with
        // readiness locked, playback resumes and the skeleton is hidden.
        if (shouldGetPage) {
            lifecycleScope.launch {
                val networkResponse: NetworkResponse = viewModel.getFeedPageWithResponse(true)
                if (!isAdded) {
                    return@launch
                }
                val items = arguments?.getString(requireContext().getString(R.string.feedItems), "").orEmpty()
                // Items passed in arguments are played once. Clearing every argument keeps a later
                // resume from replaying them.
                if (items.isNotBlank()) {
                    arguments?.clear()
                    viewModel.playItems(binding.root.context, items)
                }
                handleNetworkResponse(networkResponse)
            }
            Log.d("deeplinkbug", "BaseFeedFragment onResume getPage")
        }
        else if (shouldPlayCurrent) {
            Log.d("deeplinkbug", "onResume playCurrent")
            playCurrent()
            binding.feedSkeleton.isGone = true
        }

        // Removing before adding keeps the listener registered once, even if onResume runs again
        // without a matching onPause.
        binding.root.viewTreeObserver.removeOnWindowFocusChangeListener(windowFocusChangeListener)
        binding.root.viewTreeObserver.addOnWindowFocusChangeListener(windowFocusChangeListener)
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume so focus changes are not handled while paused.
        binding.root.viewTreeObserver.removeOnWindowFocusChangeListener(windowFocusChangeListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Log.d("checkAdPlay", "**** BaseFeedFragment: stop from onDestroyView")
        // The holder is stopped and the scroll listener removed before _binding is cleared,
        // because both read binding.
        currentVH?.stop(ReasonReport.user)
        binding.feedRecyclerView.removeOnScrollListener(scrollListener)
        _binding = null
    }

    override fun onBackPressed() {
        Log.d("checkAdPlay", "**** BaseFeedFragment: pause from onBackPressed")
        // Pauses the current holder with the back reason before the base class handles navigation.
        currentVH?.pause(ReasonReport.back, false)
        super.onBackPressed()
    }

    /**
     * Posted, so the selected position set by showPage's own post is read after the layout pass.
     */
    fun playCurrent() {
        // currentVH is resolved inside the post, so it reflects selectedPosition at the time the
        // post runs, not at the time of the call.
        binding.feedRecyclerView.post { currentVH?.play() }
    }

    /**
     * Open so subclasses can change when onResume refetches the page.
     */
    open val shouldGetPage get() = viewModel.pageIsNotReady
    /**
     * Both conditions must hold: isAfterInterstitial is set by initInterstitial, and locked is set
     * by showPage.
     */
    open val shouldPlayCurrent get() = isAfterInterstitial() && viewModel.pageReadiness.value == PageReadiness.locked

    /**
     * Null when no position is selected, when the holder at that position is not currently laid
     * out, or when it is not a BaseFeedVH. It reads binding, so it must not be used after
     * onDestroyView.
     */
    val currentVH: BaseFeedVH<*>? get() = if (viewModel.selectedPosition >= 0) binding.feedRecyclerView.findViewHolderForAdapterPosition(viewModel.selectedPosition) as? BaseFeedVH<*> else null

    val windowFocusChangeListener: ViewTreeObserver.OnWindowFocusChangeListener =
        ViewTreeObserver.OnWindowFocusChangeListener { hasFocus: Boolean ->
            Log.d("checkLayoutChanges", "BaseFeedFragment OnWindowFocusChange | hasFocus = $hasFocus | is null = ${_binding == null}")
            // Only an ad holder is paused on focus loss. The _binding check guards currentVH,
            // which would throw on a null binding.
            if (!hasFocus && _binding != null) {
                Log.d("checkAdPlay", "**** BaseFeedFragment: pause from windowFocusChangeListener")
                (currentVH as? BaseAdFeedVH)?.pause(ReasonReport.appBackground, false)
            }
        }

    // For overrides
    open fun onPageLoaded() {
        // Glide ties the request to the logo view's lifecycle.
        Glide.with(binding.logo).load(viewModel.feedPage.headerLogo).into(binding.logo)
    }

    fun preloadAd() {
        // A null or blank ad unit leaves the path empty, so no request is made and isAdLoading
        // stays false. The feed unit is joined with exactly one slash. Example: "root/section" and
        // "root/section/" both become "root/section/" followed by the feed unit.
        val adUnit = viewModel.feedPage.makoCatDFP.iu?.takeUnless { it.isNullOrBlank() }
        val fullAdUnitPath = adUnit?.let {
            if (adUnit.endsWith("/")) {
                "$adUnit${KsCoreConfig.params.feedAdUnit}"
            } else {
                "$adUnit/${KsCoreConfig.params.feedAdUnit}"
            }
        }.orEmpty()
        Log.d("checkAds", "preload ad iu = $fullAdUnitPath")
        if (fullAdUnitPath.isNotBlank()) {
            // Set before building the request so the nextAdIndex collector does not start a second
            // load for the same slot.
            viewModel.isAdLoading = true
            // Registers two custom formats. Video starts muted with custom controls, and portrait
            // media is requested.
            val adLoader = AdLoader.Builder(requireContext(), fullAdUnitPath)
                .forCustomFormatAd(KsCoreConfig.params.nativeFormatId, this, this)
                .forCustomFormatAd(KsCoreConfig.params.bumperFormatId, this, this)
                .withNativeAdOptions(
                    NativeAdOptions.Builder()
                        .setVideoOptions(
                            VideoOptions.Builder().setStartMuted(true).setCustomControlsRequested(true).build()
                        ).setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_PORTRAIT).build()
                ).withAdListener(FeedAdListener()).build()
            val adRequest = AdManagerAdRequest.Builder().apply {
                // Targeting carries both format types and the ad's position, taken from adNumber.
                Utils.setCustomTargetingForAdRequest(
                    viewModel.feedPage.makoCatDFP,
                    "${KsCoreConfig.params.nativeFormatType},${KsCoreConfig.params.bumperFormatType}",
                    mapOf(
                        "Position" to viewModel.adNumber.toString()
                    ),
                    this, requireContext()
                )
            }.build()

            adRequest.customTargeting.keySet().forEach {
                Log.d("getCustomTargeting", "$it = ${adRequest.customTargeting.getString(it)}")
            }

            adLoader.loadAd(adRequest)
        }
    }

    override fun onCustomFormatAdLoaded(ad: NativeCustomFormatAd) {
        Log.d("checkAds", "*********** ad loaded")
        // Cleared before the checks, so even a discarded ad lets the next index emission preload
        // again.
        viewModel.isAdLoading = false
        // An ad that arrives after the fragment is detached, removed or destroyed is released
        // straight away. Only ads with video content become nextAd; others are released too.
        if (!isAdded || isDetached || isRemoving || lifecycle.currentState == Lifecycle.State.DESTROYED) {
            Log.d("checkAds", "*********** ad destroyed")
            ad.destroy()
            return
        } else if (ad.mediaContent?.hasVideoContent() == true) {
            Log.d("checkAds", "*********** ad has video")
            viewModel.nextAd = ad
        } else ad.destroy()
    }

    /**
     * Clicks on custom-format ads need no handling here.
     */
    override fun onCustomClick(ad: NativeCustomFormatAd, assetName: String) {}

    suspend fun handleDeepLink(url: String) {
        Log.d("listChangListener", "onDeepLink | url = $url")
        // Blank URLs are ignored and do not reach clearUrl.
        if (url.isBlank()) {
            return
        }
        DeepLinkManager.clearUrl()
        // Before the page is ready, the item's feed is loaded together with it. Otherwise the item
        // is inserted into the feed already shown.
        if (viewModel.pageIsNotReady) {
            handleItemAndCallPage(url)
        } else {
            handleItem(url)
        }
    }

    private suspend fun handleItem(url: String) {
        val itemDeepLink = createItemFromUrl(url)
        insertItemAndPlay(itemDeepLink)
    }

    private suspend fun handleItemAndCallPage(url: String) {
        val itemDeepLink = createItemFromUrl(url)
        // The item's own feed URL replaces the current one only when it is not blank.
        if (itemDeepLink.feedUrl.isNotBlank()) {
            viewModel.setFeedUrl(itemDeepLink.feedUrl)
        }
        val networkResponse: NetworkResponse = viewModel.getFeedPageWithResponse(true)
        // The item is inserted before the page response is handled, so it is in place when
        // onPageLoaded runs.
        insertItemAndPlay(itemDeepLink)
        handleNetworkResponse(networkResponse)
    }

    private suspend fun createItemFromUrl(url: String): FeedItem {
        val response = viewModel.getItemFromService(url)
        // The service response's "short" field is the string the factory turns into a feed item.
        return with(Utils) { response.getJsonStringValue("short") }.let {
            FeedItemFactory.createFeedItemFromString(it)
        }
    }

    private fun insertItemAndPlay(feedItemDeepLink: FeedItem) {
        // An empty item, for example one whose lookup found nothing, is not inserted.
        if (Utils.isEmpty(feedItemDeepLink)) {
            return
        }
        viewModel.playItem(feedItemDeepLink, viewModel.selectedPosition) { scrollTo ->
            Log.d("listChangListener", "onDeepLink playItem scrollTo = $scrollTo")
            // A non-negative index scrolls to the inserted item after layout. A negative one
            // replays the holder at the current position.
            if (scrollTo >= 0) {
                binding.feedRecyclerView.post {
                    binding.feedRecyclerView.smoothScrollToPosition(scrollTo)
                }
            } else {
                playCurrent()
            }
        }
    }

    //======================================================================
    // endregion Initialize


    // region override interstitial destruction
    //======================================================================

    override fun initInterstitial() {
        // Only when no interstitial is showing: stop listening and mark the fragment as past the
        // interstitial, which shouldPlayCurrent needs.
        if (!isInterstitialOnScreen()) {
            unregisterFromInterstitial()
            updateIsAfterInterstitial(true)
        }
    }

    override fun onInterstitialLoading() {
    }

    override fun onInterstitialReady() {
        // Shown as soon as it is ready, using the host activity.
        InterstitialManager.showInterstitial(requireActivity())
    }

    override fun onInterstitialOnScreen() {
    }

    override fun onInterstitialDismissed() {
        unregisterFromInterstitial()
        // The page is revealed only if it finished loading while the interstitial was up.
        if (viewModel.pageIsReady) {
            showPage()
        }
    }

    override fun onInterstitialDismissedAndDomoPageViewReady() {
        Log.d("checkAppBG", "BaseFeedFragment onInterstitialDismissedAndPageReady: ")
        // The first page's view is reported here. onAppForeground reports later pages, so each
        // page number goes through only one of the two paths.
        if (viewModel.pageNumber == 1) {
            viewModel.reportPv(false)
        }
    }

    override fun onInterstitialError() {
        // On error the page is revealed just as after a dismissal, but without unregistering.
        if (viewModel.pageIsReady) {
            showPage()
        }
    }

    override fun onAppBackground() {
        Log.d("checkAppBG", "BaseFeedFragment onAppBackground: ")
        Log.d("checkAdPlay", "**** BaseFeedFragment: pause from onAppBackground")
        // Backgrounding pauses the current holder, of any type.
        currentVH?.pause(ReasonReport.appBackground, false)
    }

    override fun onAppForeground() {
        Log.d("checkAppBG", "BaseFeedFragment onAppForeground: ")
        // Only pages after the first are reported on foreground. Page 1 is reported after the
        // interstitial.
        if (viewModel.pageNumber > 1) {
            viewModel.reportPv(false)
        }
    }

    //======================================================================
    // endregion override interstitial destruction


    // region Listeners
    //======================================================================

    private inner class FeedLayoutManager(context: Context) : LinearLayoutManager(context) {
        override fun canScrollVertically(): Boolean {
            // An ad item can lock vertical scrolling by setting canScroll to false. Any other item
            // allows scrolling.
            val canScroll = (viewModel.getCurrentItemOrNull() as? AdFeedItem)?.canScroll ?: true
            Log.d("canScrollVertically", "canScrollVertically: canScroll = $canScroll")
            // Pull-to-refresh is on only when scrolling is allowed and the app has enabled it.
            // Example: an ad with canScroll false returns false and disables refresh. The setter
            // runs only when the value changes.
            val needToSetPullToRefresh = canScroll && viewModel.pullToRefreshEnabledByApp
            if (binding.swipeRefreshLayout.isEnabled != needToSetPullToRefresh) {
                binding.swipeRefreshLayout.isEnabled = needToSetPullToRefresh
            }
            return canScroll
        }
    }

    open inner class FeedOnScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)

            Log.d("checkFeed", "FeedFragment onScrollStateChanged: state = $newState")

            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                Log.d("checkAdPlay", "**** BaseFeedFragment: pause from SCROLL_STATE_DRAGGING")
                // Dragging pauses the current holder before the next item snaps in.
                currentVH?.pause(ReasonReport.swipe, false)
                val lastVisiblePosition = (binding.feedRecyclerView.layoutManager as? LinearLayoutManager)?.findLastVisibleItemPosition() ?: -1
                Log.d("checkDrag", "SCROLL_STATE_DRAGGING: pos = $lastVisiblePosition | items = ${viewModel.adapter.itemCount}")
                // The next page is fetched only when the drag starts with the last visible
                // position exactly three before the last index. Example: with 20 items, lastIndex
                // is 19 and the fetch fires at position 16.
                if (viewModel.adapter.currentList.lastIndex - 3 == lastVisiblePosition) {
                    lifecycleScope.launch {
                        val networkResponse: NetworkResponse = viewModel.getFeedPageWithResponse(false)
                        if (isAdded) {
                            handleNetworkResponse(networkResponse)
                        }
                    }
                }
                // Receives the last visible position, which is -1 when the layout manager is not
                // linear.
                viewModel.populateAd(lastVisiblePosition, recyclerView.context)
            }
            // Ignored during a refresh, when the list is being replaced.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && !binding.swipeRefreshLayout.isRefreshing) {
                // -1 when no item is fully visible, which makes currentVH null so nothing enters.
                viewModel.selectedPosition = (binding.feedRecyclerView.layoutManager as? LinearLayoutManager)?.findFirstCompletelyVisibleItemPosition() ?: -1
                currentVH?.onFinishEnter()
            }
        }
    }

    inner class FeedAdListener : AdListener() {

        override fun onAdClicked() {
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            // A failed request ends the loading as a loaded ad does, so later slots ask again.
            viewModel.isAdLoading = false
            // An error is reported only while the fragment is added, visible, resumed and has a
            // context. Any exception from reporting is caught so it does not propagate out of this
            // callback.
            if (isAdded && isVisible && isResumed && context != null) {
                try {
                    viewModel.reportAd(
                        context = requireContext(),
                        errorMessage = loadAdError.message, errorCode = loadAdError.code
                    )
                    Log.d("checkAds", "*********** ad failed | message = ${loadAdError.message}")
                } catch (_: Exception) {
                }
            }
        }
    }

    //======================================================================
    // endregion Listeners
}
