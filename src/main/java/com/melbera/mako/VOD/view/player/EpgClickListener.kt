/*
 * Callbacks to switch to another EpgItem or close the view.
 */
package com.melbera.mako.VOD.view.player

import com.jalnovan.kscore.ksplayer.model.epg.EpgItem

interface EpgClickListener {
    fun onChangeEpg(nextItem: EpgItem)
    fun onCloseEpg()
}
