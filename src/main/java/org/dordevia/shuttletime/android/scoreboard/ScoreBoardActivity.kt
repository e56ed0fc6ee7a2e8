/*
 * Runs a three-set score keeper. Two ScoreTickers hold the running points of the current set; the
 * Next Set button copies them into the ScoreBoard for that set, clears the tickers and advances
 * set until all three sets are recorded. The reset button clears the tickers, and once the match
 * is over it also wipes the board. Names typed into the board's lanes are mirrored to the tickers,
 * leaving goes through a confirmation dialog, and the tickers, the set counter and the recorded
 * sets are carried across recreation in the instance state bundle.
 */
package org.dordevia.shuttletime.android.scoreboard

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import org.dordevia.shuttletime.android.R
import org.dordevia.shuttletime.android.analytics.AnalyticsManager
import org.dordevia.shuttletime.android.pdfview.BasicPDFViewActivity

class ScoreBoardActivity : AppCompatActivity() {

    /**
     * Set being played, from 1 to 3; the value 4 means all three sets are recorded and the
     * next-set button finishes the activity. Example: three Next Set presses move it through 1, 2,
     * 3 and 4.
     */
    private var set = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scoreboard)
        setSupportActionBar(findViewById(R.id.toolbar))
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setHomeButtonEnabled(true)
        } else {
            Log.d("ScoreBoardActivity", "ActionBar is not Visible")
        }
        // Mid-match this only clears the running points of the current set; only when set is 4
        // does it also restart at set 1, clear the board and restore the button label.
        findViewById<Button>(R.id.scoreboard_reset).setOnClickListener {
            findViewById<ScoreTicker>(R.id.scoreticker_one).reset()
            findViewById<ScoreTicker>(R.id.scoreticker_two).reset()
            if(set == 4) {
                set = 1
                findViewById<ScoreBoard>(R.id.gameScoreBoard).resetScoreBoard()
                findViewById<Button>(R.id.scoreboard_next_set).text = "Next Set"
            }
        }
        findViewById<Button>(R.id.scoreboard_next_set).setOnClickListener {
            // Order matters here: the ticker scores are written to the board before the tickers
            // are reset, and the label check reads set before incrementSet runs, so recording set
            // 3 is what turns the button into Finish.
            if(set != 4) {
                findViewById<ScoreBoard>(R.id.gameScoreBoard)
                    .setScoreForSet(this.set, intArrayOf(findViewById<ScoreTicker>(R.id.scoreticker_one).score, findViewById<ScoreTicker>(R.id.scoreticker_two).score)
                )
                findViewById<ScoreTicker>(R.id.scoreticker_one).reset()
                findViewById<ScoreTicker>(R.id.scoreticker_two).reset()
                // Shows the reset button once the first set has been recorded.
                if (findViewById<Button>(R.id.scoreboard_reset).visibility != View.VISIBLE) {
                    findViewById<Button>(R.id.scoreboard_reset).visibility = View.VISIBLE
                }
                if (this.set == 3) {
                    findViewById<Button>(R.id.scoreboard_next_set).text = "Finish"
                }
                incrementSet()
            } else {
                finish()
            }
        }
        bindNameViews()
        AnalyticsManager.logViewAppear("Scoreboard")
    }

    private fun bindNameViews() {
        // Both lanes use the same playerName id, so each lookup goes through its own lane to reach
        // the right EditText.
        val playerOneName =
            findViewById<ScoreBoard>(R.id.gameScoreBoard).findViewById<ScoreLane>(R.id.playerOneLane).findViewById<EditText>(R.id.playerName)
        val playerTwoName =
            findViewById<ScoreBoard>(R.id.gameScoreBoard).findViewById<ScoreLane>(R.id.playerTwoLane).findViewById<EditText>(R.id.playerName)
        playerOneName.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Copies every edit of the lane name to the first ticker's name view; the ?. skips
                // this when getName returns null.
                findViewById<ScoreTicker>(R.id.scoreticker_one).getName()?.setText(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { /* Ignore */ }
            override fun afterTextChanged(s: Editable) {}
        })
        playerTwoName.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                findViewById<ScoreTicker>(R.id.scoreticker_two).getName()?.setText(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { /* Ignore */ }
            override fun afterTextChanged(s: Editable) {}
        })
        // Returning false leaves the action unconsumed, so the default editor handling still runs
        // after focus is cleared.
        playerOneName.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                playerOneName.clearFocus()
            }
            false
        }
        playerTwoName.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                playerTwoName.clearFocus()
            }
            false
        }
        // Runs after the watchers are attached, so these default names also reach the tickers
        // through onTextChanged.
        findViewById<ScoreBoard>(R.id.gameScoreBoard).setPlayerOneName(getString(R.string.player_one))
        findViewById<ScoreBoard>(R.id.gameScoreBoard).setPlayerTwoName(getString(R.string.player_two))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_scoreboard, menu)
        return true
    }

    /**
     * Back does not leave directly; it asks first, as the toolbar home button does.
     */
    override fun onBackPressed() {
        showDialog()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == android.R.id.home) {
            showDialog()
            return true
        }
        if (id == R.id.menu_rules) {

            // The title and pdfname extras are what this intent hands to BasicPDFViewActivity for
            // the rules document.
            val rulesIntent = Intent(this, BasicPDFViewActivity::class.java)
            rulesIntent.putExtra("title", this.getResources().getString(R.string.basic_rules))
            rulesIntent.putExtra("pdfname", "basic-rules.pdf")
            this.startActivity(rulesIntent)

            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun incrementSet() {
        this.set++
    }

    /**
     * Restores the ticker scores, the set being played and the sets recorded before it from the
     * keys written in onSaveInstanceState. A missing or unplayed set is skipped.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        findViewById<ScoreTicker>(R.id.scoreticker_one).score = savedInstanceState.getInt("scoreOne", 0)
        findViewById<ScoreTicker>(R.id.scoreticker_two).score = savedInstanceState.getInt("scoreTwo", 0)
        set = savedInstanceState.getInt("set", 1)
        // Example: a saved set of 3 restores sets 1 and 2 and passes null for set 3, which
        // setScoreForSet treats as a no-op.
        findViewById<ScoreBoard>(R.id.gameScoreBoard).setScoreForSet(1, savedInstanceState.getIntArray("S1Score")?.takeIf { set > 1 })
        findViewById<ScoreBoard>(R.id.gameScoreBoard).setScoreForSet(2, savedInstanceState.getIntArray("S2Score")?.takeIf { set > 2 })
        findViewById<ScoreBoard>(R.id.gameScoreBoard).setScoreForSet(3, savedInstanceState.getIntArray("S3Score")?.takeIf { set > 3 })
        if (set > 1) {
            findViewById<Button>(R.id.scoreboard_reset).visibility = View.VISIBLE
        }
        // Set 4 means the match is over, so the button label goes back to Finish after recreation.
        if (set == 4) {
            findViewById<Button>(R.id.scoreboard_next_set).text = "Finish"
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("scoreOne", findViewById<ScoreTicker>(R.id.scoreticker_one).score)
        outState.putInt("scoreTwo", findViewById<ScoreTicker>(R.id.scoreticker_two).score)
        // Each getter parses the lane's cell text with toInt, which throws NumberFormatException
        // if a cell does not hold a plain integer.
        outState.putIntArray("S1Score", findViewById<ScoreBoard>(R.id.gameScoreBoard).getFirstSetScore())
        outState.putIntArray("S2Score", findViewById<ScoreBoard>(R.id.gameScoreBoard).getSecondSetScore())
        outState.putIntArray("S3Score", findViewById<ScoreBoard>(R.id.gameScoreBoard).getThirdSetScore())
        outState.putInt("set", set)
        super.onSaveInstanceState(outState)
    }

    private fun showDialog() {
        val dialogBuilder = AlertDialog.Builder(this)

        // The dialog is not cancelable, so only its buttons close it; yes finishes the activity
        // and no just dismisses the dialog.
        dialogBuilder.setMessage(R.string.scoreboard_exit).setCancelable(false)
            .setPositiveButton(R.string.yes) { _, _ ->
                finish()
            }
            .setNegativeButton(R.string.no) { dialog, _ -> dialog.cancel() }

        val alert = dialogBuilder.create()
        alert.show()
    }
}
