/*
 * Moves feed_table from version 11 to 12 by adding a type text column. Existing rows get 'none',
 * which the DAO later reads back through toFeedItemType.
 */
package com.jalnovan.kscore.feed.model.room;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
final class FeedRoomDatabase_AutoMigration_11_12_Impl extends Migration {
  public FeedRoomDatabase_AutoMigration_11_12_Impl() {
    super(11, 12);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    // The default fills every existing row, which keeps the NOT NULL constraint valid.
    db.execSQL("ALTER TABLE `feed_table` ADD COLUMN `type` TEXT NOT NULL DEFAULT 'none'");
  }
}
