/*
 * Shows the signed-in user's account screen: name and email, plus either the subscription's
 * product name, monthly price and expiry date, or a no-package label with the paid section hidden.
 * When the view is created, it may launch an entitlement refresh and then fills the views straight
 * from UserManager.user. A page view is reported on every resume. The header title comes from the
 * arguments bundle that newInstance sets. The app-state and interstitial hooks have empty bodies
 * here.
 */
package com.melbera.mako.VOD.controller.fragments.mainFragments

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.melbera.mako.VOD.R
import com.melbera.mako.VOD.databinding.FragmentMyAccountBinding
import com.melbera.mako.VOD.model.config.MainConfig
import com.melbera.mako.VOD.utils.ChromeCustomTabsApi
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.ksmeasurements.vm.CoreViewModel
import com.jalnovan.kscore.user.UserManager
import com.jalnovan.twelvePlusCore.managers.CoreUtils
import com.jalnovan.twelvePlusCore.managers.LoginManager
import kotlinx.coroutines.launch

class MyAccountFragment : CustomFragment() {

    private lateinit var binding: FragmentMyAccountBinding
    override val viewModel by viewModels<CoreViewModel>()
    /**
     * Yields an empty string when there are no arguments or no "title" key, for example when the
     * fragment is built without newInstance.
     */
    private val headerTitle: String get() = arguments?.getString("title") ?: ""
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentMyAccountBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The refresh is skipped when the user value is null or empty. initViews runs right after
        // this launch and is not run again when the refresh ends, so the screen shows the user
        // value as it was at that moment.
        lifecycleScope.launch {
            if(UserManager.user.value?.isNotEmpty() == true){
                callGDS()
            }
        }
        initViews()
    }

    override fun onResume() {
        super.onResume()
        reportPV()
    }

    fun initViews() {
        view?.findViewById<TextView>(R.id.title)?.text = headerTitle

        // The back arrow is looked up by id in the inflated layout rather than through the
        // binding, and is made visible here.
        binding.root.findViewById<ImageView>(R.id.back_arrow_btn).run {
            visibility = View.VISIBLE
            setOnClickListener { requireActivity().onBackPressed() }
        }

        binding.cancelAccount.run {
            setOnClickListener {
                viewModel.reportFabricatedClick(resources.getString(R.string.account_page_tag),resources.getString(R.string.account_page_canceling_info_tag))
                ChromeCustomTabsApi().openLinkInChromeCustomTabs(
                    requireActivity(),
                    "https://help.example/vod-help/article.htm#cancelation"
                )
            }
        }

        binding.nameText.text = UserManager.user.value?.userName ?: ""
        binding.mailText.text = UserManager.user.value?.email ?: ""
        binding.apply {
            if (UserManager.user.value?.hasSubscription == true) {
                accountNameText.text = UserManager.user.value?.transaction?.productName ?: ""
                // Example: price 29.9 and currency ILS give "29.9 ILS" followed by the monthly
                // suffix. A missing field leaves a blank where that piece would be, but the spaces
                // stay.
                priceText.text = "${UserManager.user.value?.transaction?.productPrice ?: ""} ${UserManager.user.value?.transaction?.currency ?: ""} לחודש"
                // A missing expiry defaults to 0, so formatting is skipped and dateText keeps its
                // layout text.
                val date = UserManager.user.value?.transaction?.expirationDate ?: 0L
                if (date > 0)
                    dateText.text = CoreUtils.utcToDateString(date)
                paidViews.visibility = View.VISIBLE
                // Subscribers get a flat colour behind the product name, while the paid section
                // below it is shown.
                accountNameText.background = (ColorDrawable(Color.parseColor("#2D2B3D")))
            } else {
                paidViews.visibility = View.GONE
                accountNameText.background =
                    ResourcesCompat.getDrawable(resources, R.drawable.my_account_bg_8dp_corners_bottom, null)
                accountNameText.text = "ללא חבילת צפייה"
            }
        }
    }

    override fun onAppBackground() {
    }

    override fun onAppForeground() {
    }

    override fun initInterstitial() {

    }

    override fun onInterstitialLoading() {
    }

    override fun onInterstitialReady() {
    }

    override fun onInterstitialDismissed() {
    }

    override fun onInterstitialError() {
    }

    override fun onInterstitialOnScreen() {
    }

    override fun onInterstitialDismissedAndDomoPageViewReady() {
    }

    // Refreshes entitlements only once the configured GDS interval has passed
    suspend fun callGDS() {
        // A request date that was never set counts as 0, so the elapsed time is the whole current
        // epoch time, which is larger than the interval. The comparison is strictly greater-than.
        if(System.currentTimeMillis() - (UserManager.user.value?.lastGdsRequestDate ?: 0L) > MainConfig.params.gdsInterval){
            val lm = LoginManager(MainConfig.sources.entitlements)
            lm.callGDS(requireContext(), true)
        }
    }

    fun reportPV() {
        // While domoPageView is empty, the page data is requested and nothing is reported on this
        // resume. Once it is filled, later resumes call reportPv.
        if (Utils.isEmpty(viewModel.pageState.value.domoPageView)) {
            viewModel.getCustomPage(resources.getString(R.string.account_page_tag))
            return
        }
        else viewModel.reportPv()
    }

    companion object {

        /**
         * Lets Java callers call newInstance on the class itself.
         */
        @JvmStatic
        fun newInstance(title: String): MyAccountFragment {
            return MyAccountFragment().apply {
                arguments = bundleOf("title" to title)
            }
        }
    }
}
