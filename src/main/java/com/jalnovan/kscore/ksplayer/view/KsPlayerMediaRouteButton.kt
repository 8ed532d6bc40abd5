package com.jalnovan.kscore.ksplayer.view

import android.content.Context
import android.util.AttributeSet

import androidx.mediarouter.app.MediaRouteButton

import com.jalnovan.kscore.ksplayer.helpers.managers.CastManager

/**
 * The cast button; it shows only while cast devices are available.
 */
class KsPlayerMediaRouteButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    MediaRouteButton(context, attrs) {

    init {
        CastManager.getSharedInstance(context).setUpMediaRouteButton(this)
    }
}
