/*
 * Decides when play reports are due and hands play and ads reports to coroutines on a background
 * scope. reportPlay() checks the watching time, counts the seconds since the last sent event and
 * launches PlayerManager's reportPlay; reportAd() only stamps the time and launches AdManager's
 * reportAd. The managers' Io methods pass a filled map to KsCoreManager.report under the play or
 * ads event type. reset() clears the stored action, reason and watching-time counters together.
 */
package com.jalnovan.kscore.ksplayer.helpers.managers

import com.google.ads.interactivemedia.v3.api.Ad
import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.ksmeasurements.helpers.EventType
import com.jalnovan.kscore.ksmeasurements.helpers.Name
import com.jalnovan.kscore.ksmeasurements.model.schema.SchemaMapFactory.Companion.setReportValue
import com.jalnovan.kscore.ksmeasurements.model.schema.SchemaObject
import com.jalnovan.kscore.ksplayer.AdPlayer
import com.jalnovan.kscore.ksplayer.KsPlayer
import com.jalnovan.kscore.ksplayer.helpers.ActionReport
import com.jalnovan.kscore.ksplayer.helpers.ReasonReport
import com.jalnovan.kscore.ksplayer.helpers.ReportListener
import com.jalnovan.kscore.ksplayer.model.KsPlayItem
import com.jalnovan.kscore.ksplayer.model.playList.Playlist

import java.util.EnumMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import org.json.JSONObject

/** Sends play events; ReportPlay.kt builds them. */
class PlayerManager {
    fun reportPlayIo(reportMap: EnumMap<Name, SchemaObject>) = KsCoreManager.report(EventType.play, reportMap)

    fun reportPlayMain(reportListener: ReportListener) = reportListener.onFinish()
}

/** Sends ads events; ReportAd.kt builds them. */
class AdManager {
    fun reportAdIo(reportMap: EnumMap<Name, SchemaObject>) = KsCoreManager.report(EventType.ads, reportMap)
}

/**
 * The player's play and ads reports. A report without action and reason is the playback tick:
 * it is sent once the item's keep-alive interval of watching time has passed since the last
 * event. play_time_from_last_event counts the watched seconds since the previous event.
 */
class PlayerReportsRepository {
    /**
     * SupervisorJob keeps one failed report from cancelling the others; reports are built on the
     * Default dispatcher, off the calling thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val playerManager = PlayerManager()
    private val adManager = AdManager()
    private var lastAction = ActionReport.none
    private var lastReason = ReasonReport.none
    private var watchingTimeMillis = 0L
    private var lastEventWatchingTimeMillis = 0L

    val lastActionReported: ActionReport get() = lastAction

    fun reportPlay(
        playerReportParams: KsPlayer.PlayerReportParams?,
        playlist: Playlist,
        ksPlayItem: KsPlayItem,
        action: ActionReport = ActionReport.none,
        reason: ReasonReport = ReasonReport.none,
        watchingTimeMillis: Long = -1L,
        reportListener: ReportListener = ReportListener {}
    ) {
        // A negative watchingTimeMillis, such as the default -1, keeps the stored position and
        // skips the interval check, so the report is sent.
        if (watchingTimeMillis >= 0) {
            this.watchingTimeMillis = watchingTimeMillis
            val interval = KsCoreManager.getPlayReportInterval(ksPlayItem.itemType) * 1000L
            // Only the plain tick is throttled: with a 30 s interval, last event at 60000 and
            // position 85000, 25000 < 30000 drops it, while 90000 sends it.
            if (action == ActionReport.none && reason == ReasonReport.none &&
                watchingTimeMillis - lastEventWatchingTimeMillis < interval) return
        }
        // Whole seconds, truncated: 90000 minus 60000 gives 30, and 4500 ms gives 4; a position
        // behind the last event gives a negative count.
        val counter = ((this.watchingTimeMillis - lastEventWatchingTimeMillis) / 1000).toInt()
        // Moves the base before launching, so the next call measures from this event while this
        // report is still being built.
        lastEventWatchingTimeMillis = this.watchingTimeMillis
        // Taken on the calling thread, before the coroutine is scheduled.
        val timeStamp = System.currentTimeMillis()
        scope.launch {
            playerManager.reportPlay(
                this@PlayerReportsRepository, timeStamp, action, reason, ksPlayItem, playlist,
                counter, playerReportParams, "", reportListener
            )
        }
    }

    fun reportAd(
        ad: Ad,
        ksPlayItem: KsPlayItem,
        adPlayerReportParams: AdPlayer.AdPlayerReportParams,
        action: ActionReport = ActionReport.none,
        reason: ReasonReport = ReasonReport.none,
        errorMessage: String = "",
        errorCode: Int = -1
    ) {
        val timeStamp = System.currentTimeMillis()
        scope.launch {
            adManager.reportAd(
                this@PlayerReportsRepository, timeStamp, ksPlayItem, ad, adPlayerReportParams,
                action, reason, errorMessage, errorCode
            )
        }
    }

    fun setLastActionReported(action: ActionReport) {
        lastAction = action
    }

    fun setLastReasonReported(reason: ReasonReport) {
        lastReason = reason
    }

    /** Copies the item's domoPlay values into the report keys of the same name. */
    fun setDomoPlay(domoPlay: JSONObject, reportMap: EnumMap<Name, SchemaObject>) {
        // A key is copied only when a Name constant has exactly its spelling and reportMap already
        // holds that constant; other keys are skipped.
        domoPlay.keys().forEach { key ->
            Name.entries.firstOrNull { it.name == key }?.takeIf { reportMap.containsKey(it) }
                ?.let { reportMap.setReportValue(it, domoPlay.get(key)) }
        }
    }

    /**
     * Launched reports keep running; only the stored state is cleared.
     */
    fun reset() {
        lastAction = ActionReport.none
        lastReason = ReasonReport.none
        watchingTimeMillis = 0L
        lastEventWatchingTimeMillis = 0L
    }
}
