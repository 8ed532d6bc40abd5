package com.melbera.mako.VOD.view.player

import com.jalnovan.kscore.ksplayer.helpers.ActionReport
import com.jalnovan.kscore.ksplayer.helpers.ReasonReport
import com.jalnovan.twelvePlusCore.model.pages.PageParams

/**
 * What a player fragment asks of its activity.
 */
interface FragmentCallbacks {
    /**
     * Leaves the player; the reports are those of stopping playback.
     */
    fun onExit(actionReport: ActionReport = ActionReport.pause, reasonReport: ReasonReport = ReasonReport.none)
    fun startNextEpisode(pageUrl: String, isNextEpisode: Boolean, source: PageParams)
    fun onLogin()
}
