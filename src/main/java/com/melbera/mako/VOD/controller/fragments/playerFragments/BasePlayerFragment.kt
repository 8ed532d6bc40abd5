/*
 * Abstract base for player fragments built on CastSupportFragment, holding the shared callbacks,
 * view model, page and login-flow state. Subclasses supply startPlayer, initViews and
 * closeWindows. When onError receives PLAYER_TOKEN_BLOCK_CONTENT, it opens a blocked-content
 * dialog for the page's VOD item. The dialog's buttons update loginFlow and forward to
 * fragmentCallbacks to exit or log in. page must be assigned before such an error arrives, because
 * onError reads it directly.
 */
package com.melbera.mako.VOD.controller.fragments.playerFragments

import android.util.Log
import androidx.fragment.app.viewModels
import com.melbera.mako.VOD.controller.activities.PlayerActivity
import com.melbera.mako.VOD.controller.fragments.dialogFragments.DialogBlockedContentFragment
import com.melbera.mako.VOD.controller.fragments.dialogFragments.DialogBlockedContentOnClickListener
import com.melbera.mako.VOD.view.player.ErrorListener
import com.melbera.mako.VOD.view.player.FloatingButtonsViewListener
import com.melbera.mako.VOD.view.player.FragmentCallbacks
import com.jalnovan.kscore.ksmeasurements.vm.CoreViewModel
import com.jalnovan.kscore.ksplayer.controller.CastSupportFragment
import com.jalnovan.twelvePlusCore.model.MessageType
import com.jalnovan.twelvePlusCore.model.pages.ShowPageMobile

abstract class BasePlayerFragment : CastSupportFragment(), FloatingButtonsViewListener, ErrorListener {

    var fragmentCallbacks : FragmentCallbacks? = null
    val viewModel: CoreViewModel by viewModels()
    /**
     * Starts as Undefined, becomes OnScreen when the blocked-content dialog opens, and becomes
     * Canceled if the user cancels; login leaves it at OnScreen.
     */
    var loginFlow: PlayerActivity.LoginFlow = PlayerActivity.LoginFlow.Undefined

    lateinit var page : ShowPageMobile
    /**
     * Lets callers check page first, since reading an unassigned lateinit property throws
     * UninitializedPropertyAccessException.
     */
    val pageInitialized : Boolean
        get() = ::page.isInitialized

    abstract fun startPlayer()
    abstract fun initViews()
    abstract fun closeWindows() : Boolean

    /**
     * This override and the two below only delegate to the inherited implementation.
     */
    override fun closeFloatingButtonsWindow() {
        super.closeFloatingButtonsWindow()
    }

    override fun creditsPressed() {
        super.creditsPressed()
    }

    override fun nextEpisode() {
        super.nextEpisode()
    }

    fun openBlockContentDialog(vcmId: String) {
        loginFlow = PlayerActivity.LoginFlow.OnScreen
        DialogBlockedContentFragment
                .newInstance(vcmId,
                        object : DialogBlockedContentOnClickListener {
                            override fun onCancelClicked(fragment: DialogBlockedContentFragment) {
                                Log.d("blockContent", "PlayerVodFragment onCancelClicked: ")
                                loginFlow = PlayerActivity.LoginFlow.Canceled
                                fragmentCallbacks?.onExit()
                                // Runs the listener's inherited handling only after loginFlow and
                                // the exit callback have been handled.
                                super.onCancelClicked(fragment)
                            }

                            override fun onLoginClicked(fragment: DialogBlockedContentFragment) {
                                fragmentCallbacks?.onLogin()
                                super.onLoginClicked(fragment)
                            }
                        })
                .apply {
                    // Back presses and outside taps can't dismiss the dialog, so the user must
                    // choose cancel or login.
                    isCancelable = false
                }
                .show(childFragmentManager, null)
    }

    /**
     * Other message types and the showMessage flag are ignored here.
     */
    override fun onError(messageType: Int, showMessage: Boolean) {
        if (messageType == MessageType.PLAYER_TOKEN_BLOCK_CONTENT) {
            openBlockContentDialog(page.vodItem.itemVcmId)
        }
    }
}
