/*
 * Stand-in for pdfium's document handle (see PdfiumCore): holds the file opened with PDFBox.
 */
package com.shockwave.pdfium

import android.graphics.RectF
import org.apache.pdfbox.pdmodel.PDDocument

class PdfDocument internal constructor(internal val document: PDDocument) {

    class Link(val bounds: RectF, val destPageIdx: Int?, val uri: String?)
}
