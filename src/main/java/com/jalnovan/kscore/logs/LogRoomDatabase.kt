package com.jalnovan.kscore.logs

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * Holds the app and player logs. LogRoomDatabase_Impl and LogDao_Impl are Room's output for
 * these declarations, committed as Java.
 */
@Database(entities = [KsLog::class], version = 1)
abstract class LogRoomDatabase : RoomDatabase() {
    abstract fun getDao(): LogDao

    companion object {
        @Volatile
        private var instance: LogRoomDatabase? = null

        fun getDatabase(context: Context): LogRoomDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(context.applicationContext, LogRoomDatabase::class.java, "log_database")
                .build().also { instance = it }
        }
    }
}
