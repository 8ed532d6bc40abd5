/*
 * Shows one program's page: it fetches the page JSON, blinks a placeholder image until the page is
 * built, then lays the content out in one RecyclerView whose ConcatAdapter stacks the hero,
 * seasons, tabs, the selected tab's items and a closing empty row. Control runs from onCreate
 * (reads pageUrl) to onCreateView (inflates once), then onViewCreated (observes the view model)
 * and onResume (first fetch). The observer calls initPage on the first response and setContent on
 * every response. Picking a season refetches through fetchData and replaces only the current data.
 * Picking a tab swaps the bottom list between vods and a joined credits line. Whether the lateinit
 * bottomAdapter is initialized marks whether initPage has run.
 */
package com.melbera.mako.VOD.controller.fragments.mainFragments

import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.controller.activities.MainActivity
import com.melbera.mako.VOD.controller.adapters.showpage.ShowPageBottomAdapter
import com.melbera.mako.VOD.controller.adapters.showpage.ShowPageEmptyAdapter
import com.melbera.mako.VOD.controller.adapters.showpage.ShowPageHeroAdapter
import com.melbera.mako.VOD.controller.adapters.showpage.ShowPageSeasonAdapter
import com.melbera.mako.VOD.controller.adapters.showpage.ShowPageTabsAdapter
import com.melbera.mako.VOD.controller.adapters.showpage.SkeletonAdapter
import com.melbera.mako.VOD.controller.fragments.dialogFragments.DialogRecyclerFragment
import com.melbera.mako.VOD.controller.fragments.dialogFragments.DialogRecyclerOnClickListener
import com.melbera.mako.VOD.model.CreditString
import com.melbera.mako.VOD.model.SkeletonItem
import com.melbera.mako.VOD.model.config.MainConfig
import com.melbera.mako.VOD.view.ResultOnClickListener
import com.melbera.mako.VOD.view.TabListener
import com.jalnovan.kscore.helpers.DeepLinkManager
import com.jalnovan.kscore.helpers.NetworkResponse
import com.jalnovan.twelvePlusCore.Core
import com.jalnovan.twelvePlusCore.model.items.BaseItem
import com.jalnovan.twelvePlusCore.model.items.CreditItem
import com.jalnovan.twelvePlusCore.model.items.HistoryItem
import com.jalnovan.twelvePlusCore.model.items.ImageItem
import com.jalnovan.twelvePlusCore.model.menuItems.MenuItem
import com.jalnovan.twelvePlusCore.model.menuItems.ShowMenuItemMobile
import com.jalnovan.twelvePlusCore.model.pages.PageParams
import com.jalnovan.twelvePlusCore.model.pages.ShowPageMobile
import org.json.JSONObject

/**
 * Tab and season callbacks cast page to ShowPageMobile, so they rely on newInstance or initPage
 * having set it.
 */
class ShowPageFragment : InterstitialFragment(), TabListener, ResultOnClickListener, DialogRecyclerOnClickListener {
    /**
     * Menu item whose list is showing; onTabSelected compares against it to skip re-selecting the
     * same item, and onResume and onItemClick read its id and makoRefComp.
     */
    private var currentItem: ShowMenuItemMobile? = null
    private lateinit var historyItem: HistoryItem
    private var pageUrl: String = ""
    private lateinit var recyclerView: RecyclerView
    private lateinit var skeletonAdapter: SkeletonAdapter
    private lateinit var skeletonLayout: ImageView
    /**
     * Adapters are appended in this order: hero and seasons in initHeroAndSeasons, then tabs,
     * bottom and empty in setContent. The skeleton adapter goes at the end while a season loads.
     */
    private val concatAdapter: ConcatAdapter = ConcatAdapter()
    private lateinit var tabsAdapter: ShowPageTabsAdapter
    private var tabsPosition: Int = 0
    private var seasonPosition: Int = 0
    private var seasonAdapter: ShowPageSeasonAdapter? = null
    private var heroAdapter: ShowPageHeroAdapter? = null
    private var emptyAdapter: ShowPageEmptyAdapter? = null
    private lateinit var bottomAdapter: ShowPageBottomAdapter
    private var onlyCredits: Boolean = false
    /**
     * Cached root view; onCreateView inflates only while this is null, so a later onCreateView
     * reuses the same views and adapters.
     */
    private var mView: View? = null
    /**
     * True until the first tab selection after a load; onTabSelected skips its page-view report
     * while it is set, and onItemClicked sets it again on each season change.
     */
    private var _isFirstLoad = true
    /**
     * Set at the end of the first onResume, which is the only resume that calls fetchData; later
     * resumes refresh history and report page views instead.
     */
    private var isViewCreated = false
    private val skeletonArray = ArrayList<SkeletonItem>()

    private var appBarLayout: AppBarLayout? = null
    private var toolbar: Toolbar? = null
    private lateinit var headerBackBtn: ImageButton
    private lateinit var fadeHeaderBackground: LinearLayout
    private lateinit var gradientBackground: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a pageUrl argument the field stays empty and fetchData substitutes an empty
        // string into the base URL.
        arguments?.getString("pageUrl")?.let {
            pageUrl = it
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (mView == null) {
            // A null context falls to the phone layout; setGridLayoutManager checks
            // Core.appData.platform instead of this call.
            val view = if (context?.let { MainConfig.getIsTablet(it) } == true) {
                inflater.inflate(R.layout.fragment_program_tablet, container, false)
            } else {
                inflater.inflate(R.layout.fragment_program, container, false)
            }
            mView = view
            // initViews must run first, since headerAlphaControl inside it attaches the scroll
            // listener to the recycler it looks up.
            initViews(view)
            skeletonLayout = view.findViewById(R.id.skeleton_layout)
            addSkeleton()
        }
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.resetLiveData()
        // observe clears any observer already registered for this view lifecycle owner before
        // adding its own.
        observe()
    }

    companion object {
        @JvmStatic
        fun newInstance(pageUrl: String, source: PageParams) =
            ShowPageFragment()
                .apply {
                    // The page starts as an empty ShowPageMobile carrying source; initPage fills
                    // it from the first response and replaces it only if page is not a
                    // ShowPageMobile.
                    page = ShowPageMobile()
                    page.source = source
                    arguments = Bundle().apply {
                        putString("pageUrl", pageUrl)
                    }
                }
    }

    private fun fetchData(url: String, isFromSeasonSelect: Boolean) {
        viewModel.resetDomoPageView()
        // The %PAGE_URL% placeholder is replaced by url, and if the result has no '?' the first
        // '&' becomes '?'. For a template 'base&page=%PAGE_URL%' and url '/show' the request is
        // 'base?page=/show'; a result with neither character is left unchanged.
        val requestUrl = MainConfig.sources.baseUrl.replace("%PAGE_URL%", url)
            .let { if (!it.contains("?")) it.replaceFirst("&", "?") else it }
        if (isFromSeasonSelect)
            // Only a season change shows skeleton rows inside the list; the first load relies on
            // the separate skeleton image.
            createSkeletonItemsRecycler()
        viewModel.getPage(requestUrl, false)
    }


    private fun createSkeletonItemsRecycler() {
        // Replaces the bottom list with skeletonArray's contents and appends skeletonAdapter after
        // the other adapters. setContent removes it when data arrives; the error branch of observe
        // also calls this and leaves the placeholders in place.
        bottomAdapter.submitList(skeletonArray as List<BaseItem>)
        concatAdapter.addAdapter(skeletonAdapter)
    }


    override fun onResume() {
        // Any exception in the body is swallowed, which also skips the remaining steps, including
        // setting isViewCreated; super.onResume still runs afterwards.
        try {
            if (!isViewCreated) {
                fetchData(pageUrl, false)
            }

            // On the first resume currentItem is still null, so this is skipped. Later, the all or
            // special episodes list is resubmitted as a new ArrayList on non-tablet platforms.
            if (currentItem?.id == "allEpisodes" || currentItem?.id == "specialEpisodes") {
                val list = currentItem?.vods
                if (Core.appData.platform != "tablet")
                    bottomAdapter.submitList(ArrayList(list!!) as List<BaseItem>)
            }
            // Clears the referral that onItemClick may have set before the user left the page.
            page.current.mako_ref_comp = ""

            if (isViewCreated) {
                // History is re-read on each resume. The hero is taken to be at list position 0,
                // which holds whenever heroAdapter exists, because initHeroAndSeasons adds it
                // before any other adapter.
                historyItem = Core.historyManager.getLatestHistoryItemByProgramId((page as? ShowPageMobile)?.vodItem?.programId ?: "")
                heroAdapter?.let {
                    if (historyItem.isNotEmpty()) {
                        it.vodItem = historyItem
                        concatAdapter.notifyItemChanged(0)
                    }
                }

                // The flag is consumed here, so only the first resume after an interstitial skips
                // the page-view report.
                if(fragmentResumedAfterInterstitial) {
                    fragmentResumedAfterInterstitial = false
                } else {
                    viewModel.reportPv(false)
                }
            }
            isViewCreated = true
        }
        catch (e:Exception){}
        super.onResume()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Log.d("checkOrientation", "ShowPageFragment onConfigurationChanged: ")
        // Only a GridLayoutManager, which setGridLayoutManager installs on tablets, yields a saved
        // position; otherwise the rebuilt grid starts at 0.
        val firstVisiblePosition = (recyclerView.layoutManager as? GridLayoutManager)?.findFirstVisibleItemPosition() ?: 0
        // Before initPage there is no list to lay out; initPage sets the grid for the orientation.
        if (::bottomAdapter.isInitialized) setGridLayoutManager(firstVisiblePosition)
    }

    private fun initViews(view: View) {
        appBarLayout = view.findViewById(R.id.header_layout)
        fadeHeaderBackground = view.findViewById(R.id.fade_background)
        gradientBackground = view.findViewById(R.id.gradient_background)
        toolbar = view.findViewById(R.id.toolbar)
        recyclerView = view.findViewById(R.id.show_page_recycler_view)
        // With no item animator, changes in the shared ConcatAdapter are shown without change
        // animations.
        recyclerView.itemAnimator = null
        headerBackBtn = view.findViewById(R.id.back_arrow_btn)
        headerBackBtn.visibility = View.VISIBLE
        headerBackBtn.setOnClickListener {
            requireActivity().onBackPressed()
        }
        headerAlphaControl()
        skeletonAdapter = SkeletonAdapter()
    }

    /**
     * Requires historyItem to be assigned, as initPage does just before calling this. The hero
     * shows the latest history item when it is non-empty, else the page's vodItem.
     */
    private fun initHeroAndSeasons() {
        val pageData = page as ShowPageMobile
        if(pageData.hero.isNotEmpty()){
            val hero = pageData.hero
            heroAdapter = ShowPageHeroAdapter(hero, if (historyItem.isNotEmpty()) historyItem else pageData.vodItem, this)
            Log.d("check hero:::::   ","buildRecycler: ")
            concatAdapter.addAdapter(heroAdapter!!)
        }
        if (pageData.seasons.isNotEmpty()) {
            val seasons = pageData.seasons as ArrayList<MenuItem>
            seasonAdapter = ShowPageSeasonAdapter(seasons, recyclerView.context, this)
            concatAdapter.addAdapter(seasonAdapter!!)
        }
    }

    /**
     * Can run on every response: the skeleton is dropped, tabs are added only if absent, and the
     * empty adapter is replaced so it ends the chain.
     */
    private fun setContent() {
        concatAdapter.removeAdapter(skeletonAdapter)
        val pageData = page as ShowPageMobile
        //check not empty list
        if (pageData.menuItems.isNotEmpty() && ((pageData.menuItems.first() as ShowMenuItemMobile).credits.isEmpty() || pageData.menuItems.size > 1)) {
            //a single menu item that holds credits gets no tabs
            val tabs = arrayListOf<String>()
            // Reached when there is more than one menu item or the first has no credits. For
            // example, items [episodes, credits] give two tab titles, while a lone credits item
            // gives no tabs and the bottom adapter is not added either.
            for (item in pageData.menuItems) {
                tabs.add(item.buttonText)
            }
            tabsAdapter.tabs = tabs
            tabsAdapter.notifyDataSetChanged()
            if(!concatAdapter.adapters.contains(tabsAdapter)) {
                concatAdapter.addAdapter(tabsAdapter)
            }
        } else {
            concatAdapter.removeAdapter(tabsAdapter)
        }
        // check item in list (menuItem) and set item season (menuItem)
        if (pageData.menuItems.size > 0) {
            // The first item's vods are shown up front only when it has no credits and some vods;
            // a credits list is built later by onTabSelected.
            if ((pageData.menuItems.first() as ShowMenuItemMobile).credits.isEmpty() && (pageData.menuItems.first() as ShowMenuItemMobile).vods.isNotEmpty()) {
                bottomAdapter.submitList((pageData.menuItems.first() as ShowMenuItemMobile).vods as List<BaseItem>)
            }
            if (pageData.menuItems.isNotEmpty() && ((pageData.menuItems.first() as ShowMenuItemMobile).credits.isEmpty() || pageData.menuItems.size > 1)) {
                // This runs on every response; ConcatAdapter.addAdapter returns false for an
                // adapter it already holds, so a season reload does not duplicate bottomAdapter.
                concatAdapter.addAdapter(bottomAdapter)
            }
        }

        emptyAdapter?.let { concatAdapter.removeAdapter(it) }
        // A new ShowPageEmptyAdapter is built from the fragment's onlyCredits after removing the
        // previous one, keeping it last in the chain.
        emptyAdapter = ShowPageEmptyAdapter(onlyCredits).also { concatAdapter.addAdapter(it) }
        recyclerView.adapter = concatAdapter
    }

    override fun onTabSelected(position: Int) {
        // tabsPosition is stored before the same-item check, so it updates even when the current
        // item is selected again.
        tabsPosition = position
        val pageData = page as ShowPageMobile
        val item = pageData.menuItems[position]
        if (currentItem != item) {
            currentItem = item as ShowMenuItemMobile

            if(item.id == "credits") {
                val creditList = ArrayList<BaseItem>()
                val credits = item.credits
                // Credits collapse into a single CreditString row; isOnlyCredits is true when this
                // is the page's only menu item.
                creditList.add(createCreditsString(credits, pageData.menuItems.size==1))
                bottomAdapter.submitList(creditList)
            } else {
                // RecyclerView rejects adapter updates while it computes a layout or scrolls, so
                // in that case the submission is posted to run after the current pass.
                if(!recyclerView.isComputingLayout && recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    bottomAdapter.submitList(item.vods as List<BaseItem>)
                } else {
                    recyclerView.post {
                        bottomAdapter.submitList(item.vods as List<BaseItem>)
                    }
                }
            }

            if (!_isFirstLoad)
                viewModel.reportPv(false)

            _isFirstLoad = false
        }
    }

    override fun onItemClicked(position: Int, domoClickReport: String) {
        viewModel.reportClick(domoClickReport)
        // Re-arms _isFirstLoad and clears the tab titles so that setContent rebuilds them from the
        // season's response. The season URL comes from the clicked position in page.seasons.
        _isFirstLoad = true
        tabsAdapter.resetTabs()
        tabsAdapter.tabs = listOf()
        tabsAdapter.notifyDataSetChanged()
        val url = (page as ShowPageMobile).seasons[position].pageUrl
        fetchData(url, true)
    }

    override fun openDialog(items: ArrayList<MenuItem>, position: Int) {
        // Casts the fragment's context to MainActivity; the dialog gets this fragment as its
        // listener and the starting position.
        val fragmentManager = (context as MainActivity).supportFragmentManager
        val dialog = DialogRecyclerFragment(items, this, position)
        dialog.show(fragmentManager, "dialog_tag")
    }

    /**
     * Joins each credit as "text value" with " | " between entries, skipping any entry whose text
     * or value is blank. For [(Director, A), (Cast, ""), (Writer, B)] the result is "Director A |
     * Writer B".
     */
    private fun createCreditsString(credits: ArrayList<CreditItem>, isOnlyCredits: Boolean): CreditString {
        val creditString = CreditString().apply {
            onlyCredits = isOnlyCredits
        }

        credits.forEach { creditItem ->
            if(creditItem.text.isNotBlank() && creditItem.value.isNotBlank()) {
                creditString.creditString +=
                    (if (creditString.creditString.isNotEmpty()) " | " else "") + "${creditItem.text} ${creditItem.value}"
            }
        }

        return creditString
    }

    /**
     * Does anything only when Core.appData.platform is "tablet"; otherwise the recycler keeps its
     * current layout manager. Portrait uses 3 columns and landscape 4, and bottomAdapter.span is
     * set to match.
     */
    fun setGridLayoutManager(scrollPosition: Int = 0){
        if(Core.appData.platform == "tablet"){
            val layoutManager : GridLayoutManager
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT){
                bottomAdapter.span = 3
                layoutManager = GridLayoutManager(getContext(), 3)
                layoutManager.spanSizeLookup = object: GridLayoutManager.SpanSizeLookup(){
                    override fun getSpanSize(position: Int): Int {
                        println(concatAdapter.getItemViewType(position))
                        // The ConcatAdapter view type is used as an index into its adapters list:
                        // a bottom adapter row takes one column, and any other row takes the full
                        // width. A type at or past the list size is walked down to size minus one,
                        // the last adapter; with five adapters, type 7 is read as adapter 4.
                        var adapterNumber = concatAdapter.getItemViewType(position)
                        if(adapterNumber < concatAdapter.adapters.size) {
                            if (concatAdapter.adapters[adapterNumber] is ShowPageBottomAdapter)
                                return 1
                            return 3
                        }
                        else {
                            do {
                                adapterNumber--
                            } while (adapterNumber >= concatAdapter.adapters.size)
                            if (concatAdapter.adapters[adapterNumber] is ShowPageBottomAdapter)
                                return 1
                            return 3

                        }
                    }
                }
            } else {
                bottomAdapter.span = 4
                // Same lookup as portrait with 4 columns, so bottom rows sit four across and all
                // other rows span all four.
                layoutManager = GridLayoutManager(getContext(), 4)
                layoutManager.spanSizeLookup = object: GridLayoutManager.SpanSizeLookup(){
                    override fun getSpanSize(position: Int): Int {
                        println(concatAdapter.getItemViewType(position))
                        var adapterNumber = concatAdapter.getItemViewType(position)
                        if(adapterNumber < concatAdapter.adapters.size) {
                            if (concatAdapter.adapters[adapterNumber] is ShowPageBottomAdapter)
                                return 1
                            return 4
                        }
                        else {
                            do {
                                adapterNumber--
                            } while (adapterNumber >= concatAdapter.adapters.size)
                            if (concatAdapter.adapters[adapterNumber] is ShowPageBottomAdapter)
                                return 1
                            return 4

                        }
                    }
                }
            }
            // The position is set before the manager is attached, so the first layout after a
            // rotation starts from the row that was first visible.
            layoutManager.scrollToPosition(scrollPosition)
            recyclerView.layoutManager = layoutManager
        }
    }

    /**
     * Moves two overlays in opposite directions: the header background gains the alpha that the
     * gradient loses. The step is the scroll delta over 15% of the recycler height; at height 1000
     * a 30-pixel scroll gives 30 / 150 = 0.2. A step is applied only if the result stays strictly
     * between 0 and 1, so a step that would overshoot is dropped, not clamped.
     */
    private fun headerAlphaControl(){
        recyclerView.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if ((recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition() == 0) {
                // At the top, with the first item fully visible, the header background resets to
                // transparent. The cast above accepts GridLayoutManager, which extends
                // LinearLayoutManager.
                fadeHeaderBackground.alpha = 0f
            }
            val scrollAlpha = (scrollY - oldScrollY) / (v.height * 0.15f)
            Log.d("headerAlphaControl", "headerAlphaControl: scrollY: $scrollY  oldScrollY: $oldScrollY scrollAlpha: $scrollAlpha fadeHeaderBackground.alpha: ${fadeHeaderBackground.alpha}")
            if (fadeHeaderBackground.alpha + scrollAlpha > 0f && fadeHeaderBackground.alpha + scrollAlpha < 1f) {
                fadeHeaderBackground.alpha = fadeHeaderBackground.alpha + scrollAlpha
            }
            if (gradientBackground.alpha - scrollAlpha > 0f && gradientBackground.alpha - scrollAlpha < 1f) {
                gradientBackground.alpha = gradientBackground.alpha - scrollAlpha
            }
        }
    }

    private fun addSkeleton(){
        // Blinks the placeholder image with R.anim.alpha until removeSkeleton clears the
        // animation.
        skeletonLayout.visibility = View.VISIBLE
        val blinkAnimation = AnimationUtils.loadAnimation(skeletonLayout.context, R.anim.alpha)
        skeletonLayout.startAnimation(blinkAnimation)
    }
    private fun removeSkeleton(){
        Log.d("checkInterstitial", "ShowPageFragment removeSkeleton")
        skeletonLayout.clearAnimation()
        // The recycler is made visible and the placeholder hidden together; in this class this
        // runs from onInterstitialDismissed.
        recyclerView.visibility = View.VISIBLE
        skeletonLayout.visibility = View.GONE
    }

    override fun onInterstitialDismissed() {
        // Besides any call from the base class, this also runs from the layout listener in
        // initPage when no interstitial is shown. The page view is reported with the current
        // isInterstitial before that flag is cleared.
        super.onInterstitialDismissed()
        Log.d("checkInterstitial", "ShowPageFragment onInterstitialDismissed - handleInterstitial")
        viewModel.reportPv(isInterstitial = isInterstitial)
        isInterstitial = false
        removeSkeleton()
        (page as ShowPageMobile).let {
            handleInterstitial(it.makoCatDfp,it.current.vcmId, it.current.pageUrl)
        }
    }

    override fun onItemClick(item: BaseItem) {
        (activity as? MainActivity)?.let {
            // For image items the referral is the item's mako_ref_comp, or the current menu item's
            // makoRefComp if that is empty, else empty. Nothing happens if the activity is not a
            // MainActivity.
            if (item is ImageItem)
                page.current.mako_ref_comp =
                    item.mako_ref_comp.ifEmpty { currentItem?.makoRefComp ?: "" }
            it.onItemClick(item)
        }
    }

    override fun reportClick(domoClickReport: String?, pageTag: String?, buttonTag: String?) {
        // A domo report takes precedence; a fabricated click is sent only when both tags are
        // non-null, otherwise nothing is reported.
        domoClickReport?.let {
            viewModel.reportClick(it)
        } ?: run {
            if (pageTag != null && buttonTag != null)
                viewModel.reportFabricatedClick(pageTag, buttonTag)
        }
    }

    fun observe() {
        // Removing first keeps a repeated onViewCreated with the same lifecycle owner from
        // stacking a second observer.
        viewModel.networkResponse.removeObservers(viewLifecycleOwner)
        viewModel.networkResponse.observe(viewLifecycleOwner) {
            Log.d("showObserver", "observed: ${it?.javaClass}")
            when(it) {
                is NetworkResponse.ResponseJSONObject -> {
                    // Before initPage has made the adapters this is the first load, so the page is
                    // fully built. Otherwise it is a season reload and only the current data is
                    // replaced.
                    if(!::bottomAdapter.isInitialized) {
                        initPage(it.response)
                    } else {
                        (page as ShowPageMobile).initCurrent(it.response)
                    }
                    setContent()
                    viewModel.resetLiveData()
                }
                is NetworkResponse.ResponseError -> {
                    Log.d("checkProgram", "onError")
                    // Before initPage there is no bottomAdapter, so a failed first load leaves
                    // only the placeholder image.
                    if(::bottomAdapter.isInitialized)
                        createSkeletonItemsRecycler()
                    viewModel.resetLiveData()
                }
                else -> {
                    // Any other value leaves the page when a context is still attached and
                    // DeepLinkManager.pushId is positive, reporting a page view first.
                    if(context != null && DeepLinkManager.pushId > 0) {
                        viewModel.reportPv()
                        activity?.onBackPressed()
                    }

                }
            }
        }
    }

    /**
     * Order matters: historyItem is assigned before initHeroAndSeasons reads it. Hero and seasons
     * are added before tabs and bottom are created, so they lead the chain. setGridLayoutManager
     * reads bottomAdapter, so it runs last.
     */
    fun initPage(jsonObject: JSONObject) {
        if(page !is ShowPageMobile){
            page = ShowPageMobile()
        }
        (page as ShowPageMobile).initCurrent(jsonObject)
        // DeepLinkManager.secondInter is shared across pages: while it is false, initPage sets it
        // true and shows no interstitial, and each initPage after that goes through
        // handleInterstitial.
        if (DeepLinkManager.secondInter) {
            registerInterstitialCallback()
            Log.d("checkInterstitial", "ShowFragment fetchLobbyData - handleInterstitial")
            isInterstitial = true
            val pageAds = (page as ShowPageMobile)
            handleInterstitial(pageAds.makoCatDfp,pageAds.current.vcmId, pageAds.current.pageUrl)
        } else {
            DeepLinkManager.secondInter = true
            recyclerView.addOnLayoutChangeListener(object:  View.OnLayoutChangeListener{
                override fun onLayoutChange(
                    v: View?,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Without an interstitial, onInterstitialDismissed is called from the first
                    // layout change whose bottom edge did not move, and the listener removes
                    // itself first so this happens once.
                    if(bottom == oldBottom){
                        recyclerView.removeOnLayoutChangeListener(this)
                        onInterstitialDismissed()
                    }
                }
            })
        }

        historyItem = Core.historyManager.getLatestHistoryItemByProgramId((page as? ShowPageMobile)?.vodItem?.programId ?: "")

        initHeroAndSeasons()

        tabsAdapter = ShowPageTabsAdapter(tabListener = this)
        bottomAdapter = ShowPageBottomAdapter(this)

        setGridLayoutManager()
    }
}
