/*
 * Shows the settings screen: a header title taken from the fragment arguments, a version label,
 * and a list of settings items fed into SettingsAdapter, which calls back into this fragment for
 * login, item, push-tag and analytics actions. On each resume it fills the list from
 * MainConfig.settings when ready, or else fetches the settings on an IO coroutine and fills the
 * list on the main thread afterwards, then reports a page view. Login actions open LoginActivity,
 * a logout confirmation, or hand off to the ResultOnLaunchListener. Taps on the version label are
 * counted in clickCount, which onPause resets, and the password dialog they open can flip the
 * stored environment flag and end the process.
 */
package com.melbera.mako.VOD.controller.fragments.mainFragments

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast

import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.controller.activities.LoginActivity
import com.melbera.mako.VOD.controller.adapters.settings.SettingsAdapter
import com.melbera.mako.VOD.databinding.FragmentSettingsBinding
import com.melbera.mako.VOD.model.config.MainConfig
import com.melbera.mako.VOD.model.settings.Settings
import com.melbera.mako.VOD.model.settings.SettingsObject
import com.melbera.mako.VOD.utils.AppUtils
import com.melbera.mako.VOD.utils.ChromeCustomTabsApi
import com.melbera.mako.VOD.utils.MessageTypes
import com.melbera.mako.VOD.view.LoginType
import com.melbera.mako.VOD.view.ResultOnLaunchListener
import com.melbera.mako.VOD.view.SettingsClickListener
import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.helpers.NetworkManager
import com.jalnovan.kscore.helpers.NetworkResponse
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.ksmeasurements.vm.CoreViewModel
import com.jalnovan.twelvePlusCore.Core
import com.jalnovan.twelvePlusCore.managers.LoginManager
import com.jalnovan.twelvePlusCore.model.MessageType

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.system.exitProcess

class SettingsFragment : CustomFragment(), SettingsClickListener, View.OnClickListener {
    private var _binding: FragmentSettingsBinding? = null
    /**
     * Throws a NullPointerException if read before onCreateView assigns _binding.
     */
    private val binding get() = _binding!!
    private var headerTitle = ""
    /**
     * Taps on the version label; it returns to 0 at the seventh tap and on every pause, so all
     * seven taps must fall within one resumed stretch.
     */
    private var clickCount = 0
    var resultOnLaunchListener: ResultOnLaunchListener? = null
    override val viewModel: CoreViewModel by viewModels()
    /**
     * Created once per fragment instance rather than per view; initRecyclerView attaches it only
     * when the RecyclerView has no adapter yet.
     */
    private val adapter = SettingsAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            headerTitle = it.getString("title", "")
        }
        // Keeps a listener already set by newInstance; only when it is null does it fall back to
        // the hosting activity, and it stays null if the activity does not implement
        // ResultOnLaunchListener.
        resultOnLaunchListener = resultOnLaunchListener ?: activity as? ResultOnLaunchListener
    }

    override fun onPause() {
        super.onPause()
        clickCount = 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d("userObserver", "SettingsFragment onViewCreated")
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        Log.d("userObserver", "SettingsFragment onResume")
        viewModel.resetDomoPageView()
        // Views, list and page-view report are redone on every resume, not once per created view.
        initViews()
        if (MainConfig.isSettingsReady()) {
            initRecyclerView()
        } else lifecycleScope.launch(Dispatchers.IO) { initSettings() }
        reportPV()
    }

    private fun initViews() {
        binding.headerLayout.title.text = headerTitle
        binding.version.text = " מספר גרסה: ${Core.appData.appVersion}"
        binding.version.setOnClickListener(this)
    }

    private fun initRecyclerView() {
        if(binding.settingsRecyclerView.adapter == null) binding.settingsRecyclerView.adapter = adapter
        // A fresh ArrayList is passed so a list-diffing adapter receives a new instance rather
        // than the one it already holds, even when MainConfig.settings.items is the same object.
        adapter.submitList(ArrayList(MainConfig.settings.items))
    }

    override fun onLoginButtonClicked(type: LoginType) {
        when(type) {
            LoginType.LOGIN          -> {
                startActivity(Intent(requireContext(), LoginActivity::class.java).apply {
                    putExtras(bundleOf("messageType" to MessageType.LOG_IN_PAGE))
                })
            }
            LoginType.LOGOUT         -> {
                AlertDialog.Builder(requireContext(), android.R.style.Theme_DeviceDefault_Dialog)
                    .setTitle("בטוח שברצונך לצאת מהחשבון?")
                    .setPositiveButton("כן") { _, _ ->
                        lifecycleScope.launch(Dispatchers.IO) {
                            // Logout, list resubmission and history reload run in this order on
                            // one IO coroutine, so the list is resubmitted only after logout
                            // returns.
                            LoginManager(MainConfig.sources.entitlements, null).logout(context = requireContext())
                            adapter.submitList(ArrayList(MainConfig.settings.items))
                            Core.historyManager.getHistory()
                        }
                    }
                    .setNegativeButton("ביטול") { _, _ -> }
                    .show()
            }
            LoginType.MY_ACCOUNT     -> {
                resultOnLaunchListener?.onMyAccountClicked()
            }
        }
    }

    override fun reportFabricatedClick(pageTag: String, buttonTag: String) {
        viewModel.reportFabricatedClick(pageTag, buttonTag)
    }

    override fun onItemClick(settingItem: SettingsObject) {
        when {
            settingItem.link.startsWith("https://") -> ChromeCustomTabsApi().openLinkInChromeCustomTabs(requireActivity(), settingItem.link)
            settingItem.link == "mail"             -> {
                // With an empty recipient no email intent is started.
                if (settingItem.to.isNotEmpty()) {
                    val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", settingItem.to, null)).apply {
                        // Setting data replaces the Uri built with the recipient, so the address
                        // reaches the mail app only through EXTRA_EMAIL.
                        data = Uri.parse("mailto:")
                        putExtra(Intent.EXTRA_SUBJECT, settingItem.subject)
                        putExtra(Intent.EXTRA_TEXT, AppUtils.buildMessageFromDeviceData(requireActivity()).toString())
                        putExtra(Intent.EXTRA_EMAIL, arrayOf(settingItem.to))
                    }
                    startActivity(Intent.createChooser(emailIntent, "צור קשר באמצעות:"))
                }
            }
            settingItem.link == "store"            -> {
                val uri = Uri.parse("market://details?id=" + requireActivity().packageName)
                val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                try {
                    startActivity(goToMarket)
                } catch (e: ActivityNotFoundException) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + requireActivity().packageName)))
                }
            }
        }
    }

    override fun updatePushTag(pushTag: String) {
        lifecycleScope.launch(Dispatchers.IO) {
            val url = MainConfig.sources.setPushTags
            // A blank URL means no request is sent; otherwise each placeholder is replaced, e.g.
            // "...?app=%APP_ID%&tags=%PUSH_TAGS%" with pushTag "news" becomes
            // "...?app=<appId>&tags=news", and the response is not read.
            if (url.isNotBlank()) {
                val urlAfterReplace = url.replace("%APP_ID%", Core.appData.appId)
                    .replace("%DEVICE_ID%", Core.appData.deviceId)
                    .replace("%PUSH_TAGS%", pushTag)
                NetworkManager.get(urlAfterReplace)
            }
        }
    }

    // Loads the settings list from the server and shows it on the main thread.
    suspend fun initSettings() {
        val response = NetworkManager.get(MainConfig.sources.settingsUrl)
        (response as? NetworkResponse.ResponseJSONObject)?.response?.let {
            Log.d("userObserver", "SettingsFragment initSettings user onSuccess")
            // Checked again after the request so settings that became ready meanwhile are not
            // overwritten; a response that is not a JSON object leaves the list empty until the
            // next resume tries again.
            if(!MainConfig.isSettingsReady())
            {
                MainConfig.settings = Settings(Utils.getJsonArray(it, "settings"))
                withContext(Dispatchers.Main) {
                    initRecyclerView()
                }
            }
        }
    }

    fun reportPV() {
        // With no page-view data held yet, the profile page is requested by its tag; otherwise the
        // held page view is reported.
        if (Utils.isEmpty(viewModel.pageState.value.domoPageView)) {
            val profilePageTag = resources.getString(R.string.profile_page_tag)
            viewModel.getCustomPage(profilePageTag)
        } else viewModel.reportPv()
    }

    interface ErrorMessageListener {
        fun onClick(@MessageTypes messageType: Int)
    }

    // Seven taps on the version label open a password prompt for switching the environment.
    override fun onClick(v: View?) {
        // The builder is created on every click, including taps that do not reach the seventh.
        val alertDialog = MaterialAlertDialogBuilder(requireContext(), R.style.Theme_MyApp_Dialog_Alert)
        var callback: ErrorMessageListener? = null

        // Only clicks on the version label are counted; the prefix increment makes the seventh tap
        // match, and the reset means the next dialog needs seven more.
        if ((v?.id == R.id.version) && ++clickCount == 7) {
            clickCount = 0
            val et = EditText(requireContext()).apply {
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                requestFocus()
            }

            alertDialog.setTitle("סיסמא")
            alertDialog.setView(et)
                .setNeutralButton("send Log") { dialog, whichButton -> lifecycleScope.launch(Dispatchers.IO) { KsCoreManager.sendLogFile(requireContext()) } }
                .setPositiveButton("אישור", null)
                .setNegativeButton("ביטול") { dialog, whichButton -> }

            val dialog = alertDialog.create()
            dialog.window?.decorView?.layoutDirection = View.LAYOUT_DIRECTION_RTL
            dialog.setCanceledOnTouchOutside(false)

            // The positive button is given a null listener and its click handler is set here after
            // showing, so a wrong entry does not dismiss the dialog as the default button handling
            // would.
            dialog.setOnShowListener {
                val b = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                // A mismatch tints the field red and turns it white again 500 ms later while the
                // dialog stays open.
                b.setOnClickListener {
                    // Only the password's SHA-256 is kept in the app.
                    if (Utils.hashSHA256(et.text.toString()) == "7fbba87868f1c93b3fff2c6c4c16a73de76f141fb320ff314e33c926baa653dd") {
                        callback?.onClick(com.melbera.mako.VOD.utils.MessageType.ESCAPE_ROOM_PASSWORD)
                        changeEnvironment()
                        dialog.dismiss()
                    } else et.setRed().apply { Handler(Looper.getMainLooper()).postDelayed({ et.setWhite() }, 500) }
                }
            }
            dialog.show()
        }
    }

    fun changeEnvironment() {
        // Saves the opposite of the current MainConfig.isProd; the toast reads isProd before
        // anything changes it in memory, so true here announces developer mode.
        Utils.saveBoolToPreferences(requireContext(), requireContext().getString(R.string.shared_preferences_file_key), "isProdEnvironment", !MainConfig.isProd)
        Toast.makeText(requireContext(), if(MainConfig.isProd) "Developer mode ON. Goodbye" else "Production mode ON. Goodbye", Toast.LENGTH_LONG).show()
        // The 1500 ms delay lets the toast appear before finishAffinity closes the task's
        // activities and exitProcess ends the process, so nothing keeps running with the old
        // environment in memory.
        Handler(Looper.getMainLooper()).postDelayed({ requireActivity().finishAffinity(); exitProcess(0) }, 1500)
    }

    /**
     * A member extension, callable only inside this fragment; it returns the same EditText so
     * calls can be chained.
     */
    fun EditText.setRed() : EditText {
        setTextColor(Color.RED)
        backgroundTintList = ColorStateList.valueOf(Color.RED)
        return this
    }

    fun EditText.setWhite() : EditText {
        setTextColor(Color.WHITE)
        backgroundTintList = ColorStateList.valueOf(Color.WHITE)
        return this
    }

    /**
     * The interstitial and app background or foreground hooks from CustomFragment do nothing on
     * this screen.
     */
    override fun initInterstitial() {}

    override fun onAppBackground() {}

    override fun onAppForeground() {}

    override fun onInterstitialDismissed() {}

    override fun onInterstitialDismissedAndDomoPageViewReady() {}

    override fun onInterstitialError() {}

    override fun onInterstitialLoading() {}

    override fun onInterstitialOnScreen() {}

    override fun onInterstitialReady() {}

    companion object {
        /**
         * Lets Java callers use SettingsFragment.newInstance without going through Companion.
         */
        @JvmStatic
        fun newInstance(
                title: String,
                resultOnLaunchListener: ResultOnLaunchListener):

            SettingsFragment {

            // The title goes through the arguments; a recreated fragment takes the activity as its
            // listener.
            return SettingsFragment().apply {
                // onCreate reads "title" back, with an empty string when it is missing.
                arguments = bundleOf("title" to title)
                this.resultOnLaunchListener = resultOnLaunchListener
            }
        }
    }
}
