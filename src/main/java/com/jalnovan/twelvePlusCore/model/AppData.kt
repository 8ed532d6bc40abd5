/*
 * Holds app-wide settings and device details that other code reads after one suspend init call.
 * Most fields are defaults or lateinit until init fills them, so reading appId, baseUrl, deviceId,
 * advertisingId, carrier, appVersion or store_appId before init completes throws. init copies the
 * passed settings, then resolves a persisted device ID, the advertising ID, the app version, the
 * carrier name and the package name. The version and carrier fall back to empty strings when a
 * lookup fails. The ad unit getters rebuild their strings from the stored parts on every access.
 */
package com.jalnovan.twelvePlusCore.model

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.twelvePlusCore.R

class AppData {
    lateinit var appId: String
    var platform : String = "mobile"
    lateinit var baseUrl: String

    var historyItems = 30
    /**
     * Thirty days in milliseconds: 30 × 24 × 3600 × 1000 = 2,592,000,000, which needs Long
     * literals because Int arithmetic would overflow past 2,147,483,647.
     */
    var historyDays = 30L * 24L * 3600L* 1000L


    var getHistory = ""
    var addHistory = ""
    /**
     * These unit parts can only be set inside this class, by init, so mainIU and secondaryIU
     * always reflect the values init received.
     */
    var default_iu = ""
        private set

    var secondPreloadUI = ""
        private set

    var interstitialAdUnit = ""
        private set

    /**
     * Example: default_iu "p" and interstitialAdUnit "i" give "pi"; with secondPreloadUI "s",
     * secondaryIU gives "psi".
     */
    val mainIU: String
        get() = "$default_iu$interstitialAdUnit"

    val secondaryIU: String
        get() = "$default_iu$secondPreloadUI$interstitialAdUnit"

    var pushTag = ""
    var removePushTag = ""

    lateinit var deviceId : String
    lateinit var advertisingId : String
    lateinit var carrier : String
    lateinit var appVersion : String

    val deviceModel: String
        get() = Build.MODEL

    val osVersion: String
        get() = Build.VERSION.RELEASE ?: ""

    var requestTimeout : Int = 5000

    lateinit var store_appId : String

    var isAbroad : Boolean = false

    suspend fun init(context: Context,
                     platform: String,
                     appId: String,
                     baseUrl: String,
                     getHistory: String,
                     addHistory: String,
                     historyItems: Int = 30,
                     historyDays: Long = 30L * 24L * 3600L* 1000L,
                     default_iu: String = "",
                     secondPreloadUI: String = "",
                     interstitialAdUnit: String = "",
                     pushTag: String = "",
                     removePushTag: String = "",
                     isAbroad : Boolean = false,
                     requestTimeout : Int = 5000
    ) {
        this.requestTimeout = requestTimeout
        this.platform = platform

        // Reuses a stored ID when one exists, so repeated init calls and later launches keep the
        // same deviceId.
        deviceId = setUserId(context)
        this.appId = appId
        this.baseUrl = baseUrl

        this.historyItems = historyItems
        this.historyDays = historyDays

        this.getHistory = getHistory
        this.addHistory = addHistory

        this.default_iu = default_iu
        this.secondPreloadUI = secondPreloadUI
        this.interstitialAdUnit = interstitialAdUnit
        this.pushTag = pushTag
        this.removePushTag  = removePushTag

        this.isAbroad = isAbroad

        advertisingId = Utils.getAdvertisingId(context)

        //appVersion
        appVersion = try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName,0)
            // versionName may be null and getPackageInfo may throw; both cases leave appVersion
            // empty.
            packageInfo?.versionName ?: ""
        } catch (e: Exception) {
            ""
        }


        //carrier
        carrier = if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            // The carrier is read only when READ_PHONE_STATE is granted; without that permission,
            // or without a TelephonyManager, carrier stays empty.
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            if (telephonyManager?.networkOperatorName != null) {
                try {
                    // Any exception while encoding leaves carrier empty instead of aborting init.
                    Utils.encodeOnce(telephonyManager.networkOperatorName)
                } catch (e: Exception) {
                    ""
                }
            } else {
                ""
            }
        } else {
            ""
        }

        //package名
        store_appId = context.applicationContext.packageName
    }

    //deviceId
    @SuppressLint("HardwareIds")
    private fun setUserId(context: Context): String {
        //既存のIDを取得
        val storedDeviceId = Utils.getStringFromPreferences(context, context.getString(R.string.shared_preferences_file_key), "deviceId")
        // A non-blank stored value takes precedence over ANDROID_ID.
        if (storedDeviceId.isNotBlank()) {
            return storedDeviceId
        }
        //android_id
        var newDeviceId = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID) ?: ""

        // Builds a prefixed, zero-padded ID: a 16-character ANDROID_ID gets 7 zeros, giving "A1" +
        // "7" + "0000000" + the ID.
        if (newDeviceId.isNotBlank()) {
            //A1+'0'埋めの長さ+'0'埋め+android_id
            val zeroString: String = "00000000000000000000000".substring(0, 23 - newDeviceId.length)
            newDeviceId = "A1${zeroString.length}$zeroString$newDeviceId"
        }
        //IDを更新
        Utils.saveStringToPreferences(context, context.getString(R.string.shared_preferences_file_key), "deviceId", newDeviceId)
        return newDeviceId
    }
}
