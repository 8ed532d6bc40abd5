/*
 * Moves feed_table from schema 7 to 8 by adding the theme's timestamp, starting at 0, and its
 * openIn and domoClick text, starting empty in existing rows.
 */
package com.jalnovan.kscore.feed.model.room;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
final class FeedRoomDatabase_AutoMigration_7_8_Impl extends Migration {
  public FeedRoomDatabase_AutoMigration_7_8_Impl() {
    super(7, 8);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    db.execSQL("ALTER TABLE `feed_table` ADD COLUMN `authorImageTheme_timestamp` INTEGER NOT NULL DEFAULT 0");
    db.execSQL("ALTER TABLE `feed_table` ADD COLUMN `authorImageTheme_openIn` TEXT NOT NULL DEFAULT ''");
    db.execSQL("ALTER TABLE `feed_table` ADD COLUMN `authorImageTheme_domoClick` TEXT NOT NULL DEFAULT ''");
  }
}
