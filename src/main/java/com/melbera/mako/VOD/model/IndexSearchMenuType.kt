/*
 * Lists the kinds of entries shown in the index search menu.
 */
package com.melbera.mako.VOD.model

enum class IndexSearchMenuType {
    Tab, TabTitle, Genre, Skeleton
}
