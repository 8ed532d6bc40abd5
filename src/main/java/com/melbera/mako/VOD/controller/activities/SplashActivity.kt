/*
 * Splash screen that loads remote configuration, initializes the app's core libraries and then
 * opens MainActivity or a version-update dialog. onCreate starts the splash animation and launches
 * init, which runs on the IO dispatcher. init loads MainConfig and stops with a retry dialog if
 * the config isn't ready. Otherwise it runs initCore, then six startup tasks in parallel, waits
 * for all of them and calls proceed. The loading flags are shared state: resetApp clears them,
 * initCore's callback and initKsCore set them, and the storeOpened flag links the version dialog's
 * callbacks back to onResume.
 */
package com.melbera.mako.VOD.controller.activities

import android.app.AlertDialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.AnimationDrawable
import android.media.AudioAttributes
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toUri
import androidx.lifecycle.lifecycleScope

import com.google.firebase.messaging.FirebaseMessaging
import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.controller.fragments.dialogFragments.DialogVersionControlFragment
import com.melbera.mako.VOD.controller.fragments.dialogFragments.DialogVersionControlOnClickListener
import com.melbera.mako.VOD.model.Routing
import com.melbera.mako.VOD.model.config.MainConfig
import com.melbera.mako.VOD.model.config.MainSources
import com.melbera.mako.VOD.utils.AppUtils
import com.melbera.mako.VOD.utils.managers.InterstitialManager
import com.melbera.mako.VOD.utils.managers.RoutingManager
import com.melbera.mako.VOD.view.player.LivePlayerViewControls
import com.melbera.mako.VOD.view.player.VodPlayerViewControls
import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.helpers.DeepLinkManager
import com.jalnovan.kscore.helpers.KsNetworkException
import com.jalnovan.kscore.helpers.KsNetworkExceptionType
import com.jalnovan.kscore.helpers.NetworkManager
import com.jalnovan.kscore.helpers.NetworkResponse
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.ksmeasurements.vm.CoreViewModel
import com.jalnovan.kscore.ksplayer.helpers.ItemType
import com.jalnovan.kscore.ksplayer.view.PlayerViewControls
import com.jalnovan.twelvePlusCore.Core
import com.jalnovan.twelvePlusCore.model.AppStartCallback
import com.jalnovan.twelvePlusCore.model.MessageType
import com.jalnovan.twelvePlusCore.model.pages.Page

import java.util.EnumMap

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

class SplashActivity : AppCompatActivity(), DialogVersionControlOnClickListener {
    private lateinit var splash: ImageView
    private lateinit var splashAnimation: AnimationDrawable
    /**
     * Any exception that isn't a KsNetworkException gets a null cause and a null message, so it is
     * only logged with nulls. This handler is passed to KsCoreManager.init, so it receives errors
     * from that library.
     */
    private val handler = CoroutineExceptionHandler { _, exception ->
        val e = exception as? KsNetworkException
        val cause = e?.type
        val message = e?.errorItem?.errorMessage
        Log.d("checkExceptionHandle", "couse = $cause | message = $message")
        if (e?.type == KsNetworkExceptionType.config) {
        }
    }

    /**
     * Set to true only by initKsCore, together with initMeasurements.
     */
    private var initPlayer: Boolean = false
    /**
     * Set to true only by the AppStartCallback that initCore hands to Core.init.
     */
    private var finishAppStart = false
    private var initMeasurements = false

    lateinit var sources: MainSources
    /**
     * Set by onUpdateClicked. The next onResume then treats the update dialog as finished and goes
     * on to MainActivity.
     */
    var storeOpened = false
    private val viewModel by viewModels<CoreViewModel>()

    /**
     * True only when all three flags are set and MainConfig reports ready. proceed only logs this
     * value; it doesn't decide navigation.
     */
    private val didFinishLoading: Boolean
        get() = initMeasurements && initPlayer && finishAppStart && MainConfig.isReady()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("appLifecycle", "SplashActivity onCreate isTaskRoot = $isTaskRoot")
        setContentView(R.layout.activity_splash)

        if (MainConfig.getIsTablet(this)) {
            val screenSize = resources.configuration.smallestScreenWidthDp
            // Only a device that MainConfig marks as a tablet and whose smallest width is above
            // 600dp can rotate freely. For example, 720dp unlocks rotation, while 600dp keeps the
            // orientation declared for the activity. initCore uses the same test to pick "tablet".
            if (screenSize > 600)
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }

        supportActionBar?.hide()
        splash = findViewById(R.id.splash)
        splashAnimation = splash.background as AnimationDrawable
        splashAnimation.start()
        // createNotificationChannel runs only after init returns, which is after proceed has
        // navigated or after a dialog has been shown.
        lifecycleScope.launch {
            init(this@SplashActivity)
            createNotificationChannel()
        }
    }

    override fun onStart() {
        super.onStart()
        Log.d("appLifecycle", "SplashActivity onStart")
    }

    override fun onResume() {
        super.onResume()
        // After the user chose update in the version dialog and comes back, onCancelClicked opens
        // MainActivity and finishes the splash.
        if (storeOpened)
            onCancelClicked()
        Log.d("appLifecycle", "SplashActivity onResume: ")
    }

    override fun onRestart() {
        super.onRestart()
        Log.d("appLifecycle", "SplashActivity onRestart: ")
    }

    override fun onPause() {
        super.onPause()
        Log.d("appLifecycle", "SplashActivity onPause: ")
    }

    override fun onStop() {
        super.onStop()
        Log.d("appLifecycle", "SplashActivity onStop: ")
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("appLifecycle", "SplashActivity onDestroy: ")
    }

    /**
     * The body runs on Dispatchers.IO. Retries from the error dialog call this method again, and
     * resetApp at the start clears the flags left over from the earlier attempt.
     */
    suspend fun init(context: Context) {
        withContext(Dispatchers.IO) {
            Log.d("checkRetries", "initConfig")
            resetApp()
            MainConfig.init(context)
            // A failed config load stops startup here. A general network error fetches the
            // network-error page when no page view is stored yet, otherwise it reports a page
            // view. Both network and other errors show a dialog on the main thread whose button
            // retries.
            if (!MainConfig.isReady()) {
                if (MainConfig.messageType == MessageType.GENERAL_NETWORK_ERROR) {
                    if (Utils.isEmpty(viewModel.pageState.value.domoPageView)) {
                        viewModel.getCustomPage(resources.getString(R.string.network_error_page_tag))
                    } else {
                        viewModel.reportPv(false, false, true)
                    }
                    withContext(Dispatchers.Main) { showDialog("נראה שאין חיבור לאינטרנט", "מומלץ לבדוק את הגדרות הרשת") }

                } else {
                    withContext(Dispatchers.Main) { showDialog(message = "נתקלנו בבעיה נסה שוב") }
                }
                return@withContext
            }
            Log.d("configLogic", "SplashActivity init onSuccess: ")

            // initCore is awaited before the parallel jobs start, because initKsCore,
            // initInterstitial and reportAppUsage read values from Core.appData.
            initCore()
            val initKsCoreJob = launch { initKsCore() }
            val getRoutingJob = launch { getRouting() }
            // Only this job runs on the main thread; the others inherit the IO dispatcher.
            val initInterstitialJob = launch(Dispatchers.Main) { initInterstitial(context) }
            val handleDeepLinkJob = launch { handleDeepLink() }
            val reportAppUsageJob = launch { reportAppUsage() }
            val registerTopicJob = launch { registerTopic() }

            // withContext would wait for these children anyway. The joins make it plain that
            // proceed runs only after all six jobs have finished.
            initKsCoreJob.join()
            getRoutingJob.join()
            initInterstitialJob.join()
            handleDeepLinkJob.join()
            reportAppUsageJob.join()
            registerTopicJob.join()

            proceed()
        }
    }

    private suspend fun initCore() {
        // Most arguments come straight from MainConfig. The device type is "tablet" only under the
        // same tablet-and-over-600dp test as onCreate, and "mobile" otherwise.
        Core.init(
                applicationContext,
                if (MainConfig.getIsTablet(this) && resources.configuration.smallestScreenWidthDp > 600) "tablet" else "mobile",
                MainConfig.params.appId,
                MainConfig.sources.baseUrl,
                MainConfig.sources.gdt,
                MainConfig.sources.entitlements,
                MainConfig.params.gdsValidDays,
                MainConfig.sources.getHistory,
                MainConfig.sources.addHistory,
                MainConfig.params.historyItems,
                MainConfig.params.historyDays,
                MainConfig.isAbroad,
                MainConfig.sources.userGroup,
                MainConfig.params.default_iu,
                MainConfig.params.secondPreloadUI,
                MainConfig.params.interstitialAdUnit,
                MainConfig.params.pushTag,
                MainConfig.params.removePushTag,
                MainConfig.params.requestTimeout,
                object : AppStartCallback {
                    override suspend fun onAppStartFinish() {
                        finishAppStart = true
                    }
                }
        )
    }

    /**
     * Unreadable cust_params in the resources fall back to an empty object, so the ad request
     * still goes out with {"cust_params":{}}. Core.appData.mainIU must already be set, which
     * initCore guarantees in init.
     */
    fun initInterstitial(context: Context) {
        InterstitialManager.init(context)
        Log.d("checkInterstitial", "SpalshFragment initInteratitial - prepareInterstitial")
        val cust_params = try {
            JSONObject(AppUtils.getCustParamsFromResources(context))
        } catch (e: Exception) {
            JSONObject()
        }
        val adsObject = JSONObject()
        adsObject.put("cust_params", cust_params)
        val dfp = Page.MakoCatDFP(adsObject, Core.appData.mainIU)
        InterstitialManager.prepareInterstitial(context, dfp, "b5f4c13070733210VgnVCM2000002a0c10acRCRD", "https://www.vod-portal.example/vod", false)
    }

    fun openMainActivity() {
        val i = Intent(this, MainActivity::class.java)
        // CLEAR_TASK with NEW_TASK removes every activity in the task, including this splash.
        // Callers still call finish() right after.
        i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(i)
    }

    suspend fun initKsCore() {
        Log.d("initKsMeasurements", MainConfig.sources.eventSchemasFallback + " | " + MainConfig.sources.initSessionFallback + " | " + MainConfig.sources.errorEventEndpoint)

        // VOD and START_OVER items use the VOD controls; LIVE, EPG_LIVE and EPG use the live
        // controls. Any other ItemType has no entry in the map.
        val viewsMap = EnumMap<ItemType, Class<out PlayerViewControls>>(ItemType::class.java)
        viewsMap[ItemType.VOD] = VodPlayerViewControls::class.java
        viewsMap[ItemType.START_OVER] = VodPlayerViewControls::class.java
        viewsMap[ItemType.LIVE] = LivePlayerViewControls::class.java
        viewsMap[ItemType.EPG_LIVE] = LivePlayerViewControls::class.java
        viewsMap[ItemType.EPG] = LivePlayerViewControls::class.java
        KsCoreManager.init(this,
                MainConfig.sources.ksCoreConfig,
                "mobile",
                MainConfig.isAbroad,
                MainConfig.params.appId,
                R.string.shared_preferences_file_key,
                Core.appData.deviceId,
                MainConfig.params.requestTimeout,
                MainConfig.params.requestsCount,
                MainConfig.params.consumer,
                MainConfig.params.castConsumer,
                viewsMap,
                handler = handler
        )
        // Both flags are set only after KsCoreManager.init has returned without throwing.
        initMeasurements = true
        initPlayer = true
    }

    private fun createNotificationChannel() {
        val name = getString(R.string.default_notification_channel_id)
        val descriptionText = getString(R.string.default_notification_channel_id)
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        // The channel id and the visible name both come from the same string resource. Android
        // keeps the sound and importance of a channel id that already exists, so these settings
        // only take effect when the channel is first created.
        val channel = NotificationChannel(name, name, importance)
        channel.description = descriptionText
        channel.setShowBadge(false)
        channel.enableLights(true)

        var soundUri: Uri? = null
        try {
            // The sound points at the raw themestart resource, and AudioAttributes mark it as a
            // notification sound.
            soundUri = Uri.parse("android.resource://" + applicationContext.packageName + "/" + R.raw.themestart)
        } catch (e: Exception) {
        }
        if (soundUri != null) {
            val attributes = AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                    .build()
            channel.setSound(soundUri, attributes)
        }

        // "mute" channel is used to show notification without sound
        val muteChannel = NotificationChannel(getString(R.string.mute_notification_channel_id), getString(R.string.mute_notification_channel_id), NotificationManager.IMPORTANCE_LOW)
        muteChannel.description = getString(R.string.mute_notification_channel_id)
        muteChannel.setShowBadge(false)
        muteChannel.enableLights(true)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
        notificationManager.createNotificationChannel(muteChannel)
    }

    suspend fun registerTopic() {
        val firebaseTopic = Utils.getStringFromPreferences(this, getString(R.string.shared_preferences_file_key), "FirebaseTopic")
        val shouldUpdateFirebaseTopic = Utils.getBoolFromPreferences(this, getString(R.string.shared_preferences_file_key), "shouldUpdateFirebaseTopic")
        // Subscribes on the first run, when no topic has been stored yet, or when a flag asks for
        // a refresh. Storing the topic and clearing the flag means later launches skip this block
        // until the flag is set again.
        if (firebaseTopic.isBlank() || shouldUpdateFirebaseTopic) {
            FirebaseMessaging.getInstance().subscribeToTopic(MainConfig.params.pushTag)
            // Not the activity's scope: proceed() finishes the activity, and the flag below is
            // already cleared.
            GlobalScope.launch(Dispatchers.IO) {
                updatePushTags()
            }
            Utils.saveStringToPreferences(this, getString(R.string.shared_preferences_file_key), "FirebaseTopic", MainConfig.params.pushTag)
            Utils.saveBoolToPreferences(this, getString(R.string.shared_preferences_file_key), "shouldUpdateFirebaseTopic", false)
        }
    }

    /**
     * Any exception thrown here, for example from a version string that doesn't parse, falls back
     * to opening MainActivity.
     */
    fun proceed() {
        try {
            Log.d("proceeds", "splash proceed didFinishLoading = $didFinishLoading")

            val oneDayMS = 60 * 60 * 24 * 1000
            // The re-display interval in milliseconds. For example, daysToDisplayAgain = 3 gives 3
            // × 86,400,000 = 259,200,000. The toLong() call keeps the product from overflowing
            // Int.
            val days = MainConfig.versionControlAlert.optional.daysToDisplayAgain.toLong() * oneDayMS
            val dateInPrefs = Utils.getLongFromPreferences(this, getString(R.string.shared_preferences_file_key), "versionControlAlertDisplayDate")
            val currentDate = System.currentTimeMillis()

            // The mandatory check runs first, so an app below both thresholds always gets the
            // blocking dialog and never the optional one. Versions are compared part by part as
            // numbers, so "5.10" is above "5.2". A version that doesn't parse throws, and the catch
            // below opens MainActivity.
            if (isVersionBelow(Core.appData.appVersion, MainConfig.versionControlAlert.mandatory.maxAppVersion)) {
                openDialog(true)
                return
            }
            else if (isVersionBelow(Core.appData.appVersion, MainConfig.versionControlAlert.optional.maxAppVersion)) {
                // A stored date of 0 counts as never shown, so the optional dialog appears. After
                // that it appears again only once more than the interval has passed since the
                // stored date. Within the interval the app goes straight to MainActivity.
                if (dateInPrefs == 0L) {
                    openDialog(false)
                    return
                }
                else if (currentDate - dateInPrefs > days) {
                    openDialog(false)
                    return
                }
                else {
                    openMainActivity()
                    finish()
                    return
                }
            }
            openMainActivity()
            finish()
        }catch (e : Exception) {
            openMainActivity()
            finish()
            return
        }
    }

    suspend fun getRouting() {
        withContext(Dispatchers.IO) {
            Log.i("getRouting", "routing source = ${MainConfig.sources.routing}")
            // The request waits at most 5000 ms. A response that isn't a JSON object adds no
            // routes.
            val response = NetworkManager.get(MainConfig.sources.routing, 5000)
            if (response is NetworkResponse.ResponseJSONObject) {
                // A missing "routing" key gives an empty array, so nothing is added. Each element
                // is wrapped in a Routing and appended to RoutingManager.routingData.
                val routingJSONArray = Utils.getJsonArray(response.response, "routing") ?: JSONArray()
                if (Utils.isNotEmpty(routingJSONArray)) {
                    for (i in 0 until routingJSONArray.length()) {
                        val device = routingJSONArray.optJSONObject(i)
                        val routing = Routing(device)
                        RoutingManager.routingData.add(routing)
                    }
                }
            }
        }
    }

    fun handleDeepLink() {
        val intent = intent
        var deepLink = ""
        var deepLinkData = intent?.extras?.getString("deeplink")
        Log.d("deeplinkManager", "SplashActivity start extras deeplink: $deepLinkData")
        // A launch from the recents list returns before DeepLinkManager is touched, so neither the
        // URL nor the lobby-report flag is set here.
        if (intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY != 0)
            return
        // Bundle.getInt returns 0 when the key is missing, so a non-positive pushId means the
        // launch didn't come from a push.
        val pushId = intent?.extras?.getInt("pushId") ?: 0
        if (pushId > 0) {
            DeepLinkManager.setPushId(pushId)
            // A push without a deeplink extra falls back to the home page: the pages.hp path is
            // put in place of %PAGE_URL% in baseUrl.
            deepLink = intent?.extras?.getString("deeplink") ?: MainConfig.sources.baseUrl.replace("%PAGE_URL%", MainConfig.sources.pages.hp)
            DeepLinkManager.setSecondInter(false)
        } else {
            deepLinkData = intent?.getDataString() ?: ""
            // Turns HTML-escaped separators back into plain ones before parsing, e.g.
            // "?a=1&amp;url=x" becomes "?a=1&url=x". Without this, getQueryParameter("url") would
            // not find the key.
            deepLinkData = deepLinkData.replace("amp;", "")
            if (deepLinkData.isNotBlank()) {
                val uri = deepLinkData.toUri()
                deepLinkData = try {
                    uri.getQueryParameter("url") ?: ""
                } catch (e: Exception) {
                    ""
                }
                if (deepLinkData.isNotBlank()) {
                    DeepLinkManager.setSecondInter(false)
                }
            }
            deepLink = deepLinkData
        }
        // A non-blank deep link is handed to DeepLinkManager and turns off reporting from the
        // lobby; otherwise reporting from the lobby stays on.
        if (deepLink.isNotBlank()) {
            DeepLinkManager.updateUrl(deepLink)
            DeepLinkManager.setShouldReportFromLobby(false)
        } else
            DeepLinkManager.setShouldReportFromLobby(true)

    }

    /**
     * init launches this without reading the result. A blank template sends no request and returns
     * ResponseEmpty.
     */
    suspend fun reportAppUsage(): NetworkResponse {
        var response: NetworkResponse? = null
        var reportAppUsage = MainConfig.sources.reportAppUsage
        if (reportAppUsage.isNotBlank()) {
            // Each placeholder in the URL template is replaced with a device or app value.
            // %RANDOM_NUMBER% becomes a decimal string below 1,000,000, such as "48213.57…".
            reportAppUsage = reportAppUsage.replace("%APP_ID%", Core.appData.appId)
                    .replace("%DEVICE_ID%", Core.appData.deviceId)
                    .replace("%VERSION%", Core.appData.appVersion)
                    .replace("%DEVICE_TYPE%", Core.appData.deviceModel)
                    .replace("%RANDOM_NUMBER%", (Math.random() * 1_000_000).toString())
                    .replace("%ADVERTISER_ID%", Core.appData.advertisingId)
                    .replace("%bundle_id%", Core.appData.store_appId)
                    .replace("%PUSH_TAGS%", MainConfig.params.pushTag)
                    .replace("%FCM_ID%", Utils.getStringFromPreferences(this, getString(R.string.shared_preferences_file_key), "fcmToken"))

            response = NetworkManager.get(reportAppUsage, MainConfig.params.requestTimeout)
        } else
            response = NetworkResponse.ResponseEmpty()
        return response
    }

    /**
     * Runs from registerTopic on GlobalScope. A blank setPushTags template sends no request.
     */
    private suspend fun updatePushTags() {
        var setPushTags = MainConfig.sources.setPushTags
        if (setPushTags.isNotBlank()) {
            setPushTags = setPushTags.replace("%APP_ID%", Core.appData.appId)
                    .replace("%DEVICE_ID%", Core.appData.deviceId)
                    .replace("%PUSH_TAGS%", MainConfig.params.pushTag)
            NetworkManager.get(setPushTags)
        }
    }

    private fun showDialog(title: String = "", message: String = "") {
        // A dialog can't be shown on a destroyed activity, for instance when a retry finishes
        // after the user has left.
        if (isDestroyed)
            return
        try {
            val dialog = AlertDialog.Builder(this, R.style.CustomAlertDialog).create()
            val dialogView = layoutInflater.inflate(R.layout.error_message, null)
            // With a title, the text is the title, a line break, then the message. With a blank
            // title, only the message is shown.
            dialogView.findViewById<TextView>(R.id.title).text = if (title.isNotBlank()) "$title\n$message" else message
            val ok_btn = dialogView.findViewById<Button>(R.id.ok_btn)
            ok_btn.setClickable(true)

            // The exit and close buttons are hidden, and the dialog can't be cancelled, so OK is
            // the only way out.
            dialogView.findViewById<Button>(R.id.exit_btn).visibility = View.GONE
            dialogView.findViewById<ImageView>(R.id.close_btn).visibility = View.GONE
            ok_btn.setOnClickListener(View.OnClickListener {
                try {
                    // Retrying while offline does nothing, and the non-cancelable dialog stays up.
                    // After a retry starts, the button is made unclickable so a second tap cannot
                    // start a parallel init, and the dialog closes: a failed retry shows a new one.
                    if (isNetworkAvailable()) {
                        lifecycleScope.launch(Dispatchers.Default) {
                            init(this@SplashActivity)
                        }
                        ok_btn.setClickable(false)
                        dialog.dismiss()
                    }
                } catch (e: Exception) {
                    Log.d("errorSplash", "errorSplash: $e")
                }
            })
            dialog.setView(dialogView)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            dialog.show()
        } catch (e: Exception) {
        }
    }

    /** "5.2" is below "5.10" and "5.2.1"; a missing part counts as 0. */
    private fun isVersionBelow(version: String, max: String): Boolean {
        val v = version.split(".").map { it.toInt() }
        val m = max.split(".").map { it.toInt() }
        for (i in 0 until maxOf(v.size, m.size)) {
            val part = v.getOrElse(i) { 0 }
            val maxPart = m.getOrElse(i) { 0 }
            // The first part that differs decides the result. For example, "6.0" against "5.9"
            // returns false at the first part. "5.10.0" against "5.10" never differs, because the
            // missing part counts as 0, so the result is false.
            if (part != maxPart) return part < maxPart
        }
        // Equal versions aren't below the threshold. A part that isn't a number makes toInt throw,
        // which proceed catches.
        return false
    }

    fun openDialog(mandatory: Boolean) {
        // This activity is passed in as the listener, so the dialog's buttons come back to
        // onCancelClicked and onUpdateClicked.
        val dialog = DialogVersionControlFragment.newInstance(mandatory, this)
        dialog.isCancelable = false
        dialog.show(supportFragmentManager, "dialog_tag")
    }


    override fun onCancelClicked() {
        openMainActivity()
        finish()
    }

    /**
     * Only Wi-Fi or cellular transports count as connected. An active network with only another
     * transport, such as Ethernet, returns false, and the retry button then does nothing.
     */
    private fun isNetworkAvailable(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetwork ?: return false
        val activeNetwork = cm.getNetworkCapabilities(network) ?: return false
        return when {
            activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
            activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
            else -> false
        }
    }

    /**
     * MainConfig's own ready state isn't reset here; MainConfig.init in init decides it again.
     */
    fun resetApp() {
        initPlayer = false
        finishAppStart = false
        initMeasurements = false
    }

    override fun onUpdateClicked() {
        storeOpened = true
    }
}
