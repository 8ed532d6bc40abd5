/*
 * A CardView that inflates thumbnail_layout and shows a bitmap with a text label. setImage and
 * setProgressTime pass their values straight to the inflated image and text views.
 */
package com.melbera.mako.VOD.view.player

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.melbera.mako.VOD.R

class Thumbnail @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : CardView(context, attrs) {

    var textView: TextView
    var imageView: ImageView

    init {
        // Inflating first attaches the children that the following findViewById calls assign to
        // the non-null properties.
        inflate(context, R.layout.thumbnail_layout, this)

        textView = findViewById(R.id.thumbnail_text)
        imageView = findViewById(R.id.thumbnail_image)
    }

    fun setImage(pic: Bitmap) {
        imageView.setImageBitmap(pic)
    }

    fun setProgressTime(progressTime: String) {
        textView.text = progressTime
    }
}
