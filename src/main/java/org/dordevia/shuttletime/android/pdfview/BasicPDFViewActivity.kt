/*
 * Shows a PDF named by the "pdfname" intent extra, in the language returned by LanguageCode, with
 * the "title" extra shown in the toolbar. It first looks in the app's files directory for a file
 * named pdfname, an underscore and the code. If that file is missing, it downloads the file from a
 * URL built from the code and the name, then calls viewPDF from the Downloader callback. viewPDF
 * either loads the file into the PDFView or shows the error text, and hides the loading indicator
 * in both cases. The toolbar's up button closes the activity.
 */
package org.dordevia.shuttletime.android.pdfview

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.app.AppCompatActivity
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import java.io.File
import org.dordevia.shuttletime.android.R
import org.dordevia.shuttletime.android.util.Downloader
import org.dordevia.shuttletime.android.util.LanguageCode

/**
 * Handles the rendering and display of a PDF. Typically, this class would be called by an Intent
 * that carries the title and the name of the PDF to view; the file is downloaded first if it is
 * not stored yet.
 *
 */
class BasicPDFViewActivity : AppCompatActivity() {

    // Own JVM getter name, as Activity already declares getTitle()
    @get:JvmName("getPdfTitle")
    var title: String? = null
    /**
     * Comes from the "pdfname" extra; it is used both as the last URL segment and as the start of
     * the local filename.
     */
    var name: String? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.view_pdf)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setHomeButtonEnabled(true)
            // The default title is hidden; the toolbar_title TextView shows the title instead,
            // once the page-change listener sets it.
            supportActionBar?.setDisplayShowTitleEnabled(false)
        } else {
            Log.d("BasicPDFViewActivity", "ActionBar is not Visible")
        }

        findViewById<LinearLayout>(R.id.pdf_loading).visibility = View.VISIBLE
        findViewById<TextView>(R.id.error_text_view).visibility = View.GONE

        val code = LanguageCode.getCode()

        title = this.intent.getStringExtra("title")
        name = this.intent.getStringExtra("pdfname")
        // For example, name "intro" and code "de" give the local file "intro_de" and the download
        // URL ending "/de/pdfs/intro".
        val f = File(this.filesDir.absolutePath, name + "_" + code)
        if (f.exists()) {
            viewPDF(f)
        } else {
            // The callback passes the same File; because viewPDF checks exists() again, a file
            // that is still missing shows the error text instead of a PDF.
            val downloader = Downloader(this) { viewPDF(f) }
            downloader.download("https://storage.example/app-assets/" + code +
                "/pdfs/" + name, name + "_" + code)
        }
    }

    private fun viewPDF(f: File) {
        if (f.exists()) {
            findViewById<PDFView>(R.id.pdfView).fromFile(f)
                    .enableDoubletap(true)
                    .defaultPage(2)
                    .swipeHorizontal(false)
                    .enableSwipe(true)
                    .onDraw(
                            { _, _, _, _ -> Log.d("BasicPDFViewActivity", "On Draw!") })
                    .onPageChange(object : OnPageChangeListener {
                        // The title is written into the toolbar on every page change; this is the
                        // only place it is shown.
                        override fun onPageChanged(page: Int, pageCount: Int) {
                            val titleView = findViewById<TextView>(R.id.toolbar_title)
                            titleView.text = title
                        }
                    }).load()
            findViewById<PDFView>(R.id.pdfView).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.error_text_view).visibility = View.VISIBLE
            findViewById<PDFView>(R.id.pdfView).visibility = View.GONE
        }
        // The loading indicator is hidden in both branches, whether the PDF loads or the error
        // text is shown.
        findViewById<LinearLayout>(R.id.pdf_loading).visibility = View.GONE
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // android.R.id.home is the up button enabled in onCreate; finishing returns to the
        // previous screen.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
