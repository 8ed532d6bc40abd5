/*
 * Stores feed items in the SQLite table feed_table through Room and reads them back as lists that
 * keep updating. The three writes (delete by key, delete by age, upsert) are suspending calls, and
 * each runs inside its own transaction. The two reads return Flows that run their query again
 * whenever feed_table changes. One KsConverters instance turns the type, theme, author list and
 * place fields into text columns and back. The ExternalLink and Video parts of an item are
 * flattened into prefixed columns on write and rebuilt into objects on read.
 */
package com.jalnovan.kscore.feed.model.room;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jalnovan.kscore.feed.model.Author;
import com.jalnovan.kscore.feed.model.ExternalLink;
import com.jalnovan.kscore.feed.model.FeedItem;
import com.jalnovan.kscore.feed.model.Place;
import com.jalnovan.kscore.feed.model.Video;
import com.jalnovan.kscore.helpers.FeedItemType;
import com.jalnovan.kscore.helpers.KsConverters;
import com.jalnovan.kscore.theme.Theme;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Implements FeedDao by binding FeedItem fields to fixed SQL strings. Each bind index must match
 * the position of its placeholder in the matching SQL string.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FeedDao_Impl implements FeedDao {
  // The database that every statement, transaction and flow in this class runs against.
  private final RoomDatabase __db;

  // Deletes by primary key only. Just vcmId is bound, so the other fields of the item passed in
  // have no effect, and an item whose key is not stored deletes nothing.
  private final EntityDeletionOrUpdateAdapter<FeedItem> __deletionAdapterOfFeedItem;

  // Compiled once and reused across calls through acquire and release in deleteOldEntries.
  private final SharedSQLiteStatement __preparedStmtOfDeleteOldEntries;

  // Tries the insert adapter first. If the insert fails on a key conflict, it runs the update
  // adapter instead, so a row with the same vcmId is overwritten in place rather than duplicated.
  private final EntityUpsertionAdapter<FeedItem> __upsertionAdapterOfFeedItem;

  // Shared by every bind and both readers. A value written through a from... converter is read
  // back through the matching to... converter, so the two directions must stay inverse.
  private final KsConverters __ksConverters = new KsConverters();

  public FeedDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__deletionAdapterOfFeedItem = new EntityDeletionOrUpdateAdapter<FeedItem>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `feed_table` WHERE `vcmId` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final FeedItem entity) {
        // The only placeholder in the delete SQL.
        statement.bindString(1, entity.getVcmId());
      }
    };
    this.__preparedStmtOfDeleteOldEntries = new SharedSQLiteStatement(__db) {
      @NonNull
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM feed_table WHERE savedDate < ?";
        return _query;
      }
    };
    this.__upsertionAdapterOfFeedItem = new EntityUpsertionAdapter<FeedItem>(new EntityInsertionAdapter<FeedItem>(__db) {
      @Override
      protected String createQuery() {
        // There are 21 placeholders, and bind indexes 1 to 21 follow this column list in order.
        // Adding a column means changing this string, this bind, the UPDATE string and its bind,
        // and both cursor readers.
        return "INSERT INTO `feed_table` (`vcmId`,`type`,`firstFrameImage`,`publishDate`,`updateDate`,`title`,`description`,`shareUrl`,`feedUrl`,`savedDate`,`progress`,`importance`,`promoTag`,`flach`,`authors`,`externalLink_url`,`externalLink_text`,`externalLink_place`,`externalLink_domoClick`,`video_domoPlay`,`video_videoUrl`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final FeedItem entity) {
        statement.bindString(1, entity.getVcmId());
        // The enum is stored as text. getFeedItems reads it back with toFeedItemType.
        statement.bindString(2, __ksConverters.fromFeedItemType(entity.getType()));
        statement.bindString(3, entity.getFirstFrameImage());
        statement.bindLong(4, entity.getPublishDate());
        statement.bindLong(5, entity.getUpdateDate());
        statement.bindString(6, entity.getTitle());
        statement.bindString(7, entity.getDescription());
        statement.bindString(8, entity.getShareUrl());
        statement.bindString(9, entity.getFeedUrl());
        statement.bindLong(10, entity.getSavedDate());
        statement.bindLong(11, entity.getProgress());
        statement.bindLong(12, entity.getImportance());
        statement.bindString(13, entity.getPromoTag());
        // The Theme is stored as text in the flach column and read back with fromStringToTheme.
        statement.bindString(14, __ksConverters.fromThemeString(entity.getFlach()));
        // The whole author list goes into a single text column, authors.
        statement.bindString(15, __ksConverters.fromAuthorListToString(entity.getAuthors()));
        // The embedded link is fetched once, and its four fields fill columns 16 to 19. Its
        // getters are called directly, so this code expects a non-null link.
        final ExternalLink _tmpExternalLink = entity.getExternalLink();
        statement.bindString(16, _tmpExternalLink.getUrl());
        statement.bindString(17, _tmpExternalLink.getText());
        statement.bindString(18, __ksConverters.fromPlace(_tmpExternalLink.getPlace()));
        statement.bindString(19, _tmpExternalLink.getDomoClick());
        // The embedded Video fills the last two columns, 20 and 21, in the same way.
        final Video _tmpVideo = entity.getVideo();
        statement.bindString(20, _tmpVideo.getDomoPlay());
        statement.bindString(21, _tmpVideo.getVideoUrl());
      }
    }, new EntityDeletionOrUpdateAdapter<FeedItem>(__db) {
      @Override
      protected String createQuery() {
        // SET rewrites every column, including the key, and WHERE finds the existing row by key.
        // That is why vcmId is bound twice.
        return "UPDATE `feed_table` SET `vcmId` = ?,`type` = ?,`firstFrameImage` = ?,`publishDate` = ?,`updateDate` = ?,`title` = ?,`description` = ?,`shareUrl` = ?,`feedUrl` = ?,`savedDate` = ?,`progress` = ?,`importance` = ?,`promoTag` = ?,`flach` = ?,`authors` = ?,`externalLink_url` = ?,`externalLink_text` = ?,`externalLink_place` = ?,`externalLink_domoClick` = ?,`video_domoPlay` = ?,`video_videoUrl` = ? WHERE `vcmId` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final FeedItem entity) {
        statement.bindString(1, entity.getVcmId());
        statement.bindString(2, __ksConverters.fromFeedItemType(entity.getType()));
        statement.bindString(3, entity.getFirstFrameImage());
        statement.bindLong(4, entity.getPublishDate());
        statement.bindLong(5, entity.getUpdateDate());
        statement.bindString(6, entity.getTitle());
        statement.bindString(7, entity.getDescription());
        statement.bindString(8, entity.getShareUrl());
        statement.bindString(9, entity.getFeedUrl());
        statement.bindLong(10, entity.getSavedDate());
        statement.bindLong(11, entity.getProgress());
        statement.bindLong(12, entity.getImportance());
        statement.bindString(13, entity.getPromoTag());
        statement.bindString(14, __ksConverters.fromThemeString(entity.getFlach()));
        statement.bindString(15, __ksConverters.fromAuthorListToString(entity.getAuthors()));
        final ExternalLink _tmpExternalLink = entity.getExternalLink();
        statement.bindString(16, _tmpExternalLink.getUrl());
        statement.bindString(17, _tmpExternalLink.getText());
        statement.bindString(18, __ksConverters.fromPlace(_tmpExternalLink.getPlace()));
        statement.bindString(19, _tmpExternalLink.getDomoClick());
        final Video _tmpVideo = entity.getVideo();
        statement.bindString(20, _tmpVideo.getDomoPlay());
        statement.bindString(21, _tmpVideo.getVideoUrl());
        // Index 22 is the WHERE placeholder. It gets the same vcmId as index 1, so the key itself
        // never changes on update.
        statement.bindString(22, entity.getVcmId());
      }
    });
  }

  @Override
  public Object deleteItem(final FeedItem feedItem,
      final Continuation<? super Unit> $completion) {
    // true makes Room run the callable in its transaction context. Following Kotlin's suspend
    // convention, the returned Object is either the result or the suspension marker.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // setTransactionSuccessful must be called before endTransaction for the delete to commit.
        // If handle throws, that call is skipped and endTransaction rolls the delete back.
        __db.beginTransaction();
        try {
          __deletionAdapterOfFeedItem.handle(feedItem);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteOldEntries(final long beforeInMillis,
      final Continuation<? super Integer> $completion) {
    // The call resumes with the number of rows deleted.
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        // Takes the shared compiled statement. Every path must give it back with release.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOldEntries.acquire();
        int _argIndex = 1;
        // The cutoff is bound before the transaction starts and is compared strictly. With
        // beforeInMillis 1000, a row with savedDate 999 is deleted and one with savedDate 1000 is
        // kept.
        _stmt.bindLong(_argIndex, beforeInMillis);
        try {
          __db.beginTransaction();
          try {
            // Returns how many rows were removed, which is 0 when none are older than the cutoff.
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Runs in the outer finally, so the statement goes back for reuse even when the delete
          // or commit throws.
          __preparedStmtOfDeleteOldEntries.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object upsertFeedItem(final FeedItem feedItem,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Insert-or-update for one item, committed only if setTransactionSuccessful is reached.
          __upsertionAdapterOfFeedItem.upsert(feedItem);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<FeedItem>> getFeedItems() {
    final String _sql = "SELECT * FROM feed_table";
    // A pooled query with zero bound arguments. The same instance is reused on every run of the
    // flow.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false means the query runs outside a transaction. Listing feed_table means any write to that
    // table, including the deletes and upserts above, runs call again and emits a new full list.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"feed_table"}, new Callable<List<FeedItem>>() {
      @Override
      @NonNull
      public List<FeedItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run, before the loop. A missing column
          // throws here, for example type on a database that has not gone through the 11 to 12
          // migration.
          final int _cursorIndexOfVcmId = CursorUtil.getColumnIndexOrThrow(_cursor, "vcmId");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfFirstFrameImage = CursorUtil.getColumnIndexOrThrow(_cursor, "firstFrameImage");
          final int _cursorIndexOfPublishDate = CursorUtil.getColumnIndexOrThrow(_cursor, "publishDate");
          final int _cursorIndexOfUpdateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "updateDate");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfShareUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "shareUrl");
          final int _cursorIndexOfFeedUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "feedUrl");
          final int _cursorIndexOfSavedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "savedDate");
          final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
          final int _cursorIndexOfImportance = CursorUtil.getColumnIndexOrThrow(_cursor, "importance");
          final int _cursorIndexOfPromoTag = CursorUtil.getColumnIndexOrThrow(_cursor, "promoTag");
          final int _cursorIndexOfFlach = CursorUtil.getColumnIndexOrThrow(_cursor, "flach");
          final int _cursorIndexOfAuthors = CursorUtil.getColumnIndexOrThrow(_cursor, "authors");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "externalLink_url");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "externalLink_text");
          final int _cursorIndexOfPlace = CursorUtil.getColumnIndexOrThrow(_cursor, "externalLink_place");
          final int _cursorIndexOfDomoClick = CursorUtil.getColumnIndexOrThrow(_cursor, "externalLink_domoClick");
          final int _cursorIndexOfDomoPlay = CursorUtil.getColumnIndexOrThrow(_cursor, "video_domoPlay");
          final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "video_videoUrl");
          // Pre-sized to the row count. An empty table gives an empty list.
          final List<FeedItem> _result = new ArrayList<FeedItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _tmpVcmId;
            _tmpVcmId = _cursor.getString(_cursorIndexOfVcmId);
            final FeedItemType _tmpType;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfType);
            // The stored text becomes the enum through the shared converter instance.
            _tmpType = __ksConverters.toFeedItemType(_tmp);
            final String _tmpFirstFrameImage;
            _tmpFirstFrameImage = _cursor.getString(_cursorIndexOfFirstFrameImage);
            final long _tmpPublishDate;
            _tmpPublishDate = _cursor.getLong(_cursorIndexOfPublishDate);
            final long _tmpUpdateDate;
            _tmpUpdateDate = _cursor.getLong(_cursorIndexOfUpdateDate);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpShareUrl;
            _tmpShareUrl = _cursor.getString(_cursorIndexOfShareUrl);
            final String _tmpFeedUrl;
            _tmpFeedUrl = _cursor.getString(_cursorIndexOfFeedUrl);
            final long _tmpSavedDate;
            _tmpSavedDate = _cursor.getLong(_cursorIndexOfSavedDate);
            final int _tmpProgress;
            _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
            final int _tmpImportance;
            _tmpImportance = _cursor.getInt(_cursorIndexOfImportance);
            final String _tmpPromoTag;
            _tmpPromoTag = _cursor.getString(_cursorIndexOfPromoTag);
            final Theme _tmpFlach;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfFlach);
            // The flach text becomes a Theme. For rows rebuilt by the 10 to 11 migration, this
            // text is the empty-string default.
            _tmpFlach = __ksConverters.fromStringToTheme(_tmp_1);
            final List<Author> _tmpAuthors;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfAuthors);
            // Parses the single authors column back into a list.
            _tmpAuthors = __ksConverters.fromStringToAuthorList(_tmp_2);
            final ExternalLink _tmpExternalLink;
            final String _tmpUrl;
            _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            final String _tmpText;
            _tmpText = _cursor.getString(_cursorIndexOfText);
            final Place _tmpPlace;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfPlace);
            _tmpPlace = __ksConverters.toPlace(_tmp_3);
            final String _tmpDomoClick;
            _tmpDomoClick = _cursor.getString(_cursorIndexOfDomoClick);
            // Rebuilds the embedded link from its four externalLink_ prefixed columns.
            _tmpExternalLink = new ExternalLink(_tmpUrl,_tmpText,_tmpPlace,_tmpDomoClick);
            final Video _tmpVideo;
            final String _tmpDomoPlay;
            _tmpDomoPlay = _cursor.getString(_cursorIndexOfDomoPlay);
            final String _tmpVideoUrl;
            _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
            // Rebuilds the embedded video from its two video_ prefixed columns.
            _tmpVideo = new Video(_tmpDomoPlay,_tmpVideoUrl);
            // The constructor order differs from the column order: externalLink and video come
            // before flach and authors.
            _result.add(new FeedItem(_tmpVcmId,_tmpType,_tmpFirstFrameImage,_tmpPublishDate,_tmpUpdateDate,_tmpTitle,_tmpDescription,_tmpShareUrl,_tmpFeedUrl,_tmpSavedDate,_tmpProgress,_tmpImportance,_tmpPromoTag,_tmpExternalLink,_tmpVideo,_tmpFlach,_tmpAuthors));
          }
          return _result;
        } finally {
          // Closed in finally, so the cursor is freed even when a converter throws partway
          // through.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled query once the callable is garbage-collected, because the flow needs
        // it for as long as it may run again.
        _statement.release();
      }
    });
  }

  @Override
  public Flow<List<FeedItem>> getFilteredFeedItems(final long afterInMillis) {
    // The cutoff is strict, mirroring deleteOldEntries. With a cutoff of 1000, a row with
    // savedDate 1000 is neither listed here nor deleted by deleteOldEntries(1000).
    final String _sql = "SELECT * FROM feed_table WHERE feed_table.savedDate > ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound once when the flow is created, so every later emission uses the same cutoff. A
    // different cutoff needs a new call.
    _statement.bindLong(_argIndex, afterInMillis);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"feed_table"}, new Callable<List<FeedItem>>() {
      @Override
      @NonNull
      public List<FeedItem> call() throws Exception {
        // Maps rows exactly as getFeedItems does. Only the WHERE clause differs.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfVcmId = CursorUtil.getColumnIndexOrThrow(_cursor, "vcmId");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfFirstFrameImage = CursorUtil.getColumnIndexOrThrow(_cursor, "firstFrameImage");
          final int _cursorIndexOfPublishDate = CursorUtil.getColumnIndexOrThrow(_cursor, "publishDate");
          final int _cursorIndexOfUpdateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "updateDate");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfShareUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "shareUrl");
          final int _cursorIndexOfFeedUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "feedUrl");
          final int _cursorIndexOfSavedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "savedDate");
          final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
          final int _cursorIndexOfImportance = CursorUtil.getColumnIndexOrThrow(_cursor, "importance");
          final int _cursorIndexOfPromoTag = CursorUtil.getColumnIndexOrThrow(_cursor, "promoTag");
          final int _cursorIndexOfFlach = CursorUtil.getColumnIndexOrThrow(_cursor, "flach");
          final int _cursorIndexOfAuthors = CursorUtil.getColumnIndexOrThrow(_cursor, "authors");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "externalLink_url");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "externalLink_text");
          final int _cursorIndexOfPlace = CursorUtil.getColumnIndexOrThrow(_cursor, "externalLink_place");
          final int _cursorIndexOfDomoClick = CursorUtil.getColumnIndexOrThrow(_cursor, "externalLink_domoClick");
          final int _cursorIndexOfDomoPlay = CursorUtil.getColumnIndexOrThrow(_cursor, "video_domoPlay");
          final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "video_videoUrl");
          final List<FeedItem> _result = new ArrayList<FeedItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _tmpVcmId;
            _tmpVcmId = _cursor.getString(_cursorIndexOfVcmId);
            final FeedItemType _tmpType;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfType);
            _tmpType = __ksConverters.toFeedItemType(_tmp);
            final String _tmpFirstFrameImage;
            _tmpFirstFrameImage = _cursor.getString(_cursorIndexOfFirstFrameImage);
            final long _tmpPublishDate;
            _tmpPublishDate = _cursor.getLong(_cursorIndexOfPublishDate);
            final long _tmpUpdateDate;
            _tmpUpdateDate = _cursor.getLong(_cursorIndexOfUpdateDate);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpShareUrl;
            _tmpShareUrl = _cursor.getString(_cursorIndexOfShareUrl);
            final String _tmpFeedUrl;
            _tmpFeedUrl = _cursor.getString(_cursorIndexOfFeedUrl);
            final long _tmpSavedDate;
            _tmpSavedDate = _cursor.getLong(_cursorIndexOfSavedDate);
            final int _tmpProgress;
            _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
            final int _tmpImportance;
            _tmpImportance = _cursor.getInt(_cursorIndexOfImportance);
            final String _tmpPromoTag;
            _tmpPromoTag = _cursor.getString(_cursorIndexOfPromoTag);
            final Theme _tmpFlach;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfFlach);
            _tmpFlach = __ksConverters.fromStringToTheme(_tmp_1);
            final List<Author> _tmpAuthors;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfAuthors);
            _tmpAuthors = __ksConverters.fromStringToAuthorList(_tmp_2);
            final ExternalLink _tmpExternalLink;
            final String _tmpUrl;
            _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            final String _tmpText;
            _tmpText = _cursor.getString(_cursorIndexOfText);
            final Place _tmpPlace;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfPlace);
            _tmpPlace = __ksConverters.toPlace(_tmp_3);
            final String _tmpDomoClick;
            _tmpDomoClick = _cursor.getString(_cursorIndexOfDomoClick);
            _tmpExternalLink = new ExternalLink(_tmpUrl,_tmpText,_tmpPlace,_tmpDomoClick);
            final Video _tmpVideo;
            final String _tmpDomoPlay;
            // The video_ columns are read last, after all four externalLink_ columns.
            _tmpDomoPlay = _cursor.getString(_cursorIndexOfDomoPlay);
            final String _tmpVideoUrl;
            _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
            _tmpVideo = new Video(_tmpDomoPlay,_tmpVideoUrl);
            // Keep this argument order in step with the constructor call in getFeedItems.
            _result.add(new FeedItem(_tmpVcmId,_tmpType,_tmpFirstFrameImage,_tmpPublishDate,_tmpUpdateDate,_tmpTitle,_tmpDescription,_tmpShareUrl,_tmpFeedUrl,_tmpSavedDate,_tmpProgress,_tmpImportance,_tmpPromoTag,_tmpExternalLink,_tmpVideo,_tmpFlach,_tmpAuthors));
          }
          return _result;
        } finally {
          // Closed in finally, just as in getFeedItems.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the single pooled query that holds the bound cutoff.
        _statement.release();
      }
    });
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Empty because KsConverters is created directly in a field rather than supplied from outside.
    return Collections.emptyList();
  }
}
