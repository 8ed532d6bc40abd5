/*
 * Calls SplashActivity.proceed directly with a VersionControlAlert built from JSON, then checks
 * which prompt was added under "dialog_tag" or whether MainActivity was started. setUp fixes the
 * app's version through Core.appData and resets MainConfig's footer and messageType. The proceed
 * helper can backdate the saved display date, and it also asserts that the splash finishes exactly
 * when MainActivity starts. The mandatory flag is private to DialogVersionControlFragment and is
 * read by reflection.
 */
package com.melbera.mako.VOD

import android.app.Application
import android.os.Looper
import com.melbera.mako.VOD.controller.activities.MainActivity
import com.melbera.mako.VOD.controller.activities.SplashActivity
import com.melbera.mako.VOD.controller.fragments.dialogFragments.DialogVersionControlFragment
import com.melbera.mako.VOD.model.VersionControlAlert
import com.melbera.mako.VOD.model.bottomNavigationBar.Footer
import com.melbera.mako.VOD.model.config.MainConfig
import com.jalnovan.twelvePlusCore.Core
import com.jalnovan.twelvePlusCore.model.MessageType
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The version-control decision SplashActivity.proceed takes: the mandatory prompt, the optional one
 * (again only after daysToDisplayAgain days), or straight on to MainActivity.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VersionControlTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private val day = 24L * 60 * 60 * 1000

    @Before
    fun setUp() {
        // A blank version name keeps the splash from fetching any config while these tests run.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = ""
        MainConfig.footer = Footer(JSONObject())
        MainConfig::class.java.getDeclaredField("messageType").apply { isAccessible = true }.set(null, MessageType.UNSET)
        // Each alert is compared against this version. For example, a mandatory maxAppVersion of
        // 22 is above 21.0, so the mandatory prompt shows.
        Core.appData.appVersion = "21.0"
    }

    /** Runs proceed() with the given alert; returns the prompt shown (null if none) and whether MainActivity opened. */
    private fun proceed(alert: String, shownDaysAgo: Long? = null): Pair<DialogVersionControlFragment?, Boolean> {
        // For example, shownDaysAgo = 4 stores now minus 345,600,000 ms.
        shownDaysAgo?.let {
            app.getSharedPreferences(app.getString(R.string.shared_preferences_file_key), 0).edit()
                .putLong("versionControlAlertDisplayDate", System.currentTimeMillis() - it * day).commit()
        }
        MainConfig.versionControlAlert = VersionControlAlert(JSONObject(alert))
        // The activity is only created; the test calls proceed itself.
        val activity = Robolectric.buildActivity(SplashActivity::class.java).create().get()
        activity.proceed()
        // Runs the dialog's pending fragment transaction so the prompt can be found by tag at
        // once.
        activity.supportFragmentManager.executePendingTransactions()
        val dialog = activity.supportFragmentManager.findFragmentByTag("dialog_tag") as DialogVersionControlFragment?
        val started = shadowOf(activity).nextStartedActivity?.component?.className == MainActivity::class.java.name
        assertEquals(started, activity.isFinishing)
        return dialog to started
    }

    private fun DialogVersionControlFragment.mandatory() =
        DialogVersionControlFragment::class.java.getDeclaredField("mandatory").apply { isAccessible = true }.getBoolean(this)

    @Test
    fun belowTheMandatoryVersionOnlyTheMandatoryPromptShows() {
        // The mandatory limit 22 is above 21.0, so the mandatory prompt wins even though the
        // optional limit 23 also applies.
        val (dialog, started) = proceed("""{"mandatory":{"maxAppVersion":22},"optional":{"maxAppVersion":23,"daysToDisplayAgain":3}}""", shownDaysAgo = 1)
        assertTrue(dialog!!.mandatory())
        assertFalse(dialog.isCancelable)
        assertFalse(started)

        // versions compare part by part, and the system's recreation keeps the prompt mandatory
        Core.appData.appVersion = "21.2.1"
        MainConfig.versionControlAlert = VersionControlAlert(JSONObject("""{"mandatory":{"maxAppVersion":"21.10"}}"""))
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        controller.get().proceed()
        shadowOf(Looper.getMainLooper()).idle()
        // recreate rebuilds the activity as a configuration change does; the restored fragment
        // must still be mandatory.
        val recreated = controller.recreate().get().supportFragmentManager.findFragmentByTag("dialog_tag") as DialogVersionControlFragment
        assertTrue(recreated.mandatory())
    }

    @Test
    fun theOptionalPromptShowsWhenNeverShownOrShownLongerAgoThanDaysToDisplayAgain() {
        // Mandatory 20 is below 21.0, so it does not apply; optional 22 is above it, with a gap of
        // 3 days.
        val alert = """{"mandatory":{"maxAppVersion":20},"optional":{"maxAppVersion":22,"daysToDisplayAgain":3}}"""
        val (never, _) = proceed(alert)
        assertFalse(never!!.mandatory())
        // 4 days ago is longer than daysToDisplayAgain of 3, so the optional prompt shows again.
        val (again, startedAgain) = proceed(alert, shownDaysAgo = 4)
        assertFalse(again!!.mandatory())
        assertFalse(startedAgain)
        // 2 days ago is within the 3 days, so there is no prompt and the splash moves straight to
        // MainActivity.
        val (recent, startedRecent) = proceed(alert, shownDaysAgo = 2)
        assertNull(recent)
        assertTrue(startedRecent)
    }

    @Test
    fun anUpToDateVersionGoesStraightToMainActivity() {
        // Limits equal to the version, 21 and 21.0 against "21.0", do not trigger a prompt: only a
        // version below the limit does.
        val (none, started) = proceed("""{"mandatory":{"maxAppVersion":21},"optional":{"maxAppVersion":21.0}}""")
        assertNull(none)
        assertTrue(started)
        Core.appData.appVersion = "21.10"
        // Part by part, 21.10 is above the limit 21.2, since 10 > 2.
        assertTrue(proceed("""{"mandatory":{"maxAppVersion":21.2}}""").second)
        // An alert with neither section never prompts.
        assertTrue(proceed("{}").second)
    }
}
