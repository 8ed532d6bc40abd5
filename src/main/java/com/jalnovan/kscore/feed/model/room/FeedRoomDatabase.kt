/*
 * Declares the Room database that caches feed items and gives out one shared instance of it.
 * getDatabase uses double-checked locking on the volatile field, so concurrent first calls build
 * only one database, and it builds from the application context. The schema is at version 12, and
 * Room runs the automatic migrations in sequence, so a version 4 database passes through 4→5, 5→6
 * and so on up to 12.
 */
package com.jalnovan.kscore.feed.model.room

import android.content.Context
import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.jalnovan.kscore.feed.model.FeedItem
import com.jalnovan.kscore.helpers.KsConverters

/**
 * This is the table that every migration's ALTER statement changes.
 */
const val FEED_TABLE_NAME = "feed_table"
const val DEFAULT_SORT = "savedDate"

/**
 * The watched-items cache. FeedRoomDatabase_Impl and the AutoMigration classes are Room's output
 * for this declaration, committed as Java.
 */
@Database(
    entities = [FeedItem::class],
    version = 12,
    autoMigrations = [
        AutoMigration(from = 2, to = 3),
        AutoMigration(from = 3, to = 4),
        AutoMigration(from = 4, to = 5),
        AutoMigration(from = 5, to = 6),
        AutoMigration(from = 6, to = 7),
        AutoMigration(from = 7, to = 8),
        AutoMigration(from = 8, to = 9),
        AutoMigration(from = 9, to = 10, spec = AutoMigration9To10Specs::class),
        AutoMigration(from = 10, to = 11, spec = AutoMigration10To11Specs::class),
        AutoMigration(from = 11, to = 12)
    ]
)
@TypeConverters(KsConverters::class)
abstract class FeedRoomDatabase : RoomDatabase() {
    abstract fun getDao(): FeedDao

    companion object {
        @Volatile
        private var instance: FeedRoomDatabase? = null

        fun getDatabase(context: Context): FeedRoomDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(context.applicationContext, FeedRoomDatabase::class.java, "feed_database")
                .build().also { instance = it }
        }
    }
}
