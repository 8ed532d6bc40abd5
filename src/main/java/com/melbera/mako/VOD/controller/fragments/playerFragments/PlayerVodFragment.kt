/*
 * Hosts a full-screen video-on-demand player for one show page. It copies the page's texts into an
 * extras Bundle and prepares the player view with a play item that seeks to the saved history
 * position. It then reacts to player callbacks such as clicks, credit time, finish, errors and
 * cast state changes. During credits a single shared ObjectAnimator fills a countdown bar, and
 * when it ends it opens the next episode unless a user action has cleared
 * allowContinueNextEpisode. The flags readMoreOpen, moreEpisodesOpen and stopWatchingVisible track
 * the overlays, and onResume and closeWindows read them to close overlays or restart playback.
 */
package com.melbera.mako.VOD.controller.fragments.playerFragments

import android.animation.Animator
import android.animation.ObjectAnimator
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.Spinner
import android.content.Intent

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.controller.activities.MyApplication
import com.melbera.mako.VOD.controller.activities.PlayerActivity
import com.melbera.mako.VOD.databinding.ActivityPlayerContainerBinding
import com.melbera.mako.VOD.model.config.MainConfig
import com.melbera.mako.VOD.view.player.ErrorMessageLayout
import com.melbera.mako.VOD.view.player.FloatingButtonsView
import com.melbera.mako.VOD.view.player.FragmentCallbacks
import com.melbera.mako.VOD.view.player.MoreEpisodesClickListener
import com.melbera.mako.VOD.view.player.MoreEpisodesView
import com.melbera.mako.VOD.view.player.ReadMoreLayoutView
import com.melbera.mako.VOD.view.player.ReadMoreViewListener
import com.melbera.mako.VOD.view.player.VodPlayerViewControls
import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.config.KsCoreConfig
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.ksmeasurements.helpers.PlayerState
import com.jalnovan.kscore.ksmeasurements.vm.CoreViewModel
import com.jalnovan.kscore.ksplayer.helpers.ActionReport
import com.jalnovan.kscore.ksplayer.helpers.ItemType
import com.jalnovan.kscore.ksplayer.helpers.KsPlayerState
import com.jalnovan.kscore.ksplayer.helpers.PlayerCastState
import com.jalnovan.kscore.ksplayer.helpers.ReasonReport
import com.jalnovan.kscore.ksplayer.helpers.managers.CastManager
import com.jalnovan.kscore.ksplayer.model.KsPlayItem
import com.jalnovan.kscore.ksplayer.model.measurments.PlayerPageParams
import com.jalnovan.twelvePlusCore.Core
import com.jalnovan.twelvePlusCore.managers.CoreUtils
import com.jalnovan.twelvePlusCore.model.MessageType
import com.jalnovan.twelvePlusCore.model.items.CreditItem
import com.jalnovan.twelvePlusCore.model.items.ImageItem
import com.jalnovan.twelvePlusCore.model.menuItems.ShowMenuItemMobile
import com.jalnovan.twelvePlusCore.model.pages.PageParams
import com.jalnovan.twelvePlusCore.model.pages.ShowPageMobile

import java.lang.reflect.Method

import kotlinx.coroutines.launch

class PlayerVodFragment : BasePlayerFragment(), ReadMoreViewListener, MoreEpisodesClickListener {

    /**
     * Set when the continue-watching message replaces a killed player; onResume then calls
     * continueWatching so playback restarts instead of staying on the message.
     */
    private var stopWatchingVisible = false
    /**
     * Scoped to this fragment and used by reportClick alone.
     */
    private val coreViewModel: CoreViewModel by viewModels()
    /**
     * Assigned in onCreateView; every view access goes through it, so methods touching views must
     * not run before the view exists (onCastState checks isInitialized for one line only).
     */
    lateinit var binding: ActivityPlayerContainerBinding
    private lateinit var readMoreLayout: ReadMoreLayoutView
    private lateinit var floatingButtonsLayout: FloatingButtonsView
    private lateinit var errorMessageLayout: ErrorMessageLayout
    /**
     * Extras handed to the player as KsPlayItem.extra and to readMoreLayout.init. Its pageUrl key
     * is overwritten by openNextEpisode and onMoreEpisodesItemClick, and onResume reads it after a
     * login to start that page.
     */
    var bundle = Bundle()
    /**
     * Null when the player's controls view is not a VodPlayerViewControls, which is why every
     * caller goes through a safe call.
     */
    val playerViewControls: VodPlayerViewControls?
        get() = binding.ksPlayerView.ksPlayerControlsView as? VodPlayerViewControls
    /**
     * The target view and duration are read once, when this property is first used. First use can
     * come from onPause or stopObjectAnimation as well as from onCreditTime, which sets the end
     * value from endViewProgress.max each time.
     */
    private val objectAnimator by lazy {
        // Animates the progress bar's "progress" property from 0 to the bar's max, so the bar
        // fills even without the update listener added in onCreditTime.
        ObjectAnimator.ofInt(
            binding.floatingButtonsLayout.binding.endViewProgress,
            "progress",
            0,
            binding.floatingButtonsLayout.binding.endViewProgress.max
        ).apply {
            // Duration is in milliseconds and onCreditTime sets the bar max to the same
            // autoNextEpisodeDur value, so progress advances one unit per millisecond: a value of
            // 10000 fills the bar in 10 seconds.
            duration = KsCoreConfig.params.autoNextEpisodeDur.toLong()
            interpolator = LinearInterpolator()
        }
    }

    /**
     * True while the read-more layout is shown; closeWindows and onResume use it to decide whether
     * to close it.
     */
    private var readMoreOpen = false
    /**
     * True from the moreEpisodesBtn click until the more-episodes view is closed or an item in it
     * is picked; onResume's login branch also reads it.
     */
    private var moreEpisodesOpen = false
    /**
     * Gate checked when the countdown ends. Only onCreditTime sets it; startPlayer,
     * stopObjectAnimation, nextEpisode and creditsPressed clear it. Because ValueAnimator.cancel()
     * also calls onAnimationEnd, a user action must clear this flag to stop the automatic jump.
     */
    private var allowContinueNextEpisode = false

    companion object {
        /**
         * Sets page and fragmentCallbacks directly on the new instance rather than through
         * fragment arguments.
         */
        fun newInstance(page: ShowPageMobile, fragmentCallbacks: FragmentCallbacks): PlayerVodFragment {
            val playerVodFragment = PlayerVodFragment()
            playerVodFragment.page = page
            playerVodFragment.fragmentCallbacks = fragmentCallbacks
            return playerVodFragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = ActivityPlayerContainerBinding.inflate(inflater, container, false)
        Log.d("lifecycle_bugs", "onCreateView: ")
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d("lifecycle_bugs", "onViewCreated: ")
        // initViews needs binding, so it can only run after onCreateView has inflated it.
        initViews()
    }

    /**
     * Wires the overlay listeners to this fragment, builds the extras, and puts a fresh
     * MoreEpisodesView into its container. On tablets it also installs swipe-down and tap gestures
     * that dismiss that view.
     */
    override fun initViews() {
        readMoreLayout = binding.readMoreLayout
        readMoreLayout.readMoreLayoutViewListener = this

        floatingButtonsLayout = binding.floatingButtonsLayout
        floatingButtonsLayout.floatingButtonsViewListener = this
        // init receives this fragment as well, so the floating buttons can call back into
        // nextEpisode, creditsPressed, closeFloatingButtonsWindow and the tap handlers.
        floatingButtonsLayout.init(this)

        errorMessageLayout = binding.errorMessageLayout

        createBundle()

        // The view is only constructed here. Its data is loaded later by openMoreEpisodes, which
        // checks isInitialized so loading happens once per view.
        val moreEpisodesView = MoreEpisodesView(requireContext(),null,0,this)
        moreEpisodesView.layoutParams = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // Clearing first keeps exactly one child, which openMoreEpisodes reads back with
        // getChildAt(0).
        binding.moreEpisodesContainer.removeAllViews()
        binding.moreEpisodesContainer.addView(moreEpisodesView)

        // The swipe and tap dismissal are installed only on tablets.
        if (CoreUtils.isTablet(requireContext())) {
            val onTouchListener = object : View.OnTouchListener {

                private var y1: Float = 0f
                private var y2: Float = 0f

                // Screen y grows downward, so a positive delta means the finger moved down. DOWN
                // at 40 and UP at 180 gives 140 and dismisses the view; the reverse gives -140 and
                // is ignored.
                override fun onTouch(view: View, event: MotionEvent): Boolean {
                    Log.d("checkSwipe", "onTouch: event = "+event.action)
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            y1 = event.y
                        }

                        MotionEvent.ACTION_UP -> {
                            y2 = event.y
                            val delta = y2 - y1
                            Log.d("checkSwipe", "onTouch: delta = "+delta)

                            // Swipe down far enough to dismiss
                            if (delta >= 100) {
                                // Slides the container down by its own height before hiding it;
                                // openMoreEpisodes resets translationY to 0 so the next open
                                // starts in place.
                                binding.moreEpisodesContainer.animate()
                                    .translationY(binding.moreEpisodesContainer.height.toFloat())
                                    .withEndAction {
                                        hideMoreEpisodesView()
                                        binding.ksPlayerView.enableControls()
                                        // Resumes playback that openMoreEpisodes left with
                                        // controls disabled.
                                        binding.ksPlayerView.play(ActionReport.resume, ReasonReport.moreEpisode)
                                    }
                                    .start()
                                return true
                            }
                        }
                    }
                    return false
                }
            }

            binding.moreEpisodesContainer.setOnTouchListener(onTouchListener)
            binding.moreEpisodeGrad?.setOnTouchListener(onTouchListener)

            // A plain tap on the gradient closes the list and resumes the same way a swipe does.
            binding.moreEpisodeGrad?.setOnClickListener() {
                Log.d("checkSwipe", "moreEpisodesGestures Click")
                hideMoreEpisodesView()
                binding.ksPlayerView.enableControls()
                binding.ksPlayerView.play(ActionReport.resume, ReasonReport.moreEpisode)
            }
        }
    }

    /**
     * Switches to another page in the same fragment. For a next episode, saveHistoryItem(true)
     * runs after the page swap, so it records the new item with fullyWatched false and
     * watchedDuration 0 before its player starts.
     */
    fun startNextEpisode(page: ShowPageMobile, isNextEpisode: Boolean) {
        this.page = page
        createBundle()
        if (isNextEpisode) {
            saveHistoryItem(true)
        }
        startPlayer()
    }

    /**
     * Does nothing until page is set. Each page.menuItems entry is cast to ShowMenuItemMobile, so
     * any other type throws ClassCastException. The entry with id "credits" becomes a single
     * joined credits string.
     */
    private fun createBundle() {
        if (pageInitialized) {
            bundle.putString("pageUrl", page.vodItem.pageUrl)
            for (j in 0 until page.menuItems.size) {
                val item =
                    page.menuItems[j] as ShowMenuItemMobile
                if (item.id == "credits") {
                    bundle.putString("credits", createCreditsString(item.credits))
                }
            }
            bundle.putString("title", page.hero.title)
            bundle.putString("extraInfo", page.hero.extraInfo)
            bundle.putString("subtitle", page.hero.subtitle)
            bundle.putString("description", page.hero.description)
        }
    }

    /**
     * A locked item only kills the player and opens the block dialog. Otherwise the old player is
     * killed first, and everything inside the callback, including prepare, runs only after the
     * kill completes.
     */
    override fun startPlayer() {
        if (pageInitialized) {
            if (page.vodItem.isLocked) {
                binding.ksPlayerView.killPlayer(ActionReport.none,ReasonReport.none) {
                }
                openBlockContentDialog(page.vodItem.itemVcmId)
            } else {
                binding.ksPlayerView.killPlayer {
                    floatingButtonsLayout.visibility = GONE
                    hideMoreEpisodesView()

                    readMoreLayout.init(this, bundle)

                    // Cleared so a countdown left over from the previous item cannot open a next
                    // episode for the new one.
                    allowContinueNextEpisode = false
                    // Registers this fragment as the player callback. playWhenReady is false while
                    // a cast session exists, and seekTo resumes from the history position, in
                    // milliseconds.
                    binding.ksPlayerView.prepare(
                        ksPlayItem = KsPlayItem(
                            channelId = page.vodItem.channelId,
                            videoVcmId = page.vodItem.itemVcmId,
                            galleryChannelId = page.vodItem.galleryChannelId,
                            image = R.color.black,
                            playWhenReady = CastManager.getSharedInstance(requireContext()).castState.value == PlayerCastState.none,
                            seekTo = getPositionFromHistory(page.vodItem.itemVcmId),
                            extra = bundle,
                            playerPageParams =  PlayerPageParams(
                                section = page.source.sch,
                                programName = page.source.pid,
                                itemName = page.source.tloc,
                                subCategory = page.source.oloc,
                                contentType = page.source.tpic,
                                referral = "player_page",
                                component = page.source.mako_ref_comp
                            ),
                            domoPlay = page.vodItem.domoPlay,
                            playerState = PlayerState.full_screen
                        ),
                        playerCallback = this
                    )
                }
            }
        }
    }

    override fun onPlayerReady() {
        super.onPlayerReady()
        binding.ksPlayerView.showControls()
    }

    /**
     * Dispatches on which key the controls put in data, and only the first matching key is
     * handled. airPlayBtn is accepted but does nothing. Refreshing lastKeyStroke here, as most
     * handlers in this class do, records the time of the user's action on the player view.
     */
    override fun onPlayerClick(data: Bundle) {
        binding.ksPlayerView.lastKeyStroke = System.currentTimeMillis()
        if (data.containsKey("closeBtn")) {
            fragmentCallbacks?.onExit(reasonReport = ReasonReport.back)
        } else if (data.containsKey("airPlayBtn")) {
        } else if (data.containsKey("nextEpisodeBtn")) {
            val pageUrl = data.getString("nextEpisodeBtn", "")
            openNextEpisode(pageUrl, ActionReport.pause, ReasonReport.nextEpisode)
        } else if (data.containsKey("readMoreBtn")) {
            readMoreOpen = true
            readMoreLayout.visibility = VISIBLE
        } else if (data.containsKey("moreEpisodesBtn")) {
            moreEpisodesOpen = true
            val pageUrl = data.getString("moreEpisodesBtn", "")
            openMoreEpisodes(pageUrl)
        } else if (data.containsKey("shrBtn")) {
            // VOD items are paused so they can resume after sharing; other item types are killed.
            if (binding.ksPlayerView.ksPlayItem.itemType == ItemType.VOD) {
                binding.ksPlayerView.pause(ActionReport.pause, ReasonReport.share)
            } else {
                binding.ksPlayerView.killPlayer(reasonReport = ReasonReport.share){}
            }
            // Shares the text from the shrBtn value as plain text through the system chooser.
            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, data.getString("shrBtn"))
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                type = "text/plain"
            }
            val shareIntent = Intent.createChooser(sendIntent, null)
            ContextCompat.startActivity(requireContext(), shareIntent, null)
        }
    }

    /**
     * Runs only when the controls become hidden while the speed-rate spinner is open. The card
     * background is cleared, and Spinner's protected onDetachedFromWindow is invoked through
     * reflection on the speedRate spinner. Any exception there is only printed.
     */
    override fun onControlsVisibilityChange(visibility: Int) {
        Log.d("checkCallback", "onControlsVisibilityChange: $visibility")
        if (visibility != View.VISIBLE && playerViewControls?.spinnerIsOpen == true) {
            playerViewControls?.binding?.progressbarLayout?.bottomLayout?.speedRateLayout?.setCardBackgroundColor(resources.getColor(R.color.transparent,null))
            try {
                val detach: Method = Spinner::class.java.getDeclaredMethod("onDetachedFromWindow")
                detach.setAccessible(true)
                detach.invoke(playerViewControls?.binding?.progressbarLayout?.bottomLayout?.speedRate)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The isAdded check skips building the message page when the callback arrives after the
     * fragment has left its activity.
     */
    override fun onError(messageType: Int, showMessage: Boolean) {
        super.onError(messageType, showMessage)

        if (isAdded) {
            errorMessageLayout.buildPage(messageType, this, viewModel)
            errorMessageLayout.visibility = VISIBLE
        }
    }

    /**
     * Acts only when the playlist has a next episode. It fills the next-episode card, hides the
     * player controls, shows the close, credits and next buttons, and starts the countdown.
     */
    override fun onCreditTime() {
        super.onCreditTime()
        val nextEpisode = binding.ksPlayerView.playlist.nextEpisode
        if (nextEpisode.isNotEmpty()) {
            playerViewControls?.hideController()
            binding.floatingButtonsLayout.binding.nextTitle.text = nextEpisode.title
            // Blank titles or extra info hide their text views rather than leaving empty space.
            binding.floatingButtonsLayout.binding.nextTitle.visibility = if (nextEpisode.title.isNotBlank()) VISIBLE else GONE
            binding.floatingButtonsLayout.binding.nextExtraInfo.text = nextEpisode.extraInfo
            binding.floatingButtonsLayout.binding.nextExtraInfo.visibility = if (nextEpisode.extraInfo.isNotBlank()) VISIBLE else GONE
            Glide.with(binding.floatingButtonsLayout.binding.nextImage).load(nextEpisode.mobilePicUrl)
                .into(binding.floatingButtonsLayout.binding.nextImage)

            binding.floatingButtonsLayout.binding.floatingCloseBtn.visibility = VISIBLE
            binding.floatingButtonsLayout.binding.creditsBtn.visibility = VISIBLE
            binding.floatingButtonsLayout.binding.nextEpisodeBtn.visibility = VISIBLE
            binding.floatingButtonsLayout.binding.root.background =
                ResourcesCompat.getDrawable(resources, R.drawable.screen_shadow, null)

            // Both values are in milliseconds. The floating layout is shown only if more than 5
            // seconds remain: with 1,800,000 total and 1,797,000 played the gap is 3000, so it
            // stays hidden, although the countdown below still runs and can still open the next
            // episode.
            if (binding.ksPlayerView.ksContentDuration - binding.ksPlayerView.position > 5000) {
                floatingButtonsLayout.visibility = VISIBLE
            }

            // Arms the automatic jump; the listeners added below read this flag when the countdown
            // ends.
            allowContinueNextEpisode = true
            binding.floatingButtonsLayout.binding.endViewProgress.progress = 0
            binding.floatingButtonsLayout.binding.endViewProgress.max = KsCoreConfig.params.autoNextEpisodeDur
            // The animator is shared by every credit time of this fragment: its end value follows
            // the new max, and the listeners of an earlier run are dropped before new ones are added.
            objectAnimator.setIntValues(0, binding.floatingButtonsLayout.binding.endViewProgress.max)
            objectAnimator.removeAllUpdateListeners()
            objectAnimator.removeAllListeners()
            objectAnimator.addUpdateListener { animation ->
                val progress = animation.animatedValue as Int
                binding.floatingButtonsLayout.binding.endViewProgress.progress = progress
            }

            objectAnimator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                // Runs after both a natural finish and a cancel, so it always hides the buttons
                // and background, while the flag decides whether the next episode opens.
                override fun onAnimationEnd(animation: Animator) {
                    binding.floatingButtonsLayout.binding.floatingCloseBtn.visibility = GONE
                    binding.floatingButtonsLayout.binding.creditsBtn.visibility = GONE
                    binding.floatingButtonsLayout.binding.nextEpisodeBtn.visibility = GONE
                    binding.floatingButtonsLayout.binding.root.background = null
                    if (allowContinueNextEpisode) {
                        // Reads the playlist again at end time rather than using the episode
                        // captured when the countdown began.
                        openNextEpisode(binding.ksPlayerView.playlist.nextEpisode.pageUrl,
                            ActionReport.complete, ReasonReport.autoNextEpisode)
                    }
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}

            })
            objectAnimator.start()
        }
    }

    /**
     * Joins credits with a text and a value that are both non-blank; the separator goes only
     * between kept entries. For (Director, A), (Cast, blank), (Writer, B) the result is "Director
     * A | Writer B", and an empty or all-blank list gives "".
     */
    private fun createCreditsString(credits: ArrayList<CreditItem>): String {
        var text = ""
        for (k in 0 until credits.size) {
            val item: CreditItem = credits[k]
            if (item.text.isNotBlank() && item.value.isNotBlank()) {
                val separator = if (text.isNotEmpty()) {
                    " | "
                } else {
                    ""
                }
                text += "$separator${item.text} ${item.value}"
            }
        }
        return text
    }

    /**
     * The flag is cleared before cancel() because cancel calls onAnimationEnd right away, and that
     * callback would otherwise open the next episode.
     */
    fun stopObjectAnimation() {
        if (objectAnimator.isRunning) {
            allowContinueNextEpisode = false
            objectAnimator.cancel()
        }
    }

    /**
     * Returns true when it closed a read-more or more-episodes overlay, which means the back
     * action is used up. Both close calls pass false, so playback is not resumed.
     */
    override fun closeWindows(): Boolean {
        binding.ksPlayerView.lastKeyStroke = System.currentTimeMillis()
        return if (!readMoreOpen && !moreEpisodesOpen) {
            false
        } else {
            onCloseReadMore(false)
            onCloseMoreEpisodes(false)
            true
        }
    }

    /**
     * History is saved only if at least historyMinTime seconds were played or the item already
     * exists in history. The new URL goes into bundle, and the callbacks start that page only
     * after the player has been killed.
     */
    private fun openNextEpisode(nextEpisodeUrl: String, actionReport: ActionReport,reasonReport: ReasonReport) {
        binding.floatingButtonsLayout.binding.endViewProgress.progress = 0
        if (binding.ksPlayerView.positionInSeconds >= KsCoreConfig.params.historyMinTime || Core.historyManager.itemExists(page.vodItem.itemVcmId)) {
            saveHistoryItem()
        }
        // Chooses the source label for the next page: endManualNextEpisode gives
        // "EndManualNextEpisode", autoNextEpisode gives "AutoNextEpisode", and anything else, such
        // as the nextEpisode button's reason, gives "nextEpisode".
        val makoRefComp = when(reasonReport) {
            ReasonReport.endManualNextEpisode -> "EndManualNextEpisode"
            ReasonReport.autoNextEpisode -> "AutoNextEpisode"
            else -> "nextEpisode"
        }
        hideMoreEpisodesView()
        bundle.putString("pageUrl", nextEpisodeUrl)
        binding.ksPlayerView.killPlayer(actionReport, reasonReport) {
            fragmentCallbacks?.startNextEpisode(nextEpisodeUrl, true, createSource(makoRefComp))
        }
    }

    /**
     * Relies on the child added in initViews; with an empty container nothing happens. Controls
     * are disabled while the list is open. The view is loaded once, with the current item id, the
     * clicked URL and page.current, whose mako_ref_comp is set just before.
     */
    private fun openMoreEpisodes(pageUrl: String) {
        if (pageInitialized) {
            Log.d("checkSwipe", "more episodes empty? = "+(binding.moreEpisodesContainer.childCount == 0))
            if (binding.moreEpisodesContainer.childCount != 0){
                binding.ksPlayerView.lastKeyStroke = System.currentTimeMillis()
                binding.ksPlayerView.disableControls()
                binding.moreEpisodesContainer.translationY = 0f
                binding.moreEpisodesContainer.visibility = VISIBLE
                binding.moreEpisodeGrad?.visibility = VISIBLE
                if (binding.ksPlayerView.positionInSeconds >= KsCoreConfig.params.historyMinTime || Core.historyManager.itemExists(page.vodItem.itemVcmId)) {
                    saveHistoryItem()
                }
                page.current.mako_ref_comp = "Player_MoreEpisodes"
                val moreEpisodesView = binding.moreEpisodesContainer.getChildAt(0)
                if(moreEpisodesView is MoreEpisodesView) {
                    Log.d("checkSwipe", "more episodes is initielized? = "+moreEpisodesView.isInitialized)
                    if(!moreEpisodesView.isInitialized){
                        moreEpisodesView.init(page.vodItem.itemVcmId, pageUrl, page.current)
                    }
                }
            }
        }
    }

    /**
     * INVISIBLE keeps the read-more layout's space in the hierarchy. Resuming is optional so that
     * closeWindows and onResume can close the layout without starting playback.
     */
    override fun onCloseReadMore(shouldResume: Boolean) {
        binding.ksPlayerView.lastKeyStroke = System.currentTimeMillis()
        readMoreOpen = false
        readMoreLayout.visibility = INVISIBLE
        if (shouldResume) {
            binding.ksPlayerView.play(ActionReport.resume,ReasonReport.credits)
        }
    }

    /**
     * Hides the end-of-content buttons and leaves the player through the back reason.
     */
    override fun closeFloatingButtonsWindow() {
        binding.ksPlayerView.lastKeyStroke = System.currentTimeMillis()
        Log.d("playerBackPress", "PlayerVodFragment closeFloatingButtonsWindow")
        floatingButtonsLayout.visibility = GONE
        fragmentCallbacks?.onExit(reasonReport = ReasonReport.back)
    }

    /**
     * The user chose the next episode, so the flag is cleared first; when the still-running
     * countdown ends, it will not open the episode a second time.
     */
    override fun nextEpisode() {
        allowContinueNextEpisode = false
        openNextEpisode(binding.ksPlayerView.playlist.nextEpisode.pageUrl,
            ActionReport.complete, ReasonReport.endManualNextEpisode)
    }

    override fun floatingButtonsSingleClick() {
        binding.ksPlayerView.lastKeyStroke = System.currentTimeMillis()
    }

    /**
     * Tells the two seek areas apart by comparing the tapped view with the player_ffw and
     * player_rw views. Forward jumps by secondsToJump and rewind by its negative, and the
     * controller is hidden after either.
     */
    override fun floatingButtonsDoubleTap(view: View, secondsToJump: Int) {
        binding.ksPlayerView.lastKeyStroke = System.currentTimeMillis()
        if (view == binding.root.findViewById<View>(R.id.player_ffw)) {
            playerViewControls?.jump(secondsToJump)
        }
        if (view == binding.root.findViewById<View>(R.id.player_rw)) {
            playerViewControls?.jump(-secondsToJump)
        }
        playerViewControls?.hideController()
    }

    /**
     * The countdown is stopped first so that its end cannot open the next episode a second time.
     * Without a next episode the fragment exits.
     */
    override fun onPlayerFinish(nextEpisodeExists: Boolean) {
        super.onPlayerFinish(nextEpisodeExists)
        stopObjectAnimation()
        if (nextEpisodeExists) {
            openNextEpisode(binding.ksPlayerView.playlist.nextEpisode.pageUrl, ActionReport.none, ReasonReport.none)
        } else {
            Log.d("checkcrush", "onPlayerFinish: ")
            Log.d("playerBackPress", "PlayerVodFragment onPlayerFinish")
            fragmentCallbacks?.onExit(ActionReport.none, ReasonReport.none)
        }
    }

    /**
     * Closing also re-enables the controls that openMoreEpisodes disabled and shows the controller
     * again.
     */
    override fun onCloseMoreEpisodes(shouldResume: Boolean) {
        binding.ksPlayerView.lastKeyStroke = System.currentTimeMillis()
        moreEpisodesOpen = false
        hideMoreEpisodesView()
        binding.ksPlayerView.enableControls()
        playerViewControls?.showController()
        if (shouldResume) {
            binding.ksPlayerView.play(ActionReport.resume, ReasonReport.moreEpisode)
        }
    }

    /**
     * A different item stores its URL in bundle before the locked check. A locked item returns
     * early and leaves moreEpisodesOpen true, so after a successful login onResume starts that
     * stored page. Picking the item already playing just closes the list and resumes.
     */
    override fun onMoreEpisodesItemClick(item: ImageItem) {
        if (pageInitialized) {
            binding.ksPlayerView.lastKeyStroke = System.currentTimeMillis()
            if (item.itemVcmId != page.vodItem.itemVcmId) {
                bundle.putString("pageUrl", item.pageUrl)
                if (item.isLocked) {
                    openBlockContentDialog(item.itemVcmId)
                    return
                } else {
                    fragmentCallbacks?.startNextEpisode(item.pageUrl, false, createSource("Player_MoreEpisodes"))
                }
            } else {
                hideMoreEpisodesView()
                binding.ksPlayerView.enableControls()
                binding.ksPlayerView.play()
            }
            moreEpisodesOpen = false
        }
    }

    /**
     * Forwards the click report to the fragment-scoped CoreViewModel.
     */
    override fun reportClick(domoClickReport: String) {
        coreViewModel.reportClick(domoClickReport)
    }

    fun hideMoreEpisodesView() {
        binding.moreEpisodesContainer.visibility = GONE
        binding.moreEpisodeGrad?.visibility = GONE
    }

    /**
     * Builds the source for the next page with the given label, and copies vcmId, channelVcmId and
     * sch from page.current only when a page is set.
     */
    private fun createSource(makoRefComp: String): PageParams =
        PageParams().apply {
            mako_ref_comp = makoRefComp
            if (pageInitialized) {
                vcmId = page.current.vcmId
                channelVcmId = page.current.channelVcmId
                sch = page.current.sch
            }
        }

    /**
     * Pauses the countdown if it is running. This is also the first use of objectAnimator if no
     * credit time has occurred, which creates it from binding.
     */
    override fun onPause() {
        super.onPause()
        Log.d("lifecycle_bugs", "onPause: ")
        Log.d("appLifecycle", "PlayerVodFragment onPause")
        Log.d("playerBackPress", "PlayerVodFragment onPause")
        if (objectAnimator.isRunning) {
            objectAnimator.pause()
        }
    }

    /**
     * Saves only for VOD items or for a next-episode record. Normally watchedDuration is the
     * position in whole seconds (754,321 ms gives 754), and videoDuration is written only when it
     * is missing or 0. A next-episode record stores false and zeros. The save runs in
     * lifecycleScope, so it is cancelled if the lifecycle is destroyed first.
     */
    fun saveHistoryItem(isNextEpisode: Boolean = false) {
        if (pageInitialized && (binding.ksPlayerView.ksPlayItem.itemType == ItemType.VOD || isNextEpisode)) {
            page.serviceHistoryItem.put("fullyWatched",if (!isNextEpisode) playerViewControls?.fullyWatched == true else false)
            page.serviceHistoryItem.put("watchedDuration", if (!isNextEpisode) (binding.ksPlayerView.position / 1000).toInt() else 0)
            if (Utils.getJsonLongValue(page.serviceHistoryItem,"videoDuration",0L) == 0L) {
                page.serviceHistoryItem.put("videoDuration", if (!isNextEpisode) (binding.ksPlayerView.duration / 1000).toInt() else 0)
            }
            lifecycleScope.launch {
                Core.historyManager.saveAndReportItem(page.serviceHistoryItem)
            }
        }
    }

    /**
     * The user chose to keep watching the credits. The bar is reset, the buttons are hidden and
     * the flag is cleared, so the still-running countdown ends without opening the next episode.
     */
    override fun creditsPressed() {
        binding.ksPlayerView.lastKeyStroke = System.currentTimeMillis()
        binding.floatingButtonsLayout.binding.endViewProgress.progress = 0
        floatingButtonsLayout.visibility = GONE
        allowContinueNextEpisode = false
    }

    /**
     * Acts only when the whole app has gone to the background, not when another screen covers this
     * one. It saves history, reports the next episode if the current one was fully watched, hides
     * the error page, stops the countdown and then pauses or kills playback. Any exception is only
     * printed.
     */
    override fun onStop() {
        super.onStop()
        Log.d("appLifecycle", "PlayerVodFragment onStop isAppOnBackground = ${KsCoreManager.isAppOnBackGround}")
        try {
            if (KsCoreManager.isAppOnBackGround) {
                if (binding.ksPlayerView.positionInSeconds >= KsCoreConfig.params.historyMinTime || Core.historyManager.itemExists(page.vodItem.itemVcmId)) {
                    saveHistoryItem()
                    if (playerViewControls?.fullyWatched == true && binding.ksPlayerView.playlist.nextEpisode.pageUrl.isNotBlank() && binding.ksPlayerView.playlist.nextEpisode.pageUrl.isNotEmpty()) {
                        lifecycleScope.launch {
                            Core.historyManager.saveAndReportNextEpisode(binding.ksPlayerView.playlist.nextEpisode.pageUrl)
                        }
                    }
                }
                errorMessageLayout.visibility = GONE
                stopObjectAnimation()
                // && binds tighter than ||, so this holds while playing, in CONTENT_STOP, or when
                // not playing while the state is still CONTENT_PLAYING.
                if (binding.ksPlayerView.isPlaying || binding.ksPlayerView.ksPlayerState == KsPlayerState.CONTENT_STOP || !binding.ksPlayerView.isPlaying && binding.ksPlayerView.ksPlayerState == KsPlayerState.CONTENT_PLAYING) {
                    if (binding.ksPlayerView.ksPlayItem.itemType == ItemType.VOD) {
                        binding.ksPlayerView.pause(reasonReport = ReasonReport.appBackground)
                    } else {
                        binding.ksPlayerView.killPlayer(reasonReport = ReasonReport.appBackground){}
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("appLifecycle", "PlayerVodFragment onDestroy")
        Log.d("checkKillReport", "PlayerVodFragment onDestroy | thread = ${Thread.currentThread()}")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Log.d("checkKillReport", "PlayerVodFragment onDestroyView | thread = ${Thread.currentThread()}")
    }

    /**
     * After a login flow, the result is handled once and the flow is reset to Undefined. Otherwise
     * playback resumes or starts, the continue-watching prompt is cleared, and any open overlay is
     * closed without resuming.
     */
    override fun onResume() {
        Log.d("appLifecycle", "PlayerVodFragment onResume isAppOnBackground = ${KsCoreManager.isAppOnBackGround}")
        val numberOfActivities = (requireActivity().getApplication() as? MyApplication)?.numberOfActivities
        Log.d("lifecycle_bugs", "onResume: numberOfActivities = $numberOfActivities")
        if (loginFlow != PlayerActivity.LoginFlow.Undefined) {
            when (loginFlow) {
                PlayerActivity.LoginFlow.LoggedIn -> {
                    val pageUrl: String = bundle.getString("pageUrl") ?: ""
                    // With the more-episodes list open and a stored URL, the page picked before
                    // login is started; otherwise the current page is reported with the "Login"
                    // source and its player restarts.
                    if (moreEpisodesOpen && pageUrl.isNotBlank()) {
                        fragmentCallbacks?.startNextEpisode(pageUrl, true, createSource("Login"))
                    } else {
                        page.source.mako_ref_comp = "Login"
                        viewModel.reportPv()
                        startPlayer()
                    }
                }
                else -> {}
            }
            loginFlow = PlayerActivity.LoginFlow.Undefined
        } else {
            when {
                // UNSET means nothing has been prepared yet, so the player is started. A prepared
                // VOD item resumes, and other item types are prepared again from scratch.
                binding.ksPlayerView.ksPlayerState != KsPlayerState.UNSET ->{
                    if (binding.ksPlayerView.ksPlayItem.itemType == ItemType.VOD) {
                        binding.ksPlayerView.play(ActionReport.resume,ReasonReport.appBackground)
                    } else {
                        startPlayer()
                    }
                }
                else -> startPlayer()
            }

            // The continue-watching message was showing over a killed player, so continueWatching
            // hides it and starts playback again.
            if (stopWatchingVisible) {
                continueWatching()
            }

            if (readMoreOpen || moreEpisodesOpen) {
                onCloseReadMore(false)
                onCloseMoreEpisodes(false)
            }
        }
        super.onResume()
    }

    /**
     * Shows the continue-watching message and kills the player. The stopWatchingVisible flag lets
     * onResume restart playback if the app is left while the message is up.
     */
    override fun onStopWatchingTime() {
        if (isAdded) {
            errorMessageLayout.buildPage(
                MessageType.PLAYER_CONTINUE_WATCHING_ERROR,
                this,
                viewModel
            )
            errorMessageLayout.visibility = VISIBLE
            stopWatchingVisible = true
            binding.ksPlayerView.killPlayer(){}
        }
    }

    override fun closeErrorView() {
        binding.ksPlayerView.lastKeyStroke = System.currentTimeMillis()
        stopObjectAnimation()
        errorMessageLayout.visibility = GONE
        fragmentCallbacks?.onExit(reasonReport = ReasonReport.back)
    }

    /**
     * Restarts the player whatever errorType is, then hides the error page.
     */
    override fun tryAgain(errorType: Int) {
        binding.ksPlayerView.lastKeyStroke = System.currentTimeMillis()
        startPlayer()
        errorMessageLayout.visibility = GONE
    }

    /**
     * Clears the flag before restarting so onResume does not call this again.
     */
    override fun continueWatching() {
        stopWatchingVisible = false
        binding.ksPlayerView.lastKeyStroke = System.currentTimeMillis()
        errorMessageLayout.visibility = GONE
        startPlayer()
    }

    /**
     * History stores seconds and the player seeks in milliseconds: 754 gives 754,000. An item that
     * is missing or fully watched starts from 0.
     */
    private fun getPositionFromHistory(vcmId: String): Long {
        val historyItem = Core.historyManager.getHistoryItemByVcmId(vcmId)
        return if (historyItem.isNotEmpty() && !historyItem.fullyWatched) {
            historyItem.watchedDuration * 1000L
        } else {
            0L
        }
    }

    /**
     * With no cast session, the countdown bar is reset and local playback resumes. While
     * connecting, local playback is paused. Once connected or casting, an item the device is not
     * yet playing is sent to it, and otherwise the fragment exits. Exceptions are dropped
     * silently.
     */
    override fun onCastState(castState: PlayerCastState) {
        super.onCastState(castState)
        try {
            Log.d("castCheck", "PlayerVodFragment observer castState = $castState")

            when(castState) {
                PlayerCastState.none -> {
                    if (this::binding.isInitialized) {
                        binding.floatingButtonsLayout.binding.endViewProgress.progress = 0
                    }
                    binding.ksPlayerView.play()
                }
                PlayerCastState.connecting -> {
                    binding.ksPlayerView.pause(reasonReport = ReasonReport.cast)
                }
                PlayerCastState.connected, PlayerCastState.casting -> {
                    val streamId = page.vodItem.itemVcmId
                    val castVcmId = CastManager.getSharedInstance(requireContext()).currentVcmId
                    // A blank stream id counts as the same item, so the fragment exits rather than
                    // casting.
                    val isSameItem = streamId.isBlank() || castVcmId == streamId

                    if (!isSameItem) {
                        // the cast device isn't playing this item yet
                        binding.ksPlayerView.cast(binding.ksPlayerView.playlist.consumer != MainConfig.params.castConsumer)
                    } else {
                        // the cast device already plays this item
                        fragmentCallbacks?.onExit()
                    }
                }
                else -> {}
            }
        } catch (e: Exception) {}
    }
}
