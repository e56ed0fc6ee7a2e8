/*
 * Robolectric tests of DrawingActivity that read real pixels back from the drawing. stroke() sends
 * a down, a move and an up across the view at one height. pixel() renders the whole DrawingView
 * into a new bitmap and reads one point. tool() opens a toolbar dialog and taps one of its
 * choices. The tests cover colour and brush size, the eraser, the question before a new drawing
 * and the toast after a save.
 */
package org.dordevia.shuttletime.android.drawingboard

import android.app.AlertDialog
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.widget.ImageButton
import android.widget.LinearLayout
import org.dordevia.shuttletime.android.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DrawingActivityTest {

    private val activity = Robolectric.buildActivity(DrawingActivity::class.java).setup().get()
    private val drawing = activity.findViewById<DrawingView>(R.id.drawing)

    /**
     * x goes 20, 150, 280 at a fixed y, so the checked point x = 150 lies on the stroke's centre
     * line; all events share one timestamp.
     */
    private fun stroke(y: Float) {
        val time = SystemClock.uptimeMillis()
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 20f, MotionEvent.ACTION_MOVE to 150f, MotionEvent.ACTION_UP to 280f)) {
            drawing.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
        }
    }

    private fun pixel(x: Int, y: Int): Int {
        // Drawing the view runs onDraw, which paints the stored strokes and then any stroke in
        // progress, so the bitmap shows what the user sees.
        val bitmap = Bitmap.createBitmap(drawing.width, drawing.height, Bitmap.Config.ARGB_8888)
        drawing.draw(Canvas(bitmap))
        return bitmap.getPixel(x, y)
    }

    private fun tool(id: Int, choice: Int) {
        activity.findViewById<ImageButton>(id).performClick()
        ShadowDialog.getLatestDialog().findViewById<ImageButton>(choice).performClick()
    }

    private fun answer(button: Int) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun strokeFollowsTheFingerInTheChosenColourAndSize() {
        activity.findViewById<ImageButton>(R.id.small_paint_btn).performClick()
        val colours = ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.paint_colors)
        // Colour buttons are found by their tag, the colour string that DrawingView.setColor
        // parses.
        val red = (0 until colours.childCount).map { colours.getChildAt(it) }.first { it.tag == "#FFE53935" }
        red.performClick()
        // Picking a colour must also close the dialog.
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing)
        tool(R.id.draw_btn, R.id.large_brush)

        stroke(100f)
        assertEquals(Color.parseColor("#FFE53935"), pixel(150, 100))
        // The large brush still colours a point 10 px off the centre line, but not one 40 px away.
        assertEquals(Color.parseColor("#FFE53935"), pixel(150, 110))
        assertEquals(Color.WHITE, pixel(150, 140))

        tool(R.id.draw_btn, R.id.small_brush)
        stroke(200f)
        assertEquals(Color.parseColor("#FFE53935"), pixel(150, 200))
        // The small brush leaves a point 10 px off the centre already white.
        assertEquals(Color.WHITE, pixel(150, 210))
    }

    @Test
    fun eraserClearsAndNewDrawingAsksFirst() {
        stroke(100f)
        stroke(200f)
        // The medium eraser goes over the first stroke only, clearing row 100 and leaving the
        // black stroke, the default colour, at row 200.
        tool(R.id.erase_btn, R.id.medium_brush)
        stroke(100f)
        assertEquals(Color.WHITE, pixel(150, 100))
        assertEquals(Color.BLACK, pixel(150, 200))

        activity.findViewById<ImageButton>(R.id.new_btn).performClick()
        // Declining the new-drawing question keeps the stroke, and accepting it clears the canvas.
        answer(AlertDialog.BUTTON_NEGATIVE)
        assertEquals(Color.BLACK, pixel(150, 200))
        activity.findViewById<ImageButton>(R.id.new_btn).performClick()
        answer(AlertDialog.BUTTON_POSITIVE)
        assertEquals(Color.WHITE, pixel(150, 200))
    }

    @Test
    fun saveAsksThenReportsSavedOrError() {
        stroke(100f)
        activity.findViewById<ImageButton>(R.id.save_btn).performClick()
        // Before any provider is registered below, the save succeeds and the saved message is
        // shown.
        answer(AlertDialog.BUTTON_POSITIVE)
        assertEquals(activity.getString(R.string.drawing_saved), ShadowToast.getTextOfLatestToast())

        // RefusingGallery is registered under the MediaStore authority, so later saves reach it,
        // and its null insert must produce the error toast.
        Robolectric.setupContentProvider(RefusingGallery::class.java, MediaStore.AUTHORITY)
        activity.findViewById<ImageButton>(R.id.save_btn).performClick()
        answer(AlertDialog.BUTTON_POSITIVE)
        assertEquals(activity.getString(R.string.drawing_error), ShadowToast.getTextOfLatestToast())
    }

    /** A gallery that takes no pictures. */
    class RefusingGallery : ContentProvider() {
        override fun onCreate() = true
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor? = null
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }
}
