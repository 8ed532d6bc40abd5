/*
 * A FrameLayout overlay that inflates read_more_layout and fills five text views from string
 * entries in a Bundle. It tells a ReadMoreViewListener when the close button is tapped.
 * init(listener, bundle) must run before any close click, because the listener is lateinit and
 * onClick would throw if it were still unset.
 */
package com.melbera.mako.VOD.view.player

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.melbera.mako.VOD.R

class ReadMoreLayoutView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0):
    FrameLayout(context, attrs, defStyleAttr), View.OnClickListener{

    // This lookup is lazy. It first runs from the init block after inflation, so the view it finds
    // is already in the hierarchy.
    private val closeBtn: ImageView? by lazy { findViewById<ImageView>(R.id.close_btn) }
    private val title: TextView?
    private val subtitle: TextView?
    private val extraInfo: TextView?
    private val description: TextView?
    private val credits: TextView?

    lateinit var readMoreLayoutViewListener: ReadMoreViewListener

    init {
        // Inflation must come before the findViewById calls below, because they look up children
        // that are attached here.
        inflate(context, R.layout.read_more_layout, this)

        closeBtn?.setOnClickListener(this)
        title = findViewById(R.id.title)
        subtitle = findViewById(R.id.subtitle)
        extraInfo = findViewById(R.id.extra_info)
        description = findViewById(R.id.description)
        credits = findViewById(R.id.credits)
    }

    fun init(readMoreLayoutViewListener: ReadMoreViewListener, bundle: Bundle) {
        this.readMoreLayoutViewListener = readMoreLayoutViewListener
        // Any key missing from the bundle shows as an empty string rather than stale or
        // placeholder text.
        title?.text = bundle.getString("title", "")
        subtitle?.text = bundle.getString("subtitle", "")
        extraInfo?.text = bundle.getString("extraInfo", "")
        description?.text = bundle.getString("description", "")
        credits?.text = bundle.getString("credits", "")
    }

    // The clicked view is checked for equality against closeBtn. Clicks from any other view are
    // ignored.
    override fun onClick(v: View?) {
        when (v) {
            closeBtn -> readMoreLayoutViewListener.onCloseReadMore(true)
        }
    }
}
