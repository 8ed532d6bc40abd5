package com.jalnovan.kscore.ksplayer.controller

import android.app.PictureInPictureParams
import android.content.res.Configuration
import android.os.Build
import android.util.Rational

import androidx.appcompat.app.AppCompatActivity

import com.jalnovan.kscore.helpers.PiPSupportCallback

/**
 * An activity that goes to picture-in-picture when the user leaves it while [canEnterPiP]
 * allows, and keeps KsApplication.isPiP in step with the mode.
 */
open class PiPSupportActivity : AppCompatActivity(), PiPSupportCallback {

    open fun canEnterPiP(): Boolean = false

    private val pipParams: PictureInPictureParams.Builder
        get() = PictureInPictureParams.Builder().setAspectRatio(Rational(16, 9))

    /** From Android 12 the system enters PiP by itself while playback allows it. */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            setPictureInPictureParams(pipParams.setAutoEnterEnabled(canEnterPiP()).build())
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && canEnterPiP())
            enterPictureInPictureMode(pipParams.build())
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        (application as? KsApplication)?.isPiP = isInPictureInPictureMode
    }
}
