/*
 * Moves feed_table from schema 9 to 10 by rebuilding it. A new table with the version 10 columns
 * is created, and existing rows are copied in with several old columns moved to new names. The old
 * table is then dropped and the new one renamed into its place. The spec's onPostMigrate hook runs
 * last, on the renamed table.
 */
package com.jalnovan.kscore.feed.model.room;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
final class FeedRoomDatabase_AutoMigration_9_10_Impl extends Migration {
  // The spec is built here directly rather than taken from the spec map passed to
  // getAutoMigrations.
  private final AutoMigrationSpec callback = new AutoMigration9To10Specs();

  public FeedRoomDatabase_AutoMigration_9_10_Impl() {
    // Room chooses this step by these two numbers: it applies to a database at version 9 and
    // leaves it at version 10.
    super(9,10);
  }

  @Override
  public void migrate(final SupportSQLiteDatabase db) {
    // The table is built under a temporary name so the old one can still be read. Columns with a
    // DEFAULT that are absent from the copy below, such as promoTag, authors and every flach_
    // column, take that default for each carried-over row. Any NOT NULL column without a default
    // must be filled by the copy, or the insert fails.
    db.execSQL("CREATE TABLE IF NOT EXISTS `_new_feed_table` (`vcmId` TEXT NOT NULL, `firstFrameImage` TEXT NOT NULL, `publishDate` INTEGER NOT NULL, `updateDate` INTEGER NOT NULL, `title` TEXT NOT NULL DEFAULT '', `description` TEXT NOT NULL, `author` TEXT NOT NULL, `shareUrl` TEXT NOT NULL, `feedUrl` TEXT NOT NULL DEFAULT '', `savedDate` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `importance` INTEGER NOT NULL DEFAULT 0, `promoTag` TEXT NOT NULL DEFAULT '', `authors` TEXT NOT NULL DEFAULT '', `authorImageTheme_text` TEXT NOT NULL DEFAULT '', `authorImageTheme_timestamp` INTEGER NOT NULL DEFAULT 0, `authorImageTheme_url` TEXT NOT NULL DEFAULT '', `authorImageTheme_textColor` TEXT NOT NULL DEFAULT '', `authorImageTheme_backgroundColor` TEXT NOT NULL DEFAULT '', `authorImageTheme_outline` INTEGER NOT NULL DEFAULT false, `authorImageTheme_markedCharacters` TEXT NOT NULL DEFAULT '', `authorImageTheme_stripColor` TEXT NOT NULL DEFAULT '', `authorImageTheme_markerColor` TEXT NOT NULL DEFAULT '', `authorImageTheme_picUrl` TEXT NOT NULL DEFAULT '', `authorImageTheme_openIn` TEXT NOT NULL DEFAULT '', `authorImageTheme_domoClick` TEXT NOT NULL DEFAULT '', `externalLink_url` TEXT NOT NULL, `externalLink_text` TEXT NOT NULL, `externalLink_place` TEXT NOT NULL, `externalLink_domoClick` TEXT NOT NULL, `video_domoPlay` TEXT NOT NULL, `video_videoUrl` TEXT NOT NULL, `flach_text` TEXT NOT NULL DEFAULT '', `flach_timestamp` INTEGER NOT NULL DEFAULT 0, `flach_url` TEXT NOT NULL DEFAULT '', `flach_textColor` TEXT NOT NULL DEFAULT '', `flach_backgroundColor` TEXT NOT NULL DEFAULT '', `flach_outline` INTEGER NOT NULL DEFAULT false, `flach_markedCharacters` TEXT NOT NULL DEFAULT '', `flach_stripColor` TEXT NOT NULL DEFAULT '', `flach_markerColor` TEXT NOT NULL DEFAULT '', `flach_picUrl` TEXT NOT NULL DEFAULT '', `flach_openIn` TEXT NOT NULL DEFAULT '', `flach_domoClick` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`vcmId`))");
    // Copies by position. The old columns externalUrl, externalText, externalUrlType, domoClick,
    // domoPlay and videoURL land in externalLink_url, externalLink_text, externalLink_place,
    // externalLink_domoClick, video_domoPlay and video_videoUrl. A NULL in any of them would break
    // the new NOT NULL rule and abort the migration.
    db.execSQL("INSERT INTO `_new_feed_table` (`vcmId`,`firstFrameImage`,`publishDate`,`updateDate`,`title`,`description`,`author`,`shareUrl`,`feedUrl`,`savedDate`,`progress`,`importance`,`authorImageTheme_text`,`authorImageTheme_timestamp`,`authorImageTheme_url`,`authorImageTheme_textColor`,`authorImageTheme_backgroundColor`,`authorImageTheme_outline`,`authorImageTheme_markedCharacters`,`authorImageTheme_stripColor`,`authorImageTheme_markerColor`,`authorImageTheme_picUrl`,`authorImageTheme_openIn`,`authorImageTheme_domoClick`,`externalLink_url`,`externalLink_text`,`externalLink_place`,`externalLink_domoClick`,`video_domoPlay`,`video_videoUrl`) SELECT `vcmId`,`firstFrameImage`,`publishDate`,`updateDate`,`title`,`description`,`author`,`shareUrl`,`feedUrl`,`savedDate`,`progress`,`importance`,`authorImageTheme_text`,`authorImageTheme_timestamp`,`authorImageTheme_url`,`authorImageTheme_textColor`,`authorImageTheme_backgroundColor`,`authorImageTheme_outline`,`authorImageTheme_markedCharacters`,`authorImageTheme_stripColor`,`authorImageTheme_markerColor`,`authorImageTheme_picUrl`,`authorImageTheme_openIn`,`authorImageTheme_domoClick`,`externalUrl`,`externalText`,`externalUrlType`,`domoClick`,`domoPlay`,`videoURL` FROM `feed_table`");
    // This must follow the copy, or the rows are lost. It must also precede the rename, which
    // needs the name feed_table to be free.
    db.execSQL("DROP TABLE `feed_table`");
    db.execSQL("ALTER TABLE `_new_feed_table` RENAME TO `feed_table`");
    // Runs after the swap, so the hook sees the table under its final name.
    callback.onPostMigrate(db);
  }
}
