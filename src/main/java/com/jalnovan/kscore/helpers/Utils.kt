package com.jalnovan.kscore.helpers

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Base64
import android.util.Log
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.R
import com.jalnovan.kscore.config.items.AdRule
import com.jalnovan.kscore.feed.model.FeedItem
import com.jalnovan.kscore.feed.model.FeedItemFactory
import com.jalnovan.kscore.ksplayer.controller.PiPSupportActivity
import com.jalnovan.kscore.ksplayer.helpers.VideoAdsPolicy
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.TimeZone
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONObject

object Utils {
    /** caseId values of a token reply that refuses the content. */
    const val FAILED_TO_GET_TOKEN_SUBSCRIPTION_NOT_VALID = "FAILED_TO_GET_TOKEN_SUBSCRIPTION_NOT_VALID"
    const val FAILED_TO_GET_TOKEN_SUBSCRIPTION_NOT_VALID_GET_PRODUCT =
        "FAILED_TO_GET_TOKEN_SUBSCRIPTION_NOT_VALID_GET_PRODUCT"

    // ==================== JSON readers: a missing, null or unreadable value gives the default ====================

    fun getJsonStringValue(json: JSONObject?, name: String, default_value: String = ""): String =
        if (json == null || json.isNull(name)) default_value else json.optString(name, default_value)

    fun getJsonIntValue(json: JSONObject?, name: String, default_value: Int = 0): Int =
        if (json == null || json.isNull(name)) default_value else json.optInt(name, default_value)

    fun getJsonLongValue(json: JSONObject?, name: String, default_value: Long = 0L): Long =
        if (json == null || json.isNull(name)) default_value else json.optLong(name, default_value)

    fun getJsonFloatValue(json: JSONObject?, name: String, default_value: Float = 0f): Float =
        if (json == null || json.isNull(name)) default_value else json.optDouble(name, default_value.toDouble()).toFloat()

    fun getJsonBooleanValue(json: JSONObject?, name: String, default_value: Boolean = false): Boolean =
        if (json == null || json.isNull(name)) default_value else json.optBoolean(name, default_value)

    /** Never null: a missing or non-object value gives an empty object. */
    fun getJsonObject(json: JSONObject?, name: String): JSONObject = json?.optJSONObject(name) ?: JSONObject()

    /** Never null: a missing or non-array value gives an empty array. */
    fun getJsonArray(json: JSONObject?, name: String): JSONArray = json?.optJSONArray(name) ?: JSONArray()

    @JvmName("getJsonStringValueOf")
    fun JSONObject.getJsonStringValue(name: String, default_value: String = ""): String =
        getJsonStringValue(this, name, default_value)

    fun isNotEmpty(json: JSONObject?) = json != null && json.length() > 0

    fun isNotEmpty(array: JSONArray?) = array != null && array.length() > 0

    fun isEmpty(json: JSONObject?) = !isNotEmpty(json)

    /** A feed item without a vcmId is the empty item. */
    fun isEmpty(feedItem: FeedItem) = feedItem.vcmId.isBlank()

    // ==================== Preferences ====================

    private fun prefs(context: Context, file: String) = context.getSharedPreferences(file, Context.MODE_PRIVATE)

    fun getStringFromPreferences(context: Context, file: String, key: String, default_value: String = ""): String =
        prefs(context, file).getString(key, default_value) ?: default_value

    fun saveStringToPreferences(context: Context, file: String, key: String, value: String) =
        prefs(context, file).edit().putString(key, value).apply()

    fun getLongFromPreferences(context: Context, file: String, key: String, default_value: Long = 0L): Long =
        prefs(context, file).getLong(key, default_value)

    fun saveLongToPreferences(context: Context, file: String, key: String, value: Long) =
        prefs(context, file).edit().putLong(key, value).apply()

    fun getBoolFromPreferences(context: Context, file: String, key: String, default_value: Boolean = false): Boolean =
        prefs(context, file).getBoolean(key, default_value)

    fun saveBoolToPreferences(context: Context, file: String, key: String, value: Boolean) =
        prefs(context, file).edit().putBoolean(key, value).apply()

    @JvmName("getBoolFromPreferencesOf")
    fun Context.getBoolFromPreferences(file: String, key: String, default_value: Boolean = false) =
        getBoolFromPreferences(this, file, key, default_value)

    @JvmName("saveBoolToPreferencesOf")
    fun Context.saveBoolToPreferences(file: String, key: String, value: Boolean) =
        saveBoolToPreferences(this, file, key, value)

    fun removeFromPreferences(context: Context, file: String, key: String) =
        prefs(context, file).edit().remove(key).apply()

    // ==================== Strings ====================

    /**
     * URL-encodes a value that is not encoded yet; a value that decodes to something else is
     * taken as already encoded and returned as is.
     */
    fun encodeOnce(value: String): String {
        val decoded = runCatching { URLDecoder.decode(value, "UTF-8") }.getOrDefault(value)
        return if (decoded != value) value else URLEncoder.encode(value, "UTF-8")
    }

    @JvmName("encodeOnceOf")
    fun String.encodeOnce(): String = encodeOnce(this)

    /**
     * AES/CBC of a Base64 string; anything that does not decrypt to a JSON object gives an empty
     * object.
     */
    fun decrypt(key: String, iv: String, encrypted: String): JSONObject = try {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"), IvParameterSpec(iv.toByteArray()))
        JSONObject(String(cipher.doFinal(Base64.decode(encrypted.trim(), Base64.DEFAULT)), Charsets.UTF_8))
    } catch (e: Exception) {
        JSONObject()
    }

    /**
     * The token reply as "token" (blank when refused) and "caseId" (why it was refused).
     */
    fun validateToken(json: JSONObject): Map<String, String> = mapOf(
        "token" to getJsonStringValue(json, "token"),
        "caseId" to getJsonStringValue(json, "caseId")
    )

    fun hashSHA256(value: String): String =
        MessageDigest.getInstance("SHA-256").digest(value.toByteArray()).joinToString("") { "%02x".format(it) }

    fun Boolean?.isFalseOrNull() = this != true

    /**
     * Logcat plus the player log kept for the send-log screen.
     */
    fun log(tag: String = "KsCoreLog", message: String) {
        Log.d(tag, message)
        KsCoreManager.logPlayerEvent(System.currentTimeMillis(), mapOf(tag to message))
    }

    // ==================== App and device ====================

    fun getAppVersionName(context: Context): String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }

    fun getAppVersionCode(context: Context): Long = try {
        context.packageManager.getPackageInfo(context.packageName, 0).let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) it.longVersionCode else it.versionCode.toLong()
        }
    } catch (e: PackageManager.NameNotFoundException) {
        0L
    }

    /** The numeric part of the version name, e.g. "5.2.1" for "5.2.1-debug". */
    fun getAppVersionStringName(context: Context): String =
        getAppVersionName(context).takeWhile { it.isDigit() || it == '.' }

    /**
     * The measurement user id: made once and kept in the measurement preferences.
     */
    fun getUserId(context: Context): String {
        val file = context.getString(R.string.measurements_shared_preferences_file_key)
        return getStringFromPreferences(context, file, "user_id").ifBlank {
            UUID.randomUUID().toString().also { saveStringToPreferences(context, file, "user_id", it) }
        }
    }

    /** Blank when Play services cannot tell, or when called on the main thread. */
    fun getAdvertisingId(context: Context): String = try {
        AdvertisingIdClient.getAdvertisingIdInfo(context).id ?: ""
    } catch (e: Exception) {
        ""
    }

    fun getCarrier(context: Context): String =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperatorName ?: ""

    fun getScreenWidth(context: Context) = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context) = context.resources.displayMetrics.heightPixels

    fun getDp(context: Context) = context.resources.displayMetrics.density

    fun getDeviceOrientation(context: Context) =
        if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) "landscape" else "portrait"

    fun getCurrentTimezoneOffsetInMinutes() = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000

    fun getCurrentTimezoneName(): String = TimeZone.getDefault().id

    /**
     * A color given as a "#RRGGBB" string, a color int or a color resource id; null when it
     * cannot be read.
     */
    fun getColorIntOrNull(color: Any?, context: Context, default_value: Int?): Int? = try {
        when (color) {
            is String -> Color.parseColor(color)
            is Int -> runCatching { ContextCompat.getColor(context, color) }.getOrDefault(color)
            else -> default_value
        }
    } catch (e: Exception) {
        default_value
    }

    /**
     * Closes the task of an activity shown in picture-in-picture.
     */
    fun killPiP(context: Context) {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return
        activityManager.appTasks.filter { task ->
            val className = task.taskInfo.topActivity?.className ?: return@filter false
            runCatching { PiPSupportActivity::class.java.isAssignableFrom(Class.forName(className)) }.getOrDefault(false)
        }.forEach { it.finishAndRemoveTask() }
    }

    // ==================== Ads and feed ====================

    fun getPolicyForPreroll(rule: AdRule) = if (rule.preroll) VideoAdsPolicy.JUST_PREROLLS else VideoAdsPolicy.NO_ADS

    fun getPolicyForAllAds(rule: AdRule) = when {
        rule.preroll && rule.midroll -> VideoAdsPolicy.ALL_ADS
        rule.preroll -> VideoAdsPolicy.JUST_PREROLLS
        rule.midroll -> VideoAdsPolicy.JUST_MIDROLLS
        else -> VideoAdsPolicy.NO_ADS
    }

    fun toAdTypeOrNull(value: String) = AdType.entries.firstOrNull { it.value == value }

    /** A JSON array of feed items; entries that are not objects or have no vcmId are skipped. */
    fun toFeedList(feedItems: String): List<FeedItem> {
        val array = runCatching { JSONArray(feedItems) }.getOrDefault(JSONArray())
        return (0 until array.length()).mapNotNull { array.optJSONObject(it) }
            .map { FeedItemFactory.createFeedItemFromJson(it) }.filter { !isEmpty(it) }
    }

    /** Whether the feed hides items already watched; on unless turned off in the preferences. */
    fun getFilterHistoryMode(context: Context) = getBoolFromPreferences(
        context, context.getString(R.string.measurements_shared_preferences_file_key), "filterHistoryMode", true
    )

    /** Whether the feed may shuffle its items; on unless turned off in the preferences. */
    fun getShuffleMode(context: Context) = getBoolFromPreferences(
        context, context.getString(R.string.measurements_shared_preferences_file_key), "shuffleMode", true
    )

    /**
     * Targeting of a custom-format ad request: the page's cust_params (placeholders filled), the
     * formats asked for under "formats", the extra pairs, the channel and the app version.
     */
    fun setCustomTargetingForAdRequest(
        makoCatDFP: MakoCatDFP,
        formats: String,
        extra: Map<String, String>,
        builder: AdManagerAdRequest.Builder,
        context: Context
    ) {
        val custParams = runCatching { JSONObject(makoCatDFP.custParams) }.getOrDefault(JSONObject())
        custParams.keys().forEach { key ->
            builder.addCustomTargeting(key, fillPlaceholders(getJsonStringValue(custParams, key), context))
        }
        builder.addCustomTargeting("formats", formats)
        extra.forEach { (key, value) -> builder.addCustomTargeting(key, value) }
        if (makoCatDFP.channelVcmId.isNotBlank()) builder.addCustomTargeting("channel_id", makoCatDFP.channelVcmId)
        builder.addCustomTargeting("version", getAppVersionStringName(context))
    }

    private fun fillPlaceholders(value: String, context: Context) = value
        .replace("%DEVICE_ID%", if (KsCoreManager.isReady) KsCoreManager.deviceId else "")
        .replace("%APP_ID%", if (KsCoreManager.isReady) KsCoreManager.appId else "")
        .replace("%ADVERTISER_ID%", if (KsCoreManager.isReady) KsCoreManager.getAdvertiserId() else "")
        .replace("%VERSION%", getAppVersionStringName(context))
        .replace("%DEVICE_MODEL%", Build.MODEL)
        .replace("%OS_TYPE%", "Android")
}
