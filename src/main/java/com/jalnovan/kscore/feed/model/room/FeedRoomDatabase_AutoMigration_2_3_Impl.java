package com.jalnovan.kscore.feed.model.room;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
final class FeedRoomDatabase_AutoMigration_2_3_Impl extends Migration {
  public FeedRoomDatabase_AutoMigration_2_3_Impl() {
    super(2, 3);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    // SQLite requires a default for a NOT NULL added column. Every existing row therefore gets an
    // empty `title`.
    db.execSQL("ALTER TABLE `feed_table` ADD COLUMN `title` TEXT NOT NULL DEFAULT ''");
  }
}
