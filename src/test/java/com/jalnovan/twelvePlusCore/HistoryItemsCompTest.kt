/*
 * Checks which locally saved history items Core.historyManager puts into historyItemsComp, the
 * list used for the lobby's history row. Each test saves items whose statusDatetime lies a given
 * number of days before one fixed now. It then compares the selected itemVcmIds against the 30-day
 * window and item cap set in setUp. Core is shared across tests, so the manager is cleared both
 * before and after each test.
 */
package com.jalnovan.twelvePlusCore

import android.app.Application
import com.jalnovan.twelvePlusCore.model.items.HistoryItem
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Which history items the lobby's history row gets. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HistoryItemsCompTest {
    private val day = 24L * 3600 * 1000
    /**
     * Captured once, so every item's age is measured from the same instant.
     */
    private val now = System.currentTimeMillis()

    /**
     * Builds the item JSON with statusDatetime ageDays before now; for example, ageDays 3 gives
     * now minus 259,200,000 ms.
     */
    private fun add(vcmId: String, programId: String, ageDays: Long, fullyWatched: Boolean = false) =
        Core.historyManager.saveHistoryItemLocally(HistoryItem(JSONObject()
            .put("itemVcmId", vcmId).put("programId", programId).put("fullyWatched", fullyWatched)
            .put("statusDatetime", now - ageDays * day)))

    private fun selected() = Core.historyManager.historyItemsComp.map { it.itemVcmId }

    @Before
    fun setUp() {
        Core.historyManager.clear()
        Core.appData.historyDays = 30 * day
        Core.appData.historyItems = 30
    }

    @After
    fun tearDown() {
        Core.historyManager.clear()
    }

    @Test
    fun dropsFullyWatchedAndOlderThanHistoryDays_newestFirst() {
        add("v1", "p1", 1)
        add("v2", "p2", 3)
        add("v3", "p3", 2, fullyWatched = true)
        add("v4", "p4", 31)
        // v3 is dropped as fully watched and v4, at 31 days, is past the 30-day window; v1 (1 day
        // old) comes before v2 (3 days old).
        assertEquals(listOf("v1", "v2"), selected())
    }

    @Test
    fun keepsOnlyTheNewestItemOfEachProgram() {
        add("v1", "p1", 5)
        // Both items belong to p1, so only v2, the newer at 1 day, is kept. It is also what
        // lastWatched returns.
        add("v2", "p1", 1)
        add("v3", "p2", 3)
        assertEquals(listOf("v2", "v3"), selected())
        assertEquals("v2", Core.historyManager.lastWatched.itemVcmId)
    }

    @Test
    fun takesAtMostHistoryItems() {
        Core.appData.historyItems = 2
        // Ages 1 to 4 days with a cap of 2 leave the two newest, v1 and v2.
        for (i in 1..4) add("v$i", "p$i", i.toLong())
        assertEquals(listOf("v1", "v2"), selected())
    }
}
