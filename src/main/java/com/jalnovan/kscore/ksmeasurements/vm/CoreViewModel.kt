/*
 * Holds one screen's page and promo state and gathers the measurement data (page components,
 * display ads, bridge events) that goes into reports. Page loads run on the IO dispatcher through
 * RepositoryCore, and the result is handed back on the main thread. Report sends capture a
 * timestamp first and then launch a coroutine, either in GlobalScope or in viewModelScope.
 * Everything shares the pageState flow, whose domoPageView feeds page view parameters and click
 * reports, along with the coreAdsReportState LiveData and three pending lists. reportEvents drains
 * the lists and resets the ad counters, so ad counting starts over after each flush.
 */
package com.jalnovan.kscore.ksmeasurements.vm

import android.util.Log
import android.util.Pair
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.config.KsCoreConfig
import com.jalnovan.kscore.helpers.DeepLinkManager
import com.jalnovan.kscore.helpers.MakoCatDFP
import com.jalnovan.kscore.helpers.NetworkResponse
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.interstitial.PageState
import com.jalnovan.kscore.ksmeasurements.helpers.CustomReportValue
import com.jalnovan.kscore.ksmeasurements.helpers.EventType
import com.jalnovan.kscore.ksmeasurements.helpers.Name
import com.jalnovan.kscore.ksmeasurements.model.schema.SchemaMapFactory
import com.jalnovan.kscore.ksmeasurements.model.schema.SchemaObject
import com.jalnovan.kscore.user.model.PromoAd
import java.util.EnumMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import org.json.JSONArray
import org.json.JSONObject

/**
 * CoreViewModel - ViewModel for KsCore reporting and data management.
 *
 * Usage in Activities:
 * ```kotlin
 * private val coreViewModel: CoreViewModel by viewModels()
 * ```
 */
open class CoreViewModel : ViewModel() {

    private val TAG = "PV_DOMO"

    /**
     * LiveData for network responses
     */
    internal val _networkResponse = MutableLiveData<NetworkResponse?>()
    /**
     * Read-only view of _networkResponse. resetLiveData posts null into it, so observers must
     * handle a null value.
     */
    val networkResponse: LiveData<NetworkResponse?> = _networkResponse

    /**
     * Tracks report progress for the current page: pvDone, adsDone, the expected ad count numOfAds
     * and status. reportEvents replaces it with a fresh default instance.
     */
    private val _coreAdsReportState = MutableLiveData(CoreAdsReportState())
    val coreAdsReportState: LiveData<CoreAdsReportState> = _coreAdsReportState

    // ==================== Promo Activity State ====================

    /**
     * State for main promo activity (full screen promo)
     */
    internal val _promoMainState = MutableStateFlow(PromoMainState(PromoStatus.UNKNOWN, PromoAd(), true))
    /**
     * Read-only view of the main promo state. It starts UNKNOWN with an empty PromoAd and expanded
     * set to true.
     */
    var promoMainState: StateFlow<PromoMainState> = _promoMainState.asStateFlow()

    /**
     * State for component promo activity (in-content promo)
     */
    internal val _promoComponentState = MutableStateFlow(PromoComponentState(PromoStatus.UNKNOWN, PromoAd()))
    /**
     * Read-only view of the component promo state. It starts UNKNOWN with an empty PromoAd.
     */
    var promoComponentState: StateFlow<PromoComponentState> = _promoComponentState.asStateFlow()

    // ==================== Page State ====================
    /**
     *  State for page components
     */
    private val _pageState = MutableStateFlow(PageState())
    /**
     * Single snapshot of page view JSON, ad targeting values and interstitial flags. Every updater
     * below copies the current value, so fields it does not name are kept.
     */
    val pageState: StateFlow<PageState> = _pageState.asStateFlow()

    /**
     * List for components web view page
     */
    private var pageComponents = ArrayList<JSONObject>()
    /**
     * List for ads on web view page
     */
    private var domoAds = CopyOnWriteArrayList<JSONObject>()
    /**
     * List for Events on web view page
     */
    private var bridgeEventsList = ConcurrentLinkedQueue<Pair<EventType, JSONObject>>()

    // ==================== Fabricated Page View ====================
    /**
     * Custom Pages
     */
    fun getCustomPage(pageTag: String, isRefreshed: Boolean = false, isCommercial: Boolean = false, isInterstitial: Boolean = false) {
        val customPage = KsCoreManager.getFabricatedPageViewById(pageTag)
        // A page view report is sent only when a fabricated page exists, but the page view in
        // state is always replaced, even with an empty object, before the report reads it.
        updateDomoPageView(customPage)
        if (customPage.length() > 0) {
            reportPv(isRefreshed, isCommercial, isInterstitial)
        }
    }

    // ==================== Page Load Functions ====================

    suspend fun getPageWithResponse(
        url: String,
        shouldReport: Boolean = true,
        isRefreshed: Boolean = false,
        timeout: Int = 3000,
        tries: Int = 1,
        isInterstitial: Boolean = false
    ): NetworkResponse = withContext(Dispatchers.IO) {
        // Blocks on the IO dispatcher and passes this view model into the block so the block can
        // update its state. With the defaults, a request gets a 3000 timeout and one try.
        RepositoryCore.getPageWithResponseBlock(
            url,
            timeout,
            tries,
            this@CoreViewModel,
            shouldReport,
            isRefreshed,
            isInterstitial
        )
    }

    /**
     * Load page with network response handling
     */
    fun getPage(
        url: String,
        shouldReport: Boolean = true,
        shouldResetPromoState: Boolean = false,
        isRefreshed: Boolean = false,
        timeout: Int = 3000,
        tries: Int = 1,
        isInterstitial: Boolean = false,
    ) {
        // The reset happens before the load is launched, so promo observers see UNKNOWN (main) and
        // RESET (component) while the new page is still loading.
        if (shouldResetPromoState) {
            resetPromoActivityState()
        }
        // Launched in viewModelScope, so the load is cancelled if the view model is cleared before
        // it completes.
        viewModelScope.launch(Dispatchers.IO) {
            val pageResponse = getPageWithResponse(url, shouldReport, isRefreshed, timeout, tries, isInterstitial)
            withContext(Dispatchers.Main) {
                // The safe cast turns any response that is not a Success into null, so
                // pageResponseBlock gets either the success or nothing.
                RepositoryCore.pageResponseBlock(
                    this@CoreViewModel,
                    pageResponse as? NetworkResponse.Success
                )
            }
        }
    }


    /**
     * Get preload by URL
     */
    suspend fun getPreloadByUrl(url: String): Boolean {
        // Kotlin's replace swaps every occurrence of %URL% in the configured template for the raw
        // url, with no encoding applied here.
        val requestUrl = KsCoreConfig.sources.preloadByUrlApi.replace("%URL%", url)

        return withContext(Dispatchers.IO) {
            RepositoryCore.getPreloadByUrlBlock(requestUrl)
        }
    }

    // ==================== Promo Activity Functions ====================

    /**
     * Fetch main promo activity
     */
    fun fetchMainPromoActivity(promoUrl: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Unlike the component fetch below, this calls fetchMainPromoActivityBlock directly
            // rather than through RepositoryCore. Both run on the IO dispatcher.
            fetchMainPromoActivityBlock(promoUrl, this@CoreViewModel)
        }
    }

    /**
     * Fetch component promo activity
     */
    fun fetchPromoComponentActivity(promoUrl: String) {
        viewModelScope.launch(Dispatchers.IO) {
            RepositoryCore.fetchPromoComponentActivityBlock(promoUrl, this@CoreViewModel)
        }
    }

    /**
     * Both promos keep their current PromoAd. Main goes back to UNKNOWN and expanded, and the
     * component gets RESET rather than UNKNOWN.
     */
    private fun resetPromoActivityState() {
        _promoMainState.update { current ->
            current.copy(
                status = PromoStatus.UNKNOWN,
                isExpanded = true
            )
        }
        _promoComponentState.update { current ->
            current.copy(
                status = PromoStatus.RESET
            )
        }
    }

    /**
     * Hide main promo activity
     */
    fun hideMainPromoActivity() {
        // Only the status changes. The ad and the expanded flag stay as they were, so a later show
        // reuses them.
        _promoMainState.update { current ->
            current.copy(
                status = PromoStatus.UNKNOWN
            )
        }
    }

    /**
     * Update main promo image state to collapsed (small image)
     */
    fun updateMainPromoImageStateToCollapsed() {
        // Changes only the expanded flag and leaves the status alone, so a visible promo stays
        // visible in its collapsed form.
        _promoMainState.update { current ->
            current.copy(
                isExpanded = false
            )
        }
    }

    // ==================== Page View Functions ====================

    fun setDomoPageView(domoPageView: JSONObject) {
        // Has the same effect as updateDomoPageView: only domoPageView is replaced.
        _pageState.update { current ->
            current.copy(
                domoPageView = domoPageView
            )
        }
    }

    fun getDomoPageView(): JSONObject {
        // Returns the current snapshot without suspending. A later update does not change the
        // object already returned.
        return pageState.value.domoPageView
    }

    // ==================== Reporting Functions ====================

    fun reportPv(isRefreshed: Boolean = false, isCommercial: Boolean = false, isInterstitial: Boolean = false) {
        // Nothing is sent unless Domo is enabled. The timestamp is taken on the calling thread
        // before the launch, so it marks the call rather than the moment the IO thread picks the
        // work up. GlobalScope lets the report outlive the view model.
        if (KsCoreManager.isDomoEnabled) {
            val timeStamp = System.currentTimeMillis()
            GlobalScope.launch(Dispatchers.IO) {
                reportPvBlock(timeStamp, this@CoreViewModel, isRefreshed, isCommercial, isInterstitial)
            }
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    fun updateStatePvDone(pvDone: Boolean) {
        // postValue allows calls from background threads. The state copied here is the last one
        // applied on the main thread, which does not include posts still pending.
        coreAdsReportState.value?.let { oldState ->
            _coreAdsReportState.postValue(
                oldState.copy(
                    pvDone = pvDone,
                )
            )
        }
    }

    /**
     * Assigns value directly, so it must run on the main thread, unlike its siblings. addDomoAd
     * calls it, which puts that same requirement on addDomoAd whenever the count matches.
     */
    fun updateStateAdsDone(adsDone: Boolean) {
        coreAdsReportState.value?.let { oldState ->
            _coreAdsReportState.value =
                oldState.copy(
                    adsDone = adsDone,
                )

        }
    }

    /**
     * The prefix increment writes the new count into the current state object as well as the copy.
     * For example, a count of 2 becomes 3 in both. This expected total is what addDomoAd compares
     * against.
     */
    fun updateStateUpcomingAd() {
        coreAdsReportState.value?.let { oldState ->
            _coreAdsReportState.postValue(
                oldState.copy(
                    numOfAds = ++oldState.numOfAds,
                )
            )
        }
    }

    /**
     * Sets only the status flag through postValue, so it is safe to call off the main thread.
     */
    fun updateStateReportAfterPageView(status: Boolean) {
        coreAdsReportState.value?.let { oldState ->
            _coreAdsReportState.postValue(
                oldState.copy(
                    status = status,
                )
            )
        }
    }

    /**
     * Posts a default instance, which clears pvDone, adsDone, numOfAds and status together.
     */
    private fun resetAdsReportState() {
        _coreAdsReportState.postValue(CoreAdsReportState())
    }

// -----------------------------------------------------------------------------------------------------------------


    /**
     * Sends the queued bridge events and display ads, then resets the report state.
     */
    internal fun reportEvents() {
        // The queue is copied before iterating, and each event gets its own genericReport
        // coroutine on the IO dispatcher, so the sends are not guaranteed to finish in queue
        // order. The queue is cleared after all sends have been launched.
        bridgeEventsList.takeIf { it.isNotEmpty() }?.let { list ->
            list.toList().forEach { pair ->
                genericReport(pair.first, pair.second)
            }
            bridgeEventsList.clear()
        }

        // Each stored ad goes through reportDisplayAds, which itself skips sending when Domo is
        // disabled. The list is still cleared either way.
        domoAds.takeIf { it.isNotEmpty() }?.let { list ->
            list.toList().forEach { domoAd ->
                reportDisplayAds(domoAd)
            }
            domoAds.clear()
        }
        // Resets run even when both lists were empty, so every call ends with default ad counters
        // and no page components.
        resetAdsReportState()
        resetDomoPageComponents()
    }

    internal fun setDomoPageViewParams(reportMap: EnumMap<Name, SchemaObject>) {
        // Copies values from the current domoPageView into the schema map. Calling it before
        // setPageParams means keys it fills no longer hold none and are skipped there.
        SchemaMapFactory.setReportValues(reportMap, pageState.value.domoPageView)
    }

    internal fun setPageParams(
        reportMap: EnumMap<Name, SchemaObject>,
        isRefreshed: Boolean = false,
        isCommercial: Boolean = false,
        isInterstitial: Boolean = false,
    ) {
        // filterValues builds a new map, so only entries still holding none are visited, and
        // writing into reportMap inside the loop does not disturb the iteration.
        reportMap.filterValues { it.reportValue == CustomReportValue.none }
            .keys.forEach { key ->
                when (key) {
                    // special cases must be handled separately...
                    Name.click_id -> {
                        // Takes the click id straight from KsCoreManager for every page view.
                        SchemaMapFactory.setReportValue(reportMap, key, KsCoreManager.clickId)
                    }

                    Name.referrer_url -> {
                        // The referrer is passed through Utils.encodeOnce before it is stored.
                        // This happens before the referrer is overwritten at the end of this
                        // method.
                        SchemaMapFactory.setReportValue(
                            reportMap,
                            key,
                            Utils.encodeOnce(KsCoreManager.getReferrer())
                        )
                    }

                    Name.push_id -> {
                        // A push id is reported once: only when it is nonzero and lobby reporting
                        // is allowed. It is then cleared, so the next page view falls to the else
                        // branch and writes none.
                        if (DeepLinkManager.pushId != 0 && DeepLinkManager.shouldReportFromLobby) {
                            SchemaMapFactory.setReportValue(
                                reportMap,
                                key,
                                DeepLinkManager.pushId
                            )
                            DeepLinkManager.clearPushID()
                        } else {
                            SchemaMapFactory.setReportValue(
                                reportMap,
                                key,
                                CustomReportValue.none
                            )
                        }
                        // Runs after either branch, so lobby reporting is switched back on for
                        // later page views whatever happened here.
                        DeepLinkManager.setShouldReportFromLobby(true)
                    }

                    Name.utm_source -> {
                        // Each UTM value is read and then cleared in DeepLinkManager, so it
                        // appears on only one page view. The same pattern follows for medium and
                        // campaign.
                        SchemaMapFactory.setReportValue(
                            reportMap,
                            key,
                            DeepLinkManager.utm_source
                        )
                        DeepLinkManager.clearUtmSource()
                    }

                    Name.utm_medium -> {
                        SchemaMapFactory.setReportValue(
                            reportMap,
                            key,
                            DeepLinkManager.utm_medium
                        )
                        DeepLinkManager.clearUtmMedium()
                    }

                    Name.utm_campaign -> {
                        SchemaMapFactory.setReportValue(
                            reportMap,
                            key,
                            DeepLinkManager.utm_campaign
                        )
                        DeepLinkManager.clearUtmCampaign()
                    }

                    // The flag is written as 1 only when true. When false the entry keeps none,
                    // and nothing else is written for it. The same holds for the commercial and
                    // interstitial flags.
                    Name.is_refreshed -> {
                        if (isRefreshed)
                            SchemaMapFactory.setReportValue(reportMap, key, 1)
                    }

                    Name.is_commercial -> {
                        if (isCommercial)
                            SchemaMapFactory.setReportValue(reportMap, key, 1)
                    }

                    Name.is_interstitial -> {
                        if (isInterstitial)
                            SchemaMapFactory.setReportValue(reportMap, key, 1)
                    }

                    // Built only when components exist and the schema entry has items. The result
                    // has the shape {"page_components_state": {"items": [...]}}, using the enum
                    // name as the outer key.
                    Name.page_components_state -> {
                        if (pageComponents.isNotEmpty()) {
                            val jsonArray = JSONArray()

                            reportMap[key]?.items?.let { jsonObject ->
                                for (component in pageComponents) {
                                    val componentItem = JSONObject()
                                    // Each field prefers the short key and falls back to the
                                    // p_component_ key when the short one reads as empty. For
                                    // example, an id of "" with p_component_id "a1" reports "a1".
                                    if (Utils.getJsonStringValue(component, "id") == "") {
                                        componentItem.put(
                                            Name.p_component_id.toString(),
                                            Utils.getJsonStringValue(component, "p_component_id")
                                        )
                                    } else {
                                        componentItem.put(
                                            Name.p_component_id.toString(),
                                            Utils.getJsonStringValue(component, "id")
                                        )
                                    }
                                    // Every component is reported with the type "commercial",
                                    // whatever its source data says.
                                    componentItem.put(Name.p_component_type.toString(), "commercial")

                                    // A location of 0 counts as absent. Location 2 reports 2,
                                    // while location 0 with p_component_location 4 reports 4.
                                    if (Utils.getJsonIntValue(component, "location") == 0) {
                                        componentItem.put(
                                            Name.p_component_location.toString(),
                                            Utils.getJsonIntValue(component, "p_component_location")
                                        )
                                    } else {
                                        componentItem.put(
                                            Name.p_component_location.toString(),
                                            Utils.getJsonIntValue(component, "location")
                                        )
                                    }
                                    if (Utils.getJsonStringValue(component, "appearance") == "") {
                                        componentItem.put(
                                            Name.p_component_appearance.toString(),
                                            Utils.getJsonStringValue(component, "p_component_appearance")
                                        )
                                    } else {
                                        componentItem.put(
                                            Name.p_component_appearance.toString(),
                                            Utils.getJsonStringValue(component, "appearance")
                                        )
                                    }
                                    // Child count is read and reported as a string in both
                                    // branches, not as an int.
                                    if (Utils.getJsonStringValue(component, "child_count") == "") {
                                        componentItem.put(
                                            Name.p_component_child_count.toString(),
                                            Utils.getJsonStringValue(component, "p_component_child_count")
                                        )
                                    } else {
                                        componentItem.put(
                                            Name.p_component_child_count.toString(),
                                            Utils.getJsonStringValue(component, "child_count")
                                        )
                                    }
                                    jsonArray.put(componentItem)
                                }

                                val itemsObject = JSONObject()
                                itemsObject.put("items", jsonArray)

                                val pcsObject = JSONObject()
                                pcsObject.put(key.name, itemsObject)
                                SchemaMapFactory.setReportValue(reportMap, key, pcsObject)
                            }
                        }
                    }


                    else -> {
                        Log.d("unsuccessful", "setPageParams: Unhandled PV key = $key: ")
                        // Unhandled keys are logged. Mandatory ones are marked error, and optional
                        // ones keep none.
                        if (reportMap[key]?.reportValue == CustomReportValue.none && reportMap[key]?.mandatory == true)
                            SchemaMapFactory.setReportValue(reportMap, key, CustomReportValue.error)
                    }
                }
            }

        // Runs after the referrer_url entry was read above, so this page's own page_url is stored
        // through setReferrer without affecting the value just reported.
        KsCoreManager.setReferrer(Utils.getJsonStringValue(pageState.value.domoPageView, "page_url"))
    }

    /**
     * Reset the network response LiveData to null
     */
    fun resetLiveData() {
        // Uses postValue, so it works from any thread. Observers then receive null.
        _networkResponse.postValue(null)
    }

    fun resetDomoPageView() {
        // Replaces the page view with a new empty object rather than clearing the existing one, so
        // earlier holders of the old object keep their data.
        updateDomoPageView(JSONObject())
    }

    fun addDomoPageComponent(pageComponent: JSONObject) {
        // Empty objects are dropped. There is no duplicate check, so the same component added
        // twice is reported twice.
        if (Utils.isNotEmpty(pageComponent)) {
            pageComponents.add(pageComponent)
        }
    }

    fun setDomoPageComponents(webViewPageComponents: ArrayList<JSONObject>) {
        if (pageComponents.isEmpty() && webViewPageComponents.isNotEmpty()) {
            try {
                // Only seeds an empty list. distinct() relies on JSONObject equality, which is by
                // reference, so only repeated instances are removed.
                pageComponents = ArrayList(webViewPageComponents.distinct())
            } catch (e: Exception) {

            }
        }
    }

    fun setBridgeEventList(bridgeEventsList: ArrayList<Pair<EventType, JSONObject>>) {
        // Fills the queue only when it is empty. A second list arriving before reportEvents drains
        // the first is ignored, not merged.
        if (this.bridgeEventsList.isEmpty() && bridgeEventsList.isNotEmpty()) {
            try {
                this.bridgeEventsList.addAll(bridgeEventsList)
            } catch (e: Exception) {

            }
        }
    }

    private fun resetDomoPageComponents() {
        // Clears the list in place. The seeding in setDomoPageComponents then works again for the
        // next page.
        pageComponents.clear()
    }

    fun addDomoAd(domoAd: JSONObject) {
        // Empty ads are not stored, but the count check still runs. With numOfAds at 2, the first
        // ad gives size 1 and nothing happens, and the second gives size 2 and adsDone is set.
        // With numOfAds at 0, even an empty ad sets adsDone.
        if (Utils.isNotEmpty(domoAd)) {
            domoAds.add(domoAd)
        }
        if (domoAds.size == coreAdsReportState.value!!.numOfAds) {
            updateStateAdsDone(true)
        }
    }

    fun reportFabricatedClick(pageTag: String, buttonTag: String, addData: Map<Name, Any> = emptyMap()) {
        // Does nothing until KsCoreManager is ready. The current page view is used when it is not
        // empty, and otherwise the fabricated page for pageTag is used.
        if (KsCoreManager.isReady) {
            val domoClickReport = KsCoreManager.getClickItemForFabricatedPage(pageTag, buttonTag)

            val pageView = pageState.value.domoPageView.let {
                if (Utils.isNotEmpty(it)) it else null
            } ?: KsCoreManager.getFabricatedPageViewById(pageTag)

            if (addData.isNotEmpty()) {
                // Extra data is written under each enum's name and overwrites any key of the same
                // name already in the click item.
                addData.forEach { (key, value) ->
                    domoClickReport.put(key.name, value)
                }
            }

            if (Utils.isNotEmpty(domoClickReport)) {
                sendClickReport(domoClickReport, pageView)
            }
        }

    }

    fun reportClick(domoClickReport: String, domoPageView: JSONObject = pageState.value.domoPageView) {
        // Malformed JSON becomes an empty object, and an empty click is never sent, so a bad
        // string is silently dropped. The default page view is read when the call is made.
        val domoClick: JSONObject = try {
            JSONObject(domoClickReport)
        } catch (e: Exception) {
            JSONObject()
        }
        if (Utils.isNotEmpty(domoClick)) {
            sendClickReport(domoClick, domoPageView)
        }
    }

    private fun sendClickReport(domoClick: JSONObject, pageView: JSONObject) {
        if (Utils.isNotEmpty(domoClick)) {
            // When a page view is available, its item, channel, depth and content type are copied
            // into the click, overwriting any click values under those keys. channel_depth is
            // copied as an int.
            if (Utils.isNotEmpty(pageView)) {
                domoClick.put("item_id", Utils.getJsonStringValue(pageView, "item_id"))
                domoClick.put("channel_id", Utils.getJsonStringValue(pageView, "channel_id"))
                domoClick.put("channel_depth", Utils.getJsonIntValue(pageView, "channel_depth"))
                domoClick.put("content_type", Utils.getJsonStringValue(pageView, "content_type"))
            }
            // Timestamp taken before the launch, as in reportPv. The send runs in GlobalScope, so
            // it is not cancelled with the view model.
            val timeStamp = System.currentTimeMillis()
            GlobalScope.launch(Dispatchers.IO) {
                Log.d("PV_LIFECYCLE_LOG", "before reportFlowClick")
                RepositoryReportHandler.sendClickReportBlock(
                    timeStamp,
                    domoClick,
                )
            }
        }
    }

    fun genericReport(reportType: EventType, jsonReportObject: JSONObject) {
        // There is no Domo check here, unlike reportPv and reportDisplayAds. Each call launches
        // its own independent GlobalScope coroutine with its own timestamp.
        val timeStamp = System.currentTimeMillis()
        GlobalScope.launch(Dispatchers.IO) {
            RepositoryCore.repositoryReportHandler.genericReportBlock(
                reportType,
                timeStamp,
                this@CoreViewModel,
                jsonReportObject
            )
        }
    }

    fun reportDisplayAds(domoAdJson: JSONObject) {
        if (KsCoreManager.isDomoEnabled) {
            // Launched in viewModelScope, so a pending ad report is cancelled if the view model is
            // cleared, unlike the GlobalScope reports.
            viewModelScope.launch(Dispatchers.IO) {
                RepositoryCore.reportDisplayAdsBlock(domoAdJson, this@CoreViewModel)
            }
        }
    }

    /**
     * Page State functions
     */
    fun updatePageState(pageState: PageState) {
        // Replaces the whole state, discarding any field the caller's object does not carry over.
        _pageState.value = pageState
    }

    fun resetPageState() {
        // Restores every page field to the PageState defaults, including domoPageView and the
        // interstitial flags.
        _pageState.value = PageState()
    }

    /**
     * Update Domo Page View Only
     */
    fun updateDomoPageView(domoPageView: JSONObject) {
        // MutableStateFlow.update retries its copy if another thread changed the state meanwhile,
        // so concurrent single-field updates do not overwrite each other.
        _pageState.update { current ->
            current.copy(
                domoPageView = domoPageView,
            )
        }
    }

    /**
     * Update MakoCatDFP object Only
     */
    fun updateMakoCatDFP(makoCatDFP: MakoCatDFP) {
        // Replaces the whole targeting object. The three updaters below change one field each and
        // keep the others.
        _pageState.update { current ->
            current.copy(
                makoCatDFP = makoCatDFP
            )
        }
    }

    /**
     * Update Cust Params Only
     */
    fun updateCustParams(custParams: String) {
        // Only custParams changes. iu and channelVcmId stay as they were.
        _pageState.update { current ->
            current.copy(
                makoCatDFP = current.makoCatDFP.copy(custParams = custParams)
            )
        }
    }

    /**
     * Update Iu Only
     */
    fun updateIu(iu: String) {
        // Only iu changes within the nested copy.
        _pageState.update { current ->
            current.copy(
                makoCatDFP = current.makoCatDFP.copy(iu = iu)
            )
        }
    }

    /**
     * Update ChannelVcmId Only
     */
    fun updateChannelVcmId(channelVcmId: String) {
        // Only channelVcmId changes within the nested copy.
        _pageState.update { current ->
            current.copy(
                makoCatDFP = current.makoCatDFP.copy(channelVcmId = channelVcmId)
            )
        }
    }

    /**
     * Updating Page State for the interstitial flow
     */
    fun shouldLoadInterstitial(shouldLoad: Boolean) {
        // Sets only the load flag. Whether the interstitial is shown is tracked separately by
        // shouldDisplayInterstitial.
        _pageState.update { current ->
            current.copy(
                shouldLoadInterstitial = shouldLoad
            )
        }
    }

    fun shouldDisplayInterstitial(shouldDisplay: Boolean) {
        // Sets only the display flag, independent of the load flag.
        _pageState.update { current ->
            current.copy(
                shouldDisplayInterstitial = shouldDisplay
            )
        }
    }

    fun updateIsAfterInterstitial(isAfterInterstitial: Boolean) {
        // Records whether the current page follows an interstitial. No other field changes.
        _pageState.update { current ->
            current.copy(
                isAfterInterstitial = isAfterInterstitial
            )
        }
    }

    fun updateNotFirstLoad() {
        // Only ever clears isFirstLoad. Nothing here sets it back to true except resetPageState or
        // updatePageState.
        _pageState.update { current ->
            current.copy(
                isFirstLoad = false
            )
        }
    }

    fun registerToInterstitial() {
        // Marks registration in state only. This class makes no call to an interstitial manager
        // itself.
        _pageState.update { current ->
            current.copy(
                isRegisteredToInterstitialManager = true
            )
        }
    }

    fun unregisterFromInterstitial() {
        // Clears the registration flag set by registerToInterstitial. Other page fields are kept.
        _pageState.update { current ->
            current.copy(
                isRegisteredToInterstitialManager = false
            )
        }
    }

}
