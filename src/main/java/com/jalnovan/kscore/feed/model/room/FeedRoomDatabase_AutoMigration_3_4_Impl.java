/*
 * Moves feed_table from schema 3 to 4 by adding an importance column. Each existing row starts at
 * 0, because a NOT NULL column needs a default.
 */
package com.jalnovan.kscore.feed.model.room;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
final class FeedRoomDatabase_AutoMigration_3_4_Impl extends Migration {
  public FeedRoomDatabase_AutoMigration_3_4_Impl() {
    super(3, 4);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    db.execSQL("ALTER TABLE `feed_table` ADD COLUMN `importance` INTEGER NOT NULL DEFAULT 0");
  }
}
