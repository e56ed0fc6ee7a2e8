/*
 * Stand-in for the pdfium renderer, whose native libraries run on Android devices only. It gives
 * the PDF viewer (com.github.barteksc.pdfviewer) the members it calls: the real file is opened
 * with Apache PDFBox for its page count, page sizes and links, and pages are drawn plain white.
 */
package com.shockwave.pdfium

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.ParcelFileDescriptor
import com.shockwave.pdfium.util.Size
import java.io.FileInputStream
import java.io.IOException
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination

class PdfiumCore(context: Context) {

    private val dpi = context.resources.displayMetrics.densityDpi

    @Throws(IOException::class)
    fun newDocument(fd: ParcelFileDescriptor, password: String?): PdfDocument {
        return newDocument(FileInputStream(fd.fileDescriptor).use { it.readBytes() }, password)
    }

    @Throws(IOException::class)
    fun newDocument(data: ByteArray, password: String?): PdfDocument {
        return PdfDocument(if (password == null) Loader.loadPDF(data) else Loader.loadPDF(data, password))
    }

    fun getPageCount(doc: PdfDocument): Int = doc.document.numberOfPages

    fun openPage(doc: PdfDocument, pageIndex: Int): Long = pageIndex.toLong()

    /** The page size in pixels at the screen's density (a PDF point is 1/72 inch). */
    fun getPageSize(doc: PdfDocument, index: Int): Size {
        val box = doc.document.getPage(index).cropBox
        return Size((box.width * dpi / 72).toInt(), (box.height * dpi / 72).toInt())
    }

    fun renderPageBitmap(doc: PdfDocument, bitmap: Bitmap, pageIndex: Int, startX: Int, startY: Int,
                         drawSizeX: Int, drawSizeY: Int, renderAnnot: Boolean) {
        val paint = Paint().apply { color = Color.WHITE }
        Canvas(bitmap).drawRect(startX.toFloat(), startY.toFloat(), (startX + drawSizeX).toFloat(),
            (startY + drawSizeY).toFloat(), paint)
    }

    /** Link areas in page coordinates, with the target page or address of each. */
    fun getPageLinks(doc: PdfDocument, pageIndex: Int): List<PdfDocument.Link> {
        val pages = doc.document.pages
        return pages.get(pageIndex).annotations.filterIsInstance<PDAnnotationLink>().map { link ->
            val r = link.rectangle
            val action = link.action
            val dest = (if (action is PDActionGoTo) action.destination else link.destination) as? PDPageDestination
            val target = dest?.page?.let { pages.indexOf(it) }?.takeIf { it >= 0 }
            PdfDocument.Link(RectF(r.lowerLeftX, r.upperRightY, r.upperRightX, r.lowerLeftY), target,
                (action as? PDActionURI)?.uri)
        }
    }

    /** Maps a rectangle in page coordinates (origin bottom left) onto the drawn page. */
    fun mapRectToDevice(doc: PdfDocument, pageIndex: Int, startX: Int, startY: Int, sizeX: Int, sizeY: Int,
                        rotate: Int, coords: RectF): RectF {
        val box = doc.document.getPage(pageIndex).cropBox
        fun x(v: Float) = startX + (v - box.lowerLeftX) / box.width * sizeX
        fun y(v: Float) = startY + (box.upperRightY - v) / box.height * sizeY
        return RectF(x(coords.left), y(coords.top), x(coords.right), y(coords.bottom))
    }

    fun closeDocument(doc: PdfDocument) {
        doc.document.close()
    }
}
