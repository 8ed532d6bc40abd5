/*
 * Stores key/value log entries through a LogDao and turns the stored entries into text reports
 * that are uploaded with NetworkManager. Each add method inserts one KsLog row per map entry, with
 * type 0 or 1. The three Flow properties are only read through firstOrNull, so each check or
 * report works on the first list the flow emits. Each send method builds a text body, gathers
 * device, app and stored-preference identifiers into an app-info string, puts that string in place
 * of the %APP_INFO% token of the configured sendLog URL, and passes the URL, context and body to
 * NetworkManager.sendLog.
 */
package com.jalnovan.kscore.logs

import android.content.Context
import android.os.Build
import android.util.Log
import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.R
import com.jalnovan.kscore.config.KsCoreConfig
import com.jalnovan.kscore.helpers.NetworkManager
import com.jalnovan.kscore.helpers.Utils
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull

class LogRepositoryLocal(private val dao: LogDao) {
    /**
     * This separator frames each entry in the sendLogFile report, while shortLine frames each
     * entry in getHistoryLog.
     */
    private val line =
        "***********************************************************************************************************************************"
    private val shortLine = "*********************************************************"
    /**
     * These streams come straight from the DAO, and this class only takes the first emission of
     * each.
     */
    val log: Flow<List<KsLog>> = dao.logs
    val playerLog: Flow<List<KsLog>> = dao.playerLogs
    val historyLog: Flow<List<KsLog>> = dao.historyLogs

    /**
     * This suspends until the flow emits once, and returns true only if that first list has at
     * least one entry. It returns false for an empty list or for a flow that completes without
     * emitting.
     */
    suspend fun isLogReady(): Boolean {
        val list = log.firstOrNull()
        return !list.isNullOrEmpty()
    }

    suspend fun isPlayerLogReady(): Boolean {
        val list = playerLog.firstOrNull()
        return !list.isNullOrEmpty()
    }

    suspend fun clearDB() {
        dao.clearDB()
    }

    /**
     * This removes rows whose type equals the argument. addEvent writes type 0, while
     * addPlayerEvent and addHistoryLogEvent both write type 1.
     */
    suspend fun clearAllOfType(type: Int) {
        dao.clearAllOfType(type)
    }

    /**
     * Each map entry is inserted on its own with the same time. An empty map inserts nothing, and
     * a failure partway through keeps the rows already inserted.
     */
    suspend fun addEvent(time: Long, data: Map<String, String>) {
        for ((key, value) in data) {
            val ksLog = KsLog(timestamp = time, type = 0, key = key, value = value)
            dao.insertLog(ksLog)
        }
    }

    suspend fun addPlayerEvent(time: Long, data: Map<String, String>) {
        for ((key, value) in data) {
            val ksLog = KsLog(timestamp = time, type = 1, key = key, value = value)
            dao.insertLog(ksLog)
            Log.d(
                "addPlayerEvent",
                "addPlayerEvent: timestamp = $time | key = $key | value = $value "
            )
        }
    }

    /**
     * Unlike addPlayerEvent, this reads the clock separately for each entry, so entries from one
     * map can get different timestamps.
     */
    suspend fun addHistoryLogEvent(data: Map<String, String>) {
        for ((key, value) in data) {
            val ksLog =
                KsLog(timestamp = System.currentTimeMillis(), type = 1, key = key, value = value)
            dao.insertLog(ksLog)
            Log.d(
                "addPlayerEvent",
                "addPlayerEvent: timestamp = ${System.currentTimeMillis()} | key = $key | value = $value "
            )
        }
    }

    /**
     * This returns an empty string when there are no entries or the flow completes without
     * emitting. No newline is added after a value, so the value "a" gives shortLine, a newline,
     * "a", then shortLine and two newlines.
     */
    suspend fun getHistoryLog(): String {
        var logFile = ""
        val list = historyLog.firstOrNull()
        if (list != null) {
            for (ksLog in list) {
                logFile += shortLine + "\n"
                logFile += ksLog.value
                logFile += shortLine + "\n\n"
            }
        }
        return logFile
    }

    /**
     * Each entry becomes a block made of line, a blank line, the timestamped entry from getLog, a
     * blank line, line again, and two blank lines.
     */
    suspend fun sendLogFile(context: Context) {
        var logFile = ""
        val list = log.firstOrNull()
        if (list != null) {
            for (ksLog in list) {
                logFile += line + "\n\n"
                logFile += getLog(ksLog) + "\n\n"
                logFile += line + "\n\n\n"
            }
        }
        Log.d("KsLog", "\n$logFile")
        val osVersion = Build.VERSION.RELEASE
        val manufacturer = Build.MANUFACTURER
        val brand = Build.BRAND
        val hardware = Build.HARDWARE
        val product = Build.PRODUCT
        val model = Build.MODEL
        val device = Build.DEVICE
        val board = Build.BOARD
        val display = Build.DISPLAY
        val deviceId = KsCoreManager.deviceId
        val appVersionName = Utils.getAppVersionName(context)
        val appVersionCode = Utils.getAppVersionCode(context)
        // Both ids are read from the same preferences file named by this string resource, under
        // the keys user_id and visit_id.
        val userIdFile = context.getString(R.string.measurements_shared_preferences_file_key)
        val userId = Utils.getStringFromPreferences(context, userIdFile, "user_id")
        val visitIdFile = context.getString(R.string.measurements_shared_preferences_file_key)
        val visitId = Utils.getStringFromPreferences(context, visitIdFile, "visit_id")
        // Device and app details, separated by URL-encoded newlines, placed into the send-log URL
        val appInfo = "platform=Android" +
                "%0AosVersion=$osVersion" +
                "%0Amanufacturer=$manufacturer" +
                "%0Abrand=$brand" +
                "%0Ahardware=$hardware" +
                "%0Aproduct=$product" +
                "%0Amodel=$model" +
                "%0Adevice=$device" +
                "%0Aboard=$board" +
                "%0Adisplay=$display" +
                "%0AdeviceId=$deviceId" +
                "%0AappVersion=$appVersionName($appVersionCode)" +
                "%0Adomo_user_id=$userId" +
                "%0Avisit_id=$visitId"

        Log.d("logloglog", logFile)
        // If the template has no %APP_INFO% token, replace leaves the URL unchanged and the app
        // info is not sent.
        val url = KsCoreConfig.sources.sendLog.replace("%APP_INFO%", appInfo)
        NetworkManager.sendLog(url, context, logFile)
    }

    suspend fun sendPlayerLog(context: Context) {
        var logFile = ""
        val list = playerLog.firstOrNull()
        if (list != null) {
            for (ksLog in list) {
                // Entries are joined with nothing between them. The tab removal below then also
                // merges keys and values, so the entries (a,b) and (c,d) give "a\tb\tc\td\t" and
                // then "abcd".
                logFile += getDataString(ksLog)
            }
        }
        logFile = logFile.replace("\t", "")
        Log.d("KsLog", "logFile")
        val osVersion = Build.VERSION.RELEASE
        val vendor = Build.MANUFACTURER
        val deviceId = KsCoreManager.deviceId
        val appVersionName = Utils.getAppVersionName(context)
        val appVersionCode = Utils.getAppVersionCode(context)
        val userIdFile = context.getString(R.string.measurements_shared_preferences_file_key)
        val userId = Utils.getStringFromPreferences(context, userIdFile, "user_id")
        val visitIdFile = context.getString(R.string.measurements_shared_preferences_file_key)
        val visitId = Utils.getStringFromPreferences(context, visitIdFile, "visit_id")
        val appInfo = "platform=Android" +
                "%0AosVersion=$osVersion" +
                "%0Avendor=$vendor" +
                "%0AdeviceId=$deviceId" +
                "%0Aversion=$appVersionName($appVersionCode)" +
                "%0Adomo_user_id=$userId" +
                "%0Avisit_id=$visitId"

        Log.d("logloglog", logFile)
        val url = KsCoreConfig.sources.sendLog.replace("%APP_INFO%", appInfo)
        NetworkManager.sendLog(url, context, logFile)
    }

    /**
     * This uses the same short app-info format as sendPlayerLog, but the body comes from
     * getHistoryLog.
     */
    suspend fun sendHistoryLog(context: Context) {
        val logFile = getHistoryLog()
        Log.d("KsLog", "\n$logFile")
        val osVersion = Build.VERSION.RELEASE
        val vendor = Build.MANUFACTURER
        val deviceId = KsCoreManager.deviceId
        val appVersionName = Utils.getAppVersionName(context)
        val appVersionCode = Utils.getAppVersionCode(context)
        val userIdFile = context.getString(R.string.measurements_shared_preferences_file_key)
        val userId = Utils.getStringFromPreferences(context, userIdFile, "user_id")
        val visitIdFile = context.getString(R.string.measurements_shared_preferences_file_key)
        val visitId = Utils.getStringFromPreferences(context, visitIdFile, "visit_id")
        val appInfo = "platform=Android" +
                "%0AosVersion=$osVersion" +
                "%0Avendor=$vendor" +
                "%0AdeviceId=$deviceId" +
                "%0Aversion=$appVersionName($appVersionCode)" +
                "%0Adomo_user_id=$userId" +
                "%0Avisit_id=$visitId"

        Log.d("logloglog", logFile)
        val url = KsCoreConfig.sources.sendLog.replace("%APP_INFO%", appInfo)
        NetworkManager.sendLog(url, context, logFile)
    }

    /**
     * For key "k" and value "v", this gives the formatted time, a tab, "k", a tab, "v" and a
     * trailing tab.
     */
    private fun getLog(ksLog: KsLog): String {
        return "${getTimeString(ksLog.timestamp)}\t${getDataString(ksLog)}"
    }

    /**
     * A new formatter is made on each call. The time zone is fixed to Asia/Jerusalem whatever the
     * device zone is, and the default locale can change the digits used.
     */
    private fun getTimeString(time: Long): String {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())
        simpleDateFormat.timeZone = TimeZone.getTimeZone("Asia/Jerusalem")
        return simpleDateFormat.format(time)
    }

    /**
     * The trailing tab separates consecutive entries when they are concatenated, and sendPlayerLog
     * removes it again.
     */
    private fun getDataString(ksLog: KsLog): String {
        return "${ksLog.key}\t${ksLog.value}\t"
    }
}
