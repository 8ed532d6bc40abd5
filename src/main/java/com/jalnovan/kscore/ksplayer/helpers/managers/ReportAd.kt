/*
 * Builds and sends an ads analytics event for the current IMA ad. A report map is prepared for the
 * ads event type, and only when that map is non-empty does the rest run. On the default
 * dispatcher, the repository copies the play identifier into the map. Each still-unset key is then
 * filled from the ad's pod info, the ad player parameters and the action, reason and error
 * arguments. Only after that is the completed map handed to reportAdIo on the IO dispatcher, so an
 * empty map means nothing is sent.
 */
package com.jalnovan.kscore.ksplayer.helpers.managers

import android.util.Log
import com.google.ads.interactivemedia.v3.api.Ad
import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.ksmeasurements.helpers.CustomReportValue
import com.jalnovan.kscore.ksmeasurements.helpers.EventType
import com.jalnovan.kscore.ksmeasurements.helpers.Name
import com.jalnovan.kscore.ksmeasurements.model.schema.SchemaMapFactory.Companion.setReportValue
import com.jalnovan.kscore.ksplayer.AdPlayer
import com.jalnovan.kscore.ksplayer.helpers.ActionReport
import com.jalnovan.kscore.ksplayer.helpers.ReasonReport
import com.jalnovan.kscore.ksplayer.model.KsPlayItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun AdManager.reportAd(
    repository: PlayerReportsRepository,
    timeStamp: Long,
    ksPlayItem: KsPlayItem,
    currentAd: Ad,
    adPlayerReportParams: AdPlayer.AdPlayerReportParams,
    reportAction: ActionReport,
    reportReason: ReasonReport,
    errorMessage: String,
    errorCode: Int
) {
    // The map is keyed by Name, and each entry carries a reportValue and a mandatory flag; an
    // entry whose reportValue is CustomReportValue.none counts as unfilled below.
    val reportMap = KsCoreManager.prepareReport(EventType.ads, timeStamp)
    if (reportMap.isNotEmpty()) {
        // The IO hand-off is nested inside this block, so sending starts only after every unset
        // key has been visited.
        withContext(Dispatchers.Default) {
            repository.setDomoPlay(ksPlayItem.domoPlay, reportMap)

            // only keys that have no value yet are filled in here
            reportMap.filter { entry -> entry.value.reportValue == CustomReportValue.none }.keys.forEach {
                // filter returns a new map, so the loop walks a snapshot of the unset keys while
                // setReportValue writes into reportMap itself.
                when (it) {
                    Name.network -> {
                        reportMap.setReportValue(it, "dfp")
                    }
                    Name.type -> {
                        reportMap.setReportValue(it, "video")
                    }
                    Name.sub_type -> {
                        reportMap.setReportValue(
                            it,
                            when (currentAd.adPodInfo.podIndex) {
                                // Pod index 0 gives preroll, any positive index gives midroll and
                                // -1 gives postroll. Any other index is reported as an empty string.
                                0 -> "preroll"
                                in 1..Int.MAX_VALUE -> "midroll"
                                -1 -> "postroll"
                                else -> ""
                            }
                        )
                    }
                    Name.pod_ad_position -> {
                        reportMap.setReportValue(it, currentAd.adPodInfo.adPosition)
                    }
                    Name.pod_ads_planned -> {
                        reportMap.setReportValue(it, currentAd.adPodInfo.totalAds)
                    }
                    Name.play_duration_till_pod -> {
                        // The pod's time offset is truncated toward zero, so an offset of 30.7
                        // seconds is reported as 30.
                        reportMap.setReportValue(it, currentAd.adPodInfo.timeOffset.toInt())
                    }
                    Name.pod_index -> {
                        reportMap.setReportValue(it, currentAd.adPodInfo.podIndex)
                    }
                    Name.creative_id -> {
                        reportMap.setReportValue(it, currentAd.creativeId)
                    }
                    Name.creative_url -> {
                        // Creative URL and pod id come from the ad player's parameters rather than
                        // from the Ad object.
                        reportMap.setReportValue(it, adPlayerReportParams.creative_url)
                    }
                    Name.pod_id -> {
                        reportMap.setReportValue(it, adPlayerReportParams.pod_id)
                    }
                    Name.position_time -> {
                        // A negative content position, for example -1, is replaced by
                        // CustomReportValue.force_error, while 12 is reported as 12.
                        var ksContentPositionInSeconds: Any = adPlayerReportParams.ksContentPositionInSeconds
                        if (adPlayerReportParams.ksContentPositionInSeconds < 0) { ksContentPositionInSeconds = CustomReportValue.force_error }
                        reportMap.setReportValue(it, ksContentPositionInSeconds)
                    }
                    Name.action -> {
                        // With ActionReport.none the key stays unset at none; the reason, error
                        // message and error code cases below follow the same skip rule.
                        if (reportAction != ActionReport.none) {
                            reportMap.setReportValue(it, reportAction.value)
                        }
                    }
                    Name.reason -> {
                        if (reportReason != ReasonReport.none) {
                            reportMap.setReportValue(it, reportReason.value)
                        }
                    }
                    Name.error_message -> {
                        if (errorMessage.isNotBlank()) {
                            reportMap.setReportValue(it, errorMessage)
                        }
                    }
                    Name.error_code -> {
                        // An error code of -1 means no code was given, so the key is left unset.
                        if (errorCode != -1) {
                            reportMap.setReportValue(it, errorCode)
                        }
                    }

                    else -> {
                        // A key with no case here stays at none unless the schema marks it
                        // mandatory, in which case it gets CustomReportValue.error.
                        Log.d("unsuccessful", "reportAd: Unhandled ADS key = $it: ")
                        if (reportMap[it]?.reportValue == CustomReportValue.none) {
                            if(reportMap[it]?.mandatory == true) {
                                reportMap.setReportValue(it, CustomReportValue.error)
                            }
                        }
                    }
                }

            }

            withContext(Dispatchers.IO) {
                reportAdIo(reportMap)
            }
        }
    }
}
