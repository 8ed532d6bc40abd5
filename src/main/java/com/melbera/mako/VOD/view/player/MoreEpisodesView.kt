/*
 * Shows an episode list for a player screen. It fetches an all-episodes page, finds the season and
 * index of the item now playing, and lists that season's items scrolled to it. A season picker
 * dialog lets the user switch the listed season. init must run once the view is attached, because
 * both the lifecycle owner and the view model come from the view tree. The fields vods,
 * seasonPosition and currentVodPosition are shared between the response handler and the dialog
 * callback.
 */
package com.melbera.mako.VOD.view.player

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.findViewTreeViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import com.melbera.mako.VOD.controller.activities.PlayerActivity
import com.melbera.mako.VOD.controller.adapters.player.MoreEpisodesAdapter
import com.melbera.mako.VOD.controller.fragments.dialogFragments.DialogRecyclerFragment
import com.melbera.mako.VOD.controller.fragments.dialogFragments.DialogRecyclerOnClickListener
import com.melbera.mako.VOD.databinding.MoreEpisodesViewBinding
import com.melbera.mako.VOD.model.config.MainConfig
import com.jalnovan.kscore.helpers.NetworkResponse
import com.jalnovan.kscore.ksmeasurements.vm.CoreViewModel
import com.jalnovan.twelvePlusCore.model.items.BaseItem
import com.jalnovan.twelvePlusCore.model.items.ImageItem
import com.jalnovan.twelvePlusCore.model.menuItems.AllEpisodesSeason
import com.jalnovan.twelvePlusCore.model.menuItems.MenuItem
import com.jalnovan.twelvePlusCore.model.menuItems.Season
import com.jalnovan.twelvePlusCore.model.pages.AllEpisodesPage
import com.jalnovan.twelvePlusCore.model.pages.PageParams

class MoreEpisodesView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
    private val moreEpisodesClickListener: MoreEpisodesClickListener? = null
) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener, DialogRecyclerOnClickListener {
    /**
     * Inflated with this view as parent, so the layout's children sit inside this FrameLayout.
     */
    private val binding: MoreEpisodesViewBinding
    private var currentItemVcmId = ""
    val page: AllEpisodesPage = AllEpisodesPage()
    /**
     * Index in page.seasons of the season whose items are now listed.
     */
    private var seasonPosition = 0
    /**
     * Index of the playing item within its season counted in reversed order, as returned by
     * getMenuPositionByVcmId.
     */
    private var currentVodPosition = 0
    private lateinit var moreEpisodesAdapter: MoreEpisodesAdapter
    private var vods = arrayListOf<ImageItem>()
    /**
     * Set to page.seasons.lastIndex when a response with seasons arrives.
     */
    private var lastSeasonIndex = 0
    /**
     * Season that holds the playing item; its list is kept in received order when re-selected.
     */
    private var currentSeasonPlayed = 0
    /**
     * True only after an adapter has been assigned and it holds at least one item.
     */
    val isInitialized get() = ::moreEpisodesAdapter.isInitialized && moreEpisodesAdapter.currentList.isNullOrEmpty().not()

    init {
        binding = MoreEpisodesViewBinding.inflate(LayoutInflater.from(context), this, true)
        binding.closeBtn?.setOnClickListener(this)
        binding.selectTitle.setOnClickListener(this)
    }

    /**
     * Resolved on first use, so a ViewModelStoreOwner must be in the view tree by then; the
     * CoreViewModel is shared with that owner.
     */
    private val viewModel by lazy {
        ViewModelProvider(findViewTreeViewModelStoreOwner()!!).get(CoreViewModel::class.java)
    }

    /**
     * Starts observing the network response and fetches the seasons of the given page.
     */
    fun init(currentItemVcmId: String = "", pageUrl: String = "", source: PageParams) {
        this.currentItemVcmId = currentItemVcmId
        page.source = source
        // When the view has no lifecycle owner yet, nothing is observed or fetched. The observer
        // is registered before the request is sent.
        findViewTreeLifecycleOwner()?.let {
            observe(it)
            fetchSeason(pageUrl)
        }
    }

    private fun fetchSeason(pageUrl: String) {
        // The page URL is put into the configured template. If the result has no '?', the first
        // '&' becomes the query start, so "…/x&a=1" turns into "…/x?a=1".
        var url = MainConfig.sources.baseUrl.replace("%PAGE_URL%", pageUrl)
        if (!url.contains("?")) {
            url = url.replaceFirst("&", "?")
        }
        viewModel.getPage(url)
    }

    /**
     * @return vcmId Item season position - as first in pair, Item vcmId position is second in pair.
     */
    fun getMenuPositionByVcmId(vcmId: String): Pair<Int, Int> {
        // Side effect: this refills the shared vods field with each season's items in reversed
        // order as it searches. Returns the first match, or (0, 0) when the id is not found.
        page.seasons.forEachIndexed { seasonIndex, season ->
            vods.clear()
            vods.addAll((season as? AllEpisodesSeason)?.vods!!.reversed())
            if (vods.isNotEmpty()) {
                vods.forEachIndexed { position, baseItem ->
                    if (baseItem.itemVcmId == vcmId) {
                        return Pair(seasonIndex, position)
                    }
                }
            }
        }
        return Pair(0, 0)
    }

    override fun onClick(view: View?) {
        when (view) {
            // Hides the list and title and leaves it to the listener to close the panel.
            binding.closeBtn -> {
                binding.recyclerview.visibility = INVISIBLE
                binding.selectTitle.visibility = INVISIBLE
                this.moreEpisodesClickListener?.onCloseMoreEpisodes(true)
            }
            binding.selectTitle -> {
                // The picker opens only when there is more than one season, matching the removed
                // dropdown icon for single-season pages.
                if (page.seasons.size > 1) {
                    openDialog(page.seasons, seasonPosition)
                    this.moreEpisodesClickListener?.onMoreEpisodesOpenDialog()
                }
            }
        }
    }

    override fun openDialog(items: ArrayList<MenuItem>, position: Int) {
        // The view must be hosted in a PlayerActivity, or this cast throws.
        val fragmentManager = (context as PlayerActivity).supportFragmentManager
        val dialogRecyclerFragment = DialogRecyclerFragment(items, this, position)
        dialogRecyclerFragment.show(fragmentManager, "dialog_tag")
    }

    override fun onItemClicked(position: Int, domoClickReport: String) {
        this.moreEpisodesClickListener?.reportClick(domoClickReport)
        binding.selectTitle.text = (page.seasons[position] as Season).seasonTitle
        var seasonSelectedArray = (page.seasons[position] as AllEpisodesSeason).vods
        // The played season and the season at lastSeasonIndex keep their received order; any other
        // season is shown reversed.
        vods =
            if (lastSeasonIndex == position || position == currentSeasonPlayed) seasonSelectedArray else ArrayList((page.seasons[position] as AllEpisodesSeason).vods.reversed())
        // A new adapter is made for each selection instead of reusing the old one.
        moreEpisodesAdapter = MoreEpisodesAdapter(currentItemVcmId, this.moreEpisodesClickListener)
        binding.recyclerview.adapter = moreEpisodesAdapter
        moreEpisodesAdapter.submitList(vods as List<BaseItem>)
        seasonPosition = position
        // For a season that is neither the last nor the played one, currentVodPosition is used as
        // is. Otherwise it is mirrored: with 10 items and currentVodPosition 2, the scroll goes to
        // 7.
        scrollToPositionIfCurrentVodExist(if (position != page.seasons.lastIndex && position != currentSeasonPlayed) currentVodPosition else vods.size - currentVodPosition - 1)
    }


    private fun scrollToPositionIfCurrentVodExist(itemPosition: Int) {
        // Runs 100 ms later on the main thread, after the new list has been submitted. It only
        // scrolls if the playing item is in the list now shown.
        Handler(Looper.getMainLooper()).postDelayed({
            if (vods.any { it.itemVcmId == currentItemVcmId }) {
                (binding.recyclerview.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(
                    itemPosition,
                    0
                )
            }
        }, 100)
    }

    fun observe(owner: LifecycleOwner) {
        // Drops observers registered for the given owner, but the new observer is bound to the
        // view tree's owner.
        viewModel.networkResponse.removeObservers(owner)
        viewModel.networkResponse.observe(findViewTreeLifecycleOwner()!!) {
            Log.d("showObserver", "observed: ${it?.javaClass}")
            when (it) {
                is NetworkResponse.ResponseJSONObject -> {
                    // The parsed page replaces the season data that the lookups below read.
                    page.initCurrent(it.response)
                    val positionPair = getMenuPositionByVcmId(currentItemVcmId)
                    val seasonIndex = positionPair.first
                    val vodPosition = positionPair.second
                    // The listed season starts as the one containing the playing item, or season 0
                    // if it was not found.
                    seasonPosition = seasonIndex
                    currentVodPosition = vodPosition
                    if (page.seasons.isNotEmpty()) {
                        vods = (page.seasons[seasonPosition] as AllEpisodesSeason).vods
                        lastSeasonIndex = page.seasons.lastIndex
                        currentSeasonPlayed = seasonPosition
                    }
                    moreEpisodesAdapter =
                        MoreEpisodesAdapter(currentItemVcmId, this.moreEpisodesClickListener)
                    moreEpisodesAdapter.submitList(vods as List<BaseItem>)
                    binding.recyclerview.adapter = moreEpisodesAdapter
                    // The response must yield at least one season, or indexing
                    // seasons[seasonIndex] throws.
                    binding.selectTitle.text = (page.seasons[seasonIndex] as Season).seasonTitle

                    if (page.seasons.size <= 1) {
                        binding.selectTitle.icon = null
                    }

                    // vods here is the season list as received, not reversed, so the reversed
                    // index is mirrored. With 10 vods and vodPosition = 2, the scroll goes to 7.
                    scrollToPositionIfCurrentVodExist(if (lastSeasonIndex == page.seasons.lastIndex) vods.size - vodPosition - 1 else vodPosition)
                    // Reveals the list 400 ms later, after the 100 ms scroll has run, so it
                    // appears already positioned. The title is shown only when the page allows
                    // seasons.
                    Handler(Looper.getMainLooper()).postDelayed({
                        binding.recyclerview.visibility = VISIBLE
                        if (page.showSeasons) {
                            binding.selectTitle.visibility = VISIBLE
                        }
                    }, 400)
                    // Both ids take the channel id of the played season, since seasonIndex and
                    // seasonPosition are equal here.
                    page.current.vcmId = (page.seasons[seasonIndex] as AllEpisodesSeason).channelId
                    page.current.channelVcmId =
                        (page.seasons[seasonPosition] as AllEpisodesSeason).channelId
                    // Live data is cleared after each handled response or error.
                    viewModel.resetLiveData()
                }
                is NetworkResponse.ResponseError -> {
                    viewModel.resetLiveData()
                }
                else -> {}
            }
        }
    }
}
