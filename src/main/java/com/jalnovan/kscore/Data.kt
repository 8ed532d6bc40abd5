/*
 * Gathers the settings and shared state used across this core library into one object. That
 * includes the app and device identity, network limits, consumer names, player control layouts for
 * each item type, event schemas and the session and keep-alive timing. The keys, fabricated JSON,
 * intervals, referrer and click id are vars, so other code can change them after construction. The
 * version code is read once, when the object is built.
 */
package com.jalnovan.kscore

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.ArrayMap

import com.jalnovan.kscore.ksmeasurements.helpers.EventType
import com.jalnovan.kscore.ksmeasurements.model.schema.Event
import com.jalnovan.kscore.ksplayer.helpers.ItemType
import com.jalnovan.kscore.ksplayer.view.KsPlayerControlsView

import java.util.EnumMap

import org.json.JSONObject

/**
 * isDomoEnabled comes first and has a default, but later parameters have none, so callers who skip
 * it must pass the rest as named arguments.
 */
class Data(
    var isDomoEnabled: Boolean = true,
    val applicationContext: Context,
    val appPrefName: String,
    val platform: String,
    val isAbroad: Boolean,
    val appId: String,
    val deviceId: String,
    val requestTimeout: Int,
    val networkRequestsCount: Int,
    val consumer: String,
    val castConsumer: String,
    val layouts: EnumMap<ItemType, Class<out KsPlayerControlsView>>,
    var keys: ArrayMap<String, String> = ArrayMap(),
    var fabricated: JSONObject = JSONObject(),
    val eventSchemas: EnumMap<EventType, Event> = EnumMap(EventType::class.java),
    var keep_alive_interval: Int = 60,
    var keep_alive_interval_shorts: Int = 20,
    internal var session_length_minutes: Int = 30,
    internal var pageReferrer: String = "",
    internal var clickId: String = "",
    val defaultIU: String,
    val secondPreloadIU: String,
    val advertiserId: String
) {

    /**
     * The version code is read through the package manager for this app's own package. From API 28
     * it uses longVersionCode and below that the int versionCode. If the package is not found, the
     * value is an empty string.
     */
    val versionCode: String = try {
        applicationContext.packageManager.getPackageInfo(applicationContext.packageName, 0).let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                it.longVersionCode.toString()
            } else
                it.versionCode.toString()
        }
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }

    /**
     * Turns the session length from minutes into milliseconds as an Int. The default of 30 gives
     * 30 * 60000 = 1,800,000.
     */
    fun getSessionTimeInMillis() = session_length_minutes * 60000
}
