/*
 * A ConstraintLayout that inflates the player's floating buttons and forwards the close,
 * next-episode and credits clicks to a FloatingButtonsViewListener. It also turns touches on the
 * playerFfw and playerRw areas into single-tap and double-tap callbacks. The listener is lateinit,
 * so init(listener) must be called before any click or tap arrives. fadeInAnimation makes a view
 * visible while the alpha_double_tap animation plays and hidden once it ends.
 */
package com.melbera.mako.VOD.view.player

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import androidx.constraintlayout.widget.ConstraintLayout

import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.databinding.PlayerFloatingButtonsLayoutBinding

class FloatingButtonsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) :
    ConstraintLayout(context, attrs), View.OnClickListener {

    val binding: PlayerFloatingButtonsLayoutBinding

    lateinit var floatingButtonsViewListener: FloatingButtonsViewListener

    /**
     * This public init function only stores the listener and is separate from the Kotlin init
     * block below, which runs during construction.
     */
    fun init(floatingButtonsViewListener: FloatingButtonsViewListener) {

        this.floatingButtonsViewListener = floatingButtonsViewListener
    }
    init {
        val inflater = LayoutInflater.from(context)
        binding = PlayerFloatingButtonsLayoutBinding.inflate(inflater, this, true)
        binding.floatingCloseBtn.setOnClickListener(this)
        binding.nextEpisodeBtn.setOnClickListener(this)
        binding.creditsBtn.setOnClickListener(this)
        // Both seek areas get a jump of 10 seconds, passed unchanged to floatingButtonsDoubleTap.
        initDoubleTap(10)
    }

    override fun onClick(v: View?) {
        when (v) {
            binding.floatingCloseBtn -> {
                floatingButtonsViewListener.closeFloatingButtonsWindow()
            }

            // Next episode and credits both hide the credits and close buttons but leave
            // nextEpisodeBtn as it is.
            binding.nextEpisodeBtn -> {
                floatingButtonsViewListener.nextEpisode()
                binding.creditsBtn.visibility = View.GONE
                binding.floatingCloseBtn.visibility = View.GONE
            }
            binding.creditsBtn -> {
                floatingButtonsViewListener.creditsPressed()
                binding.creditsBtn.visibility = View.GONE
                binding.floatingCloseBtn.visibility = View.GONE
            }
        }
    }


    /**
     * The forward and rewind views get the same jump value; the listener receives the tapped view
     * and can tell the direction from it.
     */
    private fun initDoubleTap(secondsToJump: Int = 0) {
        attachViewToDoubleTapListener(binding.playerFfw, secondsToJump)
        attachViewToDoubleTapListener(binding.playerRw, secondsToJump)
    }

    private fun attachViewToDoubleTapListener(view: View, secondsToJump: Int) {
        val gestureDetector =
            GestureDetector(
                context,
                object : GestureDetector.SimpleOnGestureListener() {
                    // Returning true on the down event makes the touch listener consume
                    // ACTION_DOWN, so the view keeps getting the rest of the gesture; otherwise
                    // the detector could not see taps or double taps.
                    override fun onDown(event: MotionEvent): Boolean {
                        return true
                    }

                    // A single tap is confirmed only after the double-tap timeout passes without a
                    // second tap, so floatingButtonsSingleClick comes with that delay and never
                    // fires for a double tap.
                    override fun onSingleTapConfirmed(event: MotionEvent): Boolean {

                        floatingButtonsViewListener.floatingButtonsSingleClick()

                        return super.onSingleTapConfirmed(event)
                    }

                    override fun onDoubleTap(event: MotionEvent): Boolean {
                        floatingButtonsViewListener.floatingButtonsDoubleTap(view, secondsToJump)
                        return true
                    }
                }
            )
        // The touch listener returns the detector's result, so the view consumes each event the
        // detector reports as handled.
        view.setOnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event)
        }
    }

    /**
     * View animations do not change the alpha property, so alpha is set to 1 before the animation
     * to keep the view visible while it plays, and set to 0 in onAnimationEnd so the view stays
     * hidden afterwards.
     */
    fun fadeInAnimation(viewToFadeIn: View) {
        viewToFadeIn.alpha = 1f
        val fadeOut = AnimationUtils.loadAnimation(context, R.anim.alpha_double_tap)

        fadeOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                viewToFadeIn.alpha = 0f
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
        viewToFadeIn.startAnimation(fadeOut)
    }

}
