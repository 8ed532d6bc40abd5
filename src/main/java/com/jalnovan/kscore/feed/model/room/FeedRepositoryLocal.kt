package com.jalnovan.kscore.feed.model.room

import com.jalnovan.kscore.feed.model.FeedItem
import kotlinx.coroutines.flow.Flow

class FeedRepositoryLocal(private val dao: FeedDao) {

    val localFeedItems: Flow<List<FeedItem>> = dao.getFeedItems()

    suspend fun upsert(feedItem: FeedItem) {
        // Every upsert restamps the item with the current time, so a re-saved item counts as fresh
        // for age filtering and deletion.
        dao.upsertFeedItem(feedItem.copy(savedDate = System.currentTimeMillis()))
    }

    suspend fun deleteOldEntries() {
        dao.deleteOldEntries()
    }

    /**
     * Example: filterDays 60 gives a cutoff 5,184,000,000 ms back. The 24L keeps the product in
     * Long.
     */
    fun getFilteredFeedItemsByDate(filterDays: Int): Flow<List<FeedItem>> {
		// Calculate the start timestamp based on the filter days
		val afterInMillis = System.currentTimeMillis() - (filterDays * 24L * 60 * 60 * 1000)
		
		// Get the filtered list of items from the DAO
		return dao.getFilteredFeedItems(afterInMillis)
	}

}
