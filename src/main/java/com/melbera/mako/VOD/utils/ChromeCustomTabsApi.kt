/*
 * Wraps a single CustomTabsIntent.Builder. The setter methods configure the toolbar color, the
 * action button and the menu items, and openLinkInChromeCustomTabs builds an intent from that
 * state and launches the URL. Call the setters before opening a link. The builder is kept across
 * launches, so added menu items carry over to later ones.
 */
package com.melbera.mako.VOD.utils

import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.util.Log

import androidx.browser.customtabs.CustomTabsIntent

class ChromeCustomTabsApi {

    private val mBuilder: CustomTabsIntent.Builder

    init {
        mBuilder = CustomTabsIntent.Builder()
    }

    /**
     * Color string should be like "#FF0033"
     */
    fun setAddressBarColor(hexColor: String) {
        // Color.parseColor throws IllegalArgumentException for a malformed string, and nothing
        // here catches it.
        mBuilder.setToolbarColor(Color.parseColor(hexColor))
    }

    fun setActionButton(icon: Bitmap, description: String, pendingIntent: PendingIntent, isTinted: Boolean) {
        mBuilder.setActionButton(icon, description, pendingIntent, isTinted)
    }

    fun addMenuItem(menuItemTitle: String, menuItemPendingIntent: PendingIntent) {
        mBuilder.addMenuItem(menuItemTitle, menuItemPendingIntent)
    }

    fun openLinkInChromeCustomTabs(activity: Context, url: String) {

        try {
            // Use a CustomTabsIntent.Builder to configure CCT.
            val customTabsIntent = mBuilder.build()

            // Relative links are resolved against the app host
            var absoluteUrl = url
            if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                absoluteUrl = "https://$url"
                if (!absoluteUrl.startsWith("https://app.portal.example")) {
                    absoluteUrl = absoluteUrl.replace("https://", "https://app.portal.example")
                    if (!absoluteUrl.startsWith("https://app.portal.example/")) {
                        absoluteUrl = absoluteUrl.replace("https://app.portal.example", "https://app.portal.example/")
                    }
                }
            }
            // Launch CCT
            customTabsIntent.launchUrl(activity, Uri.parse(absoluteUrl))
        } catch (e: Exception) {
            // Any failure, such as no installed app being able to handle the intent, is logged
            // with the original url and not rethrown.
            Log.e("ChromeCustomTabsApi", "openLinkInChromeCustomTabs: $url", e)
        }

    }
}
