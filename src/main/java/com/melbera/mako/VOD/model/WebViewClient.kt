/*
 * Intercepts navigation in a WebView to serve a small URL bridge. A URL starting with js-bridge is
 * split on colons, and its second part picks the action. The parts after it name the page's script
 * object, function and callback argument that receive any answer. Bridge URLs are never loaded.
 * Other URLs get the default handling. Closing goes through the listener given at construction.
 */
package com.melbera.mako.VOD.model

import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebView

import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.twelvePlusCore.Core

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Calendar

import org.json.JSONException
import org.json.JSONObject

class WebViewClient constructor(val listener: OnCloseWebViewListener) : android.webkit.WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {

        if (request?.url.toString().startsWith("js-bridge")) {
            val requestUrlSplit = request?.url.toString().split(":")
            // Only the page itself calls the bridge, and the names it gives are plain script names.
            if (request?.isForMainFrame != true || requestUrlSplit.drop(2).any { !it.matches(Regex("[\\w$]+")) }) return true

            // An unknown action does nothing but is still answered with true below.
            when (requestUrlSplit[1]) {
                "makoResolveVariable" -> {
                    fetchResolveVariable(view, requestUrlSplit)
                }

                "identifyUser" -> {
                    fetchIdentifyUser(view, requestUrlSplit)
                }

                "disableScreenTimeout" -> {
                    // Nothing in this class clears the flag again.
                    view?.keepScreenOn = true
                }

                "back" -> {
                    if (request?.hasGesture() == true) { // only close when triggered by a user gesture
                        listener.onCloseWebView()
                    }

                }

            }
            // The bridge URL is answered here, so the WebView does not load it.
            return true
        }

        return super.shouldOverrideUrlLoading(view, request)
    }

    private fun fetchIdentifyUser(view: WebView?, requestUrlSplit: List<String>) {
        val jsonData = JSONObject()
        try {
            val deviceId = "12plus_" + Core.appData.deviceId
            jsonData.putOpt("device_id", deviceId)
            jsonData.putOpt("os_type", "Android")
            jsonData.putOpt("os_version", Build.VERSION.RELEASE)
            val calendar = Calendar.getInstance()
            val hour = calendar[Calendar.HOUR_OF_DAY]
            val minute = calendar[Calendar.MINUTE]
            val date = calendar.time.time
            jsonData.putOpt("timestamp", date)
            // Hour and minute are appended without padding, so 9:05 adds "95" after the device id
            // and fixed text; timestamp is milliseconds since the epoch and tzoffset is always 0.
            jsonData.putOpt("signature",
                Utils.hashSHA256("$deviceId" + "makoIdentification" + hour + minute))
            jsonData.putOpt("tzoffset", 0)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        var jsonDataString = jsonData.toString()
        try {
            // Form-encoding leaves no quotes in the text, so it stays inside the single-quoted
            // argument: {"a":1} becomes %7B%22a%22%3A1%7D.
            jsonDataString = URLEncoder.encode(jsonDataString, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        val objName = requestUrlSplit[2]
        val functionName = requestUrlSplit[3]
        val callbackParam = requestUrlSplit[4]
        // For "js-bridge:identifyUser:app:cb:42" this builds javascript:app.cb(42,'<encoded
        // JSON>').
        val javascript = "javascript:" + objName + "." + functionName + "(" +
                callbackParam + "," + "'" + jsonDataString + "'" +
                ")"
        view?.evaluateJavascript(javascript) { }
    }

    private fun fetchResolveVariable(view: WebView?, requestUrlSplit: List<String>) {
        val objName = requestUrlSplit[2]
        val functionName = requestUrlSplit[3]
        val callbackParam = requestUrlSplit[4]
        // Answers with a string holding one space, sent through loadUrl rather than
        // evaluateJavascript.
        val finalUrl = "javascript:" + objName +
                "." + functionName + "(" +
                callbackParam + "," + "'" + " " + "'" + ")"

        view?.loadUrl(finalUrl)
    }
}
