/*
 * Shows the first lobby item's hero as a poster with logo, title, subtitle and a row of items, and
 * can play that hero's teaser video in the same slot. bind sets up the views and click handlers.
 * The cast-state observer, registered in onAttachedToWindow, starts or ends the teaser on each
 * state change. While the teaser plays, the poster is hidden and the adapter callback shows a mute
 * control; endVideo reverses this. onDetachedFromWindow kills the player and drops the observer,
 * so each reattach decides playback afresh.
 */
package com.melbera.mako.VOD.controller.viewholders.mainLobbyVH

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.findViewTreeLifecycleOwner
import com.bumptech.glide.Glide
import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.controller.adapters.lobby.RowItemsAdapter
import com.melbera.mako.VOD.databinding.HpVhItemHeroTabletBinding
import com.melbera.mako.VOD.view.LobbyAdapterCallBack
import com.melbera.mako.VOD.view.ResultOnClickListener
import com.jalnovan.kscore.ksplayer.helpers.ItemType
import com.jalnovan.kscore.ksplayer.helpers.PlayerCallback
import com.jalnovan.kscore.ksplayer.helpers.PlayerCastState
import com.jalnovan.kscore.ksplayer.helpers.ReasonReport
import com.jalnovan.kscore.ksplayer.helpers.managers.CastManager
import com.jalnovan.kscore.ksplayer.model.KsPlayItem
import com.jalnovan.kscore.ksplayer.model.measurments.PlayerPageParams
import com.jalnovan.twelvePlusCore.model.items.HomepageBigItemComponent
import com.jalnovan.twelvePlusCore.model.items.HomepageComponent
import org.json.JSONObject

class HeroTabletLobbyVH(
    val binding: HpVhItemHeroTabletBinding,
    private val lobbyAdapterCallBack: LobbyAdapterCallBack
) : BaseLobbyVH(binding.root), PlayerCallback {

    /**
     * Every lookup here uses lobbyItems.first(), which throws on an empty list, so the component
     * must hold at least one item. The cast also throws for any type other than
     * HomepageBigItemComponent.
     */
    override fun bind(component: HomepageComponent, resultOnClickListener: ResultOnClickListener) {
        Log.d("onViewAttached", "bind: ")
        this.component = component as HomepageBigItemComponent

        // Tapping muteBtn unmutes the player and shows unmuteBtn. The unmuteBtn handler mutes and
        // shows muteBtn, so muteBtn is visible exactly while sound is off.
        binding.muteBtn.setOnClickListener {
            disableMute()
            resultOnClickListener.reportClick(null, binding.muteBtn.resources.getString(R.string.common_navbar), binding.muteBtn.resources.getString(R.string.mute_tag))
        }

        binding.unmuteBtn.setOnClickListener {
            mute()
            resultOnClickListener.reportClick(null, binding.unmuteBtn.resources.getString(R.string.common_navbar), binding.unmuteBtn.resources.getString(R.string.mute_tag))
        }

        Glide.with(binding.poster).load(component.lobbyItems.first().hero.picUrl).into(binding.poster)
        Glide.with(binding.lobbyLogo).load(component.lobbyItems.first().hero.logo).into(binding.lobbyLogo)
        binding.title.text = component.lobbyItems.first().hero.title
        if (component.lobbyItems.first().hero.title != "" && component.lobbyItems.first().hero.title.isNotEmpty()) binding.title.visibility = View.VISIBLE
        else binding.title.visibility = View.GONE
        val adapter = RowItemsAdapter(component.component, resultOnClickListener)
        binding.specialHorizontalRecycler.adapter = adapter

        binding.extraInfo.text = component.lobbyItems.first().hero.subtitle
        if (component.lobbyItems.first().hero.subtitle != "" && component.lobbyItems.first().hero.subtitle.isNotEmpty()) binding.extraInfo.visibility = View.VISIBLE
        else binding.extraInfo.visibility = View.GONE

        binding.showButton.setOnClickListener {
            // The reported payload is the item's clickItem JSON with teaser_picture set to the
            // hero picture URL. If clickItem doesn't parse, the exception is swallowed and an
            // empty string is reported.
            var itemClick = ""
            try {
                itemClick = JSONObject(component.lobbyItems.first().clickItem).put("teaser_picture", component.lobbyItems.first().hero.picUrl).toString()
            } catch (e: Exception) {
            }
            if (binding.ksPlayerView.isPlaying) binding.ksPlayerView.pause(reasonReport = ReasonReport.user)
            resultOnClickListener.onItemClick(component.lobbyItems.first())
            resultOnClickListener.reportClick(itemClick)
        }
    }

    /**
     * Builds a PROMO play item from the hero's teaser ids and poster URL, tagged with player
     * location teaser. It does nothing when the hero has no teaser.
     */
    fun playVideoInHero() {
        Log.d("onViewAttached", "onViewAttached: ")
        if (component.lobbyItems.first().hero.playVideoInTeaser.isNotEmpty()) {
            val videoPosterUrl = component.lobbyItems.first().hero.picUrl
            val videoChannel = component.lobbyItems.first().hero.playVideoInTeaser.videoChannelId
            val videoVCM = component.lobbyItems.first().hero.playVideoInTeaser.videoVcmId
            val videoGallery = component.lobbyItems.first().hero.playVideoInTeaser.videoGalleryChannelId
            val itemType = ItemType.PROMO
            val itemAnalyticsData = PlayerPageParams(playerLocation = "teaser")
            val ksPlayItem = KsPlayItem(videoVcmId = videoVCM, channelId = videoChannel, galleryChannelId = videoGallery, image = videoPosterUrl, itemType = itemType, playerPageParams = itemAnalyticsData)

            // The poster stays until onPlayerReady. It is then made INVISIBLE rather than GONE, so
            // it keeps its layout space. Both the watch-time stop and the finish event go through
            // endVideo.
            binding.ksPlayerView.prepare(ksPlayItem, object : PlayerCallback {
                override fun onPlayerReady() {
                    super.onPlayerReady()
                    binding.poster.visibility = View.INVISIBLE
                    binding.liveInHeroShadow.visibility = View.VISIBLE
                    binding.ksPlayerView.visibility = View.VISIBLE
                    lobbyAdapterCallBack.showMute()
                }
                override fun onStopWatchingTime() {
                    endVideo()
                }
                override fun onPlayerFinish(nextEpisodeExists: Boolean) {
                    endVideo()
                }
            })
        }
    }

    /**
     * If the player throws while muting, the buttons are left as they were.
     */
    fun mute() {
        try {
            binding.ksPlayerView.mute()
            binding.muteBtn.visibility = View.VISIBLE
            binding.unmuteBtn.visibility = View.GONE
        } catch (e: Exception) {}
    }

    fun disableMute() {
        binding.muteBtn.visibility = View.GONE
        binding.unmuteBtn.visibility = View.VISIBLE
        binding.ksPlayerView.unMute()
    }

    /**
     * The poster and the mute-control change happen at once. Killing the player and hiding its
     * views run 100 ms later on the main thread, so the poster is already visible when the player
     * view goes away.
     */
    fun endVideo() {
        binding.poster.visibility = View.VISIBLE
        lobbyAdapterCallBack.hideMute()
        Handler(Looper.getMainLooper()).postDelayed({
            binding.ksPlayerView.killPlayer {}
            binding.liveInHeroShadow.visibility = View.GONE
            binding.ksPlayerView.visibility = View.GONE
        }, 100)
    }

    /**
     * Only playback that is both playing and live is paused, reported as caused by scrolling.
     */
    fun pauseVideo() {
        if (binding.ksPlayerView.isPlaying && binding.ksPlayerView.isLive) binding.ksPlayerView.pause(reasonReport = ReasonReport.scroll)
    }

    /**
     * State none plays the teaser when one exists; any other cast state ends local playback.
     */
    private val observer = Observer<PlayerCastState> { castState ->
        Log.d("castCheck", "HeroLobbyVH onViewAttachedToWindow. state = $castState ")
        when (castState) {
            PlayerCastState.none -> if (component.lobbyItems.first().hero.playVideoInTeaser.isNotEmpty()) playVideoInHero()
            else -> endVideo()
        }
    }

    /**
     * Removing before observing keeps a single registration across repeated attaches. Nothing is
     * registered when the view has no lifecycle owner.
     */
    fun onAttachedToWindow() {
        itemView.findViewTreeLifecycleOwner()?.apply {
            CastManager.getSharedInstance(itemView.context).castState.removeObserver(observer)
            CastManager.getSharedInstance(itemView.context).castState.observe(this, observer)
        }
    }

    /**
     * After detach, the holder neither plays nor reacts to cast changes.
     */
    fun onDetachedFromWindow() {
        Log.d("onViewAttached", "onViewDetachedFromWindow: ")
        lobbyAdapterCallBack.hideMute()
        pauseVideo()
        binding.ksPlayerView.killPlayer {}
        itemView.findViewTreeLifecycleOwner()?.let {
            CastManager.getSharedInstance(itemView.context).castState.removeObserver(observer) }
    }
}
