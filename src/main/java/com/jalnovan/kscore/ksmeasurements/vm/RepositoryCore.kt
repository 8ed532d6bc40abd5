package com.jalnovan.kscore.ksmeasurements.vm

import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.helpers.NetworkManager
import com.jalnovan.kscore.helpers.NetworkResponse
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.ksmeasurements.helpers.EventType
import com.jalnovan.kscore.ksmeasurements.helpers.Name
import com.jalnovan.kscore.ksmeasurements.model.schema.SchemaObject
import com.jalnovan.kscore.ksmeasurements.vm.reportDisplayAds as reportDisplayAdsExtension
import com.jalnovan.kscore.user.model.PromoAd
import java.util.EnumMap
import kotlinx.coroutines.flow.update
import org.json.JSONObject

/**
 * Network side of CoreViewModel: page loads, promos, preload checks and display-ad reports.
 */
object RepositoryCore {
    val repositoryReportHandler = RepositoryReportHandler

    /**
     * Loads a page. Its "domoPageView" becomes the view model's page view, reported when
     * `shouldReport` is set; a failure is posted to networkResponse and reported as an error.
     */
    suspend fun getPageWithResponseBlock(
        url: String,
        timeout: Int,
        tries: Int,
        vm: CoreViewModel,
        shouldReport: Boolean,
        isRefreshed: Boolean,
        isInterstitial: Boolean
    ): NetworkResponse {
        val response = NetworkManager.get(url, timeout, tries)
        if (response is NetworkResponse.ResponseJSONObject) {
            vm.updateDomoPageView(Utils.getJsonObject(response.response, "domoPageView"))
            if (shouldReport) vm.reportPv(isRefreshed = isRefreshed, isInterstitial = isInterstitial)
        } else if (response is NetworkResponse.ResponseError) {
            vm._networkResponse.postValue(response)
            KsCoreManager.reportError(response.errorItem)
        }
        return response
    }

    /** Runs on the main thread: hands a loaded page to the screens observing networkResponse. */
    fun pageResponseBlock(vm: CoreViewModel, response: NetworkResponse.Success?) {
        response?.let { vm._networkResponse.value = it }
    }

    /** Whether an interstitial should be preloaded for the page; true unless the reply says no. */
    suspend fun getPreloadByUrlBlock(requestUrl: String): Boolean {
        val response = NetworkManager.get(requestUrl) as? NetworkResponse.ResponseJSONObject ?: return true
        return Utils.getJsonBooleanValue(response.response, "preload", true)
    }

    suspend fun fetchPromoComponentActivityBlock(promoUrl: String, vm: CoreViewModel) {
        val promoAd = fetchPromoAd(promoUrl) ?: return
        vm._promoComponentState.update { it.copy(status = PromoStatus.VISIBLE, data = promoAd) }
    }

    suspend fun reportDisplayAdsBlock(domoAdJson: JSONObject, vm: CoreViewModel) {
        vm.reportDisplayAdsExtension(domoAdJson)
    }
}

/** A promo reply that names an image or a link; anything else gives null. */
internal suspend fun fetchPromoAd(promoUrl: String): PromoAd? {
    val response = NetworkManager.get(promoUrl) as? NetworkResponse.ResponseJSONObject ?: return null
    return PromoAd(response.response).takeIf { it.isNotEmpty() }
}

suspend fun fetchMainPromoActivityBlock(promoUrl: String, vm: CoreViewModel) {
    val promoAd = fetchPromoAd(promoUrl) ?: return
    vm._promoMainState.update { it.copy(status = PromoStatus.VISIBLE, data = promoAd) }
}

suspend fun reportPvBlock(
    timeStamp: Long,
    vm: CoreViewModel,
    isRefreshed: Boolean,
    isCommercial: Boolean,
    isInterstitial: Boolean
) = vm.reportPv(timeStamp, isRefreshed, isCommercial, isInterstitial)

/** Sends the filled page view, then marks it done. */
internal fun CoreViewModel.reportPvFill(reportMap: EnumMap<Name, SchemaObject>) {
    KsCoreManager.report(EventType.page_view, reportMap)
    updateStatePvDone(true)
}

internal fun reportDisplayAdsIo(reportMap: EnumMap<Name, SchemaObject>) =
    KsCoreManager.report(EventType.ads, reportMap)
