/*
 * A Room DAO for stored feed items that upserts and deletes single rows and purges rows older than
 * a history window. It exposes newest-first lists as Flows, which re-emit when the table changes.
 */
package com.jalnovan.kscore.feed.model.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Query
import androidx.room.Upsert
import com.jalnovan.kscore.config.KsCoreConfig
import com.jalnovan.kscore.feed.model.FeedItem
import kotlinx.coroutines.flow.Flow

@Dao
interface FeedDao {

    @Upsert
    suspend fun upsertFeedItem(feedItem: FeedItem)

    @Delete
    suspend fun deleteItem(feedItem: FeedItem)

    /**
     * The default cutoff is the current time minus KsCoreConfig.params.feedHistoryInMillis,
     * evaluated on each call. The method returns the number of deleted rows.
     */
    @Query("DELETE FROM $FEED_TABLE_NAME WHERE savedDate < :beforeInMillis")
    suspend fun deleteOldEntries(beforeInMillis: Long = System.currentTimeMillis().minus(KsCoreConfig.params.feedHistoryInMillis)): Int

    @Query("SELECT * FROM $FEED_TABLE_NAME ORDER BY $DEFAULT_SORT DESC")
    fun getFeedItems(): Flow<List<FeedItem>>

    @Query("SELECT * FROM $FEED_TABLE_NAME WHERE savedDate > :afterInMillis ORDER BY $DEFAULT_SORT DESC")
    fun getFilteredFeedItems(afterInMillis: Long): Flow<List<FeedItem>>
}
