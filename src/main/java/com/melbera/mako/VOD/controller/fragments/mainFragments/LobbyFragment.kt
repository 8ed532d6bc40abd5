/*
 * Shows the home lobby page: each resume fetches the homepage JSON through the shared viewModel,
 * builds or reuses the HomePage components list, prunes it and attaches a LobbyAdapter to the
 * recycler view, with a blinking skeleton while loading. The networkResponse observer has two
 * modes: a full build that parses components, or a promo-only mode (updateOnlyMainPromoActivity)
 * that just refreshes the main promo URL from the new response. Two coroutine collectors, active
 * only while resumed, animate the main promo banner between its expanded and closed forms and push
 * data into the "promoActivity" component. On the first load the list is revealed only after the
 * interstitial is dismissed; that dismissal flips firstLoad, so later resumes take the promo-only
 * path. The sound state in withSound is reapplied whenever the adapter asks for the mute buttons.
 */
package com.melbera.mako.VOD.controller.fragments.mainFragments

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageButton

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.controller.activities.MainActivity
import com.melbera.mako.VOD.controller.activities.MyApplication
import com.melbera.mako.VOD.controller.adapters.lobby.LobbyAdapter
import com.melbera.mako.VOD.controller.fragments.dialogFragments.DialogWelcomeFragment
import com.melbera.mako.VOD.controller.fragments.dialogFragments.DialogWelcomeOnClickListener
import com.melbera.mako.VOD.databinding.FragmentLobbyBinding
import com.melbera.mako.VOD.model.config.MainConfig
import com.melbera.mako.VOD.model.config.MainConfig.getIsTablet
import com.melbera.mako.VOD.utils.managers.InterstitialManager
import com.melbera.mako.VOD.utils.managers.RoutingManager
import com.melbera.mako.VOD.view.LobbyAdapterCallBack
import com.melbera.mako.VOD.view.ResultOnClickListener
import com.jalnovan.kscore.helpers.DeepLinkManager
import com.jalnovan.kscore.helpers.NetworkResponse
import com.jalnovan.kscore.helpers.Utils.getBoolFromPreferences
import com.jalnovan.kscore.helpers.Utils.getJsonObject
import com.jalnovan.kscore.helpers.Utils.getJsonStringValue
import com.jalnovan.kscore.helpers.Utils.saveBoolToPreferences
import com.jalnovan.kscore.helpers.enforceSingleScrollDirection
import com.jalnovan.kscore.ksmeasurements.vm.PromoStatus
import com.jalnovan.kscore.ksplayer.helpers.PlayerCastState
import com.jalnovan.kscore.ksplayer.helpers.ReasonReport
import com.jalnovan.kscore.ksplayer.helpers.managers.CastManager
import com.jalnovan.kscore.ksplayer.view.KsPlayerMediaRouteButton
import com.jalnovan.kscore.ksplayer.view.KsPlayerView
import com.jalnovan.kscore.user.model.PromoAd
import com.jalnovan.twelvePlusCore.Core
import com.jalnovan.twelvePlusCore.model.items.BaseItem
import com.jalnovan.twelvePlusCore.model.items.HomepageItem
import com.jalnovan.twelvePlusCore.model.items.ImageItem
import com.jalnovan.twelvePlusCore.model.pages.HomePage
import com.jalnovan.twelvePlusCore.model.pages.Page

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Acts as the callback target for the lobby adapter, the welcome dialog and promo result clicks,
 * so adapter rows and dialogs reach the viewModel and routing through this fragment.
 */
class LobbyFragment : InterstitialFragment(), LobbyAdapterCallBack, DialogWelcomeOnClickListener,
    ResultOnClickListener {
    
    /**
     * Set in onCreateView and nulled in onDestroyView; every other access goes through the
     * nullable binding, so callbacks that arrive after the view is gone do nothing.
     */
    private var _binding: FragmentLobbyBinding? = null
    private val binding: FragmentLobbyBinding? get() = _binding
    /**
     * Set by onInterstitialShowed; if it is still false at dismissal on the first load, the page
     * view is reported from onInterstitialDismissed instead.
     */
    private var interstitialShowed = false
    /**
     * True from a swipe refresh until its first full response or a disableMute call, whichever
     * comes first removes the skeleton.
     */
    private var isRefreshing = false
    private lateinit var mediaRouteButton: KsPlayerMediaRouteButton
    /**
     * When true, JSON responses only update the main promo URL and leave the components alone; set
     * on the resume path and after a refresh response, cleared by a new swipe.
     */
    private var updateOnlyMainPromoActivity = false
    private var withSound = false
    /**
     * True until the first onInterstitialDismissed; it decides whether initViews builds the page
     * or only refreshes the promo, and feeds shouldReport.
     */
    private var firstLoad = true
    var homePage = false
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Log.d("appLifecycle", "lobbyfragment onCreateView: ")
        // Inflated with attachToRoot false so the fragment manager attaches the root itself.
        _binding = FragmentLobbyBinding.inflate(inflater, container, false)
        return binding!!.root
    }
    
    /**
     * Created on first access and then kept across view recreations, since it lives on the
     * fragment; the cast throws unless page is a HomePage, which is why each attach site checks
     * page is HomePage first.
     */
    private val lobbyAdapter by lazy { LobbyAdapter((page as HomePage).components, this, this) }
    
    companion object {
        @JvmStatic
        fun newInstance(): LobbyFragment {
            Log.d("appLifecycle", "lobbyfragment newInstance: ")
            Log.d("proceeds", "LobbyFragment newInstance")
            val fragment = LobbyFragment()
            // A fresh HomePage makes the HomePage casts throughout this class hold from the start.
            fragment.page = HomePage()
            return fragment
        }
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d("appLifecycle", "lobbyfragment onViewCreated: ")
        mediaRouteButton = view.findViewById(R.id.media_route_button)
        // Tapping the cast button collapses the main promo so it does not cover the casting flow.
        mediaRouteButton.setOnClickListener { viewModel.updateMainPromoImageStateToCollapsed() }
        binding?.hpRecyclerView?.enforceSingleScrollDirection()
        // All observers are tied to viewLifecycleOwner, so they are dropped with the view and
        // registered again on recreation.
        observe()
        observeMainPromoActivity()
        observeComponentPromoActivity()
        handleSwipeToRefresh()
        handleClickReport()
    }
    
    override fun onPause() {
        super.onPause()
        Log.d("appLifecycle", "lobbyfragment onPause: ")
        // Hiding the promo and clearing its URL makes the next resume fetch a fresh main promo URL
        // from the reloaded page.
        viewModel.hideMainPromoActivity()
        (page as? HomePage)?.mainPromoActivityUrl = ""
        view?.findViewById<KsPlayerView>(R.id.ksPlayerView)?.apply {
            // The kill is reported as a user action only when a live stream was playing; otherwise
            // no reason is given.
            killPlayer(reasonReport = if (this.isPlaying && this.isLive) ReasonReport.user else ReasonReport.none) { }
        }
    }
    
    override fun onResume() {
        super.onResume()
        Log.d("appLifecycle", "lobbyfragment onResume: ")
        // An empty base URL leaves nothing to build the page URL from, so the app restarts and
        // return skips initViews; if the application is not MyApplication, apply does not run and
        // initViews still proceeds.
        if (MainConfig.sources.baseUrl.isEmpty()) {
            (this.requireActivity().application as? MyApplication)?.apply {
                currentActivity = this@LobbyFragment.requireActivity()
                restartApp()
                return
            }
        }
        initViews()
        // Clears the flag so later resumes are not treated as returns from an interstitial.
        if (fragmentResumedAfterInterstitial)
            fragmentResumedAfterInterstitial = false
    }
    
    /**
     * Besides scrolling up, this restores sound if it was on, re-expands the header and rebinds
     * every row.
     */
    override fun scrollTop() {
        binding?.hpRecyclerView?.smoothScrollToPosition(0)
        if (withSound)
            disableMute()
        binding?.headerLayout?.appBar?.setExpanded(true)
        binding?.hpRecyclerView?.adapter?.notifyDataSetChanged()
    }
    
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            Log.d("ORIENTATION_LANDSCAPE", "onConfigurationChanged: ORIENTATION_LANDSCAPE")
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            Log.d("ORIENTATION_PORTRAIT", "onConfigurationChanged: ORIENTATION_PORTRAIT")
    }
    
    private fun initViews() {
        // First load shows the skeleton and waits for a full build; later resumes show the
        // existing components right away and fetch only so the main promo URL can be refreshed.
        if (firstLoad) {
            addSkeleton()
            fetchLobbyData()
        } else {
            fetchLobbyData()
            updateOnlyMainPromoActivity = true
            restoreScreenViews()
            removeSkeleton()
            removeUnnecessaryComponents()
            // After the view is recreated the recycler view has no adapter, so the kept lazy
            // adapter is attached again.
            if (binding?.hpRecyclerView?.adapter == null) {
                if (page is HomePage)
                    binding?.hpRecyclerView?.adapter = lobbyAdapter
            } else
                binding?.hpRecyclerView?.adapter?.notifyDataSetChanged()
        }
        
        // initViews runs on every resume, so the one listener is taken off before it is added.
        binding?.headerLayout?.appBar?.removeOnOffsetChangedListener(offsetChangedListener)
        binding?.headerLayout?.appBar?.addOnOffsetChangedListener(offsetChangedListener)
    }

    /**
     * Pull-to-refresh is enabled only when the app bar is fully expanded (offset 0), so a downward
     * drag on a collapsed header scrolls instead of refreshing.
     */
    private val offsetChangedListener = AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
        Log.d("verticalOffset", "verticalOffset: $verticalOffset")
        binding?.swipeRefreshLayout?.isEnabled = verticalOffset == 0
    }
    
    private fun handleSwipeToRefresh() {
        // A swipe forces a full rebuild: the promo-only flag is cleared and the components list is
        // emptied, which makes the observer's empty-list check parse the new response; exceptions
        // from the clearing are ignored.
        binding?.swipeRefreshLayout?.setOnRefreshListener {
            updateOnlyMainPromoActivity = false
            addSkeleton()
            withSound = false
            isRefreshing = true
            try {
                (page as? HomePage)?.components?.clear()
                (page as? HomePage)?.mainPromoActivityUrl = ""
            } catch (e: Exception) {
            }
            // Promo state is reset only when no cast session is active.
            val isNoneCastState = CastManager.getSharedInstance(requireActivity()).castState.value == PlayerCastState.none
            // shouldResetPromoState is true only with no cast session, e.g. casting to a TV keeps
            // the current promo state.
            fetchLobbyData(isNoneCastState)
            binding?.hpRecyclerView?.adapter?.notifyDataSetChanged()
        }
    }
    
    private fun getMainPromoActivity() {
        (page as? HomePage)?.apply {
            // Uses whatever URL the page holds, which is "" right after a pause or a swipe.
            viewModel.fetchMainPromoActivity(mainPromoActivityUrl)
        }
    }
    
    private fun getComponentPromoActivity() {
        // The first component laid out as "promoActivity" supplies the URL, or "" when there is
        // none.
        val promoActivityUrl =
            (page as? HomePage)?.components?.find { it.componentLayout == "promoActivity" }?.componentPromoUrl ?: ""
        (page as? HomePage)?.apply {
            viewModel.fetchPromoComponentActivity(promoActivityUrl)
        }
    }
    
    fun removePromoActivityComponentFromUI() {
        // Only the first matching component is removed and the adapter is not notified here.
        val promoActivityComp = (page as? HomePage)?.components?.find { it.componentLayout == "promoActivity" } ?: return
        (page as? HomePage)?.components?.remove(promoActivityComp)
    }
    
    private fun addSkeleton() {
        // The !! throws if binding or the skeleton view is null; the visibility check keeps an
        // already running blink from restarting.
        val hasSkeletonVisible = binding?.skeletonLayout?.skeletonLayout?.let { it.visibility == View.VISIBLE }!!
        if (!hasSkeletonVisible) {
            binding?.skeletonLayout?.skeletonLayout?.visibility = View.VISIBLE
            val context: Context? = binding?.skeletonLayout?.skeletonLayout?.context
            val blinkAnimation = AnimationUtils.loadAnimation(context, R.anim.alpha)
            binding?.skeletonLayout?.skeletonLayout?.startAnimation(blinkAnimation)
        }
    }

    private fun removeSkeleton() {
        binding?.skeletonLayout?.skeletonLayout?.clearAnimation()
        binding?.skeletonLayout?.skeletonLayout?.visibility = View.GONE
    }
    
    private fun restoreScreenViews() {
        binding?.swipeRefreshLayout?.visibility = View.VISIBLE
        binding?.headerFadeBackground?.visibility = View.VISIBLE
        binding?.headerLayout?.appBar?.visibility = View.VISIBLE
    }
    
    /**
     * Iterator.remove deletes entries while looping: history when there are no history items,
     * every ad, and specialButtons on tablets; it runs after each full response and on every later
     * resume.
     */
    private fun removeUnnecessaryComponents() {
        (page as? HomePage)?.components?.apply {
            iterator().run {
                while (hasNext()) {
                    val item = next()
                    
                    if (item.componentLayout == "history" && Core.historyManager.historyItemsComp.isEmpty())
                        remove()
                    else if (item.componentLayout == "ad")
                        remove()
                    else if (item.componentLayout == "specialButtons" && context?.let { getIsTablet(it) } == true) {
                        remove()
                    }
                }
            }
        }
    }
    
    /**
     * Example: a base of ".../api%PAGE_URL%&v=1" with hp "/home" gives ".../api/home&v=1"; it has
     * no "?", so its first "&" becomes "?", giving ".../api/home?v=1".
     */
    private fun fetchLobbyData(shouldResetPromoState: Boolean = false) {
        var pageUrl = MainConfig.sources.baseUrl.replace(
            "%PAGE_URL%", MainConfig.sources.pages.hp
        )
        if (!pageUrl.contains("?"))
            pageUrl = pageUrl.replaceFirst("&", "?")
        
        Log.d("lobbyObserver", "fetchLobbyData: ")
        addSkeleton()
        viewModel.getPage(
            url = pageUrl,
            shouldReport = !firstLoad || !InterstitialManager.adsAllowed,
            shouldResetPromoState = shouldResetPromoState,
            isInterstitial = isInterstitial
        )
        // The interstitial flag is passed once and then cleared so later fetches are not marked as
        // interstitial.
        isInterstitial = false
    }
    
    fun observe() {
        viewModel.networkResponse.observe(viewLifecycleOwner) {
            Log.d("lobbyObserver", "observed: " + it?.javaClass)
            when (it) {
                is NetworkResponse.ResponseJSONObject -> {
                    // Promo-only mode: the new response is read just for promoActivity.pageUrl,
                    // stored and fetched; if parsing fails the old URL stays and nothing else
                    // changes.
                    if (updateOnlyMainPromoActivity) {
                        try {
                            val promoActivity = getJsonObject(it.response, "promoActivity")
                            val url = getJsonStringValue(promoActivity, "pageUrl")
                            (page as? HomePage)?.mainPromoActivityUrl = url
                            viewModel.fetchMainPromoActivity(url)
                        } catch (e: Exception) { }
                    } else {
                        // The first full response after a swipe removes the skeleton and returns
                        // later responses to promo-only mode.
                        if (isRefreshing) {
                            removeSkeleton()
                            isRefreshing = false
                            updateOnlyMainPromoActivity = true
                        }
                        // Components are parsed only when the list is empty, i.e. on the first
                        // load or after a swipe cleared it; otherwise the existing list is kept.
                        if ((page as? HomePage)?.components?.isEmpty() == true) {
                            page.initCurrent(it.response)
                            
                            // The promo fetches use the URLs of the freshly parsed page;
                            // mainPromotion then goes to index 0, which findItemParent offsets by
                            // one.
                            getMainPromoActivity()
                            getComponentPromoActivity()
                            (page as? HomePage)?.components?.add(0, (page as HomePage).mainPromotion)
                        }
                        removeUnnecessaryComponents()
                        binding?.swipeRefreshLayout?.isRefreshing = false
                        // On the first interstitial the adapter is not attached here;
                        // onInterstitialDismissed or the welcome dialog close attaches it after
                        // the ad.
                        if (!interstitialDisplayed && DeepLinkManager.firstInter) {
                            this.registerInterstitialCallback()
                            isInterstitial = true
                            handleInterstitial(
                                makoCatDFP = createSecondPreloadMakoCatDFP(),
                                vcmId = page.current.vcmId,
                                pageUrl = page.current.pageUrl
                            )
                        } else if (page is HomePage)
                            binding?.hpRecyclerView?.adapter = lobbyAdapter
                        
                        viewModel.resetLiveData()
                    }
                }
                
                is NetworkResponse.ResponseError -> {
                    Log.d("checkLobby", "onError")
                    removeSkeleton()
                    viewModel.resetLiveData()
                    binding?.swipeRefreshLayout?.isRefreshing = false
                }
                else -> {}
            }
        }
    }
    
    private fun observeMainPromoActivity() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops on pause and restarts on resume; collectLatest cancels handling of
            // an older state when a newer one arrives.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.promoMainState.collectLatest { state ->
                    when (state.status) {
                        // A VISIBLE state is acted on only after the interstitial phase, when
                        // updateIsAfterInterstitial(true) has run; before that it is ignored
                        // without hiding anything.
                        PromoStatus.VISIBLE -> if (viewModel.pageState.value.isAfterInterstitial) {
                            handleMainPromoActivity(state.showExpandedPromoImage, state.data)
                        }
                        
                        else -> {
                            binding?.promoLayout?.visibility = View.GONE
                            binding?.promoClosedImage?.visibility = View.GONE
                        }
                    }
                }
            }
        }
    }
    
    private fun observeComponentPromoActivity() {
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.promoComponentState.collectLatest { state ->
                    when (state.status) {
                        // Any non-visible state drops the promo component from the list.
                        PromoStatus.VISIBLE -> handleMiddlePromoActivity(state.data)
                        else -> removePromoActivityComponentFromUI()
                    }
                }
            }
        }
    }
    
    fun handleMainPromoActivity(showMainPromoImage: Boolean, promoData: PromoAd) {
        // Expanded and closed forms report different click payloads, domoClick and domoClickClose;
        // listeners are replaced on each call.
        if (showMainPromoImage) {
            animatedMainPromoImage(promoData.image)
            onScrollSwitchMainPromoImage()
            binding?.closeImageHandler?.setOnClickListener { viewModel.updateMainPromoImageStateToCollapsed() }
            
            binding?.promoMainImage?.setOnClickListener {
                navigateToWebViewFragment(promoData.clickUrl, promoData.iu)
                viewModel.reportClick(promoData.domoClick.toString())
            }
        } else {
            switchMainPromoToClosedPromo(promoData.imageClose)

            binding?.promoClosedImage?.setOnClickListener {
                navigateToWebViewFragment(promoData.clickUrl, promoData.iu)
                viewModel.reportClick(promoData.domoClickClose.toString())
            }
        }
    }
    
    fun handleMiddlePromoActivity(promoAd: PromoAd) {
        // The component's index in components is used as its adapter position for the notify.
        val promoActivity = (page as? HomePage)?.components?.find { it.componentLayout == "promoActivity" }
        promoActivity?.promoData = promoAd
        val promotionPosition = (page as? HomePage)?.components?.indexOf(promoActivity) ?: return
        binding?.hpRecyclerView?.adapter?.notifyItemChanged(promotionPosition)
    }
    
    /**
     * Loads the image or the open fallback, then slides the layout from 800 px below to 0 over
     * 1000 ms, making it visible as the slide starts.
     */
    private fun animatedMainPromoImage(mainPromoImageUrl: String) {
        binding?.promoMainImage?.apply {
            if(mainPromoImageUrl.isNotEmpty()) {
                Glide.with(requireContext())
                    .load(mainPromoImageUrl)
                    .fallback(R.drawable.promo_fallback_open)
                    .into(this)
            } else this.setImageResource(R.drawable.promo_fallback_open)
        }
        
        ObjectAnimator.ofFloat(binding?.promoLayout, "TranslationY", 800F, 0F).apply {
            duration = 1000
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    try {
                        binding?.promoLayout?.visibility = View.VISIBLE
                    } catch (e: Exception) {
                    }
                }
                
                override fun onAnimationEnd(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            start()
        }
    }
    
    /**
     * Slides the expanded layout down to 1200 px and hides it at the end, while the closed image
     * loads and slides up from 200 px over 800 ms; both animations run at the same time.
     */
    private fun switchMainPromoToClosedPromo(closePromoImageUrl: String) {
        ObjectAnimator.ofFloat(binding?.promoLayout, "TranslationY", 0F, 1200F).apply {
            duration = 1000
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                
                override fun onAnimationEnd(animation: Animator) {
                    try {
                        binding?.promoLayout?.visibility = View.GONE
                    } catch (e: Exception) {
                    }
                }
                
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            start()
        }
        
        binding?.promoClosedImage?.apply {
            if(closePromoImageUrl.isNotEmpty()) {
                Glide.with(requireContext())
                    .load(closePromoImageUrl)
                    .fallback(R.drawable.promo_fallback_closed)
                    .into(this)
            } else this.setImageResource(R.drawable.promo_fallback_closed)
        }
        
        ObjectAnimator.ofFloat(binding?.promoClosedImage, "TranslationY", 200F, 0F).apply {
            duration = 800
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    try {
                        binding?.promoClosedImage?.visibility = View.VISIBLE
                    } catch (e: Exception) {
                    }
                }
                
                override fun onAnimationEnd(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            start()
        }
    }
    
    // Collapses the main promo once the accumulated scroll passes the configured threshold
    private fun onScrollSwitchMainPromoImage() {
        var currentScrollPosition = 0
        binding?.hpRecyclerView?.setOnScrollChangeListener { _, _, _, _, oldScrollY ->
            currentScrollPosition += oldScrollY
            if (currentScrollPosition < -MainConfig.params.promoActivityScroll) {
                viewModel.updateMainPromoImageStateToCollapsed()
            }
        }
    }
    
    private fun navigateToWebViewFragment(
        webViewLink: String, iu: String
    ) {
        // Blank links are ignored, and nothing opens unless the activity is a MainActivity with a
        // current tab.
        if (webViewLink.isNotBlank())
            (activity as? MainActivity)?.currentTab?.let {
                RoutingManager.presentPage(
                    it,
                    parentFragmentManager,
                    requireActivity(),
                    url = webViewLink,
                    iu = iu
                )
            }
    }

    /**
     * Looked up from the view on each access, so it is null before onCreateView and after the view
     * is destroyed.
     */
    val muteBtn: ImageButton? get() = view?.findViewById(R.id.mute_btn)

    val unMuteBtn: ImageButton? get() = view?.findViewById(R.id.unmute_btn)
    
    fun mute() {
        // Runs only while the fragment is visible; any error from the player or views is ignored.
        if (isVisible) {
            try {
                binding?.root?.findViewById<KsPlayerView>(R.id.ksPlayerView)?.mute()
                withSound = false
                binding?.headerLayout?.muteBtn?.visibility = View.VISIBLE
                binding?.headerLayout?.unmuteBtn?.visibility = View.INVISIBLE
            } catch (e: Exception) {
            }
        }
    }
    
    /**
     * Also ends a pending refresh skeleton, the other place besides the observer that clears
     * isRefreshing.
     */
    fun disableMute() {
        withSound = true
        binding?.headerLayout?.muteBtn?.visibility = View.INVISIBLE
        binding?.headerLayout?.unmuteBtn?.visibility = View.VISIBLE
        binding?.root?.findViewById<KsPlayerView>(R.id.ksPlayerView)?.unMute()
        if (isRefreshing) {
            removeSkeleton()
            isRefreshing = false
        }
    }
    
    /**
     * Called by the adapter so newly bound rows match the current sound state.
     */
    override fun showMute() {
        if (withSound)
            disableMute()
        else
            mute()
    }
    
    override fun hideMute() {
        // On tablets the media route button loses its start and end constraints and start margin
        // instead of showing the mute button.
        if (context?.let { getIsTablet(it) } == true) {
            with(mediaRouteButton.layoutParams as ConstraintLayout.LayoutParams) {
                startToStart = ConstraintLayout.LayoutParams.UNSET
                endToEnd = ConstraintLayout.LayoutParams.UNSET
                marginStart = 0
            }
        } else {
            binding?.headerLayout?.muteBtn?.visibility = View.VISIBLE
            binding?.headerLayout?.unmuteBtn?.visibility = View.INVISIBLE
        }
    }
    
    override fun onInterstitialShowed() {
        this.interstitialShowed = true
    }
    
    override fun onInterstitialDismissed() {
        // After the ad: report the page view if no interstitial was displayed on the first load,
        // end the first-load phase, and allow the main promo to show.
        super.onInterstitialDismissed()
        Log.d("checkInterstitial", "LobbyFragment onInterstitialDismissed - handleInterstitial")
        if (!this.interstitialShowed) {
            if (firstLoad) {
                viewModel.reportPv(isInterstitial = this.isInterstitial)
                isInterstitial = false
            }
        }
        if (firstLoad)
            firstLoad = false
        viewModel.updateIsAfterInterstitial(true)
        // A failed preference read counts as not seen; a failed config read counts as the popup
        // being disabled.
        val isWelcomeSeen = try {
            requireActivity().getBoolFromPreferences(
                getString(R.string.shared_preferences_file_key), "welcomeSeen"
            )
        } catch (e: Exception) {
            false
        }
        
        val welcomePopUp = try {
            MainConfig.params.welcomePopUp
        } catch (e: Exception) {
            false
        }
        if (!isWelcomeSeen && welcomePopUp) {
            // The dialog needs an attached activity, so it is skipped when the fragment is
            // detached.
            if (isAdded)
                openDialog()
        } else if (!DeepLinkManager.url.value.isNullOrBlank()) {
            // A pending deep link is routed as a synthetic BaseItem carrying only pageUrl, then
            // cleared so it is handled once.
            val item = BaseItem(JSONObject())
            item.pageUrl = DeepLinkManager.url.value!!
            onItemClick(item)
            DeepLinkManager.clearUrl()
        } else {
            // With no dialog or deep link, the list is revealed here and handleInterstitial gets a
            // MakoCatDFP built from cust_params only.
            if (binding?.hpRecyclerView?.adapter == null && page is HomePage)
                binding?.hpRecyclerView?.adapter = lobbyAdapter
            removeSkeleton()
            restoreScreenViews()
            handleInterstitial(
                makoCatDFP = createSecondPreloadMakoCatDFP(),
                vcmId = page.current.vcmId,
                pageUrl = page.current.pageUrl
            )
        }
    }
    
    private fun openDialog() {
        try {
            val fragmentManager = requireActivity().supportFragmentManager
            val welcomeDialogFragment = DialogWelcomeFragment(this)
            welcomeDialogFragment.show(fragmentManager, "dialog_tag")
            // The seen flag is saved when the dialog is shown, not when it closes; any failure is
            // swallowed, which can leave it unsaved.
            requireContext().saveBoolToPreferences(
                getString(R.string.shared_preferences_file_key), "welcomeSeen", true
            )
        } catch (e: Exception) { }
    }
    
    override fun onCloseWelcomePageClicked() {
        // Closing the welcome dialog reveals the lobby the same way the no-dialog path does.
        if (binding?.hpRecyclerView?.adapter == null && page is HomePage)
            binding?.hpRecyclerView?.adapter = lobbyAdapter
        restoreScreenViews()
        removeSkeleton()
    }
    
    override fun onItemClick(item: BaseItem) {
        (activity as? MainActivity)?.apply {
            if (item is ImageItem) {
                // Only ImageItems get location fields; defaults are -1, and a missing parent makes
                // pid the string "null".
                val itemForExtraReports = findItemParent(item.itemVcmId)
                page.current.apply {
                    oloc = itemForExtraReports?.orderingLocation ?: -1
                    tloc = itemForExtraReports?.teaserLocation ?: -1
                    pid = itemForExtraReports?.pid.toString()
                    tpic = item.picUrl
                }
            }
            // Inside apply the MainActivity is the nearest implicit receiver for this call.
            onItemClick(item)
        }
    }
    
    /**
     * Returns the first item with the matching vcmId and changes it: pid always, locations unless
     * the layout is specialButtons or bigItem. E.g. component index 3, item index 0 gives
     * orderingLocation 2 and teaserLocation 1.
     */
    private fun findItemParent(vcmId: String): HomepageItem? {
        (page as? HomePage)?.components?.forEachIndexed { index, component ->
            component.lobbyItems.forEachIndexed { itemIndex, homepageItem ->
                if (homepageItem.itemVcmId == vcmId) {
                    homepageItem.pid = component.pid
                    if (component.componentLayout != "specialButtons" && component.componentLayout != "bigItem") {
                        homepageItem.orderingLocation = index - 1
                        homepageItem.teaserLocation = itemIndex + 1
                    }
                    return homepageItem
                }
            }
        }
        return null
    }
    
    private fun handleClickReport() {
        // Only on the mobile platform: tapping muteBtn calls disableMute, tapping unMuteBtn calls
        // mute, and both report the same topic and button tag.
        if (Core.appData.platform == "mobile") {
            muteBtn?.setOnClickListener {
                val topic = resources.getString(R.string.common_navbar)
                val buttonName = resources.getString(R.string.mute_tag)
                viewModel.reportFabricatedClick(topic, buttonName)
                disableMute()
            }
            unMuteBtn?.setOnClickListener {
                val topic = resources.getString(R.string.common_navbar)
                val buttonName = resources.getString(R.string.mute_tag)
                viewModel.reportFabricatedClick(topic, buttonName)
                mute()
            }
        }
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
    
    override fun onItemClick(iu: String, clickUrl: String, domoClickData: String) {
        viewModel.reportClick(domoClickData)
        navigateToWebViewFragment(clickUrl, iu)
    }
    
    override fun reportClick(domoClickReport: String?, pageTag: String?, buttonTag: String?) {
        // The domo report wins; a fabricated click is sent only when both tags are present,
        // otherwise nothing is reported.
        domoClickReport?.let { viewModel.reportClick(it) } ?: run {
            if (pageTag != null && buttonTag != null)
                viewModel.reportFabricatedClick(pageTag, buttonTag)
        }
    }
    
    /**
     * The new MakoCatDFP carries only cust_params copied from the page's own.
     */
    private fun createSecondPreloadMakoCatDFP(): Page.MakoCatDFP {
        val preloadJsonObject = JSONObject().apply {
            put("cust_params", page.makoCatDfp.cust_params)
        }
        return Page.MakoCatDFP(preloadJsonObject)
    }
}
