/*
 * Runs full-screen video playback for one page at a time. A page path comes from the launching
 * intent and is put into the source URL template from MainConfig. CoreViewModel is asked for the
 * page, and its JSON response either places a VOD or live player fragment in the container or
 * hands the page to the existing VOD fragment as a next episode. Fragments call back through
 * FragmentCallbacks to start the next episode, exit or log in. The fields pageUrl, isNextEpisode
 * and pageSource are set before each getPage call and read by the observer when the response
 * arrives.
 */
package com.melbera.mako.VOD.controller.activities

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.controller.fragments.playerFragments.BasePlayerFragment
import com.melbera.mako.VOD.controller.fragments.playerFragments.PlayerLiveFragment
import com.melbera.mako.VOD.controller.fragments.playerFragments.PlayerVodFragment
import com.melbera.mako.VOD.databinding.ActivityPlayerBinding
import com.melbera.mako.VOD.model.config.MainConfig
import com.melbera.mako.VOD.view.player.FragmentCallbacks
import com.jalnovan.kscore.config.KsCoreConfig
import com.jalnovan.kscore.helpers.NetworkResponse
import com.jalnovan.kscore.ksmeasurements.vm.CoreViewModel
import com.jalnovan.kscore.ksplayer.controller.KsApplication
import com.jalnovan.kscore.ksplayer.controller.PiPSupportActivity
import com.jalnovan.kscore.ksplayer.helpers.ActionReport
import com.jalnovan.kscore.ksplayer.helpers.ItemType
import com.jalnovan.kscore.ksplayer.helpers.KsPlayerState
import com.jalnovan.kscore.ksplayer.helpers.ReasonReport
import com.jalnovan.kscore.ksplayer.helpers.managers.CastManager
import com.jalnovan.kscore.ksplayer.view.KsPlayerView
import com.jalnovan.twelvePlusCore.Core
import com.jalnovan.twelvePlusCore.model.MessageType
import com.jalnovan.twelvePlusCore.model.pages.PageParams
import com.jalnovan.twelvePlusCore.model.pages.ShowPageMobile
import kotlinx.coroutines.launch

class PlayerActivity : PiPSupportActivity(), FragmentCallbacks {

    /**
     * onActivityResult writes these states into BasePlayerFragment.loginFlow: LoggedIn for
     * FINISH_LOGIN and Canceled for CANCEL; nothing in this class sets Undefined or OnScreen.
     */
    enum class LoginFlow { Undefined, OnScreen, LoggedIn, Canceled }

    private val viewModel : CoreViewModel by viewModels()
    private lateinit var binding: ActivityPlayerBinding
    /**
     * Holds the path taken from the intent until initPlayer replaces it with the full request URL,
     * which the observer copies into page.current.pageUrl.
     */
    private var pageUrl : String = ""
    /**
     * Set by initPlayer and cleared after an existing fragment takes the page, so only one
     * response is treated as a next episode.
     */
    private var isNextEpisode: Boolean = false

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity reaches STARTED; every result goes to onActivityResult.
     */
    private val startForResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        onActivityResult(it)
    }

    /**
     * One instance serves every episode: each JSON response overwrites it through initCurrent, and
     * the same object is handed to the fragments.
     */
    val page = ShowPageMobile()

    var pageSource: PageParams = PageParams()

    /**
     * Searches the whole view tree, including the attached fragment's views, so it returns null
     * until a player fragment's view exists.
     */
    fun getKsPlayerView() : KsPlayerView? {
        return binding.root.findViewById<KsPlayerView?>(R.id.ksPlayerView)
    }

    private fun hideNavigationBar() {
        // Sticky immersive mode hides the status and navigation bars, and the layout flags keep
        // the content laid out as if the bars were gone, so it does not shift when they appear.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_FULLSCREEN)

        val decorView = window.decorView
        // Re-apply immersive mode whenever the system bars come back
        decorView.setOnSystemUiVisibilityChangeListener { visibility ->
            if ((visibility and View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_FULLSCREEN)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d("castCheck", "PlayerActivity onCreate: ")
        super.onCreate(savedInstanceState)
        Log.d("appLifecycle", "PlayerActivity onCreate: ")
        binding = ActivityPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        hideNavigationBar()
        // A missing extra becomes the text "null", which does not start with "http" and passes on
        // unchanged.
        pageUrl = intent.getStringExtra("pageUrl").toString()
        if (pageUrl.startsWith("http"))
            pageUrl = try {
                Uri.parse(pageUrl).path ?: ""
            } catch (e: Exception) {
                ""
            }

        // A missing extra, or one that is not a PageParams, falls back to a default PageParams.
        val source = intent.extras?.get("source")
        pageSource = (source as? PageParams) ?: PageParams()

        // The observer is attached before initPlayer so that it sees the response to the first
        // getPage request.
        observe()

        initPlayer(pageUrl, false)
        Log.d("lifecycles", "onCreate activity")

    }
    override fun onStart() {
        super.onStart()
        Log.d("appLifecycle", "PlayerActivity onStart isTaskRoot: $isTaskRoot ")
    }

    override fun onResume() {
        super.onResume()
        Log.d("appLifecycle", "PlayerActivity onResume: ")
        Log.d("castCheck", "PlayerActivity onResume cast state: ${CastManager.getSharedInstance(this).castState.value}")
        (application as? KsApplication)?.currentActivity =  this
    }

    override fun onRestart() {
        super.onRestart()
        Log.d("appLifecycle", "PlayerActivity onRestart: ")
    }
    override fun onPause() {
        super.onPause()
        Log.d("appLifecycle", "PlayerActivity onPause: ")
    }
    override fun onStop() {
        super.onStop()
        Log.d("appLifecycle", "PlayerActivity onStop: ")
    }

    private fun initPlayer(pageUrl: String?, isNextEpisode : Boolean) {
        var url = ""
        // If the sources are not ready or no path is given, the activity finishes without any
        // request.
        if (with(MainConfig) { sources.isReady() } && pageUrl != null)
            try {
                url = MainConfig.sources.baseUrl.replace("%PAGE_URL%", pageUrl)

                if (!url.contains("?"))
                    url = url.replaceFirst("&", "?")
            } catch (e: Exception) {
                finish()
                return
            }
        else {
            finish()
            return
        }

        // Both fields are stored before the request, because the observer reads them when the
        // response arrives.
        this.pageUrl = url
        this.isNextEpisode = isNextEpisode
        viewModel.getPage(url)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        Log.d("playerBackPress", "PlayerActivity onBackPressed")
        // A true result from the fragment's closeWindows keeps the activity open, and only a false
        // result exits with the back reason.
        var back = false
        val fragment = supportFragmentManager.findFragmentByTag("playerFragment")
        if (fragment is PlayerVodFragment) {
            fragment.stopObjectAnimation()
            back = fragment.closeWindows()
        }
        else if (fragment is PlayerLiveFragment) {
            back = fragment.closeWindows()
        }
        if (!back)
            onExit(reasonReport = ReasonReport.back)
    }
    override fun canEnterPiP(): Boolean {
        // Only a live fragment adds conditions: pipEnabled in the config, playback running and no
        // ad showing. With any other fragment the base class decides.
        val ksPlayerView = (supportFragmentManager.findFragmentById(binding.playerFragContainer.id) as? PlayerLiveFragment)?.binding?.ksPlayerView
        return  if (ksPlayerView != null) {
            MainConfig.params.pipEnabled &&
                    ksPlayerView.isPlaying &&
                    !ksPlayerView.isAd
        } else super.canEnterPiP()

    }


    override fun startNextEpisode(pageUrl: String, isNextEpisode: Boolean, source: PageParams) {
        // The source is stored first so that the observer attaches it to the next episode's page.
        pageSource = source
        initPlayer(pageUrl, isNextEpisode)
    }

    override fun onExit(actionReport: ActionReport, reasonReport: ReasonReport) {

        val fragment = supportFragmentManager.findFragmentById(binding.playerFragContainer.id) as? PlayerVodFragment
        fragment?.let {
            with(fragment) {
                if (binding.ksPlayerView.ksPlayItem.itemType == ItemType.VOD) {
                    // Example: with historyMinTime 30, an item stopped at 12 seconds that is not
                    // yet in history is not saved; an item already in history is updated at any
                    // position.
                    if (binding.ksPlayerView.positionInSeconds >= KsCoreConfig.params.historyMinTime || Core.historyManager.itemExists(page.vodItem.itemVcmId)) {
                        saveHistoryItem()
                        if (playerViewControls?.fullyWatched == true)
                            // The next-episode report runs in the activity's lifecycleScope, so it
                            // is tied to this activity's lifetime.
                            this@PlayerActivity.lifecycleScope.launch {
                                Core.historyManager.saveAndReportNextEpisode(binding.ksPlayerView.playlist.nextEpisode.pageUrl)
                            }
                    }
                }
            }
        }

        getKsPlayerView()?.let {
            // killPlayer is called only while playing, and it passes on the action and reason
            // given by the caller.
            if (it.isPlaying)
                it.killPlayer(actionReport, reasonReport) {}
        }
        // finish runs 300 ms after killPlayer is called, on the main looper, and not straight
        // away.
        Handler(Looper.getMainLooper()).postDelayed({
            finish()
        }, 300)

    }

    override fun onLogin() {
        val bundle = bundleOf(Pair("messageType", MessageType.LOG_IN_PAGE))
        val intent = Intent(this, LoginActivity::class.java)
        intent.putExtras(bundle)
        startForResult.launch(intent)
    }

    /**
     * Result codes are MessageType constants, and any code other than FINISH_LOGIN or CANCEL is
     * ignored.
     */
    fun onActivityResult(result: ActivityResult) {
        val fragment: Fragment? = supportFragmentManager.findFragmentById(binding.playerFragContainer.id)
        when (result.resultCode) {
            MessageType.FINISH_LOGIN -> {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                if (fragment is BasePlayerFragment) {
                    fragment.loginFlow = PlayerActivity.LoginFlow.LoggedIn
                }
            }
            MessageType.CANCEL -> {
                if (fragment is BasePlayerFragment) {
                    fragment.loginFlow = PlayerActivity.LoginFlow.Canceled
                }
                // If login is cancelled before any player exists or while its state is still
                // UNSET, nothing is left to show, so the activity finishes; otherwise landscape is
                // restored and playback stays.
                if (getKsPlayerView() == null || getKsPlayerView()?.ksPlayerState == KsPlayerState.UNSET) {
                    finish()
                } else
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            }
        }
    }

    override fun onDestroy() {
        Log.d("appLifecycle", "PlayerActivity onDestroy: root? = ${getKsPlayerView()}")
        // The player is stopped here when it is still UNSET or is playing, so both of those states
        // are ended before destruction.
        if (getKsPlayerView()?.ksPlayerState == KsPlayerState.UNSET || getKsPlayerView()?.isPlaying == true) {
            getKsPlayerView()?.killPlayer {}
        }
        super.onDestroy()
    }


    fun observe() {

        // Existing observers are removed first, so repeated calls to observe never deliver the
        // same response twice.
        viewModel.networkResponse.removeObservers(this)
        viewModel.networkResponse.observe(this
        ) {
            Log.d("lobbyObserver", "observed: " + it?.javaClass)
            when (it) {
                is NetworkResponse.ResponseJSONObject -> {

                    page.initCurrent(it.response)
                    page.current.pageUrl = pageUrl
                    page.source = pageSource

                    val currentFragment =
                        supportFragmentManager.findFragmentById(R.id.player_frag_container)
                    // When a fragment already exists, only a VOD fragment takes the page as a next
                    // episode, and isNextEpisode is cleared in either case.
                    if (currentFragment != null) {
                        (currentFragment as? PlayerVodFragment)?.startNextEpisode(page, isNextEpisode)
                        isNextEpisode = false
                    } else
                    if (!page.vodItem.isLive)
                        supportFragmentManager
                            .beginTransaction()
                            .replace(
                                R.id.player_frag_container,
                                PlayerVodFragment.newInstance(page,this),
                                "playerFragment"
                            )
                            .commit()
                    else
                        supportFragmentManager
                            .beginTransaction()
                            .replace(
                                R.id.player_frag_container,
                                PlayerLiveFragment.newInstance(page,this,this),
                                "playerFragment"
                            )
                            .commit()
                    viewModel.resetLiveData()
                }
                is NetworkResponse.ResponseError -> {
                    Log.d("checkLobby", "onError")
                    viewModel.resetLiveData()
                }
                else -> {}
            }
        }
    }

}
