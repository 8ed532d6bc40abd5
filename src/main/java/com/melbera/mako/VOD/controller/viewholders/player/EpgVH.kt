/*
 * Binds one EPG programme card in the player: its image, programme name and start time, plus icons
 * and overlays chosen by whether the programme is future, live or playing. Programmes that are not
 * future get a play icon and a click that passes the EpgItem to EpgClickListener.onChangeEpg.
 * Future programmes are covered by the grey overlay and made unclickable. The live and playing
 * checks run after the future check, so they can replace the icon set there with the restart icon.
 */
package com.melbera.mako.VOD.controller.viewholders.player

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.view.player.EpgClickListener
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.ksplayer.model.epg.EpgItem

class EpgVH(itemView: View, private val epgClickListener: EpgClickListener) : PlayerBaseItemVH(itemView) {
    private val title: TextView = itemView.findViewById(R.id.item_title)
    private val image: ImageView = itemView.findViewById(R.id.more_episodes_image)
    private val indication: ImageView = itemView.findViewById(R.id.indication)
    private val nowInTwelve: ImageView = itemView.findViewById(R.id.now_in_twelve)
    private val playingNow: TextView = itemView.findViewById(R.id.play_now)
    private val unclickableBackground: View = itemView.findViewById(R.id.unclickable_background)
    private val extraInfo: TextView = itemView.findViewById(R.id.item_extra_info)

    init {
        // Clips both views to their outline so their drawn content stays inside each view's shape.
        image.clipToOutline = true
        unclickableBackground.clipToOutline = true
    }

    override fun bind(item: EpgItem) {
        // TODO figure out how to crop the image to fit the parent container
        Glide
            .with(image)
            .load(item.picture).into(image)
        image.clipToOutline = true
        title.text = item.programName
        extraInfo.text = item.displayStartTime

        if (!item.isFuture) {
            itemView.isClickable = true
            itemView.setOnClickListener {
                epgClickListener.onChangeEpg(item)
            }
            indication.visibility = View.VISIBLE
            indication.setImageResource(R.drawable.player_play_ic)
            unclickableBackground.visibility = View.GONE
        } else {
            indication.visibility = View.GONE
            unclickableBackground.visibility = View.VISIBLE
            indication.setImageResource(R.drawable.gray_arrow)
            itemView.isClickable = false
        }

        // A live programme shows the now-in-twelve badge and never the playing-now label. A
        // programme that is not live shows playing-now only while it is playing.
        if (item.isLive) {
            playingNow.visibility = View.GONE
            nowInTwelve.visibility = View.VISIBLE
            if (item.isPlaying) {
                indication.setImageResource(R.drawable.restart_ic)
            }
        } else {
            if (item.isPlaying) {
                playingNow.visibility = View.VISIBLE
                nowInTwelve.visibility = View.GONE
                indication.setImageResource(R.drawable.restart_ic)
            } else {
                playingNow.visibility = View.GONE
                nowInTwelve.visibility = View.GONE
            }
        }
        // Sets the icon size to the screen width times the epg_item_width_proportions dimension,
        // divided by Utils.getDp. The height then copies the width, which keeps the icon square.
        indication.layoutParams?.width = ((Utils.getScreenWidth(itemView.context) *
                itemView.context.resources.getDimension(R.dimen.epg_item_width_proportions) /
                Utils.getDp(itemView.context)).toInt())
        indication.layoutParams?.height = indication.layoutParams.width
    }
}
