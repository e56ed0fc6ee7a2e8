/*
 * Combines two ScoreLane rows, one per player, into a three-set score table inflated from
 * view_scoreboard. Each set's scores arrive as a two-entry array and are split across the two
 * lanes. The lane with the higher score gets that set's cell coloured green. The getters read the
 * lanes back into arrays in the same player-one, player-two order, and a reset puts zeros and
 * white back into every set cell.
 */
package org.dordevia.shuttletime.android.scoreboard

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import org.dordevia.shuttletime.android.R

class ScoreBoard @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with this as root attaches the layout's children to the board, which is what
        // lets the findViewById calls below find both lanes.
        inflater.inflate(R.layout.view_scoreboard, this)
    }

    /**
     * A null array leaves the board untouched; otherwise the array must hold at least two entries,
     * index 0 for player one and index 1 for player two, or the indexing throws.
     */
    fun setScoreForSet(set: Int, scores: IntArray?) {
        if(scores != null) {
            val playerOneScore = scores[0]
            val playerTwoScore = scores[1]
            findViewById<ScoreLane>(R.id.playerOneLane).setScoreForSet(set, playerOneScore)
            findViewById<ScoreLane>(R.id.playerTwoLane).setScoreForSet(set, playerTwoScore)
            if (playerOneScore > playerTwoScore) {
                indicateSetWinner(set, findViewById<ScoreLane>(R.id.playerOneLane))
            } else {
                indicateSetWinner(set, findViewById<ScoreLane>(R.id.playerTwoLane))
            }
        }
    }

    fun setPlayerOneName(name: String) {
        findViewById<ScoreLane>(R.id.playerOneLane).setName(name)
    }

    fun setPlayerTwoName(name: String) {
        findViewById<ScoreLane>(R.id.playerTwoLane).setName(name)
    }

    fun getFirstSetScore(): IntArray {
        return intArrayOf(findViewById<ScoreLane>(R.id.playerOneLane).getFirstSetScore(), findViewById<ScoreLane>(R.id.playerTwoLane).getFirstSetScore())
    }

    fun getSecondSetScore(): IntArray {
        return intArrayOf(findViewById<ScoreLane>(R.id.playerOneLane).getSecondSetScore(), findViewById<ScoreLane>(R.id.playerTwoLane).getSecondSetScore())
    }

    fun getThirdSetScore(): IntArray {
        return intArrayOf(findViewById<ScoreLane>(R.id.playerOneLane).getThirdSetScore(), findViewById<ScoreLane>(R.id.playerTwoLane).getThirdSetScore())
    }

    private fun indicateSetWinner(set: Int, winner: ScoreLane) {
        winner.highlightSetWithColor(set, R.color.green )
    }

    /**
     * Undoes both setScoreForSet and its green highlight for sets 1 to 3 in each lane.
     */
    fun resetScoreBoard() {
        for(i in 1..3) {
            findViewById<ScoreLane>(R.id.playerOneLane)
                .setScoreForSet(i, 0)
            findViewById<ScoreLane>(R.id.playerTwoLane)
                .setScoreForSet(i, 0)
            findViewById<ScoreLane>(R.id.playerOneLane).highlightSetWithColor(i, R.color.white )
            findViewById<ScoreLane>(R.id.playerTwoLane).highlightSetWithColor(i, R.color.white)
        }
    }
}
