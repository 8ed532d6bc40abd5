/*
 * Shows the home-page hero from the component's first item as a poster, logo, title, subtitle and
 * watch button, and plays the hero's teaser in ksPlayerView while nothing is cast.
 * onAttachedToWindow registers a cast-state observer on the view's lifecycle owner. That observer
 * starts the teaser for PlayerCastState.none and ends it for any other state. onDetachedFromWindow
 * hides mute, pauses and kills the player, and unregisters the observer. The observer reads the
 * component field that bind stores, so bind must run before it fires.
 */
package com.melbera.mako.VOD.controller.viewholders.mainLobbyVH

import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.findViewTreeLifecycleOwner
import com.bumptech.glide.Glide
import com.melbera.mako.VOD.databinding.HpVhItemHeroBinding
import com.melbera.mako.VOD.view.LobbyAdapterCallBack
import com.melbera.mako.VOD.view.ResultOnClickListener
import com.jalnovan.kscore.ksmeasurements.helpers.PlayerState
import com.jalnovan.kscore.ksplayer.helpers.ItemType
import com.jalnovan.kscore.ksplayer.helpers.PlayerCallback
import com.jalnovan.kscore.ksplayer.helpers.PlayerCastState
import com.jalnovan.kscore.ksplayer.helpers.ReasonReport
import com.jalnovan.kscore.ksplayer.helpers.managers.CastManager
import com.jalnovan.kscore.ksplayer.model.KsPlayItem
import com.jalnovan.kscore.ksplayer.model.measurments.PlayerPageParams
import com.jalnovan.twelvePlusCore.model.items.HomepageComponent
import com.jalnovan.twelvePlusCore.model.items.HomepageItem
import org.json.JSONObject

class HeroLobbyVH(val binding: HpVhItemHeroBinding, private val lobbyAdapterCallBack: LobbyAdapterCallBack) : BaseLobbyVH(binding.root),
    PlayerCallback {

    /**
     * For no cast, starts the teaser if the hero has one. For any other state, ends the video and
     * shows the poster, so the teaser never plays locally during a cast.
     */
    private val observer = Observer<PlayerCastState> { state ->
        Log.d("castCheck", "HeroLobbyVH onViewAttachedToWindow. state = $state ")
        when (state) {
            PlayerCastState.none -> {
                // Every hero field comes from lobbyItems.first() cast to HomepageItem. An empty
                // list throws NoSuchElementException, and any other item type throws
                // ClassCastException.
                if ((component.lobbyItems.first() as HomepageItem).hero.playVideoInTeaser.isNotEmpty())
                    playVideoInHero()
            }

            else -> {
                endVideo()
            }
        }
    }

    override fun bind(
        component: HomepageComponent,
        resultOnClickListener: ResultOnClickListener
    ) {
        Log.d("onViewAttached", "bind: ")
        this.component = component

        Glide.with(binding.poster).load((component.lobbyItems.first() as HomepageItem).hero.picUrl ).into(
            binding.poster
        )
        Glide.with(binding.lobbyLogo).load((component.lobbyItems.first() as HomepageItem).hero.logo) .into(
            binding.lobbyLogo
        )
        binding.title.text = (component.lobbyItems.first() as HomepageItem).hero.title
        // The title and subtitle views collapse with GONE when their text is empty.
        if ((component.lobbyItems.first() as HomepageItem).hero.title != "" && (component.lobbyItems.first() as HomepageItem).hero.title.isNotEmpty())
            binding.title.visibility = View.VISIBLE
        else
            binding.title.visibility = View.GONE
        binding.extraInfo.text = (component.lobbyItems.first() as HomepageItem).hero.subtitle
        if ((component.lobbyItems.first() as HomepageItem).hero.subtitle != "" && (component.lobbyItems.first() as HomepageItem).hero.subtitle.isNotEmpty())
            binding.extraInfo.visibility = View.VISIBLE
        else
            binding.extraInfo.visibility = View.GONE
        binding.watchButton.text = (component.lobbyItems.first() as HomepageItem).hero.buttonText

        binding.watchButton.setOnClickListener {

            var clickItem = ""
            try {
                // Adds teaser_picture, set to the hero picture URL, to the item's click JSON. If
                // clickItem is not a valid JSON object, the constructor throws and an empty string
                // is reported instead.
                clickItem =
                    JSONObject((component.lobbyItems.first() as HomepageItem).clickItem).put("teaser_picture", (component.lobbyItems.first() as HomepageItem).hero.picUrl).toString()
            }catch (e:Exception){
                clickItem = ""
            }

            // A playing teaser is paused, reported with the user reason, before the click is
            // forwarded and reported.
            binding.ksPlayerView.run { if (isPlaying) pause(reasonReport = ReasonReport.user) }
            resultOnClickListener.onItemClick(component.lobbyItems.first() )
            resultOnClickListener.reportClick(clickItem)
        }
    }

    /**
     * Prepares the hero's teaser video in ksPlayerView when [HomepageItem.Hero.playVideoInTeaser] is not empty.
     * Once the player is ready the poster is hidden and the mute button is shown.
     *
     * Called from the cast state observer when nothing is being cast.
     */
    fun playVideoInHero() {
        Log.d("onViewAttached", "onViewAttached: ")
        // Builds a PROMO item in teaser state from the hero's teaser data, and prepare reports
        // back through the callback below.
        if ((component.lobbyItems.first() as HomepageItem).hero.playVideoInTeaser.isNotEmpty()) {
                val ksPlayItem = KsPlayItem(
                    image = (component.lobbyItems.first() as HomepageItem).hero.picUrl,
                    channelId = (component.lobbyItems.first() as HomepageItem).hero.playVideoInTeaser.videoChannelId,
                    videoVcmId = (component.lobbyItems.first() as HomepageItem).hero.playVideoInTeaser.videoVcmId ,
                    galleryChannelId = (component.lobbyItems.first() as HomepageItem).hero.playVideoInTeaser.videoGalleryChannelId,
                    itemType = ItemType.PROMO,
                    domoPlay = (component.lobbyItems.first() as HomepageItem).hero.playVideoInTeaser.domoPlay,
                    playerState = PlayerState.teaser,
                    playerPageParams = PlayerPageParams(playerLocation = "teaser")
                )

                binding.ksPlayerView.prepare(ksPlayItem, object : PlayerCallback {
                    // The poster gives way to the player and the live shadow only when the player
                    // is ready, so the poster stays up while the teaser loads.
                    override fun onPlayerReady() {
                        super.onPlayerReady()
                        binding.poster.visibility = View.INVISIBLE
                        binding.liveInHeroShadow.visibility = View.VISIBLE
                        binding.ksPlayerView.visibility = View.VISIBLE
                        lobbyAdapterCallBack.showMute()
                    }

                    // Both the end of watching time and the end of playback bring the poster back
                    // through endVideo.
                    override fun onStopWatchingTime(){
                       endVideo()
                    }

                    override fun onPlayerFinish(nextEpisodeExists: Boolean) {
                        endVideo()
                    }
                })

        }
    }

    /**
     * Shows the poster again, hides the mute button and kills the player,
     * hiding the player views once it is gone.
     */
    fun endVideo() {
            // The poster is shown at once, but the player views are hidden only in killPlayer's
            // completion block.
            binding.poster.visibility = View.VISIBLE
            lobbyAdapterCallBack.hideMute()
            binding.ksPlayerView.killPlayer {
                binding.liveInHeroShadow.visibility = View.GONE
                binding.ksPlayerView.visibility = View.GONE
            }
    }

    /**
     * Pauses the player if it is playing a live stream.
     *
     * Called from [onDetachedFromWindow]
     */
    fun pauseVideo() {
        // Only a playing live stream is paused here, with the scroll reason; other playback is not
        // paused.
        if (binding.ksPlayerView.run { isPlaying && isLive } )
            binding.ksPlayerView.pause(reasonReport = ReasonReport.scroll)
    }

    fun onAttachedToWindow() {
        val lifecycleOwner  = itemView.findViewTreeLifecycleOwner()

        // Nothing is observed without a view-tree lifecycle owner. Removing the observer first
        // keeps a single registration when the holder is attached again.
        lifecycleOwner?.let { lifecycleOwner ->
            CastManager.getSharedInstance(itemView.context).castState.removeObserver(observer)
            CastManager.getSharedInstance(itemView.context).castState.observe(lifecycleOwner, observer)
        }

    }

    /**
     * Hides the mute button, pauses and kills the player and stops observing the cast state.
     */
    fun onDetachedFromWindow() {
        Log.d("onViewAttached", "onViewDetachedFromWindow: ")
        lobbyAdapterCallBack.hideMute()
        pauseVideo()
        // The player is killed with an empty completion block, so the poster and player views keep
        // their current visibility.
        binding.ksPlayerView.killPlayer(){}

        if(itemView.findViewTreeLifecycleOwner() != null)
        { CastManager.getSharedInstance(itemView.context).castState.removeObserver(observer) }
    }
}
