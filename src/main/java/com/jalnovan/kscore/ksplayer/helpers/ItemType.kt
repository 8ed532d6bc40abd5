/*
 * The eight item kinds the player tells apart, VOD through UNDEFINE.
 */
package com.jalnovan.kscore.ksplayer.helpers

enum class ItemType {
    VOD, LIVE, EPG, EPG_LIVE, START_OVER, PROMO, SHORT, UNDEFINE
}
