/*
 * Runs a drawing screen whose buttons open dialogs that set up the DrawingView with id drawing.
 * The dialogs choose a colour, a brush size or an eraser size, clear the canvas, or save it to the
 * device image store. onCreate reads three brush sizes from integer resources, applies the medium
 * size and routes every button's click to onClick, which branches on the view id. Each handler
 * finds the DrawingView again with findViewById instead of keeping a reference. Draw mode stores
 * the chosen size as the last brush size, and paintClicked restores it when a colour is picked
 * after erasing.
 */
package org.dordevia.shuttletime.android.drawingboard

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import org.dordevia.shuttletime.android.R
import org.dordevia.shuttletime.android.analytics.AnalyticsManager
import java.util.UUID

class DrawingActivity : AppCompatActivity(), View.OnClickListener  {
    /**
     * Set once in onCreate to the small_paint_btn view; paintClicked compares views against it by
     * identity.
     */
    private var currPaint: ImageButton? = null

    /**
     * These stay 0f until onCreate reads them from integer resources, converted to Float for the
     * view's size setters.
     */
    private var smallBrush = 0f
    private var mediumBrush = 0f
    private var largeBrush = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_drawing)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        // If there is no action bar, the screen still works without the up arrow and only a debug
        // line is logged.
        if(supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setHomeButtonEnabled(true)
        }
        else{
            Log.d("DrawingActivity", "ActionBar is not Visible")
        }

        // The same small_paint_btn view serves both as currPaint and, below, as the button that
        // opens the colour chooser.
        currPaint = findViewById<ImageButton>(R.id.small_paint_btn)
        //get brush sizes from integer resources
        smallBrush = this.resources.getInteger(R.integer.small_size).toFloat()
        mediumBrush = this.resources.getInteger(R.integer.medium_size).toFloat()
        largeBrush = this.resources.getInteger(R.integer.large_size).toFloat()
        //draw button
        val drawBtn = findViewById<ImageButton>(R.id.draw_btn)
        drawBtn.setOnClickListener(this)
        //set initial size
        findViewById<DrawingView>(R.id.drawing).setBrushSize(mediumBrush)
        //erase button
        val eraseBtn = findViewById<ImageButton>(R.id.erase_btn)
        eraseBtn.setOnClickListener(this)
        //new button
        val newBtn = findViewById<ImageButton>(R.id.new_btn)
        newBtn.setOnClickListener(this)
        //save button
        val saveBtn = findViewById<ImageButton>(R.id.save_btn)
        saveBtn.setOnClickListener(this)
        //paint button
        val paintBtn = findViewById<ImageButton>(R.id.small_paint_btn)
        paintBtn.setOnClickListener(this)

        // Logs "Draw_didAppear" on every onCreate, including when the activity is recreated.
        AnalyticsManager.logViewAppear("Draw")
    }

    /**
     * Picking a colour always leaves erase mode, sets alpha to 100 and restores the last draw
     * size. It changes the colour only when the tapped view is not currPaint; the colour string
     * comes from the view's tag.
     */
    fun paintClicked(view: View) {
        //use chosen color
        //set erase false
        findViewById<DrawingView>(R.id.drawing).setErase(false)
        findViewById<DrawingView>(R.id.drawing).setPaintAlpha(100)
        // The last brush size changes only in the draw-size dialog, so the eraser size set in
        // erase mode is not carried over to painting.
        findViewById<DrawingView>(R.id.drawing).setBrushSize(findViewById<DrawingView>(R.id.drawing).getLastBrushSize())

        // A reference comparison (!==), not an equality check on the views.
        if (view !== currPaint) {
            val color = view.getTag().toString()
            findViewById<DrawingView>(R.id.drawing).setColor(color)
        }
    }

    /**
     * Branches on the clicked view's id; an id that matches no branch does nothing.
     */
    override fun onClick(view: View) {
        //respond to clicks
        if (view.id == R.id.small_paint_btn) {
            // A new dialog is built on each tap and can be dismissed with back or a touch outside.
            val brushDialog = Dialog(this)
            brushDialog.setTitle(R.string.colour)
            brushDialog.setContentView(R.layout.paint_chooser)
            brushDialog.setCancelable(true)
            brushDialog.setCanceledOnTouchOutside(true)

            val paintColors: LinearLayout = brushDialog.findViewById(R.id.paint_colors)

            // Only ImageButton children get a handler, which applies the colour and closes the
            // dialog.
            for (i in 0 until paintColors.childCount) {
                val viewItem = paintColors.getChildAt(i)
                if (viewItem is ImageButton) {
                    viewItem.setOnClickListener {
                        paintClicked(it)
                        brushDialog.dismiss()
                    }
                }
            }
            brushDialog.show()
        }
        else if (view.id == R.id.draw_btn) {
            //draw button clicked
            val brushDialog = Dialog(this)
            brushDialog.setTitle(R.string.brush_size)
            brushDialog.setContentView(R.layout.brush_chooser)
            //size buttons
            val smallBtn = brushDialog.findViewById<ImageButton>(R.id.small_brush)
            // Each draw-size button leaves erase mode, applies the size and records it with
            // setLastBrushSize so paintClicked can restore it later.
            smallBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    findViewById<DrawingView>(R.id.drawing).setErase(false)
                    findViewById<DrawingView>(R.id.drawing).setBrushSize(smallBrush)
                    findViewById<DrawingView>(R.id.drawing).setLastBrushSize(smallBrush)
                    brushDialog.dismiss()
                }
            })
            val mediumBtn = brushDialog.findViewById<ImageButton>(R.id.medium_brush)
            mediumBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    findViewById<DrawingView>(R.id.drawing).setErase(false)
                    findViewById<DrawingView>(R.id.drawing).setBrushSize(mediumBrush)
                    findViewById<DrawingView>(R.id.drawing).setLastBrushSize(mediumBrush)
                    brushDialog.dismiss()
                }
            })
            val largeBtn = brushDialog.findViewById<ImageButton>(R.id.large_brush)
            largeBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    findViewById<DrawingView>(R.id.drawing).setErase(false)
                    findViewById<DrawingView>(R.id.drawing).setBrushSize(largeBrush)
                    findViewById<DrawingView>(R.id.drawing).setLastBrushSize(largeBrush)
                    brushDialog.dismiss()
                }
            })
            brushDialog.show()
        }
        else if (view.id == R.id.erase_btn) {
            //switch to erase - choose size
            val brushDialog = Dialog(this)
            // Uses the same brush_chooser layout as the draw-size dialog, but with different
            // handlers.
            brushDialog.setTitle(R.string.eraser_size)
            brushDialog.setContentView(R.layout.brush_chooser)
            //size buttons
            val smallBtn = brushDialog.findViewById<ImageButton>(R.id.small_brush)
            // Eraser buttons turn erase on and apply the size without calling setLastBrushSize, so
            // the last draw size survives for when painting resumes.
            smallBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    findViewById<DrawingView>(R.id.drawing).setErase(true)
                    findViewById<DrawingView>(R.id.drawing).setBrushSize(smallBrush)
                    brushDialog.dismiss()
                }
            })
            val mediumBtn = brushDialog.findViewById<ImageButton>(R.id.medium_brush)
            mediumBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    findViewById<DrawingView>(R.id.drawing).setErase(true)
                    findViewById<DrawingView>(R.id.drawing).setBrushSize(mediumBrush)
                    brushDialog.dismiss()
                }
            })
            val largeBtn = brushDialog.findViewById<ImageButton>(R.id.large_brush)
            largeBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    findViewById<DrawingView>(R.id.drawing).setErase(true)
                    findViewById<DrawingView>(R.id.drawing).setBrushSize(largeBrush)
                    brushDialog.dismiss()
                }
            })
            brushDialog.show()
        }
        else if (view.id == R.id.new_btn) {
            //new button
            val newDialog = AlertDialog.Builder(this)
            newDialog.setTitle(R.string.new_drawing)
            newDialog.setMessage(R.string.new_drawing_msg)
            // Only the positive button calls startNew; Cancel leaves the canvas as it is.
            newDialog.setPositiveButton(R.string.yes, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    findViewById<DrawingView>(R.id.drawing).startNew()
                    dialog.dismiss()
                }
            })
            newDialog.setNegativeButton(R.string.cancel, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    dialog.cancel()
                }
            })
            newDialog.show()
        }
        else if (view.id == R.id.save_btn) {
            //save drawing
            val saveDialog = AlertDialog.Builder(this)
            saveDialog.setTitle(R.string.save_drawing)
            saveDialog.setMessage(R.string.save_drawing_msg)
            // Nothing is written to storage unless the user confirms.
            saveDialog.setPositiveButton(R.string.yes, object : DialogInterface.OnClickListener {
                // The view's drawing cache is turned on so getDrawingCache returns a bitmap of the
                // canvas. insertImage adds that bitmap to the MediaStore images collection under a
                // random UUID title ending in .png with the description "drawing". It returns the
                // new image's URI string, or null if the insert fails.
                override fun onClick(dialog: DialogInterface, which: Int) {
                    //save drawing
                    findViewById<DrawingView>(R.id.drawing).setDrawingCacheEnabled(true)
                    //attempt to save
                    val imgSaved: String? = MediaStore.Images.Media.insertImage(
                        getContentResolver(),
                        findViewById<DrawingView>(R.id.drawing).getDrawingCache(),
                        UUID.randomUUID().toString() + ".png",
                        "drawing"
                    )
                    //feedback
                    if (imgSaved != null) {
                        // A non-null URI string means the image was stored, so a confirmation
                        // toast is shown.
                        val savedToast = Toast.makeText(
                            getApplicationContext(),
                            R.string.drawing_saved,
                            Toast.LENGTH_SHORT
                        )
                        savedToast.show()
                    } else {
                        // A null result from insertImage means the insert failed, so an error
                        // toast is shown instead.
                        val unsavedToast = Toast.makeText(
                            getApplicationContext(),
                            R.string.drawing_error,
                            Toast.LENGTH_SHORT
                        )
                        unsavedToast.show()
                    }
                    // Frees the cached bitmap after every attempt, success or failure, so the next
                    // save builds a fresh one from the current canvas.
                    findViewById<DrawingView>(R.id.drawing).destroyDrawingCache()
                }
            })
            saveDialog.setNegativeButton(R.string.cancel, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    // Cancel closes the dialog without saving the drawing.
                    dialog.cancel()
                }
            })
            saveDialog.show()
        }
    }
}
