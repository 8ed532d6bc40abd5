/*
 * Moves feed_table from version 10 to 11. It adds a flach column, then rebuilds the table with the
 * version 11 column definitions, including defaults on several columns and vcmId as the primary
 * key. The rebuild copies rows into a temporary table, drops the old table and renames the new one
 * into place. AutoMigration10To11Specs then gets the database for its post-migration step.
 */
package com.jalnovan.kscore.feed.model.room;

import androidx.annotation.NonNull;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
final class FeedRoomDatabase_AutoMigration_10_11_Impl extends Migration {
  // Its onPostMigrate runs only after the rename, so it sees the final table.
  private final AutoMigrationSpec callback = new AutoMigration10To11Specs();

  public FeedRoomDatabase_AutoMigration_10_11_Impl() {
    super(10, 11);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    // Existing rows get an empty string, so the NOT NULL constraint holds.
    db.execSQL("ALTER TABLE `feed_table` ADD COLUMN `flach` TEXT NOT NULL DEFAULT ''");
    db.execSQL("CREATE TABLE IF NOT EXISTS `_new_feed_table` (`vcmId` TEXT NOT NULL, `firstFrameImage` TEXT NOT NULL, `publishDate` INTEGER NOT NULL, `updateDate` INTEGER NOT NULL, `title` TEXT NOT NULL DEFAULT '', `description` TEXT NOT NULL, `shareUrl` TEXT NOT NULL, `feedUrl` TEXT NOT NULL DEFAULT '', `savedDate` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `importance` INTEGER NOT NULL DEFAULT 0, `promoTag` TEXT NOT NULL DEFAULT '', `flach` TEXT NOT NULL DEFAULT '', `authors` TEXT NOT NULL DEFAULT '', `externalLink_url` TEXT NOT NULL, `externalLink_text` TEXT NOT NULL, `externalLink_place` TEXT NOT NULL, `externalLink_domoClick` TEXT NOT NULL, `video_domoPlay` TEXT NOT NULL, `video_videoUrl` TEXT NOT NULL, PRIMARY KEY(`vcmId`))");
    // flach is not in the copy list, so every copied row takes the column default of ''. There is
    // no type column yet; the 11 to 12 step adds it.
    db.execSQL("INSERT INTO `_new_feed_table` (`vcmId`,`firstFrameImage`,`publishDate`,`updateDate`,`title`,`description`,`shareUrl`,`feedUrl`,`savedDate`,`progress`,`importance`,`promoTag`,`authors`,`externalLink_url`,`externalLink_text`,`externalLink_place`,`externalLink_domoClick`,`video_domoPlay`,`video_videoUrl`) SELECT `vcmId`,`firstFrameImage`,`publishDate`,`updateDate`,`title`,`description`,`shareUrl`,`feedUrl`,`savedDate`,`progress`,`importance`,`promoTag`,`authors`,`externalLink_url`,`externalLink_text`,`externalLink_place`,`externalLink_domoClick`,`video_domoPlay`,`video_videoUrl` FROM `feed_table`");
    db.execSQL("DROP TABLE `feed_table`");
    // The rename must come after the drop, or the name feed_table would still be taken.
    db.execSQL("ALTER TABLE `_new_feed_table` RENAME TO `feed_table`");
    callback.onPostMigrate(db);
  }
}
