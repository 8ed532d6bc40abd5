/*
 * Exercises the feed cache and the log store on real SQLite through Room. The first feed test
 * writes through FeedRepositoryLocal and its DAO, reads each Flow once with first(), filters by a
 * number of days since savedDate, and deletes by date and by item. The second feed test builds a
 * version 2 table by hand and lets Room open it, to check what the old columns become. The log
 * test writes through LogRepositoryLocal's three add methods and reads each typed flow back before
 * clearing by type and then clearing everything.
 */
package com.jalnovan.kscore.feed

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import com.jalnovan.kscore.feed.model.Author
import com.jalnovan.kscore.feed.model.ExternalLink
import com.jalnovan.kscore.feed.model.FeedItem
import com.jalnovan.kscore.feed.model.Place
import com.jalnovan.kscore.feed.model.Video
import com.jalnovan.kscore.feed.model.room.FeedRepositoryLocal
import com.jalnovan.kscore.feed.model.room.FeedRoomDatabase
import com.jalnovan.kscore.helpers.FeedItemType
import com.jalnovan.kscore.logs.LogRepositoryLocal
import com.jalnovan.kscore.logs.LogRoomDatabase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The feed cache and the log store on real SQLite, through the hand-written Room classes. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FeedRoomTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * One day in milliseconds (86,400,000), used to back-date savedDate.
     */
    private val day = 24L * 60 * 60 * 1000

    @Test
    fun feedDatabaseStoresFiltersAndDeletesBySavedDate() = runBlocking {
        // An in-memory database disappears on close, so each run starts empty.
        val db = Room.inMemoryDatabaseBuilder(context, FeedRoomDatabase::class.java).build()
        val dao = db.getDao()
        val repo = FeedRepositoryLocal(dao)
        val now = System.currentTimeMillis()
        // Every nested part is set (external link, video, authors), so the equality check below
        // covers how each is stored and read back.
        val item = FeedItem(
            vcmId = "fresh", type = FeedItemType.video, title = "t", progress = 7,
            externalLink = ExternalLink("https://x", "go", Place.external, "{\"btn\":1}"),
            video = Video("{\"a\":1}", "https://v/master.m3u8"), authors = listOf(Author("writer"))
        )
        // Writing through the repository stamps savedDate with the current time, which the
        // assertion below checks as at least now. The two direct DAO upserts keep their back-dated
        // savedDate.
        repo.upsert(item)
        dao.upsertFeedItem(FeedItem(vcmId = "old", savedDate = now - 61 * day))
        dao.upsertFeedItem(FeedItem(vcmId = "older", savedDate = now - 90 * day))

        val all = dao.getFeedItems().first()
        assertEquals(setOf("fresh", "old", "older"), all.map { it.vcmId }.toSet())
        val stored = all.first { it.vcmId == "fresh" }
        assertTrue(stored.savedDate >= now)
        // Apart from savedDate, the row reads back equal to what was written.
        assertEquals(item.copy(savedDate = stored.savedDate), stored)

        // An upsert of the same vcmId replaces the row.
        repo.upsert(item.copy(progress = 9))
        assertEquals(9, dao.getFeedItems().first().first { it.vcmId == "fresh" }.progress)
        // The replace did not add a row; the count is still 3.
        assertEquals(3, dao.getFeedItems().first().size)

        // With a 60-day limit only "fresh" passes, since "old" is 61 days back and "older" is 90.
        // At 80 days "old" gets in too, giving 2.
        assertEquals(listOf("fresh"), repo.getFilteredFeedItemsByDate(60).first().map { it.vcmId })
        assertEquals(2, repo.getFilteredFeedItemsByDate(80).first().size)

        // A cutoff of now minus 80 days removes only "older" (90 days back). The returned count is
        // 1.
        assertEquals(1, dao.deleteOldEntries(now - 80 * day))
        assertEquals(setOf("fresh", "old"), dao.getFeedItems().first().map { it.vcmId }.toSet())
        // An item with only vcmId set is enough to remove the row, so deletion matches on the key.
        dao.deleteItem(FeedItem(vcmId = "old"))
        assertEquals(listOf("fresh"), dao.getFeedItems().first().map { it.vcmId })
        db.close()
    }

    @Test
    fun feedDatabaseMigratesFromVersion2() = runBlocking {
        val name = "feed_v2.db"
        // Builds the version 2 table with plain SQLite. The parent folder is created first because
        // the databases directory may not exist yet, and setting version to 2 makes Room migrate
        // from there on open.
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(name).apply { parentFile?.mkdirs() }, null).use {
            it.execSQL("CREATE TABLE `feed_table` (`vcmId` TEXT NOT NULL, `firstFrameImage` TEXT NOT NULL, `publishDate` INTEGER NOT NULL, `updateDate` INTEGER NOT NULL, `description` TEXT NOT NULL, `author` TEXT NOT NULL, `shareUrl` TEXT NOT NULL, `savedDate` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `externalUrl` TEXT NOT NULL, `externalText` TEXT NOT NULL, `externalUrlType` TEXT NOT NULL, `domoClick` TEXT NOT NULL, `domoPlay` TEXT NOT NULL, `videoURL` TEXT NOT NULL, PRIMARY KEY(`vcmId`))")
            it.execSQL("INSERT INTO feed_table VALUES ('v1', 'img', 1, 2, 'd', 'a', 's', 3, 4, 'u', 't', 'external', '', '', 'https://v')")
            it.version = 2
        }
        val db = Room.databaseBuilder(context, FeedRoomDatabase::class.java, name).build()
        // single() fails if the migration lost or duplicated the row.
        val migrated = db.getDao().getFeedItems().first().single()
        // Version 2 has no type column, so type reads back as none. The old external columns land
        // in ExternalLink with an empty fourth field.
        assertEquals(FeedItemType.none, migrated.type)
        assertEquals(ExternalLink("u", "t", Place.external, ""), migrated.externalLink)
        assertEquals("https://v", migrated.video.videoUrl)
        assertEquals(3L, migrated.savedDate)
        db.close()
    }

    @Test
    fun logRepositoryWritesEachTypeAndReadsItBack() = runBlocking {
        val db = Room.inMemoryDatabaseBuilder(context, LogRoomDatabase::class.java).build()
        val repo = LogRepositoryLocal(db.getDao())
        // An empty store is not ready.
        assertFalse(repo.isLogReady())

        // Writes one row per map entry, in map order, each with type 0 and timestamp 10, as the
        // assertions below show.
        repo.addEvent(10L, mapOf("screen" to "lobby", "action" to "open"))
        repo.addPlayerEvent(20L, mapOf("" to "prepare"))
        // The history event appears both in playerLog and in historyLog, and getHistoryLog returns
        // text containing its value.
        repo.addHistoryLogEvent(mapOf("history" to "saved"))

        assertEquals(listOf("screen" to "lobby", "action" to "open"), repo.log.first().map { it.key to it.value })
        assertTrue(repo.log.first().all { it.type == 0 && it.timestamp == 10L })
        assertEquals(listOf("prepare", "saved"), repo.playerLog.first().map { it.value })
        assertEquals(listOf("prepare", "saved"), repo.historyLog.first().map { it.value })
        assertTrue(repo.isLogReady() && repo.isPlayerLogReady())
        assertTrue(repo.getHistoryLog().contains("saved"))

        // Clearing type 1 empties playerLog but keeps the two type-0 rows. clearDB then empties
        // everything.
        repo.clearAllOfType(1)
        assertTrue(repo.playerLog.first().isEmpty())
        assertEquals(2, repo.log.first().size)
        repo.clearDB()
        assertTrue(repo.log.first().isEmpty())
        db.close()
    }
}
