/*
 * Moves feed_table from schema 6 to 7 by adding the theme's strip color, marker color and picture
 * URL as text columns that start empty in existing rows.
 */
package com.jalnovan.kscore.feed.model.room;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
final class FeedRoomDatabase_AutoMigration_6_7_Impl extends Migration {
  public FeedRoomDatabase_AutoMigration_6_7_Impl() {
    super(6, 7);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    db.execSQL("ALTER TABLE `feed_table` ADD COLUMN `authorImageTheme_stripColor` TEXT NOT NULL DEFAULT ''");
    db.execSQL("ALTER TABLE `feed_table` ADD COLUMN `authorImageTheme_markerColor` TEXT NOT NULL DEFAULT ''");
    db.execSQL("ALTER TABLE `feed_table` ADD COLUMN `authorImageTheme_picUrl` TEXT NOT NULL DEFAULT ''");
  }
}
