/*
 * Wraps a native custom-format ad as a feed entry, holding mutable scroll and reporting state
 * beside its position.
 */
package com.jalnovan.kscore.feed.model

import com.google.android.gms.ads.nativead.NativeCustomFormatAd
import com.jalnovan.kscore.ksplayer.helpers.ActionReport
import com.jalnovan.kscore.ksplayer.helpers.ReasonReport

/**
 * The default vcmId comes from index, so index 3 gives "ad_at_index_3".
 */
data class AdFeedItem(val ad: NativeCustomFormatAd,
                      val index: Int = 0,
                      var canScroll: Boolean = true,
                      var lastReasonReported: ReasonReport = ReasonReport.none,
                      var lastActionReported: ActionReport = ActionReport.none,
                      var sequenceViewNum: Int = 0,
                      override val vcmId: String = "ad_at_index_$index"
) : BaseFeedItem()
