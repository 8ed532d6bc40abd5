/*
 * Shows a schedule list of EpgItem entries with a close button. The constructor inflates the
 * layout and wires the button. init(list) must then be called to attach the adapter and scroll to
 * the playing entry. Close clicks and the adapter's clicks both go to epgClickListener.
 */
package com.melbera.mako.VOD.view.player

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.controller.adapters.player.EpgAdapter
import com.jalnovan.kscore.ksplayer.model.epg.EpgItem

class EpgView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    var epgClickListener: EpgClickListener
) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * The lazy delegates defer findViewById until first use, after the inflate call in the init
     * block; plain initializers would run before inflation and get null.
     */
    val recyclerView: RecyclerView? by lazy { findViewById(R.id.recyclerview) }
    private lateinit var epgAdapter: EpgAdapter
    private val closeBtn: ImageView? by lazy { findViewById(R.id.close_btn) }
    private val title: MaterialButton? by lazy { findViewById(R.id.select_title) }

    init {
        inflate(context, R.layout.more_episodes_view, this)
        closeBtn?.setOnClickListener(this)
        title?.text = "לוח שידורים"
        title?.setIcon(null)
    }


    fun init(epgList: ArrayList<EpgItem>){
        epgAdapter = EpgAdapter(epgList, epgClickListener)
        recyclerView?.adapter = epgAdapter
        // Only the first entry with isPlaying triggers the scroll, because the return ends the
        // search there.
        for ((i, epg) in epgList.withIndex()){
            if(epg.isPlaying) {
                scrollToEpgPosition(i)
                return
            }
        }
    }

    override fun onClick(view: View?) {
        if (view == closeBtn) {
            epgClickListener.onCloseEpg()
        }
    }

    /**
     * Scrolls 100 ms later on the main thread, placing the item 100 px from the top; the title and
     * list are made visible only here, so with no playing entry this never runs.
     */
    private fun scrollToEpgPosition(itemPosition: Int) {
        Handler(Looper.getMainLooper()).postDelayed({
            (recyclerView?.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                itemPosition,
                100
            )
            title?.visibility = View.VISIBLE
            recyclerView?.visibility = View.VISIBLE
        }, 100)
    }
}
