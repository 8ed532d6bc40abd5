package com.jalnovan.kscore.feed.model

/**
 * Where an external link opens. An unknown value reads as none.
 */
enum class Place {
    none,
    internal,
    external
}
