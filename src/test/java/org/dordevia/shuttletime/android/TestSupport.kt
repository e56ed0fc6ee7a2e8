package org.dordevia.shuttletime.android

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.Glide
import java.io.File
import java.time.Duration
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Runs the main looper until the condition holds, letting background threads work meanwhile. */
fun idleUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (condition()) return
        assertTrue("condition not met in time", System.currentTimeMillis() < end)
        Thread.sleep(5)
    }
}

/** Writes a real PDF file with the given number of empty pages. */
fun writePdf(file: File, pages: Int) {
    PDDocument().use { doc ->
        repeat(pages) { doc.addPage(PDPage()) }
        doc.save(file)
    }
}

/** Drops Glide's singleton, which would otherwise keep an earlier test's application. */
fun resetGlide() {
    Glide::class.java.getDeclaredMethod("tearDown").apply { isAccessible = true }.invoke(null)
}

/** Draws the activity's window frame by frame for a while, so that view animations run to their end. */
fun animate(activity: Activity, millis: Long = 1200) {
    val decor = activity.window.decorView
    val canvas = Canvas(Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888))
    repeat((millis / 20).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        decor.draw(canvas)
    }
}

/** Presses a button of the dialog shown last and lets its click run. */
fun answerDialog(which: Int) {
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}
