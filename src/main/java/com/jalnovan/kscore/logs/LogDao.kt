package com.jalnovan.kscore.logs

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface LogDao {

    @get:Query("SELECT * FROM $LOG_TABLE_NAME WHERE type = 0 ORDER BY id ASC")
    val logs: Flow<List<KsLog>>

    @get:Query("SELECT * FROM $LOG_TABLE_NAME WHERE type = 1 ORDER BY id ASC")
    val playerLogs: Flow<List<KsLog>>

    /**
     * History events are written with the player's type 1, so this lists the same rows as
     * playerLogs.
     */
    @get:Query("SELECT * FROM $LOG_TABLE_NAME WHERE type = 1 ORDER BY id ASC")
    val historyLogs: Flow<List<KsLog>>

    @Insert
    suspend fun insertLog(ksLog: KsLog)

    @Query("DELETE FROM $LOG_TABLE_NAME")
    suspend fun clearDB()

    @Query("DELETE FROM $LOG_TABLE_NAME WHERE type = :type")
    suspend fun clearAllOfType(type: Int)
}
