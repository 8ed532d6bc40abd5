/*
 * Binds one homepage row: a titled horizontal list whose items come from a new RowItemsAdapter
 * built from the HomepageComponent. The caller can save the row's scroll state with
 * homePageAdapterItemPosition and pass that index back to scrollToPosition. It can also show or
 * hide the divider and the gradient for each row.
 */
package com.melbera.mako.VOD.controller.viewholders.mainLobbyVH

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melbera.mako.VOD.controller.adapters.lobby.RowItemsAdapter
import com.melbera.mako.VOD.databinding.HpVhNestedRecyclerBinding
import com.melbera.mako.VOD.view.ResultOnClickListener
import com.jalnovan.twelvePlusCore.model.items.HomepageComponent

class RowLobbyVH(val binding: HpVhNestedRecyclerBinding,
                 private val resultOnClickListener: ResultOnClickListener
) : BaseLobbyVH(binding.root) {

    override fun bind(component: HomepageComponent) {
        // Stores this holder's position in the outer list on the component, so the component
        // records where it was shown.
        component.orderingLocation = absoluteAdapterPosition
        val adapter = RowItemsAdapter(component, resultOnClickListener)
        binding.nestedHorizontalRecycler.clipToPadding = false
        // Each bind installs a new layout manager, which starts at the first item; restoring an
        // earlier offset is left to scrollToPosition.
        binding.nestedHorizontalRecycler.layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
        binding.divider.visibility = View.VISIBLE
        binding.horizontalRecyclerTitle.text = component.title

        binding.nestedHorizontalRecycler.adapter = adapter
    }

    override fun scrollToPosition(lastSeenPosition: Int) {
        // Skips negative indexes, such as the -1 that findFirstVisibleItemPosition returns when no
        // item is visible.
        if (lastSeenPosition >= 0) {
            Log.d("scrollToPosition", "scrollToPosition: lastSeenFirstPosition $lastSeenPosition")
            (binding.nestedHorizontalRecycler.layoutManager as? LinearLayoutManager)?.apply {
                // The -20 offset places the item's start 20 px before the list's padded start
                // edge, so it appears slightly cut off.
                scrollToPositionWithOffset(lastSeenPosition, -20)
            }
        }
        super.scrollToPosition(lastSeenPosition)
    }

    override fun homePageAdapterItemPosition(): Int {
        // Returns 0 when the layout manager is not a LinearLayoutManager, for example when no
        // layout manager has been set yet.
        return (binding.nestedHorizontalRecycler.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: 0
    }

    override fun removeDivider() {
        binding.divider.visibility = View.GONE
    }

    override fun addGrad() {
        // grad is nullable in the binding, so layouts without that view skip the change.
        binding.grad?.visibility = View.VISIBLE
    }

    override fun removeGrad() {
       binding.grad?.visibility= View.GONE
    }
}
