package com.jalnovan.kscore.ksplayer.view

/**
 * The base of the app's player controls, as KsCoreManager's controls map names it.
 */
typealias PlayerViewControls = KsPlayerControlsView
