/*
 * Lets WebViewClient ask its owner to close the web view.
 */
package com.melbera.mako.VOD.model

interface OnCloseWebViewListener {
    fun onCloseWebView()
}
