/*
 * Keeps a vertical, one-item-at-a-time feed in a BaseFeedAdapter, loads numbered pages from a URL
 * template, merges and filters their items, inserts native ads at configured intervals and reports
 * ad events. getFeedPageWithResponse fetches a page and parses it into feedPage through initPage;
 * initFeed then merges feedPage.shorts into the adapter list through submitList. The readiness
 * flow moves from not_ready to loading when a fetch starts, and then to ready once the adapter has
 * applied a list. The ad slot in nextAdIndex is seeded by initAdIndex, and populateAd consumes and
 * advances it while nextAd holds the next ad to insert.
 */
package com.jalnovan.kscore.feed.viewmodel

import android.content.Context
import android.util.Log
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.google.android.gms.ads.nativead.NativeCustomFormatAd
import com.jalnovan.kscore.Audience.AudienceManager
import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.R
import com.jalnovan.kscore.config.KsCoreConfig
import com.jalnovan.kscore.feed.model.AdFeedItem
import com.jalnovan.kscore.feed.model.BaseFeedItem
import com.jalnovan.kscore.feed.model.FeedItem
import com.jalnovan.kscore.feed.model.FeedPage
import com.jalnovan.kscore.feed.model.FeedPageFactory
import com.jalnovan.kscore.feed.model.room.FeedRepositoryLocal
import com.jalnovan.kscore.feed.view.BaseFeedAdapter
import com.jalnovan.kscore.helpers.AdType
import com.jalnovan.kscore.helpers.BaseFeedCallBacks
import com.jalnovan.kscore.helpers.FeedChangeListener
import com.jalnovan.kscore.helpers.ListChangeListener
import com.jalnovan.kscore.helpers.NetworkManager
import com.jalnovan.kscore.helpers.NetworkResponse
import com.jalnovan.kscore.helpers.PageReadiness
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.ksmeasurements.helpers.CustomReportValue
import com.jalnovan.kscore.ksmeasurements.helpers.EventType
import com.jalnovan.kscore.ksmeasurements.helpers.Name
import com.jalnovan.kscore.ksmeasurements.model.schema.SchemaMapFactory
import com.jalnovan.kscore.ksmeasurements.model.schema.SchemaObject
import com.jalnovan.kscore.ksmeasurements.vm.CoreViewModel
import com.jalnovan.kscore.ksplayer.helpers.ActionReport
import com.jalnovan.kscore.ksplayer.helpers.ReasonReport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.update
import org.json.JSONObject
import java.util.EnumMap

/**
 * Base class for handling the core features of a feed.
 * @property localRepo - stores the feed items locally
 */
open class BaseFeedViewModel(
    val localRepo: FeedRepositoryLocal
) : CoreViewModel(), BaseFeedCallBacks {
    /**
     * Page counter that is incremented before each request, so a new page sequence asks for page
     * 1, then 2, and so on.
     */
    var pageNumber           = 0
    var isAdLoading          = false
    /**
     * Ad waiting for populateAd to insert it. It is set to null once it is inserted into the list
     * or destroyed.
     */
    var nextAd: NativeCustomFormatAd? = null
    /**
     * Readiness states: not_ready becomes loading in getFeedPageWithResponse, and loading becomes
     * ready only in submitList's completion callback. locked and empty are set by
     * lockPageReadiness and initFeed, and resetReady returns to not_ready.
     */
    private val _pageReadiness = MutableStateFlow(PageReadiness.not_ready)
    val pageReadiness: StateFlow<PageReadiness> = _pageReadiness
    val pageIsReady: Boolean get() = _pageReadiness.value == PageReadiness.ready
    val pageIsNotReady: Boolean get() = _pageReadiness.value == PageReadiness.not_ready
    val pageIsLoading: Boolean get() = _pageReadiness.value == PageReadiness.loading
    val pageIsLocked: Boolean get() = _pageReadiness.value == PageReadiness.locked
    var pullToRefreshEnabledByApp  = true
    /**
     * Replaced with an empty FeedPage at the start of every fetch, then replaced again by the
     * parsed page if the response is a JSON object.
     */
    var feedPage                   = FeedPage()
    open val adapter               = BaseFeedAdapter(this)
    /**
     * -1 means no item is selected, and getCurrentItemOrNull then returns null.
     */
    var selectedPosition           = -1
    /**
     * URL template that still holds the %PAGE_NUMBER% placeholder. getFeedPageWithResponse
     * substitutes the page number into it for each request.
     */
    var baseFeedUrl                = fixFeedUrl(KsCoreConfig.sources.defaultFeedApi)
        private set

    /** Snaps the feed to one item at a time. */
    fun createSnapHelper(context: Context): SnapHelper = object : PagerSnapHelper() {
        // Builds a smooth scroller only when the layout manager can supply scroll vectors.
        // Returning null leaves flings without the custom snap scroller.
        override fun createScroller(layoutManager: RecyclerView.LayoutManager): RecyclerView.SmoothScroller? =
            if (layoutManager is RecyclerView.SmoothScroller.ScrollVectorProvider) {
                object : LinearSmoothScroller(context) {
                    /**
                     * Aligns the snapped item's top edge with the top of the list.
                     */
                    override fun getVerticalSnapPreference() = SNAP_TO_START
                }
            } else null
    }

    /**
     * A blank URL is ignored, so the previous template stays in use.
     */
    fun setFeedUrl(url: String) {
        if (url.isNotBlank()) {
            baseFeedUrl = fixFeedUrl(url)
        }
    }

    // Adds the platform and page placeholder parameters and makes sure the query starts with '?'.
    private fun fixFeedUrl(feedUrl: String): String {
        var fixedUrl = feedUrl
        // A blank URL is returned unchanged, without the added parameters.
        if (feedUrl.isBlank()) return fixedUrl
        if (!feedUrl.contains("&platform=mobileApp")) {
            fixedUrl += "&platform=mobileApp"
        }
        if (!fixedUrl.contains("&page=%PAGE_NUMBER%")) {
            fixedUrl += "&page=%PAGE_NUMBER%"
        }
        // Example: "api/feed" becomes "api/feed&platform=mobileApp&page=%PAGE_NUMBER%", and the
        // first '&' then turns into '?', giving "api/feed?platform=mobileApp&page=%PAGE_NUMBER%".
        if (!fixedUrl.contains("?")) {
            fixedUrl = fixedUrl.replaceFirst("&", "?")
        }
        return fixedUrl
    }



    /**
     * -1 means no ad slot is scheduled, and populateAd acts only on values above zero.
     */
    private val _nextAdIndex       = MutableStateFlow(-1)
    val nextAdIndex: StateFlow<Int> = _nextAdIndex
    /**
     * Sequence number given to each inserted AdFeedItem. It starts at 1, goes up after each
     * insertion and is reset to 1 by resetIndex.
     */
    var adNumber                   = 1
    /**
     * Returns an empty string when no list item has the given vcmId.
     */
    private fun getItemFromListByVcmId(vcmId: String): String = adapter.currentList.firstOrNull { it.vcmId == vcmId }?.toString() ?: ""

    /**
     * Appends platform=mobileApp with '&' or '?' depending on whether the URL already has a query.
     * It returns an empty JSONObject for a blank URL or when the response is not a JSON object.
     */
    suspend fun getItemFromService(url: String): JSONObject {
        if (url.isBlank()) return JSONObject()
        return withContext(Dispatchers.IO) {
            val queryParam = when {
                url.contains("?") -> "&"
                else -> "?"
            }
            val newUrl = url + queryParam + "platform=mobileApp"
            val response = async { requestFeedItem(newUrl) }.await()
            Log.d("checkCoroutines", "getRouting: response")
            (response as? NetworkResponse.ResponseJSONObject)?.response ?: JSONObject()
        }
    }

    private suspend fun requestFeedItem(url: String): NetworkResponse = NetworkManager.get(url)

    /**
     * Puts the chosen item right after currentPosition and removes any earlier copy of it, then
     * reports where to scroll once the adapter has applied the list.
     */
    fun playItem(feedItem: FeedItem, currentPosition: Int, feedChangeListener: FeedChangeListener? = null) {
        if (Utils.isEmpty(feedItem)) {
            feedChangeListener?.onCurrentListChanged(-1)
            return
        }
        val newList = adapter.currentList.toMutableList()
        // The index is read from the list before the insertion, which is why the removal index
        // below is adjusted.
        val index = getItemIndexByVcmId(feedItem.vcmId)
        val scrollToIndex = calculateScrollPosition(currentPosition, index)
        newList.add(currentPosition + 1, feedItem)
        if (index >= 0) {
            // Example: with currentPosition 2 and the old copy at 5, the insert at 3 shifts the
            // copy to 6, so 6 is removed. With the old copy at 1, nothing shifts and 1 is removed.
            val removeIndex = if (currentPosition <= index) index + 1 else index
            newList.removeAt(removeIndex)
        }
        submitList(newList, ListChangeListener { feedChangeListener?.onCurrentListChanged(scrollToIndex) })
    }

    /**
     * Works from selectedPosition rather than currentPosition. A copy removed before the current
     * item shifts the inserted item back by one, so the target is selectedPosition instead of
     * selectedPosition + 1. An existing copy at currentPosition itself yields -1.
     */
    private fun calculateScrollPosition(currentPosition: Int, existingItemIndex: Int): Int {
        return when {
            existingItemIndex == -1       -> selectedPosition + 1
            currentPosition > existingItemIndex -> selectedPosition
            currentPosition < existingItemIndex -> selectedPosition + 1
            else                          -> -1
        }
    }

    /**
     * Parses the item string and, in history-filter mode, drops items already stored within
     * feedPage.historyFilterDays, always keeping the first item. The list is then submitted on the
     * main thread.
     */
    suspend fun playItems(context: Context, feedItems: String) {
        withContext(Dispatchers.IO) {
            var feedItemsList = Utils.toFeedList(feedItems)
            if (feedItemsList.isEmpty()) return@withContext
            if (Utils.getFilterHistoryMode(context)) {
                // Takes only the first emission of the repository flow, so the filter uses a
                // single snapshot of history.
                val filteredList = localRepo.getFilteredFeedItemsByDate(feedPage.historyFilterDays).firstOrNull()
                filteredList?.let {
                    // If anything in the filtering throws, the unfiltered parsed list is submitted
                    // instead.
                    feedItemsList = try {
                        val firstItem = feedItemsList.first()
                        val filtered = feedItemsList.drop(1).filter { item ->
                            filteredList.none { it.vcmId == item.vcmId }
                        }
                        listOf(firstItem) + filtered
                    } catch (e: Exception) {
                        feedItemsList
                    }
                }
            }
            withContext(Dispatchers.Main) { submitList(feedItemsList) }
        }
    }

    /**
     * Parses on the Default dispatcher and replaces feedPage with the result.
     */
    suspend fun initPage(page: JSONObject) {
        withContext(Dispatchers.Default) { feedPage = FeedPageFactory.createPageFromJson(page) }
    }

    /**
     * A refresh starts from an empty list, while otherwise new items are appended after the
     * current ones. An empty page returns without submitting anything or changing readiness.
     */
    suspend fun initFeed(context: Context, isRefreshed: Boolean) {
        withContext(Dispatchers.Default) {
            if (feedPage.shorts.isEmpty()) return@withContext
            val newList = mutableListOf<BaseFeedItem>()
            if (!isRefreshed) {
                newList.addAll(adapter.currentList)
            }
            val filteredFeedItemsList = when(Utils.getFilterHistoryMode(context)){
                true -> {
                    val filteredList = localRepo.getFilteredFeedItemsByDate(feedPage.historyFilterDays).firstOrNull()
                    filteredList?.let {
                        feedPage.shorts.filter { item -> filteredList.none { it.vcmId == item.vcmId } }
                    } ?: feedPage.shorts
                }
                false -> feedPage.shorts
            }
            // Items with importance 2 go in first. They appear again in the full list added below,
            // but distinctBy keeps the first occurrence of each vcmId, so they stay at the front
            // even when the rest are shuffled.
            newList.addAll(filteredFeedItemsList.filter { it.importance == 2 })
            // Shuffling needs both the user's shuffle setting and the page's random flag.
            val shuffleShorts = Utils.getShuffleMode(context) && feedPage.random
            // Four or more remaining items are submitted normally. With fewer, any remaining items
            // are still submitted, and the page is then marked empty.
            when(filteredFeedItemsList.size){
                in 4..Int.MAX_VALUE -> {
                    newList.addAll(if (shuffleShorts) filteredFeedItemsList.shuffled() else filteredFeedItemsList)
                    val finalList = newList.distinctBy { it.vcmId }
                    withContext(Dispatchers.Main) {
                        submitList(finalList)
                    }
                }
                else -> {
                    Log.d("filteredFeedItemsList", "entered if")
                    if (filteredFeedItemsList.isNotEmpty()) {
                        newList.addAll(if (shuffleShorts) filteredFeedItemsList.shuffled() else filteredFeedItemsList)
                        val finalList = newList.distinctBy { it.vcmId }
                        withContext(Dispatchers.Main) {
                            submitList(finalList)
                        }
                    }
                    resetLiveData()
                    _pageReadiness.update { PageReadiness.empty }
                }
            }
        }
    }

    private fun getItemIndexByVcmId(vcmId: String): Int = adapter.currentList.indexOfFirst { it.vcmId == vcmId }
    /**
     * After the adapter applies the list, the caller's listener runs first, and then a loading
     * page becomes ready. Other states are left as they are.
     */
    private fun submitList(list: List<BaseFeedItem>, listChangeListener: ListChangeListener? = null) {
        adapter.submitListWithCallback(list) {
            listChangeListener?.onCurrentListChanged()
            if (pageIsLoading) {
                _pageReadiness.update{ PageReadiness.ready }
            }
        }
    }

    fun getCurrentItemOrNull(): BaseFeedItem? = adapter.currentList.getOrNull(selectedPosition)

    /**
     * The upsert runs in viewModelScope, so it is cancelled if the view model is cleared first.
     */
    override fun onSave(feedItem: FeedItem) { viewModelScope.launch { localRepo.upsert(feedItem) } }

    /**
     * Only the click report is sent, and the url argument is not used.
     */
    override fun onItemClick(url: String, domoClick: String) { reportClick(domoClick) }

    override fun onAdReport(adFeedItem: AdFeedItem, context: Context) = reportAd(context, adFeedItem)

    /**
     * Compares sizes and distinct elements only. For example, [a, a, b] and [a, b, b] count as
     * equal.
     */
    fun <T> List<T>.equalsIgnoreOrder(other: List<T>) = size == other.size && toSet() == other.toSet()

    fun setLoadingPageReadiness() { _pageReadiness.update{ PageReadiness.loading } }

    fun lockPageReadiness() { _pageReadiness.update{ PageReadiness.locked } }

    fun resetReady() { _pageReadiness.value = PageReadiness.not_ready }

    suspend fun getFeedPageWithResponse(newPage: Boolean): NetworkResponse {
        // Only not_ready moves to loading here, so a locked or empty page keeps its state. It moves
        // before the switch to IO, so the fragment's onResume, right after the start's request,
        // sees the page loading and asks for no second one that would share pageNumber.
        if (pageIsNotReady) setLoadingPageReadiness()
        return withContext(Dispatchers.IO) {
            // The page is cleared before the request, so after a failed request initFeed finds no
            // shorts and returns early.
            feedPage = FeedPage()
            if (newPage) { pageNumber = 0 }
            pageNumber++
            Log.d("checkNoPage", "getFeedPageWithResponse: pageNumber = $pageNumber")
            val url = baseFeedUrl.replace("%PAGE_NUMBER%", pageNumber.toString())
            val response = getPageWithResponse(url, false, true, 3000, 1)
            (response as? NetworkResponse.ResponseJSONObject)?.response?.let { feedJsonObject ->
                initPage(feedJsonObject)
                // The ad schedule restarts only for a new page sequence and only when feed ads are
                // enabled.
                if (newPage && KsCoreConfig.params.enableFeedAds) { initAdIndex() }
            }
            // The raw response is returned whether or not it parsed, so callers can inspect
            // failures.
            response
        }
    }

    /**
     * Acts when the user is two items before the scheduled ad slot, inserting nextAd at that slot
     * if the slot lies inside the current list.
     */
    fun populateAd(currentIndex: Int, context: Context) {
        val nextIndex = nextAdIndex.value
        Log.d("checkAds", "*********** should populate ad. currentIndex = $currentIndex | nextAdIndex = $nextIndex")
        // Example: with nextAdIndex 5, the ad is inserted when currentIndex is 3.
        if (nextIndex > 0 && nextIndex == currentIndex + 2) {
            nextAd?.let { ad ->
                val (insertedIndex, shouldShowDuration) = if (nextIndex <= adapter.currentList.lastIndex) {
                    val adType = ad.getText(context.getString(R.string.adType)) ?: ""
                    Pair(
                        nextIndex,
                        adType != AdType.bumper.value
                    )
                } else Pair(-1, false)
                if (insertedIndex != -1) {
                    val withAd = mutableListOf<BaseFeedItem>().apply {
                        addAll(adapter.currentList)
                        add(nextIndex, AdFeedItem(ad, adNumber, shouldShowDuration))
                    }
                    nextAd = null
                    submitList(withAd)
                    Log.d("checkAds", "*********** ad populated at index = $nextIndex")
                    adNumber++
                }
            }
            // The slot advances even when no ad was inserted, so that slot is skipped. For
            // example, a first position of 3 with 5 items per ad gives slots 3, 8 and 13.
            updateNextAdIndex(getNextAdIndex())
        }
    }
    /**
     * The control group, or a user group with no ad config, gets -1, which keeps populateAd from
     * inserting.
     */
    fun getFeedFirstAdPositionFromConfig(): Int { return if (AudienceManager.audience.controlGroup) -1 else KsCoreConfig.feedAds[AudienceManager.audience.userGroup]?.feedFirstAdPosition ?: -1 }
    fun getFeedItemsPerAdFromConfig(): Int { return if (AudienceManager.audience.controlGroup) -1 else KsCoreConfig.feedAds[AudienceManager.audience.userGroup]?.feedItemsPerAd ?: -1 }
    fun getNextAdIndex() = nextAdIndex.value + getFeedItemsPerAdFromConfig()
    fun initAdIndex() { _nextAdIndex.update { getFeedFirstAdPositionFromConfig() } }
    fun updateNextAdIndex(index: Int) { _nextAdIndex.update { index } }
    fun resetIndex() { adNumber = 1; _nextAdIndex.update { -1 } }
    /**
     * Releases the pending ad and every ad already in the list, without removing those items from
     * the list.
     */
    fun destroyAds() {
        nextAd?.destroy()
        nextAd = null
        isAdLoading = false
        adapter.currentList.filterIsInstance<AdFeedItem>().forEach { it.ad.destroy() }
    }
    /**
     * Ads are destroyed before the parent clears, so native ad resources are released with the
     * view model.
     */
    override fun onCleared() {
        destroyAds()
        super.onCleared()
    }

    /**
    This function triggers a report to Domo when Domo reporting is enabled.
    it doesn't trigger a GA measurement.
    */
    @Synchronized
    fun reportAd(
        context: Context,
        feedItem: AdFeedItem? = null,
        errorMessage: String = "",
        errorCode: Int = -1,
    ) {
        // Values are read from the ad item on the calling thread, and the report is then built on
        // Default and sent on IO.
        if (KsCoreManager.isDomoEnabled) {
            Log.d("reportFeedAd", "reportFeedAd: start")
            val currentTime = System.currentTimeMillis()
            val adType =
                feedItem?.ad?.getText(context.getString(R.string.adType)) ?: ""
            val type = Utils.toAdTypeOrNull(adType.toString())
            val podIndex = feedItem?.index ?: 0
            val adDuration = feedItem?.ad?.mediaContent?.duration?.toInt() ?: 0
            val sequenceViewNum = feedItem?.sequenceViewNum ?: 0
            val reportAction = (feedItem?.lastActionReported) ?: ActionReport.none
            val reportReason = (feedItem?.lastReasonReported) ?: ReasonReport.none
            GlobalScope.launch(Dispatchers.Default) {
                val adsReport = KsCoreManager.prepareReport(EventType.ads, currentTime)
                // An empty prepared report means nothing is sent.
                if (adsReport.isNotEmpty()) {
                    Utils.getJsonStringValue(pageState.value.domoPageView, "item_id")
                        .takeIf { it.isNotBlank() }?.let { value ->
                            SchemaMapFactory.setReportValue(adsReport, Name.item_id, value)
                        }
                    Utils.getJsonStringValue(pageState.value.domoPageView, "channel_id")
                        .takeIf { it.isNotBlank() }?.let { value ->
                            SchemaMapFactory.setReportValue(
                                adsReport,
                                Name.channel_id,
                                value
                            )
                        }
                    // Channel depth and content type are fixed values for every feed ad report.
                    SchemaMapFactory.setReportValue(adsReport, Name.channel_depth, 1)
                    SchemaMapFactory.setReportValue(adsReport, Name.content_type, "shorts")

                    // Only keys still set to none are filled, so values set by prepareReport stay
                    // as they are.
                    adsReport.filter {
                        it.value.reportValue == CustomReportValue.none
                    }.forEach { (key, _) ->
                        when (key) {
                            Name.network -> SchemaMapFactory.setReportValue(
                                adsReport,
                                Name.network,
                                "dfp"
                            )
                            Name.type -> SchemaMapFactory.setReportValue(
                                adsReport,
                                Name.type,
                                "video"
                            )
                            Name.sub_type -> type?.let {
                                SchemaMapFactory.setReportValue(
                                    adsReport,
                                    Name.sub_type,
                                    type.name
                                )
                            }
                            // A zero duration leaves the key at none.
                            Name.ad_duration -> if (adDuration > 0) SchemaMapFactory.setReportValue(
                                adsReport,
                                Name.ad_duration,
                                adDuration
                            )
                            Name.pod_index -> if (podIndex > 0) SchemaMapFactory.setReportValue(
                                adsReport,
                                Name.pod_index,
                                podIndex
                            )
                            Name.ad_sequence_view_num -> SchemaMapFactory.setReportValue(
                                adsReport,
                                Name.ad_sequence_view_num,
                                sequenceViewNum
                            )
                            Name.ad_skip_time -> if (type == AdType.bumper) {
                                SchemaMapFactory.setReportValue(
                                    adsReport,
                                    Name.ad_skip_time,
                                    KsCoreConfig.params.bumperSkipTime
                                )
                            }

                            // Example: a first position of 3 and 5 items per ad give "4_4_1". The
                            // control group, with -1 for both, gives "0_-2_1".
                            Name.ad_serving_frequency -> SchemaMapFactory.setReportValue(
                                adsReport,
                                Name.ad_serving_frequency,
                                "${getFeedFirstAdPositionFromConfig() + 1}_${getFeedItemsPerAdFromConfig() - 1}_1"
                            )
                            // none actions and reasons are left unset, so only real player actions
                            // are reported.
                            Name.action -> if (reportAction != ActionReport.none) SchemaMapFactory.setReportValue(
                                adsReport,
                                Name.action,
                                reportAction.value
                            )
                            Name.reason -> if (reportReason != ReasonReport.none) SchemaMapFactory.setReportValue(
                                adsReport,
                                Name.reason,
                                reportReason.value
                            )
                            Name.error_message -> if (errorMessage.isNotBlank()) SchemaMapFactory.setReportValue(
                                adsReport,
                                Name.error_message,
                                errorMessage
                            )
                            Name.error_code -> if (errorCode != -1) SchemaMapFactory.setReportValue(
                                adsReport,
                                Name.error_code,
                                errorCode
                            )
                            else -> {
                                Log.d("unsuccessful", "reportAd: Unhandled ADS key = $key: ")
                                // Unknown keys are marked error only if they are mandatory, and
                                // optional ones stay none.
                                if (adsReport[key]?.reportValue == CustomReportValue.none && adsReport[key]?.mandatory == true) {
                                    SchemaMapFactory.setReportValue(
                                        adsReport,
                                        key,
                                        CustomReportValue.error
                                    )
                                }
                            }
                        }
                    }
                    // The report is sent on the IO dispatcher inside the launched coroutine.
                    withContext(Dispatchers.IO) { sendAdReport(adsReport) }
                }
            }
        }
    }

    /** Sends the filled ads event to the endpoints of the ads schema. */
    fun sendAdReport(adsReport: EnumMap<Name, SchemaObject>) = KsCoreManager.report(EventType.ads, adsReport)
}
