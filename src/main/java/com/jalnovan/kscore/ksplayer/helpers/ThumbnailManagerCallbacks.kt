/*
 * Receives ThumbnailManager's counter tick on each request and the preview bitmaps it loads.
 */
package com.jalnovan.kscore.ksplayer.helpers

import android.graphics.Bitmap

interface ThumbnailManagerCallbacks {
    fun onLazyInitCounter()
    fun onImage(bitmap: Bitmap) {}
}
