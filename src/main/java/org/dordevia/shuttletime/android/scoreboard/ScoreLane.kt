/*
 * Shows one player's row, made of an editable name and three set-score cells inflated from
 * view_scoreboard_lane. Set numbers 1 to 3 pick the cell to write, colour or read. Any other set
 * number is ignored by the writers, and the readers parse the cell text back into an Int.
 */
package org.dordevia.shuttletime.android.scoreboard

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import org.dordevia.shuttletime.android.R

class ScoreLane @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    fun getName(): String {
        return findViewById<EditText>(R.id.playerName).text.toString()
    }

    fun setName(name: String?) {
        if(name != null) {
            findViewById<EditText>(R.id.playerName).setText(name)
        }
    }

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The init block runs during construction, before any method here can be called; attaching
        // the inflated views to this lane is what the findViewById lookups rely on.
        inflater.inflate(R.layout.view_scoreboard_lane, this)
    }

    fun setScoreForSet(set: Int, score: Int) {
        when(set) {
            1 -> setText(score.toString(), findViewById<TextView>(R.id.firstSetScore))
            2 -> setText(score.toString(), findViewById<TextView>(R.id.secondSetScore))
            3 -> setText(score.toString(), findViewById<TextView>(R.id.thirdSetScore))
        }
    }

    fun highlightSetWithColor(set: Int, colorId: Int) {
        when(set) {
            // colorId is a colour resource id, which ContextCompat.getColor resolves to the actual
            // colour value.
            1 -> findViewById<TextView>(R.id.firstSetScore).setTextColor(ContextCompat.getColor(context, colorId))
            2 -> findViewById<TextView>(R.id.secondSetScore).setTextColor(ContextCompat.getColor(context, colorId))
            3 -> findViewById<TextView>(R.id.thirdSetScore).setTextColor(ContextCompat.getColor(context, colorId))
        }
    }

    fun getFirstSetScore(): Int {
        // toInt throws NumberFormatException when the cell text is not a plain integer.
        return findViewById<TextView>(R.id.firstSetScore).text.toString().toInt()
    }

    fun getSecondSetScore(): Int {
        return findViewById<TextView>(R.id.secondSetScore).text.toString().toInt()
    }

    fun getThirdSetScore(): Int {
        return findViewById<TextView>(R.id.thirdSetScore).text.toString().toInt()
    }


    private fun setText(string: String, textView: TextView) {
        textView.text = string
    }

}
