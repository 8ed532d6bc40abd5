/*
 * Gathers app, device and user identifiers into a multi-line text block, and reads the raw
 * cust_params resource as text. Both are stateless functions on a singleton object and need a
 * Context.
 */
package com.melbera.mako.VOD.utils

import android.content.Context

import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.model.config.MainConfig
import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.user.UserManager
import com.jalnovan.twelvePlusCore.Core

import java.io.IOException

object AppUtils {

    fun buildMessageFromDeviceData(context: Context): StringBuilder {
        val stringBuilder = StringBuilder()

        // The six leading newlines come before the first field; the result is returned as a
        // StringBuilder so the caller can keep appending.
        stringBuilder.append("\n\n\n\n\n\nDeviceId: ").append(Core.appData.deviceId).append("\n")
        stringBuilder.append("App id: ").append(MainConfig.params.appId).append("\n")
        // The FCM token comes from the app's shared preferences file under the key fcmToken, and
        // its line is left out when blank.
        val regId = Utils.getStringFromPreferences(context, context.getString(R.string.shared_preferences_file_key), "fcmToken")
        if (!regId.isBlank()) {
            stringBuilder.append("Reg ID: ").append(regId).append("\n")
        }
        // With no signed-in user, the account line is still written with an empty value.
        val accountId = UserManager.user.value?.accountId ?: ""
        stringBuilder.append("Account id: ").append(accountId).append("\n")
        stringBuilder.append("Platform: ").append(Core.appData.platform).append("\n")
        stringBuilder.append("App Version: ").append(Core.appData.appVersion).append("\n")
        stringBuilder.append("App Build Number: ").append(KsCoreManager.appVersionCode).append("\n")
        stringBuilder.append("Device: ").append(Core.appData.deviceModel).append("\n")
        stringBuilder.append("Android Version: ").append(Core.appData.osVersion).append("\n")
        stringBuilder.append("Screen size: ").append(Utils.getScreenWidth(context)).append(" X ").append(Utils.getScreenHeight(context)).append("\n")
        stringBuilder.append("User id: ").append(KsCoreManager.getUserId(context)).append("\n")
        stringBuilder.append("Visit id: ").append(KsCoreManager.getVisitId(context)).append("\n")

        // Two trailing newlines separate the block from any text appended after it.
        stringBuilder.append("\n\n")

        return stringBuilder
    }

    @Throws(IOException::class)
    fun getCustParamsFromResources(context: Context): String {
        // readText loads the whole resource into one String; use closes the reader and the stream
        // even when reading throws.
        return context.resources.openRawResource(R.raw.cust_params).use { stream ->
            stream.bufferedReader().use { it.readText() }
        }
    }
}
