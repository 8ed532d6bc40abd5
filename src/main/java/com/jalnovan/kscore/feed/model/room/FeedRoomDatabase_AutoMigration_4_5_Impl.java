/*
 * Moves feed_table from schema 4 to 5 by adding four text columns for the author image theme, each
 * starting empty in existing rows.
 */
package com.jalnovan.kscore.feed.model.room;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
final class FeedRoomDatabase_AutoMigration_4_5_Impl extends Migration {
  public FeedRoomDatabase_AutoMigration_4_5_Impl() {
    super(4, 5);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    // The author's image theme is embedded with the prefix authorImageTheme_, one column per field.
    db.execSQL("ALTER TABLE `feed_table` ADD COLUMN `authorImageTheme_text` TEXT NOT NULL DEFAULT ''");
    // The statements do not depend on each other; their order only sets where each new column
    // appears in the table.
    db.execSQL("ALTER TABLE `feed_table` ADD COLUMN `authorImageTheme_url` TEXT NOT NULL DEFAULT ''");
    db.execSQL("ALTER TABLE `feed_table` ADD COLUMN `authorImageTheme_textColor` TEXT NOT NULL DEFAULT ''");
    db.execSQL("ALTER TABLE `feed_table` ADD COLUMN `authorImageTheme_backgroundColor` TEXT NOT NULL DEFAULT ''");
  }
}
