/*
 * Shows a full-screen prompt asking the user to update the app, either in a mandatory form with
 * only an update button or in an optional form that can also be cancelled. newInstance puts the
 * mandatory flag in the arguments and the listener in a field, and onCreate reads both back.
 * onCreateView adjusts the dialog window, fills the texts from MainConfig and stores the display
 * time. onViewCreated then either asks the view model for the page or reports a page view.
 */
package com.melbera.mako.VOD.controller.fragments.dialogFragments

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.google.android.material.button.MaterialButton
import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.model.config.MainConfig
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.interstitial.PageState
import com.jalnovan.kscore.ksmeasurements.view.CoreDialogFragment
import com.jalnovan.kscore.ksmeasurements.vm.CoreViewModel
import kotlin.jvm.JvmStatic

class DialogVersionControlFragment : CoreDialogFragment() {

    private lateinit var updateBtn: MaterialButton

    private lateinit var cancelBtn: MaterialButton

    private lateinit var messageTitle: TextView

    private lateinit var subtitle: TextView

    override val viewModel: CoreViewModel by viewModels()

    private var dialogOnClickListener: DialogVersionControlOnClickListener? = null

    private var mandatory = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialog)
        // Arguments and the activity outlive a recreation, so the prompt stays as it was shown.
        mandatory = arguments?.getBoolean("mandatory") ?: false
        // A listener given to newInstance wins. After a recreation the field starts null, so the
        // activity is used if it implements DialogVersionControlOnClickListener; otherwise clicks
        // notify no one.
        dialogOnClickListener = dialogOnClickListener ?: activity as? DialogVersionControlOnClickListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // DialogFragment builds the dialog before onCreateView, so its window can be changed here,
        // before it is first shown.
        hideNavigationBar()
        val view = inflater.inflate(R.layout.lobby_message, container)

        initViews(view)

        // This runs on every view creation, so a recreated dialog stores a new display time.
        saveDateTime()

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // When Utils.isEmpty finds no domoPageView in the current page state, the page is
        // requested by the update_page_tag string; otherwise a page view is reported for the page
        // already held.
        if (Utils.isEmpty(viewModel.pageState.value.domoPageView)) {
            val tag = resources.getString(R.string.update_page_tag)
            viewModel.getCustomPage(tag)
        } else {
            viewModel.reportPv()
        }
    }

    private fun initViews(view: View) {
        messageTitle = view.findViewById(R.id.message_title)
        subtitle = view.findViewById(R.id.subtitle)

        updateBtn = view.findViewById(R.id.update_btn)
        updateBtn.setOnClickListener { v ->
            /** Try Google play  */
            val uri = Uri.parse("market://details?id=" + requireActivity().packageName)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // NO_HISTORY keeps the store activity off the back stack once the user leaves it, and
            // MULTIPLE_TASK with NEW_DOCUMENT opens it in its own task.
            intent.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY
                        or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                        or Intent.FLAG_ACTIVITY_NEW_DOCUMENT
            )
            // With no handler for market: URIs, startActivity throws ActivityNotFoundException,
            // and the same listing is opened as an http URL instead.
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                /** Market client not found, open in browser  */
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + requireActivity().packageName)
                    )
                )
            }

            // In the mandatory form the dialog stays open behind the store. In the optional form
            // it is dismissed first and the listener is told afterwards.
            if (!mandatory) {
                dismiss()
                dialogOnClickListener?.onUpdateClicked()
            }
        }
        cancelBtn = view.findViewById(R.id.cancel_btn)
        // This is reachable only in the optional form, since the button is hidden otherwise. The
        // listener is notified before dismissal.
        cancelBtn.setOnClickListener { v ->
            dialogOnClickListener?.onCancelClicked()
            dismiss()
        }
        // mandatory is read from the arguments newInstance sets, in onCreate. The texts are read
        // from MainConfig once, each time the view is created.
        if (mandatory) {
            messageTitle.text = MainConfig.versionControlAlert.mandatory.title
            subtitle.text = MainConfig.versionControlAlert.mandatory.subtitle
            updateBtn.text = MainConfig.versionControlAlert.mandatory.updateButton
            cancelBtn.visibility = View.GONE
        } else {
            messageTitle.text = MainConfig.versionControlAlert.optional.title
            subtitle.text = MainConfig.versionControlAlert.optional.subtitle
            updateBtn.text = MainConfig.versionControlAlert.optional.updateButton
            cancelBtn.text = MainConfig.versionControlAlert.optional.cancelButton
            cancelBtn.visibility = View.VISIBLE
        }
    }

    /**
     * Passes the current epoch milliseconds under versionControlAlertDisplayDate to
     * Utils.saveLongToPreferences, with the file name taken from shared_preferences_file_key.
     */
    private fun saveDateTime() {
        val currentTimeMillis = System.currentTimeMillis()
        Utils.saveLongToPreferences(
            requireContext(),
            requireContext().getString(R.string.shared_preferences_file_key),
            "versionControlAlertDisplayDate",
            currentTimeMillis
        )
    }

    /**
     * The dialog window exists by onStart, and MATCH_PARENT in both directions makes it cover the
     * whole screen.
     */
    override fun onStart() {
        super.onStart()
        val dialogWindow = dialog?.window
        dialogWindow?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    // Keeps the dialog unfocusable until shown so it inherits the activity's system UI visibility.
    private fun hideNavigationBar() {
        dialog!!.window!!.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        dialog!!.window!!.decorView.systemUiVisibility =
            requireActivity().window.decorView.systemUiVisibility
        // Once the dialog is shown, the flag is cleared so it can take input focus, and
        // updateViewLayout applies the changed attributes to the already attached window.
        dialog!!.setOnShowListener {
            dialog!!.window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            val windowManager =
                requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager
            windowManager.updateViewLayout(dialog!!.window!!.decorView, dialog!!.window!!.attributes)
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(
            mandatory: Boolean,
            dialogOnClickListener: DialogVersionControlOnClickListener
        ): DialogVersionControlFragment {
            // The listener is kept only in a field, not in the bundle, so it is lost when the
            // system recreates the fragment.
            val f = DialogVersionControlFragment()
            f.arguments = bundleOf("mandatory" to mandatory)
            f.dialogOnClickListener = dialogOnClickListener
            return f
        }
    }
}
