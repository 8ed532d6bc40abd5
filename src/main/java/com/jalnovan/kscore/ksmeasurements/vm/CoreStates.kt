package com.jalnovan.kscore.ksmeasurements.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.jalnovan.kscore.feed.model.room.FeedRepositoryLocal
import com.jalnovan.kscore.user.model.PromoAd

/**
 * Progress of a page's reports: page view sent, all announced display ads queued, how many ads
 * were announced, and whether reports may follow the page view.
 */
data class CoreAdsReportState(
    val pvDone: Boolean = false,
    val adsDone: Boolean = false,
    var numOfAds: Int = 0,
    val status: Boolean = false
)

enum class PromoStatus { UNKNOWN, RESET, VISIBLE }

data class PromoMainState(
    val status: PromoStatus,
    val data: PromoAd,
    val isExpanded: Boolean
) {
    val showExpandedPromoImage: Boolean get() = isExpanded
}

data class PromoComponentState(
    val status: PromoStatus,
    val data: PromoAd
)

/**
 * Builds view models that take the feed's local repository, such as BaseFeedViewModel and its
 * subclasses.
 */
class CoreViewModelFactory(private val localRepo: FeedRepositoryLocal) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        modelClass.getConstructor(FeedRepositoryLocal::class.java).newInstance(localRepo)
}
