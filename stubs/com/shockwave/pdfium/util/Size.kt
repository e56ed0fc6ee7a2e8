/*
 * Stand-ins for pdfium's size types (see PdfiumCore): a page size in pixels, whole or scaled.
 */
package com.shockwave.pdfium.util

class Size(val width: Int, val height: Int)

class SizeF(val width: Float, val height: Float)
