/*
 * Defines the Room row for one feed entry, keyed by vcmId, with every field defaulted so an item
 * can be built from partial data. External link and video fields are flattened into the same table
 * under column prefixes.
 */
package com.jalnovan.kscore.feed.model

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import com.jalnovan.kscore.feed.model.room.FEED_TABLE_NAME
import com.jalnovan.kscore.helpers.FeedItemType
import com.jalnovan.kscore.theme.Theme

/**
 * vcmId is the sole primary key, so two items with one vcmId map to one row. ColumnInfo defaults
 * apply at the database level, apart from the Kotlin defaults. The Embedded prefixes keep link and
 * video column names from clashing, giving names that start with "externalLink_" or "video_".
 */
@Entity(tableName = FEED_TABLE_NAME, primaryKeys = ["vcmId"])
data class FeedItem(override val vcmId: String = "",
                    @ColumnInfo(defaultValue = "none")
                    val type: FeedItemType = FeedItemType.none, 
                    val firstFrameImage: String = "",
                    override val publishDate: Long = 0L,
                    val updateDate: Long = 0L,
                    @ColumnInfo(defaultValue = "")
                    val title: String = "",
                    val description: String = "",
                    val shareUrl: String = "",
                    @ColumnInfo(defaultValue = "")
                    val feedUrl: String = "",
                    val savedDate: Long = 0L,
                    val progress: Int = 0,
                    @ColumnInfo(defaultValue = "0")
                    val importance: Int = 0,
                    @ColumnInfo(defaultValue = "")
                    val promoTag: String = "",
                    @Embedded(prefix = "externalLink_")
                    val externalLink: ExternalLink = ExternalLink(),
                    @Embedded(prefix = "video_")
                    val video: Video = Video(),
                    @ColumnInfo(defaultValue = "")
                    val flach: Theme = Theme(),
                    @ColumnInfo(defaultValue = "")
                    val authors: List<Author> = listOf()
) : BaseFeedItem()
