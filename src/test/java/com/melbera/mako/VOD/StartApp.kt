package com.melbera.mako.VOD

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melbera.mako.VOD.controller.activities.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stub.server.StubServer
import java.io.File

/**
 * The start example (README, "Start"): the app as its host runs it. The stand-in server up, the config setting
 * pointed at it, the launcher started, MainActivity launched as Android would, the main looper run until the
 * home page has loaded; then the screen's visible texts are printed and a screenshot saved as
 * target/screenshots/home.png. Not a test of its own: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp {
    @Test
    fun start() {
        println("stand-in server at " + AppHarness.startServer())
        val main = AppHarness.next(AppHarness.launchSplash(), MainActivity::class.java)
        // the start interstitial (the ads stand-in) is closed by a tap, as a user would
        AppHarness.idleUntil(6_000) { find(main.window.decorView, "Ad") != null }
        find(main.window.decorView, "Ad")?.performClick()
        val home = main.findViewById<RecyclerView>(R.id.hp_recycler_view)
        AppHarness.idleUntil { (home?.adapter?.itemCount ?: 0) > 1 }
        AppHarness.idleUntil(2_000) { false }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { welcome ->
            println("Dialog: " + texts(welcome.window!!.decorView))
            welcome.findViewById<View>(R.id.proceed)?.performClick()
            AppHarness.idleUntil(1_000) { false }
        }
        val root = main.window.decorView
        println("Visible texts:")
        texts(root).forEach { println("  $it") }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/screenshots/home.png").apply { parentFile!!.mkdirs() }
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${out.absolutePath}")
        StubServer.stop()
    }

    private fun find(view: View, text: String): View? = when (view) {
        is TextView -> view.takeIf { it.text.toString() == text }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
