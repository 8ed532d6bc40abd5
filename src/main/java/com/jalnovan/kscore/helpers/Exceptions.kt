package com.jalnovan.kscore.helpers

import com.jalnovan.kscore.ksmeasurements.model.item.ErrorItem

/**
 * A startup request that failed; `message` is the message type of the failure.
 */
class KsNetworkException(
    val type: KsNetworkExceptionType,
    message: Int,
    val errorItem: ErrorItem? = null
) : Exception("$type failed with message type $message")

/**
 * A startup reply that could not be used; `message` is the message type.
 */
class KsDataException(
    val type: KsNetworkExceptionType,
    message: Int
) : Exception("$type data error $message")
