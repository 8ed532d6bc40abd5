/*
 * Checks two feed views under Robolectric: that BaseFeedAdapter gives distinct ids to rows sharing
 * a publishDate, and how ReadMoreClickableTextView collapses and resets its text. The latter needs
 * a real activity and native graphics so that lines are measured.
 */
package com.jalnovan.kscore.feed

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Looper
import com.jalnovan.kscore.feed.model.AdFeedItem
import com.jalnovan.kscore.feed.model.FeedItem
import com.jalnovan.kscore.feed.view.BaseFeedAdapter
import com.jalnovan.kscore.feed.view.ReadMoreClickableTextView
import com.jalnovan.kscore.helpers.BaseFeedCallBacks
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The feed's list ids and its read-more text. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FeedViewsTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    @Test
    fun rowsWithTheSamePublishDateKeepTheirOwnIds() {
        // The callbacks do nothing because only item ids are checked.
        val adapter = BaseFeedAdapter(object : BaseFeedCallBacks {
            override fun onSave(feedItem: FeedItem) {}
            override fun onItemClick(url: String, domoClick: String) {}
            override fun onAdReport(adFeedItem: AdFeedItem, context: Context) {}
        })
        // Both rows have publishDate 5 but different vcmIds. Their ids must differ, so the id
        // cannot come from publishDate alone.
        adapter.submitList(listOf(FeedItem(vcmId = "a", publishDate = 5), FeedItem(vcmId = "b", publishDate = 5)))
        assertNotEquals(adapter.getItemId(0), adapter.getItemId(1))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measuring, for the line cut
    fun readMoreCutsOnlyTextLongerThanItsLinesAndANewTextStartsCollapsed() {
        // The side padding is set before layout, so the first init runs while the view still has
        // no width.
        val view = ReadMoreClickableTextView(context).apply { setPadding(20, 0, 20, 0) }
        val callBacks = object : ReadMoreClickableTextView.Companion.ReadMoreClickableTextViewCallbacks {}
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(view)
        // Text that fits in 3 lines stays whole and is not expandable once the main looper has run
        // the posted work.
        view.init("short", "", 3, callBacks) // before layout, with padding
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("short", view.text.toString())
        assertFalse(view.isExpandable())
        // With empty text, the second argument is what shows.
        view.init("", "a link", 3, callBacks)
        assertEquals("a link", view.text.toString())

        // Forty words with a 2-line limit overflow, so the text is cut and a click expands it.
        view.init(List(40) { "word$it" }.joinToString(" "), "", 2, callBacks)
        assertTrue(view.isExpandable())
        view.performClick()
        assertTrue(view.isExpanded)
        // Calling init again clears the expanded state, so a reused row does not start open.
        view.init("short", "", 3, callBacks) // a recycled row
        assertFalse(view.isExpanded)
        assertEquals("short", view.text.toString())
    }
}
