package com.jalnovan.kscore.helpers

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Holds what the app was opened with (deep link, push id, UTM values) until the page views that
 * report it have consumed it.
 */
object DeepLinkManager {
    private val _url = MutableLiveData("")
    val url: LiveData<String> = _url

    private var _pushId = 0
    val pushId: Int get() = _pushId

    private var reportFromLobby = true
    val shouldReportFromLobby: Boolean get() = reportFromLobby

    var utm_source = ""
        private set
    var utm_medium = ""
        private set
    var utm_campaign = ""
        private set

    /** True while the lobby should handle the first interstitial. */
    var firstInter = true

    /** False makes the next show page skip its interstitial. */
    @JvmField
    var secondInter = true

    fun setPushId(pushId: Int) {
        _pushId = pushId
    }

    fun clearPushID() {
        _pushId = 0
    }

    fun setShouldReportFromLobby(shouldReport: Boolean) {
        reportFromLobby = shouldReport
    }

    fun setSecondInter(value: Boolean) {
        secondInter = value
    }

    /**
     * Stores the deep link and takes the utm_source, utm_medium and utm_campaign query values from
     * it.
     */
    fun updateUrl(deepLink: String) {
        val uri = android.net.Uri.parse(deepLink)
        utm_source = runCatching { uri.getQueryParameter("utm_source") }.getOrNull() ?: ""
        utm_medium = runCatching { uri.getQueryParameter("utm_medium") }.getOrNull() ?: ""
        utm_campaign = runCatching { uri.getQueryParameter("utm_campaign") }.getOrNull() ?: ""
        _url.postValue(deepLink)
    }

    fun clearUrl() {
        _url.postValue("")
    }

    fun clearUtmSource() {
        utm_source = ""
    }

    fun clearUtmMedium() {
        utm_medium = ""
    }

    fun clearUtmCampaign() {
        utm_campaign = ""
    }

    fun isEmpty() = url.value.isNullOrBlank() && pushId == 0

    /**
     * Back to a plain launch: no deep link, push or UTM values, and the lobby reports its page.
     */
    fun reset() {
        clearUrl()
        clearPushID()
        clearUtmSource()
        clearUtmMedium()
        clearUtmCampaign()
        reportFromLobby = true
    }
}
