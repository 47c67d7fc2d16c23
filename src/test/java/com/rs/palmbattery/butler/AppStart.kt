/*
 * Runs the app under Robolectric as a single test. It starts a Python server process, sends a
 * sticky battery reading, and launches MainActivity with a launcher intent. It then waits up to
 * about three seconds for a dialog, prints every visible text, and renders the screen plus any
 * dialog into a PNG. Native graphics mode makes drawing produce real pixels.
 */
package com.rs.palmbattery.butler

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.BatteryManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.rs.palmbattery.butler.ui.MainActivity
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The app's start (README): Robolectric is the host. Starts the stand-in server, launches
 * MainActivity as the launcher does, feeds one battery reading (-Dlevel, default 45), prints the
 * texts on screen and saves target/screenshot.png. Run only with -Pstart.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    /**
     * Starts when the test instance is constructed, before the test runs. inheritIO sends the
     * server's output to the console, and tearDown destroys the process.
     */
    private val server = ProcessBuilder("python3", "stubs/server.py", "--port", "8765").inheritIO().start()

    @After
    fun tearDown() {
        server.destroy()
        stopKoin()
    }

    @Test
    fun start() {
        // Gives the server process a second to start before the app launches.
        Thread.sleep(1000)
        val level = System.getProperty("level")?.toIntOrNull() ?: 45
        // The broadcast is sticky and sent before launch, so a receiver registered during startup
        // gets this reading at once. Temperature 312 is in tenths, so 31.2 degrees.
        ApplicationProvider.getApplicationContext<android.app.Application>().sendStickyBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 312)
        )
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName("com.rs.palmbattery.butler", MainActivity::class.java.name)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        // Polls up to 30 times: it idles the main looper, then sleeps 100 ms, and stops early once
        // any dialog has appeared.
        for (i in 0 until 30) {
            shadowOf(Looper.getMainLooper()).idle()
            if (ShadowDialog.getLatestDialog() != null) break
            Thread.sleep(100)
        }
        val root = activity.window.decorView
        println("Screen texts:")
        printTexts(root)
        ShadowDialog.getLatestDialog()?.let { println("Dialog texts:"); printTexts(it.window!!.decorView) }
        // The decor view is laid out at a fixed 1080x1920 to match the bitmap it draws into.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        // A dialog has its own window, so it is measured within AT_MOST bounds, laid out at its
        // own size and drawn centered. For example, a 900x600 dialog is offset by (90, 660).
        ShadowDialog.getLatestDialog()?.window?.decorView?.let { dialog ->
            dialog.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
            dialog.layout(0, 0, dialog.measuredWidth, dialog.measuredHeight)
            canvas.translate((1080 - dialog.measuredWidth) / 2f, (1920 - dialog.measuredHeight) / 2f)
            dialog.draw(canvas)
        }
        // The path is relative to the working directory, so the target folder must already exist
        // there.
        File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/screenshot.png")
    }

    /**
     * Depth-first walk that prints each shown TextView with non-empty text; subclasses such as
     * buttons and edit fields are printed too.
     */
    private fun printTexts(view: View) {
        if (view is TextView && view.isShown && view.text.isNotEmpty()) println("  " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
