package com.jalnovan.kscore.feed.model

import com.jalnovan.kscore.helpers.FeedItemType
import com.jalnovan.kscore.theme.Theme

/**
 * Every field has a default so FeedItem() can stand as the empty item the factory returns on a
 * parse failure: vcmId is "" and type is none.
 */
data class FeedItem(override val vcmId: String = "",
                    val type: FeedItemType = FeedItemType.none, 
                    val firstFrameImage: String = "",
                    override val publishDate: Long = 0L,
                    val updateDate: Long = 0L,
                    val title: String = "",
                    val description: String = "",
                    val shareUrl: String = "",
                    val feedUrl: String = "",
                    val savedDate: Long = 0L,
                    val progress: Int = 0,
                    val importance: Int = 0,
                    val promoTag: String = "",
                    val externalLink: ExternalLink = ExternalLink(),
                    val video: Video = Video(),
                    val flach: Theme = Theme(),
                    val authors: List<Author> = listOf()
) : BaseFeedItem()
