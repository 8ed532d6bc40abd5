/*
 * Coordinates a measurement, logging and player-configuration SDK as a single shared object in
 * front of a KsCoreRepository. init must run first: it loads the configuration through the
 * repository and, only if KsCoreConfig reports ready, starts the log session and loads keys and
 * audience, plus the schema and fabricated data when that feature is enabled. prepareReport builds
 * a payload from the cached event schema and common parameters, report posts it to every endpoint
 * of that schema, and failed requests come back through reportError. The remaining members read
 * repository data, and only some of them check isAppDataInitialized before doing so.
 */
package com.jalnovan.kscore

import android.content.Context
import android.util.Log
import com.jalnovan.kscore.config.KsCoreConfig
import com.jalnovan.kscore.helpers.NetworkManager
import com.jalnovan.kscore.helpers.NetworkResponse
import com.jalnovan.kscore.helpers.OnAppBackgroundListener
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.ksmeasurements.helpers.CustomReportValue
import com.jalnovan.kscore.ksmeasurements.helpers.EventType
import com.jalnovan.kscore.ksmeasurements.helpers.Name
import com.jalnovan.kscore.ksmeasurements.model.item.ErrorItem
import com.jalnovan.kscore.ksmeasurements.model.schema.SchemaMapFactory
import com.jalnovan.kscore.ksmeasurements.model.schema.SchemaObject
import com.jalnovan.kscore.ksplayer.controller.KsApplication
import com.jalnovan.kscore.ksplayer.helpers.ItemType
import com.jalnovan.kscore.ksplayer.view.KsPlayerControlsView
import com.jalnovan.kscore.logs.LogRepositoryLocal
import java.util.EnumMap
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Registers itself with KsApplication as a background listener during init, so the two callbacks
 * below fire only after init has been called.
 */
object KsCoreManager : OnAppBackgroundListener {
    /**
     * A SupervisorJob lets one failed child fail alone without cancelling its siblings, and since
     * no dispatcher is given, children launched here run on Dispatchers.Default.
     */
    val supervisorScope = CoroutineScope(SupervisorJob())

    private val repo = KsCoreRepository()

    /**
     * Stays null when the application object is not a KsApplication, in which case every log call
     * below becomes a no-op through the safe calls.
     */
    private var logsRepo: LogRepositoryLocal? = null
    /**
     * Written only by onAppBackground and onAppForeground.
     */
    var isAppOnBackGround = false

    /**
     * Suspends until configuration, keys and audience are loaded, plus schema and fabricated data
     * when enabled; handler receives exceptions from the jobs started in supervisorScope.
     */
    suspend fun init(
        context: Context,
        configUrl: String,
        platform: String,
        isAbroad: Boolean,
        appId: String,
        appPrefName: Int,
        deviceId: String,
        requestTimeout: Int,
        networkRequestsCount: Int,
        consumer: String,
        castConsumer: String = "",
        layouts: EnumMap<ItemType, Class<out KsPlayerControlsView>> = EnumMap(
            ItemType::class.java
        ),
        defaultIU: String = "",
        secondPreloadIU: String = "",
        handler: CoroutineExceptionHandler
    ) {
        // Assigned before any coroutine starts, so startLogs and the log methods see the
        // repository from the first call.
        logsRepo =
            if (context.applicationContext is KsApplication) (context.applicationContext as KsApplication).logsRepo else null
        withContext(Dispatchers.IO) {
            // Registration happens before the configuration loads, so it stays in place even when
            // init stops early at the readiness check.
            KsApplication.addOnAppBackgroundListener(this@KsCoreManager)
            // Launched in supervisorScope with handler, so a failure goes to handler instead of
            // cancelling this withContext block, and join returns whether the job completed or
            // failed.
            val initJob = supervisorScope.launch(handler) {
                initJob(
                    context,
                    configUrl,
                    platform,
                    isAbroad,
                    appId,
                    appPrefName,
                    deviceId,
                    requestTimeout,
                    networkRequestsCount,
                    consumer,
                    castConsumer,
                    layouts,
                    defaultIU,
                    secondPreloadIU
                )
            }
            initJob.join()

            // Without a ready configuration nothing else loads: no log session, keys, audience,
            // schema or fabricated data.
            if (!KsCoreConfig.isReady)
                return@withContext

            // A child of the withContext scope, so init does not return until the log session has
            // started, even though it is never joined.
            launch { startLogs(context) }
            // Keys and audience load in parallel in supervisorScope, so a failure in one reaches
            // handler without cancelling the other.
            val keysJob = supervisorScope.launch(handler) {
                loadKeys()
            }
            val audienceJob = supervisorScope.launch(handler) { repo.getAudience(context) }
            // Schema and fabricated data load in parallel as children of the withContext scope,
            // without handler, and both are joined before the keys and audience jobs.
            if (repo.data.isDomoEnabled) {
                val schemaJob = launch {
                    loadSchema()
                }
                val fabricatedJob = launch {
                    loadFabricated()
                }
                schemaJob.join()
                fabricatedJob.join()
            }
            keysJob.join()
            audienceJob.join()
        }
    }

    /**
     * Clones the event schema for type, then overlays a cloned common-parameters schema filled by
     * repo.setCommonParams. When the feature is off, no schemas exist, or either schema is
     * missing, the map from createEmptyMap comes back with no schema entries added.
     */
    fun prepareReport(
        type: EventType,
        timeStamp: Long,
        isInterstitialAd: Boolean = false
    ): EnumMap<Name, SchemaObject> {
        // This check reads repo.data.eventSchemas, whereas the payload check below reads
        // KsCoreConfig.sources.eventSchemas; the session report runs without being awaited, so
        // this payload is built before it finishes.
        if (repo.data.isDomoEnabled && repo.data.eventSchemas.isNotEmpty() && repo.didSessionTimePass()) {
            Log.d("checkInitSession", "prepareReport: inside didSessionTimePass")
            GlobalScope.launch(Dispatchers.IO) { sessionReport() }
        }
        Log.d(TAG, "prepareReport initSession continue")
        val payload = SchemaMapFactory.createEmptyMap()
        if (repo.data.isDomoEnabled) {
            if (KsCoreConfig.sources.eventSchemas.isNotEmpty()) {
                val specificSchema = repo.data.eventSchemas[type]
                specificSchema?.let { eventSchema ->
                    val schema = eventSchema.schema
                    schema?.let {
                        // Event-schema entries go in first, so a Name present in both schemas ends
                        // up with the common-parameters value added by the second putAll.
                        payload.putAll(it.clone())
                        val commonParametersSchema =
                            repo.data.eventSchemas[EventType.common_parameters]
                        commonParametersSchema?.schema?.let { commonSchema ->
                            val commonMap = commonSchema.clone()
                            repo.setCommonParams(
                                type,
                                commonMap,
                                timeStamp,
                                isInterstitialAd
                            )
                            payload.putAll(commonMap)

                            // Written to the stored common schema rather than its clone, so common
                            // maps cloned by later calls start with an empty visit_first_event.
                            SchemaMapFactory.setReportValue(
                                commonSchema,
                                Name.visit_first_event,
                                ""
                            )
                        }
                    }
                }
            }
        }

        return payload
    }

    // Sends the report to every endpoint of the event's schema; a failed request is reported as an error.
    fun report(type: EventType, map: EnumMap<Name, SchemaObject>) {
        if (repo.data.isDomoEnabled) {
            if (KsCoreConfig.sources.eventSchemas.isNotEmpty()) {

                // The time is saved before any request is sent and whatever the outcome; it is
                // saved even when the event type has no schema or no endpoints, in which case
                // nothing is sent.
                Utils.saveLongToPreferences(
                    repo.data.applicationContext,
                    repo.data.applicationContext.getString(R.string.measurements_shared_preferences_file_key),
                    "reportTime",
                    System.currentTimeMillis()
                )

                // Each endpoint gets its own fire-and-forget coroutine, so one slow or failed
                // endpoint does not hold back the others.
                repo.data.eventSchemas[type]?.endpoints?.forEach { endpoint ->
                    GlobalScope.launch(Dispatchers.IO) {
                        // async followed at once by await runs the request sequentially inside
                        // this coroutine.
                        val response = async {
                            pageRequest(endpoint, map)
                        }.await()
                        Log.d("checkCoroutines", "report: response")
                        (response as? NetworkResponse.ResponseError)?.errorItem?.let {
                            reportError(it)
                        }
                    }
                }
            }
        }
    }

    // Fills the error schema when it is loaded, otherwise sends a fallback payload built from the error item.
    fun reportError(errorItem: ErrorItem) {
        // Taken before the coroutine starts, so the event time is the moment reportError was
        // called rather than when the IO thread picks the work up.
        val timeStamp = System.currentTimeMillis()
        GlobalScope.launch(Dispatchers.IO) {
            // Passing through prepareReport can itself start a session report when the session
            // time has passed.
            val payload = prepareReport(EventType.error, timeStamp)
            withContext(Dispatchers.Default) {
                if (payload.isNotEmpty()) {
                    // Only keys still holding CustomReportValue.none after the common parameters
                    // are filled get values here; filter makes a new map first, so setting values
                    // while looping over its keys is fine.
                    payload.filter { it.value.reportValue == CustomReportValue.none }.keys
                        .forEach { key ->
                            when (key) {
                                Name.response_code -> SchemaMapFactory.setReportValue(
                                    payload,
                                    key,
                                    errorItem.responseCode
                                )

                                Name.response_time -> SchemaMapFactory.setReportValue(
                                    payload,
                                    key,
                                    errorItem.responseTime
                                )

                                Name.endpoint_url -> SchemaMapFactory.setReportValue(
                                    payload,
                                    key,
                                    Utils.encodeOnce(errorItem.endpointUrl)
                                )

                                // A null or blank payload is sent as "unknown".
                                Name.payload_data -> SchemaMapFactory.setReportValue(
                                    payload, key,
                                    errorItem.payloadDataJson
                                        .takeIf { !it.isNullOrBlank() } ?: "unknown"
                                )

                                Name.error_message ->
                                    SchemaMapFactory.setReportValue(payload, key, errorItem.errorMessage)

                                else -> {
                                    Log.d("unsuccessful", "reportPlay: Unhandled PLAY key = $key: ")
                                    // Mandatory fields left without a value are marked as error.
                                    if (payload[key]?.reportValue == CustomReportValue.none && payload[key]!!.mandatory)
                                        SchemaMapFactory.setReportValue(payload, key, CustomReportValue.error)
                                }
                            }
                        }
                    // withContext waits for every send launched inside it, so this coroutine ends
                    // only after all error requests have finished.
                    withContext(Dispatchers.IO) {
                        val endpoints = repo.data.eventSchemas[EventType.error]?.endpoints
                        // A null or empty endpoint list falls back to the single configured error
                        // endpoint; otherwise every endpoint gets its own child coroutine.
                        if (!endpoints.isNullOrEmpty()) {
                            endpoints.forEach {
                                launch {
                                    sendReport(
                                        endpoint = it,
                                        payloadHashMap = payload
                                    )
                                }
                            }
                        } else {
                            launch { sendFallbackReport(payload) }
                        }
                    }
                } else {
                    // Reached when prepareReport added no entries, for example when the feature is
                    // off or no error schema is loaded.
                    val payloadDataJsonValue: String? =
                        errorItem.payloadDataJson.takeIf { !it.isNullOrBlank() }
                    val advertiserId = repo.data.advertiserId
                    // The keys reuse the schema field names, a blank advertiser id becomes
                    // "unknown", and the URL goes through the same Utils.encodeOnce as in the
                    // schema branch.
                    val payloadMap: Map<String, Any> = mapOf(
                        "event_name" to "error",
                        "event_time" to timeStamp,
                        "device_data" to repo.getDeviceData(),
                        "app_id" to repo.data.appId,
                        "app_version" to Utils.getAppVersionName(repo.data.applicationContext),
                        "tracker_version" to repo.data.versionCode,
                        "user_id" to repo.handleUserId(),
                        "legacy_user_id" to repo.data.deviceId,
                        "advertiser_id" to advertiserId.ifBlank { "unknown" },
                        "timezone_offset" to Utils.getCurrentTimezoneOffsetInMinutes(),
                        "timezone_name" to Utils.getCurrentTimezoneName(),
                        "response_code" to errorItem.responseCode,
                        "response_time" to errorItem.responseTime,
                        "endpoint_url" to Utils.encodeOnce(errorItem.endpointUrl),
                        "payload_data" to (payloadDataJsonValue ?: "unknown"),
                        "error_message" to errorItem.errorMessage
                    )
                    // This request's response is discarded, so a failing error endpoint cannot
                    // feed back into reportError.
                    launch { sendErrorReport(payloadMap) }

                }
            }
        }
    }

    fun setReferrer(url: String) {
        repo.data.pageReferrer = url
    }

    fun getReferrer(): String {
        return repo.data.pageReferrer
    }

    // Called when the app goes to background
    override fun onAppBackground() {
        // Set before the initialization check, so the flag follows the app state even before init
        // finishes.
        isAppOnBackGround = true
        Log.d(TAG, "onAppBackground: ")
        if (!repo.isAppDataInitialized)
            return


        // Going to background ends the navigation context: the referrer is cleared and a new click
        // id is stored for the next activity.
        setReferrer("")
        generateClickId()
    }

    // Called when the app returns to foreground
    override fun onAppForeground() {
        isAppOnBackGround = false
    }

    /**
     * Only ItemType.SHORT uses the shorts interval; every other item type uses the general
     * keep-alive interval.
     */
    fun getPlayReportInterval(itemType: ItemType): Int {
        return if (itemType == ItemType.SHORT) {
            repo.data.keep_alive_interval_shorts
        } else {
            repo.data.keep_alive_interval
        }
    }

    fun getCustParams(custParams: String): String {
        return repo.getCustParams(custParams)
    }

    /**
     * Draws 10 characters from a 62-symbol alphabet with String.random, stores the result as
     * repo.data.clickId and also returns it.
     */
    fun generateClickId() =
        (1..10).map {
            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".random()
        }.joinToString("")
            .also {
                repo.data.clickId = it
            }


    /**
     * Reads "visit_id" from the same measurements preferences file where report stores
     * "reportTime".
     */
    fun getVisitId(context: Context): String? {
        return Utils.getStringFromPreferences(
            context,
            context.getString(R.string.measurements_shared_preferences_file_key),
            "visit_id"
        )
    }

    fun getUserId(context: Context): String {
        return Utils.getUserId(context)
    }


    /**
     * Walks domoPages, then pageId, then domoPageView; before initialization it returns an empty
     * JSONObject without touching repository data.
     */
    fun getFabricatedPageViewById(pageId: String): JSONObject =
        if (!repo.isAppDataInitialized) JSONObject() else Utils.getJsonObject(
            Utils.getJsonObject(
                Utils.getJsonObject(repo.data.fabricated, "domoPages"),
                pageId
            ),
            "domoPageView"
        )


    /**
     * Walks domoPages, then pageTag, then domoClicks, then buttonTag, and unlike the page-view
     * lookup it has no initialization check.
     */
    fun getClickItemForFabricatedPage(pageTag: String, buttonTag: String): JSONObject =
        Utils.getJsonObject(
            Utils.getJsonObject(
                Utils.getJsonObject(
                    Utils.getJsonObject(repo.data.fabricated, "domoPages"),
                    pageTag
                ),
                "domoClicks"
            ),
            buttonTag
        )


    /**
     * Walks domoAds, then adType, with no initialization check.
     */
    fun getFabricatedAdType(adType: String): JSONObject =
        Utils.getJsonObject(
            Utils.getJsonObject(repo.data.fabricated, "domoAds"),
            adType
        )


    fun getApplicationContext() =
        repo.data.applicationContext

    val appPrefsName
        get() =
            repo.data.appPrefName
    /**
     * A non-blank value always ends with "/", so "abc" becomes "abc/", while a blank value becomes
     * "".
     */
    val defaultIU
        get() =
            repo.data.defaultIU.takeIf { it.isNotBlank() }
                ?.let { if (!it.endsWith("/")) "$it/" else it } ?: ""

    val secondPreloadIU: String
        get() =
            repo.data.secondPreloadIU.takeIf { it.isNotBlank() }
                ?.let { if (!it.endsWith("/")) "$it/" else it } ?: ""


    /**
     * Both parts end with "/" when set, so "a" and "b" give "a/b/" followed by the configured
     * interstitial unit, and blank parts simply drop out.
     */
    val interstitialAdUnit
        get() =
            defaultIU + secondPreloadIU + KsCoreConfig.params.interstitialAdUnit

    /**
     * Returns false until repository data is initialized.
     */
    fun getIsAbroad(): Boolean {
        if (repo.isAppDataInitialized) return repo.data.isAbroad
        return false
    }

    fun getAdvertiserId() =
        repo.data.advertiserId

    val appVersionCode: String
        get() =
            repo.data.versionCode

    /**
     * Fire-and-forget on Dispatchers.Default, so two quick calls are not guaranteed to be written
     * in call order.
     */
    fun logEvent(time: Long, data: Map<String, String>) {
        supervisorScope.launch { sendEvent(time, data) }
    }

    fun logPlayerEvent(time: Long, data: Map<String, String>) {
        supervisorScope.launch { sendPlayerEvent(time, data) }
    }

    /**
     * Returns false when no log repository exists.
     */
    suspend fun isLogReady(): Boolean {
        return logsRepo?.isLogReady() ?: false
    }

    suspend fun isPlayerLogReady(): Boolean {
        return logsRepo?.isPlayerLogReady() ?: false
    }

    suspend fun sendLogFile(context: Context) {
        logsRepo?.sendLogFile(context)
    }

    val isReady: Boolean
        get() {
            return repo.isAppDataInitialized
        }

    val platform
        get() =
            repo.data.platform

    val appId
        get() =
            repo.data.appId

    val deviceId
        get() =
            repo.data.deviceId

    val consumer
        get() =
            repo.data.consumer

    val castConsumer
        get() =
            repo.data.castConsumer

    val playerKeys
        get() =
            repo.data.keys

    /**
     * Returns false until initialization, whatever the configuration later says.
     */
    val isDomoEnabled: Boolean
        get() {
            if (!repo.isAppDataInitialized) return false
            return repo.data.isDomoEnabled
        }
    val layouts
        get() =
            repo.data.layouts

    val clickId
        get() = repo.data.clickId

    /**
     * Runs inside supervisorScope, so exceptions from the repository go to the handler passed to
     * init.
     */
    private suspend fun initJob(
        context: Context,
        configUrl: String,
        platform: String,
        isAbroad: Boolean,
        appId: String,
        appPrefName: Int,
        deviceId: String,
        requestTimeout: Int,
        networkRequestsCount: Int,
        consumer: String,
        castConsumer: String,
        layouts: EnumMap<ItemType, Class<out KsPlayerControlsView>>,
        defaultIU: String,
        secondPreloadIU: String
    ) {
        // appPrefName is a string resource id and is turned into its string here before it reaches
        // the repository.
        repo.init(
            context, configUrl, platform, isAbroad, appId, context.getString(appPrefName), deviceId,
            requestTimeout, networkRequestsCount, consumer, castConsumer, layouts, defaultIU, secondPreloadIU
        )
    }

    /**
     * Each run starts a new log: the rows of the previous run are dropped and the start is logged.
     */
    private suspend fun startLogs(context: Context) {
        // The database is cleared before the start row is written, so the new app_start row, for
        // example "1.2 (12)", survives the clear.
        logsRepo?.clearDB()
        sendEvent(
            System.currentTimeMillis(),
            mapOf("app_start" to "${Utils.getAppVersionName(context)} (${Utils.getAppVersionCode(context)})")
        )
    }

    private suspend fun loadKeys() = repo.getKeys()

    private suspend fun loadSchema() = repo.initSchema()

    private suspend fun loadFabricated() = repo.initFabricated()

    /** The session time has passed: a new visit starts and the IP is looked up again. */
    private suspend fun sessionReport() = repo.initSession()

    /** POSTs the report's fields as a JSON object. */
    private suspend fun pageRequest(endpoint: String, map: EnumMap<Name, SchemaObject>): NetworkResponse =
        NetworkManager.post(endpoint, SchemaMapFactory.createPayload(map), repo.data.requestTimeout)

    /** Sends an error event; a failure here is not reported again. */
    private suspend fun sendReport(endpoint: String, payloadHashMap: EnumMap<Name, SchemaObject>) {
        // The NetworkResponse is ignored, which is what keeps error sends from looping.
        pageRequest(endpoint, payloadHashMap)
    }

    /** An error event whose schema has no endpoints goes to the configured error endpoint. */
    private suspend fun sendFallbackReport(map: EnumMap<Name, SchemaObject>) {
        // A blank configured endpoint means the fallback event is dropped and nothing is sent.
        if (KsCoreConfig.sources.errorEventEndpoint.isNotBlank())
            sendReport(endpoint = KsCoreConfig.sources.errorEventEndpoint, payloadHashMap = map)
    }

    /** The hand-built error event used when no error schema is loaded. */
    private suspend fun sendErrorReport(payload: Map<String, Any>) {
        if (KsCoreConfig.sources.errorEventEndpoint.isNotBlank())
            // Sends nothing when the endpoint is blank, and the response is discarded.
            NetworkManager.post(KsCoreConfig.sources.errorEventEndpoint, payload, repo.data.requestTimeout)
    }

    private suspend fun sendEvent(time: Long, data: Map<String, String>) {
        // A no-op when the application is not a KsApplication.
        logsRepo?.addEvent(time, data)
    }

    private suspend fun sendPlayerEvent(time: Long, data: Map<String, String>) {
        logsRepo?.addPlayerEvent(time, data)
    }

    /**
     * Tag used by the Log.d calls in this object.
     */
    const val TAG = "KsCoreTag"
}
