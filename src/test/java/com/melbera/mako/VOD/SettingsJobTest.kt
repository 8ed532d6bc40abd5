/*
 * Checks the settings tab, the environment switch hidden behind the version label, and the My
 * Account page under Robolectric against StubServer, with a fixed screen size. Each test launches
 * MainActivity through launchMain, reads the settings rows through rows, then acts on rows,
 * buttons or dialogs. The checks cover the intents that get started, the requests StubServer
 * received, and the values stored in prefs. The account tests log in first and count "et=gds"
 * entitlement requests before and after opening the page, to see whether the page triggers a
 * refresh.
 */
package com.melbera.mako.VOD

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.switchmaterial.SwitchMaterial
import com.jalnovan.kscore.user.UserManager
import com.jalnovan.kscore.user.model.Transaction
import com.jalnovan.twelvePlusCore.Core
import com.jalnovan.twelvePlusCore.managers.CoreUtils
import com.melbera.mako.VOD.controller.activities.MainActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stub.server.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SettingsJobTest {
    @After
    fun stopServer() = StubServer.stop()

    @Test
    fun settingsTabShowsTheSourcesRowsAndActsOnThem() {
        val main = launchMain().get()
        val rows = rows(main)
        // These are the view types of the eight settings rows, in order.
        assertEquals(listOf(1, 2, 6, 3, 3, 4, 6, 5), rows.map { it!!.itemViewType })
        // The label has a leading space and the app version read from Core.appData.
        assertEquals(" מספר גרסה: ${Core.appData.appVersion}", main.findViewById<TextView>(R.id.version).text.toString())
        assertEquals(View.VISIBLE, rows[0]!!.itemView.findViewById<View>(R.id.login).visibility)
        // The last row is bound but hidden.
        assertEquals(View.GONE, rows[7]!!.itemView.visibility)

        val switch = rows[1]!!.itemView.findViewById<SwitchMaterial>(R.id.switcher)
        assertTrue(switch.isChecked) // the app start subscribed to the topic
        switch.performClick()
        // Turning notifications off reports tags=RemoveAll to the server.
        assertTrue(AppHarness.idleUntil { StubServer.received("/report/pushTags").any { it.endsWith("tags=RemoveAll") } })
        // The stored topic follows the switch, so the next launch shows it off.
        assertEquals("RemoveAll", prefs(main).getString("FirebaseTopic", ""))

        // Clears earlier started activities, so each nextStartedActivity below comes from the tap
        // just before it.
        shadowOf(main).clearNextStartedActivities()
        rows[3]!!.itemView.findViewById<View>(R.id.settings_item_with_icon_title).performClick()
        // The terms row opens its page as the data of a view intent.
        assertEquals("https://www.example.org/terms", shadowOf(main).nextStartedActivity.dataString)
        rows[4]!!.itemView.findViewById<View>(R.id.settings_item_with_icon_title).performClick()
        // The contact row starts a chooser, and the mail intent it wraps is read from
        // EXTRA_INTENT.
        val mail = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // Exactly one recipient is set.
        assertEquals("support@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.isNotBlank())
        rows[5]!!.itemView.findViewById<View>(R.id.settings_item_without_icon_title).performClick()
        // The rate row opens the store page for this package through the market scheme.
        assertEquals("market://details?id=${main.packageName}", shadowOf(main).nextStartedActivity.dataString)
    }

    @Test
    fun notificationsToggleTurnedOnSubscribesAgain() {
        // commit writes synchronously, so the stored "RemoveAll" is in place before launch and the
        // switch starts unchecked.
        prefs(AppHarness.context).edit().putString("FirebaseTopic", "RemoveAll").commit() // turned off in an earlier run
        val main = launchMain().get()
        val switch = rows(main)[1]!!.itemView.findViewById<SwitchMaterial>(R.id.switcher)
        assertFalse(switch.isChecked)
        switch.performClick()
        // Turning notifications back on reports the app's normal tag rather than RemoveAll.
        assertTrue(AppHarness.idleUntil { StubServer.received("/report/pushTags").any { it.endsWith("tags=app_normal_android") } })
        assertEquals("app_normal_android", prefs(main).getString("FirebaseTopic", ""))
    }

    @Test
    fun versionLabelHidesTheEnvironmentSwitchBehindItsPassword() {
        val main = launchMain().get()
        rows(main)
        val version = main.findViewById<View>(R.id.version)
        // Seven taps on the version label open the password dialog.
        repeat(7) { version.performClick() }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        AppHarness.idleUntil(200) { false } // the dialog's show listener sets the OK button
        // The dialog holds exactly one text field; single throws if there is none or more than
        // one.
        val password = edits(dialog.window!!.decorView).single()
        password.setText("guess")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // A wrong password leaves the dialog open.
        assertTrue(dialog.isShowing)
        password.setText("tapp989")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertFalse(dialog.isShowing)
        // The right password closes the dialog and stores the non-production environment.
        assertFalse(prefs(main).getBoolean("isProdEnvironment", true))
    }

    @Test
    fun myAccountShowsNameMailNoPackageAndTheCancelHelp() {
        val main = launchMain()
        logIn(main, "dana.levi@example.org")
        // The baseline is counted before the page opens, so later comparisons measure only what
        // opening the page triggers.
        val gds = StubServer.received("/entitlements").count { it.contains("et=gds") }
        val account = openMyAccount(main.get())
        assertEquals("Dana Levi", account.findViewById<TextView>(R.id.name_text).text.toString())
        assertEquals("dana.levi@example.org", account.findViewById<TextView>(R.id.mail_text).text.toString())
        // With no transaction, the package line shows the no-package text and the paid views are
        // hidden.
        assertEquals("ללא חבילת צפייה", account.findViewById<TextView>(R.id.account_name_text).text.toString())
        assertEquals(View.GONE, account.findViewById<View>(R.id.paid_views).visibility)
        AppHarness.idleUntil(500) { false }
        // The count is unchanged after 500 ms, because the last gds request is still within the
        // interval.
        assertEquals(gds, StubServer.received("/entitlements").count { it.contains("et=gds") }) // within gdsInterval

        shadowOf(main.get()).clearNextStartedActivities()
        account.findViewById<View>(R.id.cancel_account).performClick()
        // The cancel help opens a help article at its cancellation anchor.
        assertEquals("https://help.example/vod-help/article.htm#cancelation", shadowOf(main.get()).nextStartedActivity.dataString)
    }

    @Test
    fun myAccountShowsATransactionAndRefreshesGdsAfterTheInterval() {
        val main = launchMain()
        logIn(main, "dana.levi@example.org")
        // 30 days ahead is 30 × 24 × 3600 × 1000 = 2,592,000,000 ms. That exceeds Int's maximum of
        // 2,147,483,647, so the 30L keeps the product in Long.
        val expiry = System.currentTimeMillis() + 30L * 24 * 3600 * 1000
        UserManager.setTransaction(Transaction(JSONObject().put("productName", "חבילה מלאה").put("productPrice", "39.90")
            .put("currency", "₪").put("expirationDate", expiry)))
        // Moves the last gds request 61,000 ms into the past, so opening the page counts as past
        // the interval.
        UserManager.user.value!!.lastGdsRequestDate -= 61_000
        val gds = StubServer.received("/entitlements").count { it.contains("et=gds") }

        val account = openMyAccount(main.get())
        assertEquals("חבילה מלאה", account.findViewById<TextView>(R.id.account_name_text).text.toString())
        // The price is shown with its currency and a per-month suffix.
        assertEquals("39.90 ₪ לחודש", account.findViewById<TextView>(R.id.price_text).text.toString())
        // The expiry date uses the same formatter as the app.
        assertEquals(CoreUtils.utcToDateString(expiry), account.findViewById<TextView>(R.id.date_text).text.toString())
        assertEquals(View.VISIBLE, account.findViewById<View>(R.id.paid_views).visibility)
        // the stand-in answers no transaction: the refreshed user has none
        assertTrue(AppHarness.idleUntil { !UserManager.user.value!!.transaction.isNotEmpty() })
        // Exactly one extra gds request was sent by opening the page.
        assertEquals(gds + 1, StubServer.received("/entitlements").count { it.contains("et=gds") })
        // The refreshed user has no transaction, so they are no longer subscribed.
        assertFalse(UserManager.isUserSubscribed())
    }

    /**
     * Opens My Account from the profile screen and waits until the name is shown; check throws
     * IllegalStateException with the message if it never appears. It returns the main fragment
     * container, so lookups stay within the account page.
     */
    private fun openMyAccount(main: MainActivity): View {
        profile(main).findViewById<View>(R.id.my_account_btn).performClick()
        check(AppHarness.idleUntil { main.findViewById<View>(R.id.name_text)?.isShown == true }) { "no account page" }
        return main.findViewById(R.id.fragment)
    }

    /**
     * Collects EditTexts depth first through nested ViewGroups; any other view adds nothing.
     */
    private fun edits(view: View): List<EditText> =
        if (view is EditText) listOf(view) else (view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { edits(g.getChildAt(it)) } } ?: emptyList()
}
