/*
 * Loads analytics and ad configuration for the core SDK and keeps shared report values in the
 * lateinit Data object. init must run first: it builds Data and loads KsCoreConfig, and every
 * later method reads one or both. Event schemas come from a cached preferences copy or from the
 * network through getSchema and handleSchema. handleSchema fills the common_parameters schema with
 * app, session, IP and user values. setCommonParams later fills each outgoing report from those
 * values and from user state.
 */
package com.jalnovan.kscore

import android.content.Context
import android.os.Build
import android.util.Log

import com.google.android.gms.appset.AppSet
import com.jalnovan.kscore.Audience.AudienceManager
import com.jalnovan.kscore.Audience.AudienceManager.createAudienceFromJson
import com.jalnovan.kscore.Audience.AudienceManager.isUserGroupValid
import com.jalnovan.kscore.Audience.AudienceManager.saveToPreferences
import com.jalnovan.kscore.config.KsCoreConfig
import com.jalnovan.kscore.helpers.KsDataException
import com.jalnovan.kscore.helpers.KsNetworkException
import com.jalnovan.kscore.helpers.KsNetworkExceptionType
import com.jalnovan.kscore.helpers.NetworkResponse
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.ksmeasurements.helpers.CustomReportValue
import com.jalnovan.kscore.ksmeasurements.helpers.EventType
import com.jalnovan.kscore.ksmeasurements.helpers.Name
import com.jalnovan.kscore.ksmeasurements.model.schema.EventFactory.Companion.createEventFromJson
import com.jalnovan.kscore.ksmeasurements.model.schema.SchemaMapFactory.Companion.setReportValue
import com.jalnovan.kscore.ksmeasurements.model.schema.SchemaObject
import com.jalnovan.kscore.ksplayer.helpers.ItemType
import com.jalnovan.kscore.ksplayer.helpers.managers.PlayerNetworkManager
import com.jalnovan.kscore.ksplayer.view.KsPlayerControlsView
import com.jalnovan.kscore.user.UserManager.getAccountIdOrNull
import com.jalnovan.kscore.user.UserManager.getExpirationDateOrNull
import com.jalnovan.kscore.user.UserManager.getProductIdOrNull
import com.jalnovan.kscore.user.UserManager.isUserExist
import com.jalnovan.kscore.user.UserManager.isUserSubscribed

import java.util.EnumMap
import java.util.Locale
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

class KsCoreRepository {

    /**
     * Request id shared by page_view, ads and non-interstitial outbrain reports; only a page_view
     * report replaces it, so the other types reuse the latest page view's id, or the initial value
     * if no page_view has run yet.
     */
    private var pageViewUid = ""

    /**
     * Set only by init; reading it before then throws UninitializedPropertyAccessException, which
     * is why getKeys checks isAppDataInitialized first.
     */
    lateinit var data: Data

    val isAppDataInitialized: Boolean get() = ::data.isInitialized

    /**
     * Builds Data with application-context references and then loads remote config; must complete
     * before initSchema, initFabricated, getKeys or getCustParams, since all of them read data or
     * KsCoreConfig.
     */
    suspend fun init(
        context: Context,
        configUrl: String,
        platform: String,
        isAbroad: Boolean,
        appId: String,
        appPrefName: String,
        deviceId: String,
        requestTimeout: Int,
        networkRequestsCount: Int,
        consumer: String,
        castConsumer: String,
        layouts: EnumMap<ItemType, Class<out KsPlayerControlsView>>,
        defaultIU: String,
        secondPreloadIU : String
    ) {
        // Runs on the IO dispatcher because the advertising id lookup and the config load can
        // block.
        withContext(Dispatchers.IO) {
            PlayerNetworkManager.initQueue(context.applicationContext)
            data = Data(
                applicationContext = context.applicationContext,
                appPrefName = appPrefName,
                platform = platform,
                isAbroad = isAbroad,
                appId = appId,
                deviceId = deviceId,
                requestTimeout = requestTimeout,
                networkRequestsCount = networkRequestsCount,
                consumer = consumer,
                castConsumer = castConsumer,
                layouts = layouts,
                defaultIU = defaultIU,
                secondPreloadIU = secondPreloadIU,
                advertiserId = Utils.getAdvertisingId(context)
            )

            // Must come before the next line, which reads the domoEnabled flag from the config
            // that this call loads.
            KsCoreConfig.init(context, configUrl)

            data.isDomoEnabled = KsCoreConfig.params.domoEnabled
        }
    }

    /**
     * Picks the schema source. A non-empty cached schema is applied at once, and the remote copy
     * is refreshed only when a source URL exists and the cached schema_version differs from the
     * configured one. With no cache, the remote schema is fetched, or Domo reporting is switched
     * off when no source URL is configured.
     */
    suspend fun initSchema() {
        withContext(Dispatchers.IO) {

            // A missing or unparsable cached value becomes an empty object, so a bad cache falls
            // through to the network branch instead of failing.
            val localSchemaJson = try {
                JSONObject(
                    Utils.getStringFromPreferences(
                        data.applicationContext,
                        data.applicationContext.getString(R.string.measurements_shared_preferences_file_key),
                        "schema"
                    )
                )
            } catch (e: Exception) {
                JSONObject()
            }

            if (Utils.isNotEmpty(localSchemaJson)) {
                Log.d("KsCoreTag", "init = local schema json = $localSchemaJson")

                val localSchemaJob = launch { schemaJob(this@KsCoreRepository, localSchemaJson) }

                // The refresh runs alongside the local job; withContext returns only after both
                // launched children finish.
                if (KsCoreConfig.sources.eventSchemas.isNotBlank() && Utils.getJsonFloatValue(
                        localSchemaJson,
                        "schema_version"
                    ) != KsCoreConfig.params.schemaVersion
                ) {
                    launch { initSchemaFallback(this@KsCoreRepository) }
                }

                localSchemaJob.join()

            } else {
                // No cache and no source URL leaves nothing to load, so reporting is disabled
                // instead of running with an empty schema map.
                if (KsCoreConfig.sources.eventSchemas.isBlank()) {
                    data.isDomoEnabled = false
                } else {
                    getSchema(
                        KsCoreConfig.sources.eventSchemas,
                        data.networkRequestsCount,
                        true
                    )
                }
            }
        }
    }

    /**
     * Fetches a schema and applies it through handleSchema. When fallback is true and the primary
     * eventSchemas URL fails, it retries once against eventSchemasFallback. The retry passes the
     * fallback URL, so the url check normally reports that call's failure instead of recursing
     * again.
     */
    suspend fun getSchema(url: String, requestsCount: Int, fallback: Boolean) {
        withContext(Dispatchers.IO) {

            // async followed at once by await runs the request sequentially; the result is a
            // NetworkResponse that is tested by type below.
            val deferredRequest = async {
                schemaPageRequest(url, this@KsCoreRepository, requestsCount)
            }
            val responseRequest = deferredRequest.await()
            Log.d("checkCoroutines", "getSchema: response")
            if (responseRequest is NetworkResponse.ResponseJSONObject) {
                Log.d("getReal", "getSchema onSuccess string onSuccess= $responseRequest")
                handleSchema(responseRequest.response)
            }
            if (responseRequest is NetworkResponse.ResponseError) {
                // Reports the error when no retry applies: fallback disabled, the failing URL is
                // not the primary one, or no fallback URL is configured.
                if (!fallback || url != KsCoreConfig.sources.eventSchemas || KsCoreConfig.sources.eventSchemasFallback.isBlank()) {
                    KsCoreManager.reportError(responseRequest.errorItem)
                } else {
                    getSchema(
                        KsCoreConfig.sources.eventSchemasFallback,
                        data.networkRequestsCount,
                        fallback
                    )
                }
            }
           
        }
    }

    /**
     * Replaces all event schemas with those in the response and persists the raw JSON, so the next
     * initSchema finds it as the local schema. An empty response returns early and keeps the
     * current map untouched.
     */
    suspend fun handleSchema(schemaResponse: JSONObject) {
        Log.d("checkAppStart", "init: ")

        if (!Utils.isNotEmpty(schemaResponse)) {
            Log.d("KsCoreTag", "initSchema: end of function")
            return
        }
        // Clearing first means any event missing from the new response stops being reported.
        data.eventSchemas.clear()

        Utils.saveStringToPreferences(
            data.applicationContext,
            data.applicationContext.getString(R.string.measurements_shared_preferences_file_key),
            "schema",
            schemaResponse.toString()
        )

        // Missing keys fall back to 60 and 20 for the two keep-alive intervals and 30 for session
        // length.
        data.keep_alive_interval = Utils.getJsonIntValue(
            json = schemaResponse,
            name = "keep_alive_interval",
            default_value = 60
        )
        data.keep_alive_interval_shorts = Utils.getJsonIntValue(
            json = schemaResponse,
            name = "shorts_keep_alive_interval",
            default_value = 20
        )
        data.session_length_minutes = Utils.getJsonIntValue(
            json = schemaResponse,
            name = "session_length_minutes",
            default_value = 30
        )

        //-----------------common parameters
        val commonParamsJson = Utils.getJsonObject(
            json = schemaResponse,
            name = "common_parameters"
        )
        // The common schema must be in the map before the init calls below, because each of them
        // writes into data.eventSchemas[common_parameters] and does nothing when it is absent.
        val commonParamsEvent =
            createEventFromJson(json = commonParamsJson)
        if (!commonParamsEvent.enabled) {
            data.eventSchemas.remove(EventType.common_parameters)
            Log.d("KsCoreTag", "not added = commonParamsEvent. disabled")
        } else {
            data.eventSchemas[EventType.common_parameters] = commonParamsEvent
            // Order matters: static app values first, then the session (IP lookup and visit id),
            // then user id and create date; all write into the same common schema.
            initCommonParams()
            initSession()
            handleUserId()
            handleUserCreateDate()
        }

        //-----------------events
        val eventsJson = Utils.getJsonObject(
            json = schemaResponse,
            name = "events"
        )
        // Each key is matched to an EventType by exact constant name.
        val keys: MutableIterator<String> = eventsJson.keys()

        while (keys.hasNext()) {
            // enumValueOf throws for names that are not EventType constants; runCatching maps them
            // to undefined so unknown events are skipped rather than aborting the loop.
            val key = kotlin.runCatching { enumValueOf<EventType>(keys.next()) }.getOrDefault(EventType.undefined)
            Log.d("KsCoreTag", "initSchema: key = $key")
            if (key == EventType.undefined) continue

            val event = createEventFromJson(
                json = Utils.getJsonObject(
                    json = eventsJson,
                    name = key.name
                )
            )

            // Disabled events are removed so they are not reported.
            if (!event.enabled) {
                data.eventSchemas.remove(key)
                Log.d("KsCoreTag", "not added = $key. disabled")
            } else {
                data.eventSchemas[key] = event
            }
        }
        Log.d("KsCoreTag", "initSchema: DONE")
        Log.d("KsCoreTag", "initSchema: end of function")
    }

    /**
     * Suspends for the IP request before assigning the visit id, so both land in the common schema
     * in that order.
     */
    suspend fun initSession() {
        Log.d("KsCoreTag", "initSession: start of function")
        getServiceIp()
        handleVisitId()
    }

    /**
     * Loads the cached fabricated JSON, falling back to an empty object when it is missing or
     * invalid. A non-empty cache is handed to fabricatedJob; otherwise the JSON is fetched from
     * the externalEvents URL.
     */
    suspend fun initFabricated() {
        data.fabricated =
            try {
                JSONObject(
                    Utils.getStringFromPreferences(
                        data.applicationContext,
                        data.applicationContext.getString(R.string.measurements_shared_preferences_file_key),
                        "fabricated"
                    )
                )
            } catch (e: Exception) {
                JSONObject()
            }

        if (Utils.isNotEmpty(data.fabricated)) {
            Log.d("KsCoreTag", "init = initFabricated json = $data.fabricated")
            // withContext waits for the launched job, so this method returns only after
            // fabricatedJob completes.
            withContext(Dispatchers.IO) {
                launch { fabricatedJob(this@KsCoreRepository) }
            }
        } else {
            getFabricated(KsCoreConfig.sources.externalEvents)
        }
    }

    /**
     * A blank URL does nothing. On success the response replaces data.fabricated and is cached for
     * the next initFabricated; on error it is reported.
     */
    suspend fun getFabricated(fabricatedUrl : String) {
        if (fabricatedUrl.isNotBlank()) {
            withContext(Dispatchers.IO) {
                val deferredRequest = async { fabricatedPageRequest(fabricatedUrl, this@KsCoreRepository) }
                val responseRequest = deferredRequest.await()
                Log.d("checkCoroutines", "getFabricated: response")
                if (responseRequest is NetworkResponse.ResponseJSONObject){
                    data.fabricated = responseRequest.response
                    Utils.saveStringToPreferences(
                        data.applicationContext,
                        data.applicationContext.getString(R.string.measurements_shared_preferences_file_key),
                        "fabricated",
                        responseRequest.response.toString()
                    )
                }
                if (responseRequest is NetworkResponse.ResponseError){
                    KsCoreManager.reportError(responseRequest.errorItem)
                }
                
            }
        }
    }

    /**
     * Fetches the client's IP details and copies them into the common schema; a failed request is
     * reported and leaves those fields as they were.
     */
    private suspend fun getServiceIp() {
        withContext(Dispatchers.IO) {
            val deferredRequest = async { serviceIpPageRequest(this@KsCoreRepository) }
            val responseRequest = deferredRequest.await()
            Log.d("checkCoroutines", "getServiceIp: response")
            if (responseRequest is NetworkResponse.ResponseJSONObject){
                saveIpToCommonParams(responseRequest.response)
            }

            if (responseRequest is NetworkResponse.ResponseError){
                KsCoreManager.reportError(responseRequest.errorItem)
            }
            
        }
    }

    /**
     * Maps response keys onto common parameters: city, country and query become ip_city,
     * ip_country and ip, and proxy becomes is_vpn as 1 or 0. Other keys are ignored, and nothing
     * is written when common_parameters is not in the schema map.
     */
    private fun saveIpToCommonParams(networkCommonParamsJson: JSONObject) {
        data.eventSchemas[EventType.common_parameters]?.schema?.let {
            for (key in networkCommonParamsJson.keys()) {
                when (key) {
                    "city" -> it.setReportValue(
                        Name.ip_city,
                        Utils.getJsonStringValue(networkCommonParamsJson, key)
                    )
                    "country" -> it.setReportValue(
                        Name.ip_country,
                        Utils.getJsonStringValue(networkCommonParamsJson, key)
                    )
                    "query" -> it.setReportValue(
                        Name.ip,
                        Utils.getJsonStringValue(networkCommonParamsJson, key)
                    )
                    "proxy" -> try {
                        // getBoolean throws when the value cannot be read as a boolean; the catch
                        // then records the error marker, so is_vpn always gets some value once a
                        // proxy key is present.
                        it.setReportValue(
                            Name.is_vpn,
                            if (networkCommonParamsJson.getBoolean(key)) 1 else 0
                        )
                    } catch (jsonException: Exception) {
                        it.setReportValue(Name.is_vpn, CustomReportValue.error)
                    }
                }
            }
        }
    }

    /**
     * Writes values that stay fixed for the process into the common schema; a blank advertiser id
     * is stored as force_error rather than left empty.
     */
    private fun initCommonParams() {
        data.eventSchemas[EventType.common_parameters]?.schema?.let {
            it.setReportValue(Name.app_id, data.appId)
            it.setReportValue(Name.app_version, Utils.getAppVersionName(data.applicationContext))
            it.setReportValue(
                Name.advertiser_id,
                if (data.advertiserId.isBlank()) CustomReportValue.force_error else data.advertiserId
            )
            it.setReportValue(Name.legacy_user_id, data.deviceId)
            it.setReportValue(Name.tracker_version, data.versionCode)
            it.setReportValue(Name.timezone_offset, Utils.getCurrentTimezoneOffsetInMinutes())
            it.setReportValue(Name.timezone_name, Utils.getCurrentTimezoneName())

            // The vendor id arrives in an asynchronous success listener, so reports built before
            // it fires lack it; on failure it is never set.
            AppSet.getClient(data.applicationContext).appSetIdInfo.run {
                addOnSuccessListener { appSetIdInfo ->
                    val vendorId = appSetIdInfo.id
                    Log.d("CoreVendorId", vendorId)
                    it.setReportValue(Name.vendor_id, vendorId)
                }
            }
        }
    }

    /**
     * Fills only entries in reportMap whose value is still none; entries already set by the schema
     * are left alone. Example: for account_id with an existing user and a null account id, the
     * value becomes force_error, while with no user it stays none.
     */
    fun setCommonParams(type: EventType, reportMap: EnumMap<Name, SchemaObject>, timeStamp: Long, isInterstitialAd : Boolean = false ) {
        // filterValues returns a separate map, so writing into reportMap during the loop below
        // does not disturb the iteration.
        val none = reportMap.filterValues { it.reportValue == CustomReportValue.none }
        none.keys.forEach {
            when (it) {
                Name.account_id -> reportMap.setReportValue(
                    it,
                    if (isUserExist()) getAccountIdOrNull()
                        ?: CustomReportValue.force_error else CustomReportValue.none
                )
                Name.event_name -> reportMap.setReportValue(it, type.name)
                // Fills the nested device schema; each key from getDeviceData is turned into a
                // Name by Name.valueOf, which throws if no constant has that name.
                Name.device_data -> {
                    reportMap[it]?.schema?.run {
                        getDeviceData().forEach { (name, value) ->
                            setReportValue(Name.valueOf(name), value)
                        }
                    }
                }
                Name.event_time -> reportMap.setReportValue(it, timeStamp)
                Name.product_id -> reportMap.setReportValue(
                    it,
                    if (isUserExist() && isUserSubscribed()) getProductIdOrNull()
                        ?: CustomReportValue.force_error else CustomReportValue.none
                )
                Name.sub_expiration_date -> reportMap.setReportValue(
                    it,
                    if (isUserExist() && isUserSubscribed()) getExpirationDateOrNull()
                        ?: CustomReportValue.force_error else CustomReportValue.none
                )
                // A blank experiment id leaves the entry as none.
                Name.experiment_id -> {
                    if (AudienceManager.audience.experimentId.isNotBlank()) {
                        reportMap.setReportValue(
                            it,
                            AudienceManager.audience.experimentId
                        )
                    }
                }
                // A page_view report generates a fresh UUID first, so it and later ads or
                // non-interstitial outbrain reports carry the same id; other event types leave the
                // entry as none.
                Name.last_pv_req_id -> {
                    if (type == EventType.page_view){
                        pageViewUid = UUID.randomUUID().toString()
                    }
                    if (type == EventType.page_view || type == EventType.ads || (type == EventType.outbrain && !isInterstitialAd)){
                        reportMap.setReportValue(it, pageViewUid)
                    }
                }
                else -> Log.d("unsuccessful", "setCommonParams: Unhandled COMMON_PARAMS key = $it: ")
            }
        }
    }

    /**
     * Keys must match Name constants exactly, because setCommonParams converts them with
     * Name.valueOf. The resolution is width x height, for example "1080x2340".
     */
    fun getDeviceData(): Map<String, Any> {
        return mapOf(
            "device_type" to data.platform,
            "device_model" to Build.MODEL,
            "device_os" to "Android",
            "device_os_version" to Build.VERSION.RELEASE,
            "device_screen_resolution" to "${Utils.getScreenWidth(data.applicationContext)}x${
                Utils.getScreenHeight(
                    data.applicationContext
                )
            }",
            "device_orientation" to Utils.getDeviceOrientation(data.applicationContext)
        )
    }

    /**
     * The first run stores the current time, since that is the default when nothing is saved.
     * Later runs read and save back the same value, so user_create_date stays fixed at first
     * launch.
     */
    private fun handleUserCreateDate() {

        val userCreate = Utils.getLongFromPreferences(
            data.applicationContext,
            data.applicationContext.getString(R.string.measurements_shared_preferences_file_key),
            "user_create_date",
            System.currentTimeMillis()
        )
        data.eventSchemas[EventType.common_parameters]?.schema?.run {
            setReportValue(Name.user_create_date,  userCreate)
        }

        Utils.saveLongToPreferences(
            data.applicationContext,
            data.applicationContext.getString(R.string.measurements_shared_preferences_file_key),
            "user_create_date",
            userCreate
        )
    }

    /**
     * Puts the id from Utils.getUserId into the common schema and also returns it to the caller.
     */
    fun handleUserId(): String {

        val guid = Utils.getUserId(context = data.applicationContext )

        data.eventSchemas[EventType.common_parameters]?.schema?.run {
            setReportValue(Name.user_id, guid)
        }

        return guid
    }

    /**
     * Starts a new visit when no visit id is saved or the session has expired. That resets
     * reportTime to now, stores a new UUID and marks visit_first_event as 1; otherwise the saved
     * id is reused.
     */
    private fun handleVisitId() {

        val savedVisitId = Utils.getStringFromPreferences(
            data.applicationContext,
            data.applicationContext.getString(R.string.measurements_shared_preferences_file_key),
            "visit_id"
        )

        if (savedVisitId.isBlank() || didSessionTimePass()) {
            Utils.saveLongToPreferences(
                data.applicationContext,
                data.applicationContext.getString(
                    R.string.measurements_shared_preferences_file_key
                ),
                "reportTime",
                System.currentTimeMillis()
            )

            val newVisitId = UUID.randomUUID().toString()

            Utils.saveStringToPreferences(
                data.applicationContext,
                data.applicationContext.getString(R.string.measurements_shared_preferences_file_key),
                "visit_id",
                newVisitId
            )

            data.eventSchemas[EventType.common_parameters]?.schema?.run {
                setReportValue(Name.visit_id, newVisitId)
                setReportValue(Name.visit_first_event, 1)
            }
        } else {
            data.eventSchemas[EventType.common_parameters]?.schema?.run {
                setReportValue(Name.visit_id, savedVisitId)
            }
        }
    }

    /**
     * Compares the time since the stored reportTime with the session length. With no stored time
     * the default is the current time, so the difference is about zero and the result is false.
     * Example: reportTime 1,000,000, now 3,000,000 and a session of 1,800,000 ms give 2,000,000 >
     * 1,800,000, so the result is true.
     */
    fun didSessionTimePass(): Boolean {
        var didPass = false

        val reportTime = Utils.getLongFromPreferences(
            data.applicationContext,
            data.applicationContext.getString(R.string.measurements_shared_preferences_file_key),
            "reportTime",
            System.currentTimeMillis()
        )
        if (reportTime > 0 && System.currentTimeMillis() - reportTime > data.getSessionTimeInMillis()) {
            didPass = true
        }
        return didPass
    }

    /**
     * Loads three note strings into data.keys and signals every failure by throwing. A success
     * before init throws KsDataException with code 10, an error response rethrows its own message
     * type, and any other response type throws code 9.
     */
    suspend fun getKeys() {
        withContext(Dispatchers.IO){
            val deferredRequest = async {
                keysPageRequest()
            }

            val responseRequest = deferredRequest.await()
            Log.d("checkCoroutines", "getKeys: response")
            if (responseRequest is NetworkResponse.ResponseJSONObject){
                if (!isAppDataInitialized) throw KsDataException(type = KsNetworkExceptionType.keys, message = 10)

                val notes = Utils.getJsonObject(responseRequest.response, "notes")
                data.keys["note1_o"] = Utils.getJsonStringValue(notes, "note1_o")
                data.keys["note1_n"] = Utils.getJsonStringValue(notes, "note1_n")
                data.keys["note3"] = Utils.getJsonStringValue(notes, "note3")
            }
            else if (responseRequest is NetworkResponse.ResponseError){
                throw KsNetworkException(type = KsNetworkExceptionType.keys, message = responseRequest.messageType, errorItem = responseRequest.errorItem)
            }
            else{
                throw KsNetworkException(type = KsNetworkExceptionType.keys, message = 9)
            }
        }

    }

    /**
     * Replaces each placeholder with a device, app or user value; unsupported ones such as
     * %IS_PAID_CONTENT% become empty. The separators are escaped afterwards, so substituted values
     * are escaped too: ':' and '=' become %3D, ',' and '&' become %26, and quotes and '{' are
     * dropped. Example: "a:1,b:2" becomes "a%3D1%26b%3D2". %IS_PAYING_USER% is "1" only when the
     * product id's text is not blank.
     */
    fun getCustParams(custParams: String) =
        custParams
            .replace("%DEVICE_ID%", data.deviceId)
            .replace("%APP_ID%", data.appId)
            .replace("%DEVICE_TYPE%", Build.MODEL)
            .replace("%ADVERTISER_ID%", data.advertiserId)
            .replace("%PRODUCT_BUNDLE_ID%", data.applicationContext.packageName)
            .replace("%IS_PAYING_USER%", if ((getProductIdOrNull()?.toString() ?: "").isBlank()) "0" else "1")
            .replace("%IS_PAID_CONTENT%", "")
            .replace("%HOUSE_NUMBERS%", "")
            .replace("%VERSION%", Utils.getAppVersionStringName(data.applicationContext))
            .replace("%LANGUAGE%", Locale.getDefault().language)
            .replace("%CARRIER%", Utils.getCarrier(data.applicationContext))
            .replace("%LOCALE%", Utils.encodeOnce(Locale.getDefault().displayName))
            .replace("%PUSH_TRIGGER%", "")
            .replace("%DEVICE_MODEL%", Build.MODEL)
            .replace("%OS_TYPE%", "Android")
            .replace("%OS_VERSION%", Build.VERSION.RELEASE ?: "")
            .replace("%PUSH_TAGS%", "")
            .replace("%LOCATION_SUB_CAMPAIGN%", "")
            .replace("%VIDEO_FROM_TIME%", "")
            .replace("%RANDOM_NUMBER%", (Math.random() * 1_000_000).toString())
            .replace(":", "%3D")
            .replace(",", "%26")
            .replace("=", "%3D")
            .replace("&", "%26")
            .replace("\"", "")
            .replace("{","")
    
    /**
     * Fetches the audience for the current user id and saves it only when its user group is valid;
     * error responses are neither reported nor thrown, so the stored audience stays unchanged.
     */
    suspend fun getAudience(context: Context) {
        withContext(Dispatchers.IO){
            val url = KsCoreConfig.sources.audienceApi.replace("%USERID%", Utils.getUserId(context ) )
            val deferredRequest = async { audiencePageRequest(url) }
            val responseRequest = deferredRequest.await()
            Log.d("checkAbTesting", "getAbTesting: ${responseRequest::class.java.simpleName}")
            if (responseRequest is NetworkResponse.ResponseJSONObject){
                Log.d("checkAbTesting", "getAbTesting: ${responseRequest.response}")
                val audienceObject = createAudienceFromJson(responseRequest.response)
                if (audienceObject.isUserGroupValid()){
                    audienceObject.saveToPreferences(context = context)    
                }
            }
        }
        
    }
}
