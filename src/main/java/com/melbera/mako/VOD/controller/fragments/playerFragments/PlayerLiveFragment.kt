/*
 * Runs the live-channel player screen. It inflates the container binding, wires the floating
 * buttons and a tablet-only swipe on the EPG panel, then hands the player view a KsPlayItem built
 * from the page. Player callbacks (clicks, errors, the stop-watching timeout, cast state) come
 * back here and move the error layout, the EPG panel and the player between killed, paused and
 * playing. The flags epgOpen and stopWatchingVisible record which overlay is up, so that
 * closeWindows, onCastState and onResume pick the right path. Double-taps seek within the current
 * EPG item, using the progress bar value as an offset from its startTime.
 */
package com.melbera.mako.VOD.controller.fragments.playerFragments

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.databinding.ActivityPlayerContainerBinding
import com.melbera.mako.VOD.model.config.MainConfig
import com.melbera.mako.VOD.view.player.EpgClickListener
import com.melbera.mako.VOD.view.player.EpgView
import com.melbera.mako.VOD.view.player.ErrorMessageLayout
import com.melbera.mako.VOD.view.player.FloatingButtonsView
import com.melbera.mako.VOD.view.player.FragmentCallbacks
import com.melbera.mako.VOD.view.player.LivePlayerViewControls
import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.helpers.PiPSupportCallback
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.ksmeasurements.helpers.PlayerState
import com.jalnovan.kscore.ksplayer.controller.KsApplication
import com.jalnovan.kscore.ksplayer.helpers.ActionReport
import com.jalnovan.kscore.ksplayer.helpers.ItemType
import com.jalnovan.kscore.ksplayer.helpers.PlayerCastState
import com.jalnovan.kscore.ksplayer.helpers.ReasonReport
import com.jalnovan.kscore.ksplayer.helpers.managers.CastManager
import com.jalnovan.kscore.ksplayer.model.KsPlayItem
import com.jalnovan.kscore.ksplayer.model.epg.EpgItem
import com.jalnovan.kscore.ksplayer.model.measurments.PlayerPageParams
import com.jalnovan.twelvePlusCore.managers.CoreUtils
import com.jalnovan.twelvePlusCore.model.MessageType
import com.jalnovan.twelvePlusCore.model.pages.ShowPageMobile
import org.json.JSONObject

/**
 * Acts as the player view's callback target and as the EpgClickListener for the EpgView it
 * creates, so panel selections arrive in onChangeEpg and onCloseEpg.
 */
class PlayerLiveFragment : BasePlayerFragment(), EpgClickListener {

    /**
     * Assigned in initViews; onError, onStopWatchingTime, onStop and the close/retry handlers all
     * toggle its visibility, so none of them may run before initViews.
     */
    private lateinit var errorMessageLayout: ErrorMessageLayout
    private lateinit var floatingButtonsLayout: FloatingButtonsView
    /**
     * Receives every playing-state change through onContentPlayingChanged.
     */
    var pipCallback: PiPSupportCallback? = null
    /**
     * True only while errorMessageLayout shows the continue-watching message set by
     * onStopWatchingTime; onResume then restarts through continueWatching, and onCloseEpg hides
     * that message only when this is set.
     */
    private var stopWatchingVisible = false
    /**
     * Only ever gets "pageUrl", and only when the page was initialized at initViews time.
     */
    var bundle: Bundle = Bundle()
    lateinit var binding: ActivityPlayerContainerBinding
    /**
     * Set by openEpgPage and cleared by onCloseEpg and onChangeEpg; closeWindows and onCastState
     * read it to decide between closing the panel or keeping playback paused.
     */
    var epgOpen: Boolean = false

    companion object {
        /**
         * Sets page, callbacks and pipCallback directly on the new instance rather than through
         * fragment arguments.
         */
        fun newInstance(page: ShowPageMobile,
                        fragmentCallbacks: FragmentCallbacks,
                        pipCallback: PiPSupportCallback): PlayerLiveFragment {
            return PlayerLiveFragment().apply {
                this.page = page
                this.fragmentCallbacks = fragmentCallbacks
                this.pipCallback = pipCallback
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Every other method dereferences binding, so calling any of them before this line throws
        // for an uninitialized lateinit property.
        binding = ActivityPlayerContainerBinding.inflate(inflater, container, false)
        Log.d("lifecycles", "onCreateView frag")
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        Log.d("lifecycles", "onViewCreated frag")
    }

    /**
     * Runs from onViewCreated, after binding exists and before the player is started in onResume.
     */
    override fun initViews() {
        floatingButtonsLayout = binding.floatingButtonsLayout
        floatingButtonsLayout.floatingButtonsViewListener = this
        floatingButtonsLayout.init(this)
        if (pageInitialized) bundle.putString(
            "pageUrl", page.vodItem.pageUrl
        )
        errorMessageLayout = binding.errorMessageLayout

        // Only tablets get the swipe-to-close behavior; on phones the panel is closed only through
        // the EPG view's own callbacks or closeWindows.
        if (CoreUtils.isTablet(requireContext())) {
            // Swiping the episodes panel down closes it and resumes playback
            val moreEpisodesGestures: View.OnTouchListener = object : View.OnTouchListener {
                // Both coordinates live in the listener object, which is shared by the container
                // and the gradient, so a press on one and a release on the other still yield a
                // delta.
                var y1 = 0f
                var y2 = 0f

                override fun onTouch(view: View, event: MotionEvent): Boolean {
                    Log.d("checkSwipe", "onTouch: event = " + event.action)
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> y1 = event.y
                        MotionEvent.ACTION_UP -> {
                            y2 = event.y
                            val delta: Float = y2 - y1
                            Log.d("checkSwipe", "onTouch: delta = $delta")
                            // A downward drag of at least 100 pixels closes the panel: pressing at
                            // y=200 and releasing at y=320 gives 120, so the container slides down
                            // by its own height, then is hidden and playback resumes.
                            if (delta >= 100) {
                                binding.moreEpisodesContainer.animate()
                                    .translationY(binding.moreEpisodesContainer.height.toFloat())
                                    .withEndAction {
                                        hideMoreEpisodesView()
                                        binding.ksPlayerView.play(ActionReport.resume,
                                            ReasonReport.moreEpisode)
                                    }
                                    .start()
                                // Consuming the release after a swipe keeps the gradient's click
                                // listener from also firing for the same gesture.
                                return true
                            }
                        }
                    }
                    // Returning false lets the view's own touch handling run, which is how a plain
                    // tap on moreEpisodeGrad reaches its click listener.
                    return false
                }
            }

            binding.moreEpisodesContainer.setOnTouchListener(moreEpisodesGestures)
            binding.moreEpisodeGrad?.setOnTouchListener(moreEpisodesGestures)

            // A tap on the gradient outside the panel closes it and resumes playback without the
            // slide animation.
            binding.moreEpisodeGrad?.setOnClickListener {
                Log.d("checkSwipe", "moreEpisodesGestures Click")
                hideMoreEpisodesView()
                binding.ksPlayerView.play(ActionReport.resume, ReasonReport.moreEpisode)
            }
        }
    }

    /**
     * Does nothing until the page is initialized. A locked item kills any current playback and
     * opens the block dialog instead of preparing.
     */
    override fun startPlayer() {
        if (pageInitialized && page.vodItem.isLocked) {
            binding.ksPlayerView.killPlayer(ActionReport.none, ReasonReport.none) {}
            openBlockContentDialog(page.vodItem.itemVcmId)
            return
        } else if (pageInitialized) {
            // The floating buttons stay hidden until playback controls change;
            // onControlsVisibilityChange keeps them hidden whenever controls show.
            floatingButtonsLayout.visibility = View.GONE
            // The component is "ResumePlayDirectly" when the app is in the background.
            // Picture-in-picture is offered unless the app is already in it, and playback starts
            // immediately only when no cast session is active.
            binding.ksPlayerView.prepare(
                KsPlayItem(
                    videoVcmId = page.vodItem.itemVcmId,
                    channelId = page.vodItem.channelId,
                    galleryChannelId = page.vodItem.galleryChannelId,
                    image = R.color.black,
                    domoPlay = page.vodItem.domoPlay,
                    playerState = PlayerState.full_screen,
                    playerPageParams = PlayerPageParams(
                        section = page.source.sch,
                        programName = page.source.pid,
                        itemName = page.source.tloc,
                        subCategory = page.source.oloc,
                        contentType = page.source.tpic,
                        referral = "player_page",
                        component = if (KsCoreManager.isAppOnBackGround) {
                            "ResumePlayDirectly"
                        } else page.source.mako_ref_comp
                    ),
                    pipEnable = (activity?.application as? KsApplication)?.isPiP != true,
                    playWhenReady = CastManager.getSharedInstance(requireContext()).castState.value==PlayerCastState.none,
                    itemType = ItemType.EPG_LIVE
                ), this
            )
        }
    }

    /**
     * Checks keys in order, so a bundle carrying several keys acts only on the first match.
     */
    override fun onPlayerClick(data: Bundle) {
        binding.ksPlayerView.lastKeyStroke = System.currentTimeMillis()
        when {
            data.containsKey("closeBtn") -> {
                fragmentCallbacks?.onExit(reasonReport = ReasonReport.back)
            }

            data.containsKey("epgBtn") -> {
                openEpgPage()
            }

            data.containsKey("backToLive") -> {
                val epg = binding.ksPlayerView.epg

                // Returns to live only when the EPG has entries and its current live item is
                // non-empty, reusing the same path as picking that item in the panel.
                if (epg.isNotEmpty()) {
                    epg.currentLiveItem().takeIf {
                        it.isNotEmpty()
                    }?.let {
                        onChangeEpg(it)
                    }
                }
            }

            data.containsKey("shrBtn") -> {
                // Playback is paused before the chooser opens; the shared text is the string
                // stored under the "shrBtn" key.
                binding.ksPlayerView.pause(reasonReport = ReasonReport.share) {}
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(Intent.EXTRA_TEXT, data.getString("shrBtn"))
                sendIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                sendIntent.type = "text/plain"
                val shareIntent = Intent.createChooser(sendIntent, null)
                ContextCompat.startActivity(requireContext(), shareIntent, null)
            }
        }
    }

    override fun onPlayerReady() {
        super.onPlayerReady()
        binding.ksPlayerView.showControls()
    }

    override fun onControlsVisibilityChange(visibility: Int) {
        super.onControlsVisibilityChange(visibility)
        // Any other visibility value leaves the floating buttons as they are.
        if (visibility == View.VISIBLE) {
            floatingButtonsLayout.visibility = View.GONE
        }
    }

    override fun onContentPlayingChanged(isPlaying: Boolean) {
        super.onContentPlayingChanged(isPlaying)
        pipCallback?.onIsPlayingChanged(isPlaying)
    }

    override fun onError(messageType: Int, showMessage: Boolean) {
        super.onError(messageType, showMessage)
        // In picture-in-picture the base handling runs but no error page is built.
        if ((activity?.application as? KsApplication)?.isPiP == true) {
            return
        }
        // isAdded guards against errors arriving after the fragment has been detached, when
        // requireContext and the views are no longer usable.
        if(isAdded) {
            errorMessageLayout.buildPage(messageType, this, viewModel)
            errorMessageLayout.visibility = View.VISIBLE
            binding.ksPlayerView.killPlayer {}
            // Clearing the panel children forces openEpgPage to build a fresh EpgView next time.
            binding.moreEpisodesContainer.removeAllViews()
        }
    }

    private fun openEpgPage() {
        binding.ksPlayerView.lastKeyStroke = System.currentTimeMillis()
        epgOpen = true

        // The EpgView is created once and reused while it stays in the container; onCloseEpg,
        // onChangeEpg and onError remove it, so reopening rebuilds it from the current EPG list.
        if (binding.moreEpisodesContainer.childCount == 0) {
            val epgView = EpgView(requireContext(), epgClickListener = this)
            binding.moreEpisodesContainer.addView(epgView)
            epgView.init(binding.ksPlayerView.epg.epgList)
        }

        binding.ksPlayerView.disableControls()
        // Resetting translationY undoes the slide-out left by the tablet swipe animation.
        binding.moreEpisodesContainer.translationY = 0f
        binding.moreEpisodeGrad?.visibility = View.VISIBLE
        binding.moreEpisodesContainer.visibility = View.VISIBLE
        binding.moreEpisodeGrad?.visibility = View.VISIBLE
    }

    override fun floatingButtonsSingleClick() {
        binding.ksPlayerView.lastKeyStroke = System.currentTimeMillis()
    }

    /**
     * Only the fast-forward and rewind buttons seek; the position is the current EPG startTime
     * plus the progress bar value, with missing controls treated as 0.
     */
    override fun floatingButtonsDoubleTap(view: View, secondsToJump: Int) {
        binding.ksPlayerView.lastKeyStroke = System.currentTimeMillis()
        if (view == binding.root.findViewById<View>(R.id.player_ffw)) {
            // Example: startTime 1000000, progress 50000, endTime 1055000 gives 1060000 past the
            // end, so playback jumps to endTime instead of overshooting the program.
            if ((playerViewControls?.currentEpg?.startTime ?: 0L) + (playerViewControls?.binding?.progressbarLayout?.playerProgressBar?.progress ?: 0) + 10000L > (playerViewControls?.currentEpg?.endTime ?: 0L)) {
                playerViewControls?.buttonsBehavior()
                binding.ksPlayerView.ksSeekTo(playerViewControls?.currentEpg?.endTime ?: 0L)
            } else if ((playerViewControls?.currentEpg?.startTime ?: 0L) + (playerViewControls?.binding?.progressbarLayout?.playerProgressBar?.progress ?: 0) + 35000 > binding.ksPlayerView.dvrEndTimeUTC) {
                playerViewControls?.buttonsBehavior()
            } else {
                playerViewControls?.buttonsBehavior()
                binding.ksPlayerView.ksSeekTo(
                    (playerViewControls?.currentEpg?.startTime ?: 0L) + (playerViewControls?.binding?.progressbarLayout?.playerProgressBar?.progress ?: 0) + 10000L
                )
            }
        }
        if (view == binding.root.findViewById<View>(R.id.player_rw)) {
            // Example: startTime 1000000 with progress 4000 gives 994000, before the start, so it
            // seeks to startTime with the extra flag instead.
            if ((playerViewControls?.currentEpg?.startTime ?: 0L) + (playerViewControls?.binding?.progressbarLayout?.playerProgressBar?.progress ?: 0) - 10000L < (playerViewControls?.currentEpg?.startTime ?: 0L)) {
                binding.ksPlayerView.ksSeekTo(playerViewControls?.currentEpg?.startTime ?: 0L, true)
            } else {
                binding.ksPlayerView.ksSeekTo(
                    (playerViewControls?.currentEpg?.startTime ?: 0L) + (playerViewControls?.binding?.progressbarLayout?.playerProgressBar?.progress ?: 0) - 10000L
                )
            }
        }
    }

    /**
     * Closes the panel, clears the continue-watching message if that message is what is showing,
     * and always resumes playback.
     */
    override fun onCloseEpg() {
        binding.ksPlayerView.lastKeyStroke = System.currentTimeMillis()
        playerViewControls?.fromPause = false
        epgOpen = false
        hideMoreEpisodesView()
        binding.moreEpisodesContainer.removeAllViews()
        binding.moreEpisodeGrad?.visibility = View.GONE

        if (errorMessageLayout.visibility == View.VISIBLE && stopWatchingVisible) {
            errorMessageLayout.visibility = View.GONE
            stopWatchingVisible = false
        }
        binding.ksPlayerView.play()
    }

    override fun onChangeEpg(nextItem: EpgItem) {
        binding.ksPlayerView.lastKeyStroke = System.currentTimeMillis()
        playerViewControls?.fromPause = false
        epgOpen = false
        hideMoreEpisodesView()
        binding.moreEpisodesContainer.removeAllViews()
        binding.moreEpisodeGrad?.visibility = View.GONE

        // Moves the playing marker from the previous item to the chosen one before the player
        // swaps.
        playerViewControls?.currentEpg?.isPlaying = false
        nextItem.isPlaying = true

        if (nextItem.isLive) {
            // A live item that is already current, while the controls are not in live mode, keeps
            // the swap flag false and offers back-to-live. Any other live item swaps with the flag
            // true and offers back-to-start instead.
            if (nextItem == playerViewControls?.currentEpg && playerViewControls != null && !playerViewControls!!.isFromLive) {
                binding.ksPlayerView.swapEpg(nextItem, false)
                playerViewControls?.binding?.progressbarLayout?.backToLive?.visibility =
                    View.VISIBLE
                playerViewControls?.binding?.progressbarLayout?.backToStart?.visibility =
                    View.GONE
            } else {
                binding.ksPlayerView.swapEpg(nextItem, true)
                playerViewControls?.binding?.progressbarLayout?.backToLive?.visibility =
                    View.GONE
                playerViewControls?.binding?.progressbarLayout?.backToStart?.visibility =
                    View.VISIBLE
            }
        } else {
            // Non-live items always swap with the flag false and offer back-to-live.
            binding.ksPlayerView.swapEpg(nextItem, false)
            playerViewControls?.binding?.progressbarLayout?.backToLive?.visibility = View.VISIBLE
            playerViewControls?.binding?.progressbarLayout?.backToStart?.visibility = View.GONE
        }

        (binding.moreEpisodesContainer.getChildAt(0) as? EpgView)?.recyclerView?.adapter?.notifyItemChanged(
            binding.ksPlayerView.epg
                .getItemPosition(playerViewControls?.currentEpg ?: EpgItem(JSONObject()))
        )

        (binding.moreEpisodesContainer.getChildAt(0) as? EpgView)?.recyclerView?.adapter?.notifyItemChanged(
            binding.ksPlayerView.epg.getItemPosition(nextItem)
        )
        // Refreshes the controls for the new item after the player has swapped to it.
        playerViewControls?.updateControllersUI(nextItem)
    }

    override fun onPause() {
        super.onPause()
        Log.d("lifecycles", "onPause frag")
        Log.d("appLifecycle", "PlayerLiveFragment onPause")
    }

    override fun onStop() {
        super.onStop()
        Log.d("appLifecycle", "PlayerLiveFragment onStop " + "isPlaying = " +binding.ksPlayerView.isPlaying+ " isAppOnBackground = " + KsCoreManager.isAppOnBackGround)
        // Acts only when the app went to the background or is in picture-in-picture; any other
        // stop leaves the player running.
        if (!KsCoreManager.isAppOnBackGround && (activity?.application as? KsApplication)?.isPiP != true) {
            return
        }
        closeWindows()
        errorMessageLayout.visibility = View.GONE
        // The kill is reported as back in picture-in-picture and as appBackground otherwise.
        binding.ksPlayerView.killPlayer(reasonReport = if ((activity?.application as? KsApplication)?.isPiP == true) ReasonReport.back else ReasonReport.appBackground) {}
    }

    /**
     * In picture-in-picture the timeout closes the PiP window instead of showing the
     * continue-watching page.
     */
    override fun onStopWatchingTime() {
        if ((activity?.application as? KsApplication)?.isPiP == true) {
            Utils.killPiP(requireContext())
            return
        }

        if(isAdded) {
            errorMessageLayout.buildPage(
                MessageType.PLAYER_CONTINUE_WATCHING_ERROR, this, viewModel
            )
            errorMessageLayout.visibility = View.VISIBLE
            stopWatchingVisible = true
            binding.ksPlayerView.killPlayer {}
        }
    }

    override fun onResume() {
        Log.d("appLifecycle", "PlayerLiveFragment onResume isAppOnBackground = " + KsCoreManager.isAppOnBackGround)
        Log.d("lifecycles", "onResume frag")
        // A pending continue-watching message restarts playback; otherwise the player is started
        // only if it is not ready, such as after onStop killed it.
        if (stopWatchingVisible) {
            continueWatching()
        } else if (!binding.ksPlayerView.playerReady) {
            startPlayer()
        }
        super.onResume()
    }

    /**
     * Re-enables the controls that openEpgPage disabled; it does not remove the panel's children.
     */
    fun hideMoreEpisodesView() {
        binding.moreEpisodesContainer.visibility = View.GONE
        binding.moreEpisodeGrad?.visibility = View.GONE
        binding.ksPlayerView.enableControls()
    }

    override fun closeErrorView() {
        binding.ksPlayerView.lastKeyStroke = System.currentTimeMillis()
        errorMessageLayout.visibility = View.GONE
        fragmentCallbacks?.onExit(reasonReport = ReasonReport.back)
    }

    /**
     * Returns true only when it closed an open EPG panel.
     */
    override fun closeWindows(): Boolean {
        binding.ksPlayerView.lastKeyStroke = System.currentTimeMillis()
        if (epgOpen) {
            onCloseEpg()
            return true
        }
        return false
    }

    /**
     * Hides the error page and prepares the same page item again.
     */
    override fun tryAgain(errorType: Int) {
        playerViewControls?.fromPause = false
        binding.ksPlayerView.lastKeyStroke = System.currentTimeMillis()
        errorMessageLayout.visibility = View.GONE
        startPlayer()
    }

    /**
     * Also clears stopWatchingVisible so onResume and onCloseEpg stop treating the error layout as
     * the continue-watching message.
     */
    override fun continueWatching() {
        playerViewControls?.fromPause = false
        binding.ksPlayerView.lastKeyStroke = System.currentTimeMillis()
        errorMessageLayout.visibility = View.GONE
        stopWatchingVisible = false
        startPlayer()
    }

    override fun onCastState(castState: PlayerCastState) {
        super.onCastState(castState)
        try {
            Log.d("castCheck", "PlayerVodFragment observer castState = $castState")
            when (castState) {
                PlayerCastState.connecting -> {
                    binding.ksPlayerView.pause(reasonReport = ReasonReport.cast)
                }

                // Casts only when this page has an item id and the cast session is not already on
                // it; the flag passed is whether the playlist consumer differs from the configured
                // cast consumer. Otherwise the screen exits.
                PlayerCastState.connected, PlayerCastState.casting -> {
                    if(
                        page.vodItem.itemVcmId.isNotBlank() && CastManager.getSharedInstance(requireContext()).currentVcmId != page.vodItem.itemVcmId){
                        binding.ksPlayerView.cast(binding.ksPlayerView.playlist.consumer!=MainConfig.params.castConsumer)
                    } else {
                        fragmentCallbacks?.onExit()
                    }
                }

                // When casting ends, playback resumes unless the EPG panel is open, in which case
                // it stays paused.
                PlayerCastState.none -> {
                    if(epgOpen){
                        binding.ksPlayerView.pause(reasonReport = ReasonReport.none)
                    }else {
                        playerViewControls?.fromPause = false
                        binding.ksPlayerView.play()
                    }
                }
            }
        } catch (e: Exception) {
            // Do nothing
        }
    }

    /**
     * Null when the player's controls view is not a LivePlayerViewControls; every use here goes
     * through a safe call or a null check.
     */
    private val playerViewControls: LivePlayerViewControls?
        get() = binding.ksPlayerView.ksPlayerControlsView as? LivePlayerViewControls
}
