/*
 * Runs the app's main screen: a bottom navigation bar built from MainConfig.footer.tabs, where
 * each Tab keeps its own stack of CustomFragment instances in tab.fragments and tabsOrder records
 * the tab indexes in the order they were visited, last being the current tab. A tab selection
 * reports a click through CoreViewModel and then does one of three things: it opens PlayerActivity
 * for the "live" tab, resets a reselected tab to its top, or swaps the fragment container to the
 * chosen tab's top fragment. onBackPressed pops the current tab's stack and, when a tab runs out
 * or home is at its root, selects an earlier tab programmatically with isFromBack set, so the
 * re-entered onNavigationItemSelected only moves the highlight. onResume and onPause pair the
 * registration of a ringer-mode receiver, which together with volume key handling mutes or unmutes
 * a LobbyFragment. Locked items open a blocked-content dialog that can launch LoginActivity, and
 * its result resumes the current fragment.
 */
package com.melbera.mako.VOD.controller.activities

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.activity.viewModels
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import com.google.firebase.messaging.FirebaseMessaging
import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.controller.fragments.dialogFragments.DialogBlockedContentFragment
import com.melbera.mako.VOD.controller.fragments.dialogFragments.DialogBlockedContentOnClickListener
import com.melbera.mako.VOD.controller.fragments.mainFragments.CustomFragment
import com.melbera.mako.VOD.controller.fragments.mainFragments.LobbyFragment
import com.melbera.mako.VOD.controller.fragments.mainFragments.MyAccountFragment
import com.melbera.mako.VOD.controller.fragments.mainFragments.SearchIndexFragment
import com.melbera.mako.VOD.controller.fragments.mainFragments.SettingsFragment
import com.melbera.mako.VOD.controller.fragments.mainFragments.ShowPageFragment
import com.melbera.mako.VOD.controller.fragments.mainFragments.WebViewFragment
import com.melbera.mako.VOD.model.bottomNavigationBar.Tab
import com.melbera.mako.VOD.model.config.MainConfig
import com.melbera.mako.VOD.utils.managers.RoutingManager
import com.melbera.mako.VOD.view.ResultOnLaunchListener
import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.ksmeasurements.helpers.Name
import com.jalnovan.kscore.ksmeasurements.vm.CoreViewModel
import com.jalnovan.kscore.ksplayer.helpers.managers.CastManager
import com.jalnovan.kscore.user.UserManager
import com.jalnovan.twelvePlusCore.managers.CoreUtils
import com.jalnovan.twelvePlusCore.model.MessageType
import com.jalnovan.twelvePlusCore.model.items.BaseItem
import com.jalnovan.twelvePlusCore.model.items.Item

/**
 * Receives bottom bar selections through onNavigationItemSelected and account clicks through
 * onMyAccountClicked.
 */
class MainActivity : BaseActivity(), NavigationBarView.OnItemSelectedListener, ResultOnLaunchListener {

    /**
     * Used only to send fabricated click reports, on tab selection and on back press.
     */
    private val viewModel: CoreViewModel by viewModels()

    /**
     * A new receiver is created on each onResume and unregistered in the following onPause.
     */
    private lateinit var receiver: BroadcastReceiver
    var isFromBack = false // if true then we where called from onBackPressed(), ignore onNavigationItemSelected
    var isFromPlayer = false // if true then we where coming back from PlayerActivity
    private val bottomNavigationView by lazy { findViewById<BottomNavigationView>(R.id.bottom_navigation) }
    private val navDividerView by lazy { findViewById<View>(R.id.nav_divider_view) }
    /**
     * Indexes into this list match each menu item's id and order as set in createMenuItem, so
     * item.order and selectedItemId both map back to a tab here.
     */
    var tabs: ArrayList<Tab> = MainConfig.footer.tabs
    /**
     * Starts at 0, so onCreate places the home lobby fragment on the first tab.
     */
    var lastIndex = 0 // keep index of last tab. 0 is home.
    /**
     * moveTabToLastOrder removes an index before appending it, so each index appears once; for
     * example visiting tabs 0, 2, 1 and then 2 again leaves [0, 1, 2].
     */
    var tabsOrder = ArrayList<Int>() // keep tabs order so it can be maintained when going back
    /**
     * Assigned in onNavigationItemSelected; onResume reads it only when isFromPlayer is set, which
     * happens after this assignment.
     */
    lateinit var selectedTab: Tab
    val currentTab: Tab?
        get() {
            // last() throws when tabsOrder is empty, and the index can fall outside tabs; both
            // cases yield null.
            return try {
                tabs[tabsOrder.last()]
            } catch (e: Exception) {
                null
            }
        }
    /**
     * The top of the current tab's fragment stack, or null when there is no current tab.
     */
    private val currentFragment: CustomFragment?
        get() = currentTab?.fragments?.last()

    // Register the launcher and result handler
    private val requestPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean ->
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d("castCheck", "MainActivity onCreate: ")
        super.onCreate(savedInstanceState)
        Log.d("appLifecycle", "MainActivity onCreate: ")
        setContentView(R.layout.activity_main)
        // Tabs are set up only when the footer config has content; the notification prompt below
        // runs either way.
        if (Utils.isNotEmpty(MainConfig.footer.jsonObject)) {
            try {
                val fragment = LobbyFragment.newInstance()
                fragment.homePage = true
                // The lobby goes into the tab's stack and tabsOrder before the views are built, so
                // currentTab resolves to tab 0 once selections start arriving.
                tabs[lastIndex].fragments.add(fragment)
                tabsOrder.add(lastIndex)
                getFirebaseToken()
                initViews()
                initBottomNavigationBar()
                initLoginObserver()
                // Added without a back stack entry and tagged with the first tab's id; the
                // fallback in onNavigationItemSelected looks up the tag "homepage", which finds
                // this fragment when the first tab has that id.
                supportFragmentManager.beginTransaction()
                    .add(R.id.fragment, fragment, tabs.first().id)
                    .commit()
            } catch (e: Exception) {
            }
        }
        askNotificationPermission()
    }

    private fun showNavigationBar() {
        // Clearing every flag shows both system bars; the listener below resets to 0 whenever the
        // reported visibility lacks the fullscreen bit.
        window.decorView.systemUiVisibility = 0
        val decorView = window.decorView
        decorView.setOnSystemUiVisibilityChangeListener { visibility ->
            if (visibility and View.SYSTEM_UI_FLAG_FULLSCREEN == 0)
                decorView.systemUiVisibility = 0
        }
    }

    private fun hideNavigationBar() {
        // These flags do not include SYSTEM_UI_FLAG_FULLSCREEN, so the listener's check passes on
        // every visibility change and reapplies the hidden state, for example after a touch
        // reveals the bar.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        val decorView = window.decorView
        decorView.setOnSystemUiVisibilityChangeListener { visibility ->
            if (visibility and View.SYSTEM_UI_FLAG_FULLSCREEN == 0)
                decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }
    }

    override fun onStart() {
        super.onStart()
        Log.d("appLifecycle", "MainActivity onStart isTaskRoot: " + isTaskRoot + " ")
    }

    override fun onRestart() {
        super.onRestart()
        Log.d("appLifecycle", "MainActivity onRestart: ")
    }

    override fun onStop() {
        super.onStop()
        Log.d("appLifecycle", "MainActivity onStop: ")
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("appLifecycle", "MainActivity onDestroy: ")
    }

    private fun initViews() {
        val window = this.window
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Assigning replaces every earlier flag rather than adding one; showNavigationBar later
        // sets 0, which also drops this layout flag.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT
        bottomNavigationView.setOnItemSelectedListener(this)
    }

    private fun initBottomNavigationBar() {
        // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException
        // otherwise, which the catch in onCreate absorbs.
        bottomNavigationView.setBackgroundColor(Color.parseColor(MainConfig.footer.backgroundColor))
        // A null tint list keeps each drawable's own colors instead of the bar's tint.
        bottomNavigationView.itemIconTintList = null
        for ((i, tab) in tabs.withIndex()) {
            // The order field is set to the list index so onBackPressed can put a tab's index back
            // into tabsOrder from the Tab itself.
            tabs[i].order = i
            createMenuItem(i, tab)
        }
    }

    private fun initLoginObserver() {
        // Removing earlier observers first keeps repeated calls from stacking duplicate observers
        // on this lifecycle.
        UserManager.user.removeObservers(this)
        UserManager.user.observe(this) {
            val loginTabIndex = tabs.indexOfFirst { it.id == "settings" }
            if (loginTabIndex >= 0) {
                // Picks the drawable named after the tab icon plus "_logged_in" when the user
                // value is non-empty; an icon "ic_user" becomes "ic_user_logged_in".
                val identifier = (UserManager.user.value?.isNotEmpty() == true).let { isLoggedIn ->
                    val iconPostfix = if (isLoggedIn)
                        "_logged_in"
                    else
                        ""
                    resources.getIdentifier(tabs[loginTabIndex].icon + iconPostfix, "drawable", packageName)
                }

                // getIdentifier returns 0 when no drawable has that name, and the icon is then
                // left as it was.
                if (identifier > 0) {
                    val menu = bottomNavigationView.menu
                    // getItem takes a position, which matches the tab index because items were
                    // added in list order.
                    menu.getItem(loginTabIndex).setIcon(identifier)
                }
            }
        }
    }

    private fun createMenuItem(index: Int, tab: Tab) {
        val identifier = resources.getIdentifier(tab.icon, "drawable", packageName)
        // Group 0, with item id and order both equal to the tab index, titled with tab.action.
        bottomNavigationView.menu.add(0, index, index, tab.action)
            .setIcon(ResourcesCompat.getDrawable(resources, identifier, null))
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        var isWebViewFragment = false
        // A WebViewFragment on top of the current tab is dropped from both the tab stack and the
        // fragment manager before anything else, even on back-triggered selections. The flag later
        // stops a scroll-to-top. `it` may be null here, and the `is` check rejects that case.
        currentTab?.fragments?.lastOrNull().let {
            if (it is WebViewFragment) {
                currentTab!!.fragments.removeLastOrNull()
                supportFragmentManager.beginTransaction()
                    .remove(it).commit()
                supportFragmentManager.popBackStack()
                isWebViewFragment = true
            }
        }

        // onBackPressed and onResume set this just before assigning selectedItemId, which calls
        // back here; they have already adjusted tabsOrder, so this pass only consumes the flag.
        if (isFromBack) {
            // if isFromBack then we selected to move to last visible fragment, so ignore 'onNavigationItemSelected'
            isFromBack = false
            return true
        }

        // Collects analytics fields from the current page's JSON: only non-blank strings and a
        // channel_depth of 0 or more (default -1 when absent) are kept. For example
        // {"item_id":"123","channel_depth":0} gives item_id=123 and channel_depth=0.
        val addData = mutableMapOf<Name, Any>()

        val currentFragment = this.currentFragment
        val domoPageView = currentFragment?.viewModel?.pageState?.value?.domoPageView
        domoPageView?.let {
            Log.d("checkTabSelected", "onNavigationItemSelected BEFORE:  domoPageView = $it")
            Utils.getJsonStringValue(it, "item_id")?.let { itemId ->
                if (itemId.isNotBlank()) {
                    addData[Name.item_id] = itemId
                }
            }
            Utils.getJsonStringValue(it, "channel_id")?.let { channelId ->
                if (channelId.isNotBlank()) {
                    addData[Name.channel_id] = channelId
                }
            }
            Utils.getJsonIntValue(it, "channel_depth", -1)?.let { channelDepth ->
                if (channelDepth >= 0) {
                    addData[Name.channel_depth] = channelDepth
                }
            }
            Utils.getJsonStringValue(it, "content_type")?.let { contentType ->
                if (contentType.isNotBlank()) {
                    addData[Name.content_type] = contentType
                }
            }
            Log.d("checkTabSelected", "onNavigationItemSelected AFTER:  addData = $addData")
        }

        // item.order equals the tab's index in tabs, as set in createMenuItem.
        selectedTab = tabs[item.order]
        val componentType = resources.getString(R.string.common_navbar)
        viewModel.reportFabricatedClick(componentType, selectedTab.buttonTag, addData)

        var fragment: CustomFragment?
        if (selectedTab.id == "live") {
            isFromPlayer = true
            val intent = Intent(this, PlayerActivity::class.java)
            intent.putExtra("pageUrl", MainConfig.sources.live)
            startActivity(intent)
        } else {
            // The current tab was reselected: a stack deeper than one is reset to its first
            // fragment, an open search is closed, and otherwise the page scrolls to top.
            if (tabsOrder.last() == item.order) {
                // a tab selected, make sure user is at tab top, display first fragment in selected tab
                if (currentTab?.fragments?.size ?: 0 > 1) {
                    // move to first fragment in current tab
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.fragment, selectedTab.fragments.first())
                        .commit()
                    // Trims the tab's own stack to match the replace above, which adds no back
                    // stack entry.
                    while ((currentTab?.fragments?.size ?: 0) > 1) {
                        currentTab?.fragments?.removeLastOrNull() // remove all but first
                    }
                } else if (currentTab?.id == "search" && currentFragment is SearchIndexFragment && (currentFragment as SearchIndexFragment?)!!.isSearchOpen) {
                    // in search page. close Search keyboard
                    (currentFragment as SearchIndexFragment?)!!.backPressed()
                    moveTabToLastOrder(item.order)
                    lastIndex = item.order
                    return true
                } else if (!isFromBack && !isWebViewFragment) {
                    currentFragment?.scrollTop()
                }
            } else {
                // open selected tab's last fragment
                fragment = if (selectedTab.fragments.isNotEmpty()) {
                    selectedTab.fragments.last()
                } else {
                    when (selectedTab.id) {
                        "settings" ->
                            SettingsFragment.newInstance(selectedTab.title, this)

                        "homepage" ->
                            LobbyFragment.newInstance()

                        "search" ->
                            SearchIndexFragment.newInstance(selectedTab.title)

                        else ->
                            supportFragmentManager.findFragmentByTag("homepage") as CustomFragment
                    }
                }
                // Avoids pushing the reused top fragment a second time.
                if (!selectedTab.fragments.contains(fragment)) {
                    selectedTab.fragments.add(fragment)
                }
                // A tab's root fragment is tagged with the tab id, which is what the "homepage"
                // lookup relies on; deeper fragments keep their own tag. Both branches name the
                // back stack entry after the tab.
                if (selectedTab.fragments.size > 1) {
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.fragment, fragment, selectedTab.fragments.last().tag)
                        .addToBackStack(selectedTab.id)
                        .commit()
                } else {
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.fragment, fragment, selectedTab.id)
                        .addToBackStack(selectedTab.id)
                        .commit()
                }
            }
        }
        // Makes the selected tab the last entry of tabsOrder, and so the currentTab.
        moveTabToLastOrder(item.order)
        lastIndex = item.order
        return true
    }

    override fun onMyAccountClicked() {
        // Pushed onto whichever tab is current, so back pops it from that tab's stack.
        val fragment = MyAccountFragment.newInstance("פרופיל")
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment, fragment, "settingsFragment")
            .addToBackStack("settingsFragment")
            .commit()
        currentTab?.fragments?.add(fragment)
    }

    /**
     * Locked Items pause the current fragment and show the dialog, whose cancel or login result
     * calls onResume to undo the pause. Other items are routed with the top fragment's
     * page.current as referrer, and a BaseItem that is not an Item passes an empty id.
     */
    fun onItemClick(item: BaseItem) {
        currentTab?.let {
            if ((item as? Item)?.isLocked == true) {
                currentFragment?.onPause()
                openBlockContentDialog((item as Item).itemVcmId)
            } else {
                val refer = it.fragments.last().page.current
                RoutingManager.presentPage(
                    it,
                    supportFragmentManager,
                    this,
                    item.pageUrl,
                    (item as? Item)?.itemVcmId ?: "",
                    "",
                    refer
                )
            }
        }
    }

    fun showBottomNavBar() {
        // The bar and its divider are always toggled together; GONE also frees their layout space.
        bottomNavigationView.visibility = View.VISIBLE
        navDividerView.visibility = View.VISIBLE
    }

    fun hideBottomNavBar() {
        bottomNavigationView.visibility = View.GONE
        navDividerView.visibility = View.GONE
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (KsCoreManager.isReady) {
            val componentType = resources.getString(R.string.common_navbar)
            val componentTitle = resources.getString(R.string.back_header)
            viewModel.reportFabricatedClick(componentType, componentTitle)
        }
        // With no tab history there is nothing to return to, so the activity closes.
        if (!(tabsOrder.size > 0 && currentTab != null)) {
            finish()
            return
        }

        if (currentTab!!.fragments.size < 1) {
            return
        }

        // Back on the home tab's root with no other tab in history exits the app.
        if (currentTab!!.id == "homepage" && tabsOrder.size == 1 && currentTab!!.fragments.size == 1) {
            finish()
            return
        }

        // The search index gets the first chance to handle back, for example by closing an open
        // search, unless a show page sits on top; true means it handled it.
        if (currentTab!!.id == "search" && currentFragment !is ShowPageFragment) {
            val searchTab = currentTab!!.fragments.first() as? SearchIndexFragment
            if (searchTab?.backPressed() == true) {
                return
            }
        }

        if (currentTab!!.id == "homepage") {
            if (currentTab!!.fragments.size == 1) {
                // Home at its root with other tabs in history moves home to the front of tabsOrder
                // and selects the previous tab. For example [2, 0] becomes [0, 2, 0], then [0, 2],
                // and tab 2 is selected with home still in history.
                tabsOrder.add(0, currentTab!!.order)
                tabsOrder.removeLastOrNull()
                isFromBack = true
                bottomNavigationView.selectedItemId = tabsOrder.last()
            } else {
                currentTab!!.fragments.removeLastOrNull()
            }
        } else {
            currentTab!!.fragments.removeLastOrNull()
        }

        // A tab emptied by the pop leaves the history and the previous tab is selected. For
        // example [0, 3] with tab 3 at depth one becomes [0], and tab 0 is shown.
        if (currentTab!!.fragments.size == 0) {
            tabsOrder.removeLastOrNull()
            isFromBack = true
            bottomNavigationView.selectedItemId = tabsOrder.last()
        }

        // Replaced without a back stack entry: the per-tab stacks, not the fragment manager,
        // decide what back shows next.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment, currentTab!!.fragments.last()).commit()
    }

    private fun moveTabToLastOrder(position: Int) {
        // On a list of Int, Kotlin's remove takes the element, not an index; position 2 in [0, 2,
        // 1] gives [0, 1] and then [0, 1, 2].
        if (tabsOrder.contains(position)) {
            tabsOrder.remove(position)
        }
        tabsOrder.add(position)
    }

    override fun onResume() {
        super.onResume()
        val context = this

        Utils.killPiP(context)

        // Phones are held to portrait while tablets may rotate freely.
        requestedOrientation =
            if (CoreUtils.isTablet(context)) {
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            } else {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }

        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideNavigationBar()
        }
        Log.d("appLifecycle", "MainActivity onResume: ")
        Log.d("castCheck", "MainActivity onResume cast state: ${CastManager.getSharedInstance(context).castState.value}")
        try {
            // Coming back from the live player pops the live index and sets isFromBack, so
            // selecting the previous tab only updates the bar.
            if (isFromPlayer) {
                if (selectedTab.id == "live") {
                    isFromBack = true
                    tabsOrder.removeLastOrNull()
                }
                bottomNavigationView.selectedItemId = tabsOrder.last()
                isFromPlayer = false
            }

            // register for phone ring mode changes
            receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    val audioManager =
                        getSystemService(AUDIO_SERVICE) as AudioManager

                    try {
                        // Switching to silent or vibrate mutes the lobby when either of its mute
                        // controls is showing.
                        if (audioManager.ringerMode == AudioManager.RINGER_MODE_SILENT || audioManager.ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                            if (currentFragment is LobbyFragment && (
                                        ((currentFragment as LobbyFragment?)?.unMuteBtn?.visibility == View.VISIBLE)
                                                || ((currentFragment as LobbyFragment?)?.muteBtn?.visibility == View.VISIBLE)
                                        )
                            ) {
                                (currentFragment as LobbyFragment?)?.mute()
                            }
                        }
                    } catch (ignored: Exception) {
                    }
                }
            }

            // This action string is the value of AudioManager.RINGER_MODE_CHANGED_ACTION.
            val filter = IntentFilter("android.media.RINGER_MODE_CHANGED")
            registerReceiver(receiver, filter)
        } catch (ignored: Exception) {
        }
    }

    override fun onPause() {
        super.onPause()
        Log.d("appLifecycle", "MainActivity onPause: ")

        // Unregisters the receiver registered by the matching onResume.
        unregisterReceiver(receiver)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Acts only on key release and always passes the event to super, so the system volume
        // change still happens.
        val action = event.action
        val keyCode = event.keyCode
        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                if (KeyEvent.ACTION_UP == action) {
                    // Volume up while the mute button is showing turns the lobby's mute off.
                    if (currentFragment is LobbyFragment && (currentFragment as LobbyFragment?)?.muteBtn?.visibility == View.VISIBLE) {
                        (currentFragment as LobbyFragment?)?.disableMute()
                    }
                }
            }

            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                if (KeyEvent.ACTION_UP == action) {
                    // The music stream volume is read on release. A thrown exception leaves 0 and
                    // counts as silent, while a null AudioManager gives null and takes the else
                    // branch.
                    var volume: Int? = 0
                    try {
                        volume =
                            (getSystemService(AUDIO_SERVICE) as? AudioManager)?.getStreamVolume(
                                AudioManager.STREAM_MUSIC
                            )
                    } catch (ignored: Exception) {
                    }

                    if (volume == 0) {
                        if (currentFragment is LobbyFragment && (currentFragment as LobbyFragment?)?.unMuteBtn?.visibility == View.VISIBLE) {
                            (currentFragment as LobbyFragment?)?.mute()
                        }
                    } else {
                        try {
                            (currentFragment as? LobbyFragment)?.disableMute()
                        } catch (ignored: Exception) {
                        }
                    }
                }
            }
        }

        return super.dispatchKeyEvent(event)
    }

    /**
     * Asynchronous; a failed task is ignored, and on success a non-empty token is stored under
     * "fcmToken" in the app's preferences file.
     */
    fun getFirebaseToken() {
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    return@addOnCompleteListener
                }

                val token = task.result!!
                if (token.isNotEmpty()) {
                    Utils.saveStringToPreferences(
                        this,
                        getString(R.string.shared_preferences_file_key),
                        "fcmToken",
                        token
                    )
                }
                Log.d("firebaseCheck", "getFirebaseToken()")
            }
    }

    private fun askNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33. The request is launched
        // every time it is not granted, and the "askedForNotification" flag is recorded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val context = this
            Log.d(
                "notificationPermission",
                "value = " + ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.POST_NOTIFICATIONS
                ) + " | should request = " + shouldShowRequestPermissionRationale(
                    Manifest.permission.POST_NOTIFICATIONS
                )
            )
            if (ContextCompat.checkSelfPermission(
                    context, Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                Utils.saveBoolToPreferences(
                    context,
                    getString(R.string.shared_preferences_file_key),
                    "askedForNotification",
                    true
                )
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Log.d("checkOrientation", "onConfigurationChanged: ")
        // findViewById returns null when this recycler is not in the current view tree, hence the
        // ?. calls below.
        val recyclerView =
            findViewById<RecyclerView>(R.id.special_horizontal_recycler)

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideNavigationBar()
        } else {
            showNavigationBar()
        }
        // Rebinding every row lets the horizontal list lay out again for the new screen shape.
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    fun openBlockContentDialog(vcmId: String) {
        val dialog =
            DialogBlockedContentFragment.newInstance(vcmId, object : DialogBlockedContentOnClickListener {
                // Resumes the fragment that onItemClick paused before opening the dialog.
                override fun onCancelClicked(fragment: DialogBlockedContentFragment) {
                    super.onCancelClicked(fragment)
                    Log.d("blockContent", "MainActivity onCancelClicked: ")
                    currentFragment?.onResume()
                }

                override fun onLoginClicked(fragment: DialogBlockedContentFragment) {
                    val bundle = bundleOf(
                        "messageType" to MessageType.LOG_IN_PAGE
                    )
                    // Launches login through startForResult so its result resumes the current
                    // fragment.
                    startForResult.launch(Intent(this@MainActivity, LoginActivity::class.java).also {
                        it.putExtras(bundle)
                    })

                    // The default login handling runs 250 ms after the launch, on the main looper.
                    Handler(Looper.myLooper()!!).postDelayed({
                        super.onLoginClicked(fragment)
                    }, 250)
                }
            })

        // Not cancelable, so only the dialog's own buttons close it.
        dialog.isCancelable = false
        dialog.show(supportFragmentManager, "dialog_tag")
    }

    /**
     * Registered as a property initializer, before the activity starts, as the Activity Result API
     * requires.
     */
    val startForResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::onActivityResult)

    fun onActivityResult(result: ActivityResult) {
        // Resumes the current fragment whatever the login result code, undoing the pause from
        // onItemClick.
        currentFragment?.onResume()
    }
}
