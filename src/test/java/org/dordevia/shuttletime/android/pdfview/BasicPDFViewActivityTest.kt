/*
 * Checks that the PDF activity shows a file already stored in the app's files directory, and that
 * it shows the error view when no file was written for the requested name. `start` builds the
 * activity through its full setup with the "title" and "pdfname" extras. Each test then waits with
 * idleUntil for the result, because the document does not load within that setup call. After the
 * wait, each test checks which one of the PDF view, the loading row and the error text is visible.
 */
package org.dordevia.shuttletime.android.pdfview

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.github.barteksc.pdfviewer.PDFView
import java.io.File
import org.dordevia.shuttletime.android.R
import org.dordevia.shuttletime.android.idleUntil
import org.dordevia.shuttletime.android.util.LanguageCode
import org.dordevia.shuttletime.android.writePdf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class BasicPDFViewActivityTest {

    /**
     * setup() takes the activity through create, start and resume, so its views can be looked up
     * as soon as this returns.
     */
    private fun start(pdfname: String) = Robolectric.buildActivity(BasicPDFViewActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), BasicPDFViewActivity::class.java)
            .putExtra("title", "Basic rules").putExtra("pdfname", pdfname)).setup().get()

    @Test
    fun storedPdfShowsWithItsPagesAndTitle() {
        val app = RuntimeEnvironment.getApplication()
        // The file on disk is named with "_" and the language code after the pdfname, while the
        // extra passed on the next line is plain "basic-rules.pdf"; the 3 here is the page count
        // waited for below.
        writePdf(File(app.filesDir, "basic-rules.pdf_" + LanguageCode.getCode()), 3)
        val activity = start("basic-rules.pdf")

        val pdfView = activity.findViewById<PDFView>(R.id.pdfView)
        // Waits for both the page count and the toolbar title, so the visibility checks below run
        // only after loading has finished.
        idleUntil { pdfView.pageCount == 3 && activity.findViewById<TextView>(R.id.toolbar_title).text == "Basic rules" }
        assertEquals(View.VISIBLE, pdfView.visibility)
        assertEquals(View.GONE, activity.findViewById<LinearLayout>(R.id.pdf_loading).visibility)
        assertEquals(View.GONE, activity.findViewById<TextView>(R.id.error_text_view).visibility)

        // The home item finishes the activity.
        activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun missingPdfWithNoServerShowsTheError() {
        // No file is written for this name in this test, so the activity must end on its error
        // view.
        val activity = start("match-schedule.pdf")

        idleUntil { activity.findViewById<TextView>(R.id.error_text_view).visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.findViewById<PDFView>(R.id.pdfView).visibility)
        assertEquals(View.GONE, activity.findViewById<LinearLayout>(R.id.pdf_loading).visibility)
    }
}
