/*
 * Builds and sends a play analytics event, then notifies the report listener. After the play
 * report map is prepared, the repository records the action and reason as the last ones reported
 * and copies the play identifier into the map. Each unset key is then filled on the default
 * dispatcher from the playlist's selected media, the play item, the optional player parameters,
 * the counter and the error message. The filled map goes to reportPlayIo on the IO dispatcher, and
 * reportPlayMain runs on the main dispatcher afterwards whether or not the map was empty.
 */
package com.jalnovan.kscore.ksplayer.helpers.managers

import android.util.Log
import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.ksmeasurements.helpers.CustomReportValue
import com.jalnovan.kscore.ksmeasurements.helpers.EventType
import com.jalnovan.kscore.ksmeasurements.helpers.Name
import com.jalnovan.kscore.ksmeasurements.model.schema.SchemaMapFactory.Companion.setReportValue
import com.jalnovan.kscore.ksplayer.KsPlayer
import com.jalnovan.kscore.ksplayer.helpers.ActionReport
import com.jalnovan.kscore.ksplayer.helpers.DisplayReport
import com.jalnovan.kscore.ksplayer.helpers.ItemType
import com.jalnovan.kscore.ksplayer.helpers.ReasonReport
import com.jalnovan.kscore.ksplayer.helpers.ReportListener
import com.jalnovan.kscore.ksplayer.model.KsPlayItem
import com.jalnovan.kscore.ksplayer.model.playList.Playlist
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * manage reports
 **/
internal suspend fun PlayerManager.reportPlay(
    repository: PlayerReportsRepository,
    timeStamp: Long,
    reportAction: ActionReport,
    reportReason: ReasonReport,
    ksPlayItem: KsPlayItem,
    playlist: Playlist,
    counter: Int,
    playerReportParams: KsPlayer.PlayerReportParams?,
    errorMessage: String,
    reportListener: ReportListener
) {
    Log.d(
        "checkKillReport",
        "PlayerReportsRepository reportPlay: scope.launch | thread = ${Thread.currentThread()}"
    )
    val reportMap = KsCoreManager.prepareReport(EventType.play, timeStamp)

    if (reportMap.isNotEmpty()) {
        withContext(Dispatchers.Default) {
            reportMap.let {
                // The last action and reason are stored only when a report map was prepared, and
                // before any key is filled.
                repository.setLastActionReported(reportAction)
                repository.setLastReasonReported(reportReason)
                repository.setDomoPlay(ksPlayItem.domoPlay, it)
            }

            // only keys that have no value yet are filled in here
            reportMap.filter { entry -> entry.value.reportValue == CustomReportValue.none }.keys.forEach {
                // Iteration runs over a filtered copy, so writing values into reportMap does not
                // disturb the loop.
                when (it) {
                    Name.video_url -> {
                        // A blank selected-media URL falls back to the play item's own URL; a
                        // non-blank one is always preferred.
                        val videoUrl = playlist.selectedMedia.url.takeIf { url -> url.isNotBlank() } ?: ksPlayItem.url
                        reportMap.setReportValue(it, videoUrl)
                    }
                    Name.video_url_token -> {
                        reportMap.setReportValue(
                            it,
                            playlist.selectedMedia.token
                        )
                    }
                    Name.play_time_from_last_event -> {
                        reportMap.setReportValue(it, counter)
                    }
                    Name.player_state -> {
                        // The state is reported by its enum constant name.
                        reportMap.setReportValue(it, ksPlayItem.playerState.name)
                    }
                    Name.action -> {
                        if (reportAction != ActionReport.none) {
                            reportMap.setReportValue(it, reportAction.value)
                        }
                    }
                    Name.reason -> {
                        if (reportReason != ReasonReport.none) {
                            reportMap.setReportValue(it, reportReason.value)
                        }
                    }
                    Name.display_on -> {
                        // While the display is off, the key is filled only if the action itself is
                        // change_display; otherwise return@forEach skips just this key and the
                        // loop continues with the next one.
                        if (reportAction != ActionReport.change_display && ksPlayItem.displayReport == DisplayReport.display_off)
                            return@forEach
                        reportMap.setReportValue(it, ksPlayItem.displayReport.value)
                    }
                    Name.position_time -> {
                        // With null player parameters this key and the other parameter-based keys
                        // below stay at none, and since they never reach the else branch, a
                        // mandatory flag does not turn them into error.
                        if (playerReportParams != null) {
                            var position_time: Any = playerReportParams.position_time
                            if (playerReportParams.position_time < 0) { position_time = CustomReportValue.force_error }
                            reportMap.setReportValue(it, position_time)
                        }
                    }
                    Name.original_timestamp -> {
                        if (playerReportParams != null) {
                            var original_timestamp: Any = playerReportParams.original_timestamp
                            // A negative timestamp becomes force_error, except for content type
                            // videoins, where it is written back as none and so stays looking
                            // unset.
                            if (playerReportParams.original_timestamp < 0) { original_timestamp = if(playlist.videoDetails.contentType == "videoins") CustomReportValue.none else CustomReportValue.force_error}
                            reportMap.setReportValue(it, original_timestamp)
                        }
                    }
                    Name.speed -> {
                        if (playerReportParams != null) {
                            reportMap.setReportValue(it, playerReportParams.speed)
                        }
                    }
                    Name.sequence_view_num -> {
                        if (playerReportParams != null) {
                            reportMap.setReportValue(it, playerReportParams.sequence_view_num)
                        }
                    }
                    Name.error_message -> {
                        if (errorMessage.isNotBlank()) {
                            reportMap.setReportValue(it, errorMessage)
                        }
                    }
                    Name.player_container_id -> {
                        // This key always gets a placeholder: force_error for PROMO or UNDEFINE
                        // items and error for every other item type.
                        reportMap.setReportValue(
                            it,
                            if (ksPlayItem.itemType == ItemType.PROMO || ksPlayItem.itemType == ItemType.UNDEFINE)
                                CustomReportValue.force_error
                            else CustomReportValue.error
                        )
                    }
                    Name.video_length -> {
                        if (playerReportParams != null) {
                            var video_length: Any = playerReportParams.video_length
                            // A negative length such as -5 becomes force_error, while a
                            // non-negative one is reported unchanged.
                            if (playerReportParams.video_length < 0) { video_length = CustomReportValue.force_error }
                            reportMap.setReportValue(it, video_length)
                        }
                    }

                    else -> {
                        // A key with no case here stays at none unless the schema marks it
                        // mandatory, in which case it gets CustomReportValue.error.
                        Log.d("unsuccessful", "reportPlay: Unhandled PLAY key = $it: ")
                        if (reportMap[it]?.reportValue == CustomReportValue.none) {
                            if(reportMap[it]?.mandatory == true) {
                                reportMap.setReportValue(it, CustomReportValue.error)
                            }
                        }
                    }
                }

            }

            withContext(Dispatchers.IO) {
                reportPlayIo(reportMap)
            }
        }
    }
    // This call sits outside the non-empty check, so the listener step runs even when no report
    // was prepared, and after the IO step when one was.
    withContext(Dispatchers.Main) { reportPlayMain(reportListener) }
}
