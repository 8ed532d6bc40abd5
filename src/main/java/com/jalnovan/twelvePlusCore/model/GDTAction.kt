/*
 * Enumerates three constants, NONE, GDS and NSO, carrying no data.
 */
package com.jalnovan.twelvePlusCore.model

enum class GDTAction {
    NONE,
    GDS,
    NSO
}
