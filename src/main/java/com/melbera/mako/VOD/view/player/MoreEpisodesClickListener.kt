/*
 * Callbacks from a more-episodes list: close with a resume flag, item click, optional open-dialog
 * hook and click reports.
 */
package com.melbera.mako.VOD.view.player

import com.jalnovan.twelvePlusCore.model.items.ImageItem

interface MoreEpisodesClickListener {
    fun onCloseMoreEpisodes(shouldResume: Boolean)
    fun onMoreEpisodesItemClick(item: ImageItem)
    fun onMoreEpisodesOpenDialog() {}
    fun reportClick(domoClickReport: String = "")
}
