/*
 * Cast progress from none through connecting and connected to casting.
 */
package com.jalnovan.kscore.ksplayer.helpers

enum class PlayerCastState {
    none, connecting, connected, casting
}
