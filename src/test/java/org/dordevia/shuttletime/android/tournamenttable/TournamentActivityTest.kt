/*
 * Checks the tournament table: mirrored player names, row scores summed into a total and a rank,
 * storage across activity instances, one table per tab, and a reset that asks first. `cell` reads
 * the TextView at a row and column of the table. `type` sets text and fires IME_ACTION_DONE, which
 * is how the tests commit a value. In the layout these tests rely on, rows 1 to 4 are the players,
 * column 1 holds names, columns 2 to 5 take scores, column 6 shows the total and column 7 the
 * rank.
 */
package org.dordevia.shuttletime.android.tournamenttable

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.tabs.TabLayout
import org.dordevia.shuttletime.android.R
import org.dordevia.shuttletime.android.answerDialog
import org.dordevia.shuttletime.android.animate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class TournamentActivityTest {

    private fun open() = Robolectric.buildActivity(TournamentActivity::class.java).setup().get()

    /**
     * Row 0 is the header row; each row child must be a TableRow and each cell a TextView, or the
     * casts throw.
     */
    private fun cell(activity: TournamentActivity, row: Int, column: Int): TextView =
        (activity.findViewById<TableLayout>(R.id.tournament_table).getChildAt(row) as TableRow).getChildAt(column) as TextView

    private fun type(activity: TournamentActivity, row: Int, column: Int, text: String) {
        val cell = cell(activity, row, column) as EditText
        cell.setText(text)
        cell.onEditorAction(EditorInfo.IME_ACTION_DONE)
    }

    /**
     * Reads one column for the four player rows, skipping the header row 0.
     */
    private fun column(activity: TournamentActivity, column: Int) = (1..4).map { cell(activity, it, column).text.toString() }

    @Test
    fun namesAreLinkedAndScoresSumIntoRankedTotals() {
        val activity = open()
        assertEquals(listOf("Player 1", "Player 2", "Player 3", "Player 4"), column(activity, 1))
        // Header cell (0,2) and name cell (2,1) mirror each other, and so do (3,1) and (0,3).
        type(activity, 0, 2, "Ana")
        assertEquals("Ana", cell(activity, 2, 1).text.toString())
        type(activity, 3, 1, "Ben")
        assertEquals("Ben", cell(activity, 0, 3).text.toString())
        // Cell (2,3) is a row's cell against its own player: it cannot take focus and has the red
        // background.
        val own = cell(activity, 2, 3)
        assertFalse(own.isFocusable)
        assertEquals(R.drawable.square_background_red, shadowOf(own.background).createdFromResId)

        // Row 1 gets 3, "x" and 4; the "x" is shown as "0", so the total is 3 + 0 + 4 = 7.
        type(activity, 1, 3, "3"); type(activity, 1, 4, "x"); type(activity, 1, 5, "4")
        assertEquals("0", cell(activity, 1, 4).text.toString())
        type(activity, 2, 2, "7")
        type(activity, 3, 2, "2")
        type(activity, 4, 2, "-9")
        // Totals 7, 7, 2 and -9 give ranks 1, 1, 3 and 4: tied rows share a rank, and the next
        // rank skips the places they took.
        assertEquals(listOf("7", "7", "2", "-9"), column(activity, 6))
        assertEquals(listOf("1", "1", "3", "4"), column(activity, 7))

        // A second activity shows the same totals and names, so the entries are stored beyond the
        // first instance.
        val reopened = open()
        assertEquals(listOf("7", "7", "2", "-9"), column(reopened, 6))
        assertEquals("Ana", cell(reopened, 0, 2).text.toString())
        val tableRow = activity.findViewById<TableLayout>(R.id.tournament_table).getChildAt(1) as TableRow
        // A TournamentTableRow built directly has the same number of cells as a row in the table.
        assertEquals(tableRow.childCount, TournamentTableRow(activity).childCount)
    }

    @Test
    fun eachTabKeepsItsOwnTable() {
        val activity = open()
        type(activity, 1, 3, "5")
        val tabs = activity.findViewById<TabLayout>(R.id.tournament_tabs)
        assertEquals(6, tabs.tabCount)

        // Tab 2 starts with an empty score cell and a total of "0", so the value typed on tab 0
        // does not carry over.
        tabs.getTabAt(2)!!.select()
        animate(activity)
        assertEquals("", cell(activity, 1, 3).text.toString())
        assertEquals("0", cell(activity, 1, 6).text.toString())
        type(activity, 1, 3, "9")

        // Switching back and forth shows 5 on tab 0 and 9 on tab 2, each tab's own value.
        tabs.getTabAt(0)!!.select()
        animate(activity)
        assertEquals("5", cell(activity, 1, 6).text.toString())
        tabs.getTabAt(2)!!.select()
        animate(activity)
        assertEquals("9", cell(activity, 1, 6).text.toString())
    }

    @Test
    fun clearAsksThenRestoresTheTemplateAndScheduleOpens() {
        val activity = open()
        type(activity, 1, 3, "5")
        // Reset asks first: the negative answer keeps the total of 5, and the positive answer sets
        // it to 0, in this activity and in a new one.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.tournament_reset))
        answerDialog(AlertDialog.BUTTON_NEGATIVE)
        assertEquals("5", cell(activity, 1, 6).text.toString())

        activity.onOptionsItemSelected(RoboMenuItem(R.id.tournament_reset))
        answerDialog(AlertDialog.BUTTON_POSITIVE)
        assertEquals("0", cell(activity, 1, 6).text.toString())
        assertEquals("0", cell(open(), 1, 6).text.toString())

        // The schedule item starts an activity for "match-schedule.pdf".
        activity.onOptionsItemSelected(RoboMenuItem(R.id.tournament_schedule))
        assertEquals("match-schedule.pdf", shadowOf(activity).nextStartedActivity.getStringExtra("pdfname"))
    }
}
