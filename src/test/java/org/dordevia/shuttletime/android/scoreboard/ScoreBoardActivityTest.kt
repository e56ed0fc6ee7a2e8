/*
 * Drives the score board screen by clicking its views, then checks the tickers, each lane's set
 * scores and their colours, the next and reset buttons, state after recreation, and the menu. Each
 * test instance builds one controller through setup(). The helpers find views by ID: a ticker, one
 * of its button columns, the score it shows, a lane, and a set cell in a lane. The `activity`
 * property reads the controller again on every use, so lookups made after recreate() reach the new
 * instance.
 */
package org.dordevia.shuttletime.android.scoreboard

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.dordevia.shuttletime.android.R
import org.dordevia.shuttletime.android.answerDialog
import org.dordevia.shuttletime.android.pdfview.BasicPDFViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class ScoreBoardActivityTest {

    private val controller: ActivityController<ScoreBoardActivity> = Robolectric.buildActivity(ScoreBoardActivity::class.java).setup()
    /**
     * A getter rather than a stored value: after controller.recreate() the controller returns a
     * new activity, and a stored reference would still point at the old one.
     */
    private val activity get() = controller.get()

    private fun ticker(id: Int) = activity.findViewById<ScoreTicker>(id)
    private fun buttons(id: Int, side: Int) = ticker(id).findViewById<LinearLayout>(side)
    /**
     * Ticker one's buttons sit in its left column and every other ticker's in its right column;
     * the first child is the button that raises the score, as the 31 clicks in the first test
     * show.
     */
    private fun up(id: Int, times: Int) = repeat(times) {
        buttons(id, if (id == R.id.scoreticker_one) R.id.view_scoreticker_left else R.id.view_scoreticker_right).getChildAt(0).performClick()
    }
    private fun shown(id: Int) = ticker(id).findViewById<TextView>(R.id.view_scoreticker_score).text.toString()
    private fun lane(id: Int) = activity.findViewById<ScoreBoard>(R.id.gameScoreBoard).findViewById<ScoreLane>(id)
    private fun set(lane: Int, id: Int) = lane(lane).findViewById<TextView>(id)
    private fun next() = activity.findViewById<Button>(R.id.scoreboard_next_set).performClick()
    private fun reset() = activity.findViewById<Button>(R.id.scoreboard_reset).performClick()
    /**
     * The colour the tests expect on a set's winning score.
     */
    private val green get() = activity.getColor(R.color.green)

    @Test
    fun tickersCountBetweenZeroAndThirtyWithTheLaneNames() {
        // Ticker two's left column is hidden, which is why `up` uses its right column.
        assertEquals(View.GONE, buttons(R.id.scoreticker_two, R.id.view_scoreticker_left).visibility)
        // 31 clicks show only "30", so the score stops at 30; pressing the second button of ticker
        // two at zero still shows "0".
        up(R.id.scoreticker_one, 31)
        assertEquals("30", shown(R.id.scoreticker_one))
        buttons(R.id.scoreticker_two, R.id.view_scoreticker_right).getChildAt(1).performClick()
        assertEquals("0", shown(R.id.scoreticker_two))

        assertEquals(activity.getString(R.string.player_one), ticker(R.id.scoreticker_one).getName()!!.text.toString())
        // A name typed in a lane shows up on the matching ticker.
        lane(R.id.playerTwoLane).findViewById<EditText>(R.id.playerName).setText("Mia")
        assertEquals("Mia", ticker(R.id.scoreticker_two).getName()!!.text.toString())
    }

    @Test
    fun setsAreRecordedWithTheirWinnersUntilFinish() {
        // Reset stays invisible until a set has been recorded.
        assertEquals(View.INVISIBLE, activity.findViewById<Button>(R.id.scoreboard_reset).visibility)
        // 21 against 15, then next: both first-set cells take these scores, the winner's cell
        // turns green, the tickers go back to 0 and reset appears.
        up(R.id.scoreticker_one, 21); up(R.id.scoreticker_two, 15)
        next()
        assertEquals("21", set(R.id.playerOneLane, R.id.firstSetScore).text)
        assertEquals("15", set(R.id.playerTwoLane, R.id.firstSetScore).text)
        assertEquals(green, set(R.id.playerOneLane, R.id.firstSetScore).currentTextColor)
        assertEquals("0", shown(R.id.scoreticker_one))
        assertEquals(View.VISIBLE, activity.findViewById<Button>(R.id.scoreboard_reset).visibility)

        // With a 5 to 5 tie, the test expects player two's second-set cell in green.
        up(R.id.scoreticker_one, 5); up(R.id.scoreticker_two, 5)
        next()
        assertEquals(green, set(R.id.playerTwoLane, R.id.secondSetScore).currentTextColor)
        // Reset clears only the running ticker score (3 back to 0); the recorded first set keeps
        // its 21.
        up(R.id.scoreticker_one, 3)
        reset()
        assertEquals("0", shown(R.id.scoreticker_one))
        assertEquals("21", set(R.id.playerOneLane, R.id.firstSetScore).text)

        // Recording the third set changes the button text to "Finish", and pressing it once more
        // finishes the activity.
        next()
        assertEquals("Finish", activity.findViewById<Button>(R.id.scoreboard_next_set).text)
        next()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun resetAfterTheLastSetClearsTheSets() {
        up(R.id.scoreticker_one, 2)
        // Two points, then three presses fill all three sets, so the reset below starts from the
        // finished state.
        repeat(3) { next() }
        reset()
        // After the last set, reset clears the set cells to "0" in white and brings the button
        // text back to "Next Set".
        assertEquals("0", set(R.id.playerOneLane, R.id.firstSetScore).text)
        assertEquals(activity.getColor(R.color.white), set(R.id.playerOneLane, R.id.firstSetScore).currentTextColor)
        assertEquals("Next Set", activity.findViewById<Button>(R.id.scoreboard_next_set).text)
    }

    @Test
    fun scoresSurviveRecreation() {
        up(R.id.scoreticker_one, 11); up(R.id.scoreticker_two, 4)
        next()
        up(R.id.scoreticker_two, 7)
        // Recreation runs between a recorded set and a running score; the ticker value, the set
        // text and colour, and the reset button all come back.
        controller.recreate()
        assertEquals("7", shown(R.id.scoreticker_two))
        assertEquals("11", set(R.id.playerOneLane, R.id.firstSetScore).text)
        assertEquals(green, set(R.id.playerOneLane, R.id.firstSetScore).currentTextColor)
        assertEquals(View.VISIBLE, activity.findViewById<Button>(R.id.scoreboard_reset).visibility)
        assertEquals(activity.getColor(R.color.white), set(R.id.playerTwoLane, R.id.thirdSetScore).currentTextColor)

        // A set recorded after recreation goes into the second column, and the first set's scores
        // stay in place.
        next()
        assertEquals("11", set(R.id.playerOneLane, R.id.firstSetScore).text)
        assertEquals("4", set(R.id.playerTwoLane, R.id.firstSetScore).text)
        assertEquals("7", set(R.id.playerTwoLane, R.id.secondSetScore).text)
    }

    @Test
    fun rulesOpenAndLeavingAsksFirst() {
        // The rules item starts the PDF activity for "basic-rules.pdf".
        activity.onOptionsItemSelected(RoboMenuItem(R.id.menu_rules))
        val rules = shadowOf(activity).nextStartedActivity
        assertEquals(BasicPDFViewActivity::class.java.name, rules.component!!.className)
        assertEquals("basic-rules.pdf", rules.getStringExtra("pdfname"))

        // Leaving by back or by home goes through a dialog: the negative answer keeps the activity
        // open and the positive answer finishes it.
        activity.onBackPressed()
        answerDialog(AlertDialog.BUTTON_NEGATIVE)
        assertFalse(activity.isFinishing)
        activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        answerDialog(AlertDialog.BUTTON_POSITIVE)
        assertTrue(activity.isFinishing)
    }
}
