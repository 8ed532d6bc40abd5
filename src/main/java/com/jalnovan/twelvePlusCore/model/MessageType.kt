package com.jalnovan.twelvePlusCore.model

/**
 * Message, result and error codes shared by the screens, the player and kscore's network layer.
 * The player sends the error codes as plain numbers: 3, 10, 11, 13, 16 and 21.
 */
object MessageType {
    const val UNSET = 0
    const val DO_NOTHING = 1
    const val CANCEL = 2
    const val PLAYER_NETWORK_ERROR = 3
    const val FINISH_LOGIN = 4
    const val LOG_OUT = 5
    const val LOG_IN_PAGE = 6
    const val GENERAL_NETWORK_ERROR = 7
    const val GENERAL_DATA_ERROR = 8
    const val PLAYER_CONTINUE_WATCHING_ERROR = 9
    const val UNKNOWN_ERROR = 10
    const val GEO_LOCATION_ERROR = 11
    const val LOG_IN_MESSAGE = 13
    const val SUBSCRIBE_MESSAGE = 16
    const val PLAYER_TOKEN_BLOCK_CONTENT = 21
}
