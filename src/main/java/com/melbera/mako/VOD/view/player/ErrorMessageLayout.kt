/*
 * A FrameLayout that inflates the error_message layout and, when buildPage gets a MessageType
 * code, sets up one of four page variants (geo-location, network, general, continue-watching) by
 * setting the icon, the title text and which buttons show. The three error variants also ask the
 * given CoreViewModel for a custom page, chosen by a tag read from a string resource. buildPage
 * must run before any click, because onClick uses errorListener, which buildPage sets. Close and
 * exit clear the page and tell the listener to close it. Ok either continues watching or, if a
 * Wi-Fi or cellular network is up, retries with the stored errorType.
 */
package com.melbera.mako.VOD.view.player

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.google.android.material.button.MaterialButton
import com.melbera.mako.VOD.R
import com.jalnovan.kscore.ksmeasurements.vm.CoreViewModel
import com.jalnovan.twelvePlusCore.model.MessageType

class ErrorMessageLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * These lazy lookups are first touched in init, after inflate has added the layout's children,
     * so findViewById can find them there.
     */
    private val closeBtn by lazy {
        findViewById<ImageView>(
            R.id.close_btn
        )
    }

    private val icon by lazy {
        findViewById<ImageView>(
            R.id.icon
        )
    }

    private val errorMessageTitle by lazy {
        findViewById<TextView>(
            R.id.title
        )
    }

    private val exitBtn by lazy {
        findViewById<MaterialButton>(
            R.id.exit_btn
        )
    }

    private val okBtn by lazy {
        findViewById<MaterialButton>(
            R.id.ok_btn
        )
    }

    /**
     * This is lateinit and set only by buildPage, so a click before buildPage has run throws when
     * onClick reads it.
     */
    private lateinit var errorListener: ErrorListener

    /**
     * Set only by the continue-watching page and cleared when the page is cleared, so it decides
     * what ok does.
     */
    private var continueWatching: Boolean = false
    /**
     * This keeps the code from the last buildPage so that ok can hand it back to tryAgain; it
     * stays 0 until buildPage runs.
     */
    private var errorType: Int = 0

    fun buildPage(errorType: Int, errorListener: ErrorListener, viewModel: CoreViewModel) {

        this.errorListener = errorListener
        this.errorType = errorType

        // Several codes share a builder: both network codes use buildNetworkError, and
        // UNKNOWN_ERROR, GENERAL_DATA_ERROR and any unlisted code use buildGeneralError. For
        // example, GENERAL_NETWORK_ERROR shows the network icon page and requests the
        // network_error_page_tag page.
        when (errorType) {

            MessageType.GEO_LOCATION_ERROR -> {
                buildGeoLocationError(viewModel)
            }

            MessageType.PLAYER_NETWORK_ERROR -> {
                buildNetworkError(viewModel)
            }

            MessageType.GENERAL_NETWORK_ERROR -> {
                buildNetworkError(viewModel)
            }

            MessageType.UNKNOWN_ERROR -> {
                buildGeneralError(viewModel)
            }

            MessageType.GENERAL_DATA_ERROR -> {
                buildGeneralError(viewModel)
            }

            // Only this branch leaves the viewModel unused and sets continueWatching, which sends
            // ok to errorListener.continueWatching instead of a retry.
            MessageType.PLAYER_CONTINUE_WATCHING_ERROR -> {
                buildContinueWatchingMessage()
            }

            else -> {
                buildGeneralError(viewModel)
            }

        }
    }

    private fun buildContinueWatchingMessage() {
        errorMessageTitle?.text = "להמשיך בצפייה"
        icon?.visibility = View.GONE
        okBtn?.visibility = View.VISIBLE
        okBtn?.text = "כן"
        exitBtn?.visibility = View.VISIBLE
        continueWatching = true
    }

    /**
     * Ok becomes a retry button and exit is hidden; the page tag comes from error_page_tag.
     */
    private fun buildGeneralError(viewModel: CoreViewModel) {
        icon?.visibility = View.VISIBLE
        icon?.setImageDrawable(
            ResourcesCompat.getDrawable(
                resources, R.drawable.no_connection_icon, null
            )
        )
        errorMessageTitle?.text = "נתקלנו בבעיה"
        okBtn?.visibility = View.VISIBLE
        exitBtn?.visibility = View.GONE
        okBtn?.text = "נסה שוב"
        val customPageTag = this.resources.getString(R.string.error_page_tag)

        viewModel.getCustomPage(customPageTag)
    }

    private fun buildNetworkError(viewModel: CoreViewModel) {
        icon?.visibility = View.VISIBLE
        icon?.setImageDrawable(
            ResourcesCompat.getDrawable(
                resources, R.drawable.no_connection_icon, null
            )
        )
        errorMessageTitle?.text = "נתקלנו בבעיית תקשורת"
        okBtn?.visibility = View.VISIBLE
        exitBtn?.visibility = View.GONE
        okBtn?.text = "נסה שוב"

        val customPageTag = this.resources.getString(R.string.network_error_page_tag)

        viewModel.getCustomPage(customPageTag)
    }

    /**
     * Neither ok nor exit is shown here, so closeBtn, whose visibility this class never changes,
     * is the only button that leads to onClick.
     */
    private fun buildGeoLocationError(viewModel: CoreViewModel) {
        icon?.visibility = View.VISIBLE
        icon?.setImageDrawable(
            ResourcesCompat.getDrawable(
                resources, R.drawable.error_abroad, null
            )
        )
        errorMessageTitle?.text = "הצפייה חסומה באזורך"
        okBtn?.visibility = View.GONE
        exitBtn?.visibility = View.GONE

        val customPageTag = this.resources.getString(R.string.geographic_error_page_tag)

        viewModel.getCustomPage(customPageTag)
    }

    /**
     * The Kotlin init block runs in the constructor after the fields above are set up; inflating
     * first means the lazy lookups below get the inflated children.
     */
    init {
        inflate(context, R.layout.error_message, this)
        closeBtn?.setOnClickListener(this)
        exitBtn?.setOnClickListener(this)
        okBtn?.setOnClickListener(this)
    }

    /**
     * The when compares v with the lazily found views, so each branch matches only the exact
     * button instance that was clicked.
     */
    override fun onClick(v: View?) {
        when (v) {
            closeBtn -> {
                clearPage()
                errorListener.closeErrorView()
            }
            exitBtn -> {
                clearPage()
                errorListener.closeErrorView()
            }
            okBtn -> {
                // The continue-watching flag is checked before the network, so that choice needs
                // no connection.
                if (continueWatching) {
                    errorListener.continueWatching()
                    continueWatching = false
                    clearPage()
                } else if (isNetworkAvailable()) {
                    errorListener.tryAgain(errorType)
                    clearPage()
                }
            }
        }
    }

    /**
     * Gives true only when there is an active network whose capabilities include Wi-Fi or cellular
     * transport; a missing network or missing capabilities gives false, and so does an active
     * network with only another transport, such as Ethernet.
     */
    private fun isNetworkAvailable(): Boolean {

        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork =
            cm.activeNetwork ?: return false
        val networkCapabilities =
            cm.getNetworkCapabilities(activeNetwork) ?: return false
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return true
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return true
        return false
    }

    /**
     * Hides the icon and buttons and ends the continue-watching choice, but leaves the title text
     * and this view itself as they are.
     */
    private fun clearPage() {
        continueWatching = false
        icon?.visibility = View.GONE
        exitBtn?.visibility = View.GONE
        okBtn?.visibility = View.GONE
    }

}
