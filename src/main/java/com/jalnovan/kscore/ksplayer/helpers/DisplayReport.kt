/*
 * Display on and off, each carrying its own name as text.
 */
package com.jalnovan.kscore.ksplayer.helpers

enum class DisplayReport(val value: String) {
    display_on("display_on"),
    display_off("display_off")
}
