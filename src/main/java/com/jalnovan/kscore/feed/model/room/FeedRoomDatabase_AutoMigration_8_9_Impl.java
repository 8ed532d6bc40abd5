/*
 * Moves feed_table from version 8 to 9 by adding a feedUrl text column. Existing rows get an empty
 * string so the NOT NULL constraint holds.
 */
package com.jalnovan.kscore.feed.model.room;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
final class FeedRoomDatabase_AutoMigration_8_9_Impl extends Migration {
  public FeedRoomDatabase_AutoMigration_8_9_Impl() {
    super(8, 9);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    // Adding a column in place leaves all other columns and rows as they were.
    db.execSQL("ALTER TABLE `feed_table` ADD COLUMN `feedUrl` TEXT NOT NULL DEFAULT ''");
  }
}
