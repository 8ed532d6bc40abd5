/*
 * A screen that first shows a genre menu and that genre's index items, then switches to server
 * search results when the user types. onViewCreated calls initViews and fetchGenreMenu, and each
 * request goes through viewModel.getPage. The single observer in observe() sends each JSON
 * response, by its keys, to initGenresMenu, handleSearchResponse or handleIndexResponse. The
 * shared items list usually holds a menu header from createMenu at index 0, followed by content
 * items, and a copy of it is submitted to the adapter each time. Typing is debounced on a
 * main-thread handler for 1000 ms, and clearing the text brings back the genre header and index
 * items.
 */
package com.melbera.mako.VOD.controller.fragments.mainFragments

import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.View.OnLayoutChangeListener
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.controller.activities.MainActivity
import com.melbera.mako.VOD.controller.adapters.searchpage.ItemAdapter
import com.melbera.mako.VOD.controller.adapters.showpage.SkeletonAdapter
import com.melbera.mako.VOD.controller.fragments.dialogFragments.DialogRecyclerFragment
import com.melbera.mako.VOD.controller.fragments.dialogFragments.DialogRecyclerOnClickListener
import com.melbera.mako.VOD.model.IndexSearchMenuItem
import com.melbera.mako.VOD.model.IndexSearchMenuType
import com.melbera.mako.VOD.model.config.MainConfig
import com.melbera.mako.VOD.view.ResultOnClickListener
import com.melbera.mako.VOD.view.TabListener
import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.helpers.NetworkResponse
import com.jalnovan.kscore.ksmeasurements.vm.CoreViewModel
import com.jalnovan.twelvePlusCore.managers.CoreUtils
import com.jalnovan.twelvePlusCore.model.items.BaseItem
import com.jalnovan.twelvePlusCore.model.items.SearchComponent
import com.jalnovan.twelvePlusCore.model.menuItems.MenuItem
import com.jalnovan.twelvePlusCore.model.pages.IndexPage
import com.jalnovan.twelvePlusCore.model.pages.SearchPage

import kotlin.math.max

import org.json.JSONObject

/**
 * The fragment is its own listener for touch, layout, clicks, focus, text, tabs, results and
 * dialog picks, so every UI callback below lands on this instance.
 */
class SearchIndexFragment : CustomFragment(), View.OnTouchListener,
    OnLayoutChangeListener, View.OnClickListener, DialogRecyclerOnClickListener,
    OnFocusChangeListener, TextWatcher, TabListener, ResultOnClickListener {

    companion object {
        @JvmStatic
        fun newInstance(title: String): SearchIndexFragment {
            // The title is stored here and is only copied to the header view later, in initViews;
            // the fragment also registers itself as its own result listener.
            val fragment = SearchIndexFragment()
            fragment.headerTitle = title
            fragment.resultOnClickListener = fragment
            return fragment
        }
    }

    /**
     * Scoped to this fragment through viewModels(), so all page requests and reports share one
     * CoreViewModel.
     */
    override val viewModel: CoreViewModel by viewModels()

    /**
     * Kept across view recreation: onCreateView hands back the same inflated view instead of
     * inflating a new one.
     */
    var mView: View? = null
    /**
     * Set to true only when the cached view is reused, so onViewCreated skips re-binding views and
     * re-fetching.
     */
    private var isViewCreated = false
    private var headerTitle: String = ""
    private lateinit var headerTitleTv: TextView
    private lateinit var header: ConstraintLayout
    private lateinit var headerBackBtn: ImageButton

    /**
     * Index into indexPage.genres. It starts at 0, so the first genre is loaded by default.
     */
    private var genrePosition = 0

    private lateinit var cancelBtn: Button
    private lateinit var textInputLayout: TextInputLayout
    private lateinit var textInputEditText: TextInputEditText
    /**
     * The last query the debounce runnable ran for. It is compared with the new text so that an
     * identical query is not fetched twice.
     */
    private var search: String = ""
    private val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Starts as a no-op so that removeCallbacks in onTextChanged has something valid to remove
     * before the first search is posted.
     */
    private var runnable: Runnable = Runnable {}
    private lateinit var skeletonAdapter: SkeletonAdapter
    private lateinit var skeletonImage: ImageView
    private lateinit var searchIndexFragment: ConstraintLayout

    /**
     * Becomes true when a search response arrives, and false when the text is cleared or is
     * shorter than 2 characters when the debounce fires.
     */
    var isSearchOpen = false
    private lateinit var recyclerView: RecyclerView
    private lateinit var resultOnClickListener: ResultOnClickListener

    /**
     * The fragment is passed three times, once for each listener role the adapter needs.
     */
    private val adapter = ItemAdapter(this, this, this)
    val layoutManager: StaggeredGridLayoutManager by lazy {
        StaggeredGridLayoutManager(
            1,
            StaggeredGridLayoutManager.VERTICAL
        )
    }

    private var indexPage: IndexPage = IndexPage()
    private var searchPage: SearchPage = SearchPage()

    /**
     * -1 means no tab is chosen. Readers use max(0, searchTabPosition), so -1 reads component 0.
     */
    private var searchTabPosition = -1

    private val items: MutableList<BaseItem> = mutableListOf()

    /*  ---------------------- Lifecycle Methods Start ---------------------- */

    override fun onResume() {
        super.onResume()
        // A page view is reported only when index items are loaded and the screen is not showing
        // search results.
        if (indexPage.indexItems.size > 0 && !isSearchOpen) {
            viewModel.reportPv()
        }
    }

    /*  ---------------------- Lifecycle Methods End ---------------------- */

    /*  ---------------------- Lifecycle Methods Start ---------------------- */

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate only once. A later call reuses mView and marks it as already set up.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_search_index, container, false)
        } else {
            isViewCreated = true
        }

        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs on every view creation because viewLifecycleOwner changes each time, while init and
        // the first fetch run only once.
        observe()
        if (!isViewCreated) {
            initViews(view)
            fetchGenreMenu()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (::recyclerView.isInitialized) {
            (recyclerView.layoutManager as? StaggeredGridLayoutManager)?.spanCount = getSpanCount(newConfig.orientation)
            // Starts at 1 to skip the menu header. With 10 items, lastIndex 9 refreshes positions
            // 1 through 9.
            recyclerView.adapter?.notifyItemRangeChanged(1, items.lastIndex)

            // Posted to the main looper, so the invalidate runs after the current message has
            // finished.
            Handler(Looper.getMainLooper()).post {
                recyclerView.invalidate()
            }
        }
    }

    private fun initViews(view: View) {
        skeletonAdapter = SkeletonAdapter("")
        skeletonImage = view.findViewById(R.id.skeleton_image)
        textInputEditText  = view.findViewById(R.id.text_input_et)
        textInputLayout = view.findViewById(R.id.text_input_layout)

        // Must follow the three findViewById calls above, since addSkeleton changes the visibility
        // of those views.
        addSkeleton()
        searchIndexFragment = view.findViewById(R.id.search_index_fragment)
        searchIndexFragment.setOnTouchListener(this)

        recyclerView = view.findViewById(R.id.recycler_view)
        // With no item animator, list swaps on submit happen without change animations.
        recyclerView.itemAnimator = null
        recyclerView.adapter = adapter
        recyclerView.layoutManager = recyclerView.layoutManager
        // onLayoutChange uses this to remove the skeleton and focus the search field once layout
        // settles.
        recyclerView.addOnLayoutChangeListener(this)
        recyclerView.setOnTouchListener(this)
        recyclerView.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (scrollY != oldScrollY) {
                // Any vertical scroll drops focus from the field, and onFocusChange then hides the
                // keyboard.
                textInputEditText.clearFocus()
            }
        }

        header = view.findViewById(R.id.header_layout)
        headerBackBtn = header.findViewById(R.id.back_arrow_btn)
        headerBackBtn.setOnClickListener(this)
        headerTitleTv = header.findViewById(R.id.title)
        headerTitleTv.text = headerTitle

        cancelBtn = view.findViewById(R.id.cancel_btn)
        cancelBtn.setOnClickListener(this)
        textInputEditText.onFocusChangeListener = this

        textInputEditText.addTextChangedListener(this)
    }

    private fun fetchGenreMenu() {
        var url = ""
        try {
            url =
                MainConfig.sources.baseUrl.replace("%PAGE_URL%", MainConfig.sources.pages.indexMenu, false)
        } catch (e: Exception) {
        }
        // The config path is put in place of %PAGE_URL%. If the result has no '?', the first '&'
        // becomes one, so "base&a=1&b=2" turns into "base?a=1&b=2".
        if (!url.contains("?")) {
            url = url.replaceFirst("&", "?")
        }
        viewModel.getPage(url, false)
    }

    private fun fetchIndexItems() {
        // The page-view state is reset before every genre load.
        viewModel.resetDomoPageView()
        // Needs indexPage.genres to be non-empty and genrePosition to be in range, or indexing
        // throws.
        var url =
            MainConfig.sources.baseUrl.replace("%PAGE_URL%", indexPage.genres[genrePosition].pageUrl, false)
        if (!url.contains("?")) {
            url = url.replaceFirst("&", "?")
        }
        viewModel.getPage(url)
    }

    private fun fetchSearchData(userInput: String) {
        // The query is stored on the search page before the request, so it is in place when the
        // response is handled.
        searchPage.current.query = userInput
        var url = ""
        try {
            url =
                MainConfig.sources.baseUrl.replace(
                    "%PAGE_URL%",
                    MainConfig.sources.pages.search.replace(
                        "%TEXT%",
                        Uri.encode(userInput),
                        false
                    ), false
                )
        } catch (e: Exception) {
        }
        if (!url.contains("?")) {
            url = url.replaceFirst("&", "?")
        }
        viewModel.getPage(url, false)
    }

    private fun displaySearchResult() {
        // Keeps only elements equal to the first one, which is the header, and drops the old
        // results. The step is skipped when the list is empty.
        if (items.isNotEmpty())
            items.retainAll(items.take(1))
        // Needs at least one component. A searchTabPosition of -1 reads component 0.
        items.addAll(searchPage.components[max(0, searchTabPosition)].items)
        // The span count is reset only after the diff is applied, because getSpanCount depends on
        // the selected tab's layout.
        adapter.submitListWithCallback(items.toMutableList()) {
            if (::recyclerView.isInitialized) {
                (recyclerView.layoutManager as? StaggeredGridLayoutManager)?.spanCount = getSpanCount(resources.configuration.orientation)
            }
        }
    }

    /*  ---------------------- Lifecycle Methods End ---------------------- */

    /*  ---------------------- Listeners Methods Start ---------------------- */

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // A press or scroll anywhere drops focus from the search field. Returning false lets the
        // touch go on to normal scrolling and clicks.
        if (event?.action == MotionEvent.ACTION_DOWN || event?.action == MotionEvent.ACTION_SCROLL) {
            textInputLayout.clearFocus()
            textInputEditText.clearFocus()
        }
        return false
    }

    override fun onClick(v: View) {
        if (v == cancelBtn) {
            Log.d("checkSpan", "cancelBtn - getSpanCount")
            // Clearing the text fires afterTextChanged with length 0, which brings back the genre
            // index if search results were showing.
            textInputEditText.setText("")
            textInputLayout.clearFocus()
            textInputEditText.clearFocus()
        } else if (v == headerBackBtn) {
            requireActivity().onBackPressed()
        }
    }

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (v == textInputEditText) {
            if (!hasFocus) {
                // When focus is lost, the cancel button and end icon stay only if there is text to
                // clear.
                if (textInputEditText.text.toString().isEmpty()) {
                    cancelBtn.visibility = View.GONE
                } else {
                    cancelBtn.visibility = View.VISIBLE
                    textInputLayout.isEndIconVisible = true
                }
                hideKeyboard(v)
            } else {
                // When focus is gained, cancel always shows and the keyboard opens for this field.
                cancelBtn.visibility = View.VISIBLE
                showKeyboard(v)
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        // Reads the text as it was before the change, so the end icon and cancel show whenever the
        // old text was not empty.
        if (s.isNotEmpty()) {
            textInputLayout.isEndIconVisible = true
            cancelBtn.visibility = View.VISIBLE
        }
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Each keystroke cancels the pending search, so only the last pause of 1000 ms sends a
        // request.
        handler.removeCallbacks(runnable)
    }

    override fun afterTextChanged(s: Editable) {
        when (s.length) {
            0 -> {
                // Only acts in search mode. It first submits an empty list, then in its callback
                // rebuilds the genre header and index items and submits again, then resets the
                // span count.
                if (isSearchOpen) {
                    searchPage.components.clear()
                    if (indexPage.genres.isNotEmpty()) {
                        items.clear()
                        adapter.submitListWithCallback(items.toMutableList()) {
                            createMenu(IndexSearchMenuType.Genre, listOf(indexPage.genres[genrePosition].buttonText))
                            items.addAll(indexPage.indexItems)
                            adapter.submitListWithCallback(items.toMutableList()) {
                                (recyclerView.layoutManager as? StaggeredGridLayoutManager)?.spanCount = getSpanCount(resources.configuration.orientation)
                            }
                        }
                    }
                }
                isSearchOpen = false
            }
            // A single character neither searches nor restores. The pending runnable was already
            // removed in onTextChanged.
            1 -> return
            else -> {
                // The runnable reads the live Editable, so it checks the text as it is when it
                // fires, not when it was posted.
                runnable = Runnable {
                    if (s.length >= 2) {
                        //To wait till user finish to type the word before sending the query to the server.
                        if (searchPage.components.isEmpty() || search != s.toString()) {
                            // After "ab" has been searched and has results, typing "abc" and then
                            // back to "ab" skips the fetch, because search still equals "ab".
                            fetchSearchData(s.toString())
                        }
                        search = s.toString()
                    } else {
                        isSearchOpen = false
                    }
                }
                // Waits 1000 ms of no typing before the runnable runs.
                handler.postDelayed(runnable, 1000)
            }
        }
    }

    /*  ---------------------- Observer Methods Start ---------------------- */

    fun observe() {
        // Drops any earlier observers before adding one, so one response is not handled twice
        // after the view is recreated.
        viewModel.networkResponse.removeObservers(viewLifecycleOwner)
        viewModel.networkResponse.observe(viewLifecycleOwner) { networkResponse ->
            Log.d("indexObserver", "observed: ${(networkResponse as? NetworkResponse.ResponseJSONObject)?.response}")
            if (networkResponse is NetworkResponse.ResponseJSONObject) {
                // The keys of the response tell which request it answers
                if (networkResponse.response.has("menuItems")) {
                    initGenresMenu(networkResponse.response)
                } else if (networkResponse.response.has("result")) {
                    handleSearchResponse(networkResponse.response)
                } else {
                    handleIndexResponse(networkResponse.response)
                }

                // Both the JSON branch and the error branch call resetLiveData after handling, and
                // other response types are ignored.
                viewModel.resetLiveData()
            } else if (networkResponse is NetworkResponse.ResponseError) {
                Log.d("checkLobby", "onError")
                viewModel.resetLiveData()
            }
        }
    }

    /*  ---------------------- Observer Methods End ---------------------- */

    /*  ---------------------- Handle Responses Methods Start ---------------------- */

    private fun initGenresMenu(jsonObject: JSONObject) {
        // Order matters: the menu must be parsed before the header reads genres[genrePosition] and
        // before fetchIndexItems builds its URL.
        indexPage.initMenu(jsonObject)
        createMenu(IndexSearchMenuType.Genre, listOf(indexPage.genres[genrePosition].buttonText))
        fetchIndexItems()
    }

    private fun handleSearchResponse(jsonObject: JSONObject) {
        isSearchOpen = true
        searchPage.setSearch(jsonObject, CoreUtils.isTablet(requireContext()))
        searchPage.current.pageUrl = KsCoreManager.getReferrer()

        // When the first component is "searchEmpty", no tabs are built. The items are cleared, so
        // that component's items show without a header.
        if (searchPage.components.isNotEmpty() && searchPage.components.first().componentLayout == "searchEmpty") {
            searchTabPosition = -1
            items.clear()
            displaySearchResult()
            return
        }

        // Here items holds only the tab header. Result rows are added by displaySearchResult when
        // onTabSelected runs.
        createMenu(IndexSearchMenuType.Tab, searchPage.components.map { it.title })
        adapter.submitListWithCallback(null) {
            adapter.submitList(items.toMutableList())
        }
    }

    private fun handleIndexResponse(jsonObject: JSONObject) {
        indexPage.initCurrent(jsonObject)
        indexPage.current.pageUrl = KsCoreManager.getReferrer()
            // Appended after the genre header that createMenu placed at index 0 in initGenresMenu
            // or replaceGenre.
            items.addAll(indexPage.indexItems)

        Log.d("checkDiff", "handleIndex: submitList")
        adapter.submitList(items.toMutableList())

        if (::recyclerView.isInitialized) {
            (recyclerView.layoutManager as? StaggeredGridLayoutManager)?.spanCount = getSpanCount(resources.configuration.orientation)
        }
    }

    private fun createMenu(type: IndexSearchMenuType, titles: List<String>) {
        Log.d("checkDiff", "createMenu: $type")
        // Tabs in the adapter are reset whenever the header is rebuilt, so a new menu does not
        // keep the old tab state.
        adapter.resetTabs()

        items.clear()
        // The third flag is true only for a genre menu with more than one genre. For example, 3
        // genres gives true, and search tabs always give false.
        items.add(IndexSearchMenuItem(type, titles, type == IndexSearchMenuType.Genre && indexPage.genres.size > 1))
    }

    private fun getSpanCount(orientation: Int): Int {
        // Portrait uses 1 column for a lone "searchEmpty" component, 1 for "cards" on a phone or 3
        // on a tablet, and otherwise 3 on a phone or 4 on a tablet. With no components, as on the
        // index, the last case applies.
        return if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if ((searchPage.components.isNotEmpty() && searchPage.components.size == 1 && searchPage.components.first().componentLayout == "searchEmpty")) {
                1
            } else {
                if (searchPage.components.isNotEmpty() && searchPage.components[max(0, searchTabPosition)].componentLayout == "cards") {
                    if (CoreUtils.isTablet(requireContext())) 3 else 1
                } else {
                    if (CoreUtils.isTablet(requireContext())) 4 else 3
                }
            }
        } else {
            // Landscape gives 1 column for a lone "searchEmpty", 4 for "cards" and 5 otherwise,
            // whatever the device.
            if ((searchPage.components.isNotEmpty() && searchPage.components.size == 1 && searchPage.components.first().componentLayout == "searchEmpty")) {
                1
            } else {
                if (searchPage.components.isNotEmpty() && searchPage.components[max(0, searchTabPosition)].componentLayout == "cards") {
                    4
                } else {
                    5
                }
            }
        }
    }

    override fun onTabSelected(position: Int) {
        // Positions outside the component list are ignored. The tab position is stored for any
        // layout, but the list is only redrawn for "program" and "cards".
        if (position < searchPage.components.size) {
            searchTabPosition = position
            when (searchPage.components[position].componentLayout) {
                "program" -> {
                    displaySearchResult()
                }
                "cards" -> {
                    displaySearchResult()
                }
            }
        }
    }

    /*  ---------------------- Handle Responses Methods End ---------------------- */

    /*  ---------------------- UI Methods Start ---------------------- */

    override fun onItemClick(item: BaseItem) {
        (activity as? MainActivity)?.let {
            // Outside search mode, page.current is taken from the index page. In both modes the
            // typed text is attached before the activity handles the click.
            if (!isSearchOpen)
                page.current = indexPage.current
            page.current.query = textInputEditText.text.toString()
            it.onItemClick(item)
        }
    }

    override fun initInterstitial() {
    }

    private fun addSkeleton() {
        // The input stays hidden behind a blinking placeholder until the first layout change calls
        // removeSkeleton.
        textInputLayout.visibility = View.INVISIBLE
        textInputEditText.visibility = View.INVISIBLE
        skeletonImage.visibility = View.VISIBLE
        val blinkAnimation = AnimationUtils.loadAnimation(skeletonImage.context, R.anim.alpha)
        skeletonImage.startAnimation(blinkAnimation)
    }

    fun removeSkeleton() {
        textInputLayout.visibility = View.VISIBLE
        textInputEditText.visibility = View.VISIBLE
        skeletonImage.clearAnimation()
        skeletonImage.visibility = View.GONE
    }

    /*  ---------------------- Listener Methods Start ---------------------- */

    override fun onItemClicked(position: Int, domoClickReport: String) {
        // The click is always reported, but items are reloaded only when a different genre is
        // picked.
        viewModel.reportClick(domoClickReport)
        if (genrePosition != position) {
            genrePosition = position
            replaceGenre()
        }
    }

    override fun openDialog() {
        // The dialog gets the genre list, this fragment as its pick listener, and the current
        // position to mark.
        val dialogRecyclerFragment = DialogRecyclerFragment(indexPage.genres, this, genrePosition)
        val fm = requireActivity().supportFragmentManager
        dialogRecyclerFragment.show(fm, "dialog_tag")
    }

    /*  ---------------------- Listener Methods End ---------------------- */

    private fun replaceGenre() {
        // Rebuilds the header for the new genre before fetching, so fetchIndexItems appends the
        // new items under it.
        createMenu(IndexSearchMenuType.Genre, listOf(indexPage.genres[genrePosition].buttonText))
        fetchIndexItems()
    }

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
        // Only layout passes that keep the same bottom edge go on. A pass that changes the bottom,
        // such as during a resize, is skipped.
        if (bottom != oldBottom) {
            return
        }

        if (::recyclerView.isInitialized) {
            recyclerView.visibility = View.VISIBLE
            removeSkeleton()
            // Requesting focus fires onFocusChange, which shows the cancel button and opens the
            // keyboard.
            textInputEditText.requestFocus()
            Handler(Looper.getMainLooper()).postDelayed({
                // The listener stays attached for 100 ms, so layout passes in that time repeat
                // these steps before it is removed.
                recyclerView.removeOnLayoutChangeListener(this)
            }, 100)
        }
    }

    private fun hideKeyboard(view: View) {
        // The soft keyboard is closed using the window token of the view that lost focus.
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun showKeyboard(view: View) {
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The soft keyboard is asked to open for the view that gained focus.
        imm.showSoftInput(view, 0)
    }

    override fun onInterstitialReady() {}

    override fun onInterstitialLoading() {}

    override fun onAppForeground() {}

    override fun onAppBackground() {}

    override fun onInterstitialError() {}

    override fun onInterstitialDismissed() {}

    override fun onInterstitialOnScreen() {}

    override fun onInterstitialDismissedAndDomoPageViewReady() {}

    fun backPressed(): Boolean {
        // In search mode a back press acts like the cancel button and is marked as handled.
        // Otherwise the caller handles it.
        return if (isSearchOpen) {
            cancelBtn.performClick()
            true
        }
        else {
            false
        }
    }

    override fun scrollTop() {
        if (::recyclerView.isInitialized) {
            // Only scrolls once initViews has set up the list.
            recyclerView.smoothScrollToPosition(0)
        }
    }

    override fun reportClick(domoClickReport: String?, pageTag: String?, buttonTag: String?) {
        // A domo report is preferred. Otherwise a fabricated click is sent only when both tags are
        // present, and with neither, nothing is reported.
        if (domoClickReport != null)
            viewModel.reportClick(domoClickReport)
        else if (pageTag != null && buttonTag != null)
            viewModel.reportFabricatedClick(pageTag, buttonTag)
    }

    /*  ---------------------- UI Methods End ---------------------- */
}
