package org.dordevia.shuttletime.android.drawingboard

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import org.dordevia.shuttletime.android.R

/**
 * Finger drawing surface. Each stroke follows the finger on a path and is drawn onto the view's
 * own bitmap when the finger lifts, in the current colour, brush size and opacity.
 */
class DrawingView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val drawPath = Path()
    private val drawPaint = Paint()
    private val canvasPaint = Paint(Paint.DITHER_FLAG)
    private var drawCanvas: Canvas? = null
    private var canvasBitmap: Bitmap? = null
    private var lastBrushSize = resources.getInteger(R.integer.medium_size).toFloat()

    init {
        drawPaint.color = Color.BLACK
        drawPaint.isAntiAlias = true
        drawPaint.style = Paint.Style.STROKE
        drawPaint.strokeJoin = Paint.Join.ROUND
        drawPaint.strokeCap = Paint.Cap.ROUND
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        drawCanvas = Canvas(canvasBitmap!!)
    }

    override fun onDraw(canvas: Canvas) {
        canvasBitmap?.let { canvas.drawBitmap(it, 0f, 0f, canvasPaint) }
        canvas.drawPath(drawPath, drawPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val touchX = event.x
        val touchY = event.y
        when (event.action) {
            MotionEvent.ACTION_DOWN -> drawPath.moveTo(touchX, touchY)
            MotionEvent.ACTION_MOVE -> drawPath.lineTo(touchX, touchY)
            MotionEvent.ACTION_UP -> {
                drawPath.lineTo(touchX, touchY)
                drawCanvas?.drawPath(drawPath, drawPaint)
                drawPath.reset()
            }
            else -> return false
        }
        invalidate()
        return true
    }

    /** Takes a colour string such as "#FF0000" from a colour button's tag. */
    fun setColor(newColor: String) {
        drawPaint.color = Color.parseColor(newColor)
    }

    /** The size is in density-independent pixels. */
    fun setBrushSize(newSize: Float) {
        drawPaint.strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, newSize, resources.displayMetrics)
    }

    fun setLastBrushSize(lastSize: Float) {
        lastBrushSize = lastSize
    }

    fun getLastBrushSize(): Float {
        return lastBrushSize
    }

    /** Erasing strokes clear what they cross instead of painting. */
    fun setErase(isErase: Boolean) {
        drawPaint.xfermode = if (isErase) PorterDuffXfermode(PorterDuff.Mode.CLEAR) else null
    }

    /** The opacity as a percentage, 100 being fully opaque. */
    fun setPaintAlpha(newAlpha: Int) {
        drawPaint.alpha = Math.round(newAlpha / 100f * 255)
    }

    fun startNew() {
        drawCanvas?.drawColor(0, PorterDuff.Mode.CLEAR)
        invalidate()
    }
}
