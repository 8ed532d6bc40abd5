/*
 * Enum of open-in targets: NONE plus ten named kinds.
 */
package com.jalnovan.kscore.ksplayer.helpers

enum class OpenInType {
    NONE, INTERNAL, EXTERNAL, PLAYER, WEBVIEW, LOBBY, CHROMETAB, ARTICLE, NOHEADER, FEED, SETTINGS
}
