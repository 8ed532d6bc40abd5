/*
 * Shows a full-screen blocked-content dialog whose layout depends on whether UserManager.user
 * holds a non-empty value. newInstance sets vcmId and the optional click listener. Its views are
 * looked up lazily once the view exists, and their clicks go to onClick. onClick reports a click
 * through the view model, then either calls the listener or opens an external purchase page in a
 * Custom Tab. A hardware back press takes the same path as the back button, and the page view is
 * reported once the view is set up.
 */
package com.melbera.mako.VOD.controller.fragments.dialogFragments

import android.app.Dialog
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.fragment.app.viewModels

import com.google.android.material.button.MaterialButton
import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.utils.ChromeCustomTabsApi
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.ksmeasurements.view.CoreDialogFragment
import com.jalnovan.kscore.ksmeasurements.vm.CoreViewModel
import com.jalnovan.kscore.user.UserManager
import com.jalnovan.twelvePlusCore.managers.CoreUtils

class DialogBlockedContentFragment : CoreDialogFragment(), View.OnClickListener {

    override val viewModel: CoreViewModel by viewModels()
    private var dialogOnClickListener: DialogBlockedContentOnClickListener? = null
    var vcmId = ""

    /**
     * Each lookup runs on first access and stays cached; the layout inflated in onCreateView
     * decides which ids exist, so a missing one stays null and its click listener is skipped.
     */
    val cancel by lazy { view?.findViewById<ImageButton>(R.id.exit_btn) }
    val login by lazy { view?.findViewById<MaterialButton>(R.id.login) }
    val back by lazy { view?.findViewById<MaterialButton>(R.id.back) }
    private val signUp by lazy { view?.findViewById<TextView>(R.id.signUp) }

    /**
     * Read once, when the fragment is constructed, so a later sign-in does not change it.
     */
    private val ref = when (UserManager.user.value?.isNotEmpty()) {
        true -> "BlockedContent_Back"
        else -> "BlockedContent_Connect"
    }

    companion object {
        @JvmStatic
        fun newInstance(vcmId: String, dialogOnClickListener: DialogBlockedContentOnClickListener?) =
                DialogBlockedContentFragment().apply {
                    this.vcmId = vcmId
                    this.dialogOnClickListener = dialogOnClickListener
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No title bar, and the FullScreenDialog style gives the full-screen look that
        // setStatusBarHeight pads for.
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialog)
    }

    /**
     * A non-empty user inflates the buy layout; a null or empty user inflates the login layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = when (UserManager.user.value?.isNotEmpty()) {
        true -> inflater.inflate(R.layout.block_content_buy, container)
        else -> inflater.inflate(R.layout.block_content_login, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setStatusBarHeight()
        cancel?.setOnClickListener(this)
        back?.setOnClickListener(this)
        login?.setOnClickListener(this)
        signUp?.setOnClickListener(this)
        reportPV()
    }

    override fun onResume() {
        super.onResume()
        // Set again on each resume: tablets may rotate freely, while phones are held in portrait.
        activity?.requestedOrientation = when (CoreUtils.isTablet(requireContext())) {
            true -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            else -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onClick(v: View?) {

        // Branches match the clicked view against the cached lookups; cancel and back share one
        // path.
        when (v) {
            cancel, back -> {
                viewModel.reportFabricatedClick(resources.getString(R.string.common_navbar), resources.getString(R.string.back_header))
                dialogOnClickListener?.onCancelClicked(this)
            }
            login -> {
                viewModel.reportFabricatedClick(resources.getString(R.string.block_content_page_tag), resources.getString(R.string.block_content_page_login_tag))
                dialogOnClickListener?.onLoginClicked(this)
            }
            signUp -> {
                viewModel.reportFabricatedClick(resources.getString(R.string.block_content_page_tag), resources.getString(R.string.block_content_page_signup_tag))
                // Any exception while opening the purchase page is caught and dropped, so the
                // dialog stays as it is.
                try {
                    val chromeCustomTabs = ChromeCustomTabsApi()
                    chromeCustomTabs.openLinkInChromeCustomTabs(requireActivity() as Context, "https://www.vod-portal.example/vod-purchase")
                } catch (ignored: Exception) {
                }
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A custom Dialog so that back presses can be routed through the fragment's click
        // handling.
        return object : Dialog(requireContext(), theme) {
            override fun onBackPressed() {
                super.onBackPressed()
                Log.d("checkBack", "DialogBlockedContentFragment onBackPressed: ")
                // Runs after the default handling, so the back path's report and onCancelClicked
                // still happen.
                this@DialogBlockedContentFragment.onClick(back)
            }
        }
    }

    private fun setStatusBarHeight() {
        val rectangle = Rect()
        val window = requireActivity().window
        window.decorView.getWindowVisibleDisplayFrame(rectangle)
        // The top of the window's visible frame is taken as the status bar height and used as top
        // padding, so content starts below it.
        val statusBarHeight = rectangle.top
        view?.setPadding(0, statusBarHeight, 0, 0)
        Log.d("checkStatusBar", "statusBarHeight = $statusBarHeight")
    }

    private fun reportPV() {
        // Without page view data, report the blocked-content page as a custom page
        if (Utils.isEmpty(viewModel.pageState.value.domoPageView)) {
            viewModel.getCustomPage(resources.getString(R.string.block_content_page_tag))
        } else viewModel.reportPv()
    }
}
