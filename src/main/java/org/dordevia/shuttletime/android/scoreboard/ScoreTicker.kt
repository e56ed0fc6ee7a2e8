/*
 * Builds a score counter from an inflated layout: one of two button columns is hidden according to
 * the mirrored attribute, and the visible column's two images step the score up or down. The score
 * property holds the value and keeps the label in step with it. up() and down() keep it between 0
 * and 30, and reset() sets it back to 0.
 */
package org.dordevia.shuttletime.android.scoreboard

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import org.dordevia.shuttletime.android.R

class ScoreTicker(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var upButton: ImageView? = null
    private var downButton: ImageView? = null
    private var scoreText: TextView? = null
    private var name: TextView? = null

    fun getName() = name

    private val limit: Int = 30

    /**
     * Kotlin runs initializers in declaration order, so this block must come after the view
     * fields; if it came first, their null initializers would run afterwards and wipe out the
     * views found here.
     */
    init {
        init(context, attrs)
    }

    constructor(context: Context): this(context, null)

    private fun init(context:Context, attrs: AttributeSet?) {
        val array: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.ScoreTicker)
        // Whether the buttons sit on the other side
        val mirrored = array.getBoolean(R.styleable.ScoreTicker_mirrored, false)
        array.recycle()
        val inflater:LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val parent:LinearLayout = inflater.inflate(R.layout.view_scoreticker, this) as LinearLayout
        val unusedSide : LinearLayout
        val usedSide : LinearLayout
        // By default the buttons use the left column; mirrored moves them to the right column, and
        // the other column is removed from the layout with GONE.
        if(mirrored){
            unusedSide = parent.findViewById(R.id.view_scoreticker_left)
            usedSide = parent.findViewById(R.id.view_scoreticker_right)
        }else{
            unusedSide = parent.findViewById(R.id.view_scoreticker_right)
            usedSide = parent.findViewById(R.id.view_scoreticker_left)
        }
        unusedSide.visibility = View.GONE


        // This relies on the order inside the column: child 0 must be the up image and child 1 the
        // down image.
        upButton = usedSide.getChildAt(0) as ImageView
        downButton = usedSide.getChildAt(1) as ImageView
        scoreText = parent.findViewById(R.id.view_scoreticker_score)
        scoreText!!.text = "0"
        name = parent.findViewById(R.id.view_scoreticker_name)
        upButton?.setOnClickListener({ up() })
        downButton?.setOnClickListener({ down() })

    }

    private fun up() {
        if (score < limit) {
            score +=1
            scoreText!!.text = score.toString()
        }
    }

    private fun down() {
        if (score > 0) {
            score -= 1
            scoreText!!.text = score.toString()
        }
    }

    var score: Int = 0
        set(value) { // custom setter
            // Any value of 0 or less is stored as 0, so setting -3 shows 0.
            if(value > 0){
                field = value
                scoreText!!.text = score.toString()
            }else{
                field = 0
                scoreText!!.text = score.toString()
            }
        }

    fun reset() {
        score = 0
        scoreText!!.text = score.toString()
    }
}
