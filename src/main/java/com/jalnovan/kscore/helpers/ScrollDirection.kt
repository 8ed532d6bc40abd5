/*
 * Installs a touch and scroll listener on a RecyclerView that watches gestures without consuming
 * them. It records how far the current pointer has moved from where it went down. When the list
 * goes from idle to dragging, it compares that offset with the list's single scroll axis. A list
 * that scrolls both ways or neither way is left alone.
 */
package com.jalnovan.kscore.helpers

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * A drag that starts mostly across this list's scroll axis is stopped, so nested lists scrolling
 * the other way get the gesture instead of both moving at once.
 */
fun RecyclerView.enforceSingleScrollDirection() {
    // One object fills both roles, so the offsets it records from touches are the ones the scroll
    // callback reads.
    val enforcer = SingleScrollDirectionEnforcer()
    addOnItemTouchListener(enforcer)
    addOnScrollListener(enforcer)
}

private class SingleScrollDirectionEnforcer : RecyclerView.OnScrollListener(), RecyclerView.OnItemTouchListener {
    private var scrollState = RecyclerView.SCROLL_STATE_IDLE
    private var pointerId = -1
    private var initialX = 0f
    private var initialY = 0f
    private var dx = 0f
    private var dy = 0f

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                // A second finger going down restarts tracking from that newest pointer.
                pointerId = e.getPointerId(e.actionIndex)
                initialX = e.getX(e.actionIndex)
                initialY = e.getY(e.actionIndex)
            }
            MotionEvent.ACTION_MOVE -> {
                val index = e.findPointerIndex(pointerId)
                // Offsets stop updating once dragging starts, so they keep the movement that began
                // the drag.
                if (index >= 0 && scrollState != RecyclerView.SCROLL_STATE_DRAGGING) {
                    dx = e.getX(index) - initialX
                    dy = e.getY(index) - initialY
                }
            }
        }
        // Returning false never intercepts, so the list's own touch handling carries on.
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        val oldState = scrollState
        scrollState = newState
        // Only the idle-to-dragging change is checked; catching a settling fling is not.
        if (oldState != RecyclerView.SCROLL_STATE_IDLE || newState != RecyclerView.SCROLL_STATE_DRAGGING) return
        val layoutManager = recyclerView.layoutManager ?: return
        val horizontal = layoutManager.canScrollHorizontally()
        if (horizontal == layoutManager.canScrollVertically()) return
        // Example: a horizontal list with dx = 10 and dy = 30 is stopped; equal offsets are not.
        if ((horizontal && abs(dy) > abs(dx)) || (!horizontal && abs(dx) > abs(dy))) {
            recyclerView.stopScroll()
        }
    }
}
