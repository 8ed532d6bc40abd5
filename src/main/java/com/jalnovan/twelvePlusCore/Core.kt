package com.jalnovan.twelvePlusCore

import android.content.Context
import com.jalnovan.twelvePlusCore.managers.AppStart
import com.jalnovan.twelvePlusCore.managers.HistoryManager
import com.jalnovan.twelvePlusCore.model.AppData
import com.jalnovan.twelvePlusCore.model.AppStartCallback

/**
 * App-wide state of this layer. appData exists from the start because pages read it when they are
 * built; init fills it and then runs the app start (user, user group, gdt, history).
 */
object Core {
    val appData = AppData()
    val historyManager = HistoryManager()

    suspend fun init(
        context: Context,
        platform: String,
        appId: String,
        baseUrl: String,
        gdt: String,
        entitlements: String,
        gdsValidDays: Long,
        getHistory: String,
        addHistory: String,
        historyItems: Int,
        historyDays: Long,
        isAbroad: Boolean,
        userGroup: String,
        default_iu: String,
        secondPreloadUI: String,
        interstitialAdUnit: String,
        pushTag: String,
        removePushTag: String,
        requestTimeout: Int,
        callback: AppStartCallback
    ) {
        appData.init(
            context, platform = platform, appId = appId, baseUrl = baseUrl,
            getHistory = getHistory, addHistory = addHistory,
            historyItems = historyItems, historyDays = historyDays,
            default_iu = default_iu, secondPreloadUI = secondPreloadUI, interstitialAdUnit = interstitialAdUnit,
            pushTag = pushTag, removePushTag = removePushTag, isAbroad = isAbroad, requestTimeout = requestTimeout
        )
        AppStart(context, userGroup, gdt, entitlements, gdsValidDays, callback).loadUser()
    }
}
