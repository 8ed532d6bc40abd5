/*
 * Moves feed_table from schema 5 to 6 by adding the theme's outline flag and marked characters.
 * Existing rows get no outline and empty marked characters.
 */
package com.jalnovan.kscore.feed.model.room;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
final class FeedRoomDatabase_AutoMigration_5_6_Impl extends Migration {
  public FeedRoomDatabase_AutoMigration_5_6_Impl() {
    super(5, 6);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    // A Boolean column is INTEGER, so its default false is stored as 0.
    db.execSQL("ALTER TABLE `feed_table` ADD COLUMN `authorImageTheme_outline` INTEGER NOT NULL DEFAULT false");
    db.execSQL("ALTER TABLE `feed_table` ADD COLUMN `authorImageTheme_markedCharacters` TEXT NOT NULL DEFAULT ''");
  }
}
