package com.jalnovan.kscore.logs

import androidx.room.Entity
import androidx.room.PrimaryKey

const val LOG_TABLE_NAME = "log_table"

/**
 * One logged key/value. type 0 is an app event, type 1 a player or history event; id keeps the
 * insertion order.
 */
@Entity(tableName = LOG_TABLE_NAME)
data class KsLog(@PrimaryKey(autoGenerate = true) val id: Long = 0L,
                 val timestamp: Long,
                 val type: Int,
                 val key: String,
                 val value: String
)
