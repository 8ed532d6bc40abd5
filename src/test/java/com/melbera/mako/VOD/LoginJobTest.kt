/*
 * Drives the login and logout flows end to end under Robolectric against StubServer. Each test
 * starts the app from the splash, opens LoginActivity from the profile row on the settings tab,
 * types an address and then the six-digit PIN StubServer last issued for it. It then checks the
 * views, the stored user state and the requests StubServer recorded. The top-level helpers after
 * the class run in a fixed chain (launchMain, rows/profile, openLogin, submitMail, pinBoxes), and
 * logIn and logOut combine them. Being internal, the helpers are also usable from other test
 * classes in this package.
 */
package com.melbera.mako.VOD

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jalnovan.kscore.user.UserManager
import com.jalnovan.kscore.user.model.User
import com.jalnovan.twelvePlusCore.model.MessageType
import com.melbera.mako.VOD.controller.activities.LoginActivity
import com.melbera.mako.VOD.controller.activities.MainActivity
import com.melbera.mako.VOD.model.config.MainConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import stub.server.StubServer

/**
 * A fixed screen size decides how many settings rows the RecyclerView lays out, and so which
 * entries of rows() are non-null, such as row 7 used by logOut.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class LoginJobTest {
    /**
     * An address StubServer accepts and issues a PIN for; StubServer.lastPin(mail) reads that PIN
     * back.
     */
    private val mail = "dana.levi@example.org"

    /**
     * Runs after every test, failed ones included, so no test leaves running the server that
     * launchMain starts through AppHarness.startServer.
     */
    @After
    fun stopServer() = StubServer.stop()

    /**
     * Happy path: the PIN screen shows six boxes and echoes the typed address. The right PIN
     * finishes LoginActivity with FINISH_LOGIN. Once MainActivity resumes, the profile row greets
     * the user by name, hides its login button, and the settings tab switches to its logged-in
     * icon.
     */
    @Test
    fun profileRowLogsInByMailAndPinThenGds() {
        val main = launchMain()
        val login = openLogin(main)
        submitMail(login, mail)
        val pins = pinBoxes(login)
        assertEquals(6, pins.size)
        assertEquals(mail, login.findViewById<TextView>(R.id.mail).text.toString())
        // Digit i of the issued PIN goes into box i. No submit tap follows, so the test depends on
        // the filled boxes alone starting the check.
        pins.forEachIndexed { i, box -> box.setText(StubServer.lastPin(mail)!![i].toString()) }

        // idleUntil returns whether the condition came true within its wait; assertTrue turns a
        // timeout into a test failure.
        assertTrue(AppHarness.idleUntil { login.isFinishing })
        assertEquals(MessageType.FINISH_LOGIN, shadowOf(login).resultCode)
        // Only entitlement requests carrying et=gds are counted, so a second one sent during this
        // login would fail the test.
        assertEquals(1, StubServer.received("/entitlements").count { it.contains("et=gds") }) // one GDS per login
        // openLogin paused MainActivity; resuming it here is the step Android would take when
        // LoginActivity finishes, and the profile row is only checked after it.
        main.resume()
        assertTrue(AppHarness.idleUntil { profile(main.get()).findViewById<TextView>(R.id.account_name).text.toString() == "שלום, Dana Levi" })
        assertEquals(View.INVISIBLE, profile(main.get()).findViewById<View>(R.id.login).visibility)
        assertEquals(R.drawable.tab_settings_logged_in, shadowOf(settingsTab(main.get()).icon).createdFromResId)
    }

    /**
     * An address with nothing after the @ shows the syntax error, and no et=eas entitlement
     * request is recorded.
     */
    @Test
    fun malformedAddressShowsTheSyntaxError() {
        val login = openLogin(launchMain())
        submitMail(login, "dana.levi@")
        val error = login.findViewById<TextView>(R.id.syntax_error)
        assertTrue(AppHarness.idleUntil { error.visibility == View.VISIBLE })
        // trim() lets the shown text carry whitespace around the message.
        assertEquals("יש להזין כתובת מייל תקינה", error.text.toString().trim())
        assertTrue(StubServer.received("/entitlements").none { it.contains("et=eas") })
    }

    /**
     * An address StubServer refuses shows the refusal message in mail_error, and no PIN is ever
     * issued for it, so lastPin gives null.
     */
    @Test
    fun refusedAddressShowsTheServersText() {
        val login = openLogin(launchMain())
        submitMail(login, "dana@blocked.example")
        val error = login.findViewById<TextView>(R.id.mail_error)
        assertTrue(AppHarness.idleUntil { error.visibility == View.VISIBLE })
        assertEquals("כתובת המייל אינה מורשית לשירות, נא לפנות לשירות הלקוחות", error.text.toString())
        assertEquals(null, StubServer.lastPin("dana@blocked.example"))
    }

    /**
     * A wrong PIN shows the validation error. Tapping re_send sends a second et=eas request, shows
     * the resent notice and clears all six boxes. The new PIN then logs in.
     */
    @Test
    fun wrongPinShowsTheErrorAndResendSendsANewOne() {
        val login = openLogin(launchMain())
        submitMail(login, mail)
        val pins = pinBoxes(login)
        // Builds a six-digit PIN that differs from the issued one: 123456 becomes 123457, and
        // 999999 wraps through the modulo to 0, which %06d pads back to 000000.
        val wrong = "%06d".format((StubServer.lastPin(mail)!!.toInt() + 1) % 1_000_000)
        pins.forEachIndexed { i, box -> box.setText(wrong[i].toString()) }
        val error = login.findViewById<TextView>(R.id.pin_validation_error)
        assertTrue(AppHarness.idleUntil { error.visibility == View.VISIBLE })
        assertEquals("הקוד שהוזן שגוי, נא לנסות שוב", error.text.toString())

        login.findViewById<View>(R.id.re_send).performClick()
        assertTrue(AppHarness.idleUntil { login.findViewById<View>(R.id.pin_validation_resent_txt).visibility == View.VISIBLE })
        // Two et=eas requests: one from submitMail, one from the resend.
        assertEquals(2, StubServer.received("/entitlements").count { it.contains("et=eas") })
        assertTrue(pins.all { it.text.isEmpty() })
        // lastPin is read again after the resend, so the boxes get the newly issued digits.
        pins.forEachIndexed { i, box -> box.setText(StubServer.lastPin(mail)!![i].toString()) }
        assertTrue(AppHarness.idleUntil { login.isFinishing })
        assertEquals(MessageType.FINISH_LOGIN, shadowOf(login).resultCode)
    }

    /**
     * After a full login, logOut runs the shared logout checks, and the last entitlement request
     * must carry et=nso.
     */
    @Test
    fun logoutRowAsksThenLogsOutAndRefetchesHistory() {
        val main = launchMain()
        logIn(main, mail)
        logOut(main.get())
        assertTrue(StubServer.received("/entitlements").last().contains("et=nso"))
    }

    /**
     * Every /entitlements request fails from here on, yet logOut's own assertions must still pass:
     * the profile row, UserManager, the preference and the history refetch all change as in a
     * normal logout.
     */
    @Test
    fun logoutThatFailsAtTheServerStillLogsOutHere() {
        val main = launchMain()
        logIn(main, mail)
        StubServer.failRequests("/entitlements")
        logOut(main.get())
    }

    /**
     * Row 7 is the logout row while a user is logged in. Tapping its title opens a confirmation
     * dialog, and its positive button logs out. Afterwards the profile row shows its login button
     * again, UserManager has no user, row 7 is hidden, the user preference is gone, a new
     * /history/get request ending in dac= is sent, and the settings tab has its logged-out icon.
     */
    private fun logOut(main: MainActivity) {
        // The history request count is taken before the tap, so the later wait only passes on a
        // request made after the logout.
        val history = StubServer.received("/history/get").size
        rows(main)[7]!!.itemView.findViewById<View>(R.id.title).performClick()
        // The latest alert dialog is the confirmation the tap just opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(AppHarness.idleUntil { profile(main).findViewById<View>(R.id.login).visibility == View.VISIBLE })
        assertFalse(UserManager.isUserExist())
        assertEquals(View.GONE, rows(main)[7]!!.itemView.visibility)
        assertFalse(prefs(main).contains("user"))
        assertTrue(AppHarness.idleUntil { StubServer.received("/history/get").size > history })
        assertTrue(StubServer.received("/history/get").last().endsWith("dac="))
        assertEquals(R.drawable.tab_settings, shadowOf(settingsTab(main).icon).createdFromResId)
    }
}

// Steps shared by the login and settings tests.

/** A fresh app from the splash to MainActivity; the controller lets the test pause and resume it as Android would. */
internal fun launchMain(): ActivityController<MainActivity> {
    UserManager.setUser(User()) // a new process has no user yet
    AppHarness.startServer()
    // Set on StubServer before the splash starts, so the config the app reads already has the
    // welcome popup off.
    StubServer.setConfig("params.welcomePopUp", false)
    val splash = AppHarness.launchSplash()
    var intent: Intent? = null
    // Robolectric records started activities instead of launching them. So the splash's started
    // intents are polled until one appears, and check throws with "no MainActivity" if none comes
    // within the wait.
    check(AppHarness.idleUntil { intent = shadowOf(splash).nextStartedActivity; intent != null }) { "no MainActivity" }
    // The recorded intent, extras included, builds MainActivity; setup() takes it through create,
    // start and resume to a visible state.
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
}

/**
 * The settings tab's menu position is its index in the footer config's tab list; if no tab has id
 * settings, indexOfFirst gives -1 and getItem is asked for -1.
 */
internal fun settingsTab(main: MainActivity) = main.findViewById<BottomNavigationView>(R.id.bottom_navigation).menu
    .getItem(MainConfig.footer.tabs.indexOfFirst { it.id == "settings" })

/** The settings rows by position, after a tap on the settings tab if they are not shown yet. */
internal fun rows(main: MainActivity): List<RecyclerView.ViewHolder?> {
    // If the settings list is not in the layout yet, the settings tab's item view in the bottom
    // bar, found by the menu item's id, is tapped.
    if (main.findViewById<RecyclerView>(R.id.settings_recycler_view) == null)
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).findViewById<View>(settingsTab(main).itemId).performClick()
    lateinit var list: RecyclerView
    // Waits until the list exists, its adapter has rows and position 0 has a laid-out holder;
    // return@idleUntil false keeps waiting while the list is missing.
    check(AppHarness.idleUntil {
        list = main.findViewById(R.id.settings_recycler_view) ?: return@idleUntil false
        (list.adapter?.itemCount ?: 0) > 0 && list.findViewHolderForAdapterPosition(0) != null
    }) { "no settings rows" }
    // One entry per adapter position; a position with no laid-out holder comes back null.
    return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it) }
}

/** The profile row as shown now (a changed row gets a new holder). */
internal fun profile(main: MainActivity): View = rows(main)[0]!!.itemView

/** Taps the profile row's login button; MainActivity pauses while LoginActivity is on top. */
internal fun openLogin(main: ActivityController<MainActivity>): LoginActivity {
    // The pause mirrors Android pausing MainActivity under LoginActivity, so the caller must
    // resume the controller later, as logIn and the first test do.
    profile(main.get()).findViewById<View>(R.id.login).performClick()
    main.pause()
    return AppHarness.next(main.get(), LoginActivity::class.java)
}

internal fun submitMail(login: LoginActivity, mail: String) {
    // The mail field may not be inflated yet, so this waits for it before typing; tapping the
    // login button then submits the address.
    check(AppHarness.idleUntil { login.findViewById<EditText>(R.id.mail) != null })
    login.findViewById<EditText>(R.id.mail).setText(mail)
    login.findViewById<View>(R.id.login).performClick()
}

internal fun pinBoxes(login: LoginActivity): List<EditText> {
    // isShown is true only when the box and all its ancestors are visible, so this waits for the
    // PIN step itself, not just for the view to exist.
    check(AppHarness.idleUntil { login.findViewById<View>(R.id.pin1)?.isShown == true }) { "no PIN screen" }
    return listOf(R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4, R.id.pin5, R.id.pin6).map { login.findViewById(it) }
}

/** Logs in through the settings' profile row with the PIN the stand-in server sent, and returns to MainActivity. */
internal fun logIn(main: ActivityController<MainActivity>, mail: String) {
    // The same steps as the first test, but with check instead of assertions; it ends once the
    // profile row shows my_account_btn after MainActivity resumes.
    val login = openLogin(main)
    submitMail(login, mail)
    pinBoxes(login).forEachIndexed { i, box -> box.setText(StubServer.lastPin(mail)!![i].toString()) }
    check(AppHarness.idleUntil { login.isFinishing }) { "login did not finish" }
    main.resume()
    check(AppHarness.idleUntil { profile(main.get()).findViewById<View>(R.id.my_account_btn).isShown })
}

/**
 * The app's shared preferences file, named by a string resource; logOut checks that its user key
 * is gone.
 */
internal fun prefs(context: Context) =
    context.getSharedPreferences(context.getString(R.string.shared_preferences_file_key), Context.MODE_PRIVATE)
