/*
 * Shows a tournament table under six numbered tabs and animates a swap each time a tab is chosen.
 * The table slides out, is reloaded for the new tab's position, then slides back in from the
 * opposite side. The options menu offers a table reset after confirmation and opens a match
 * schedule PDF in a separate viewer activity. oldTab is the only state, and each slide direction
 * is chosen from it.
 */
package org.dordevia.shuttletime.android.tournamenttable

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.android.material.tabs.TabLayout

import org.dordevia.shuttletime.android.R
import org.dordevia.shuttletime.android.analytics.AnalyticsManager
import org.dordevia.shuttletime.android.pdfview.BasicPDFViewActivity

class TournamentActivity: AppCompatActivity() {
    /**
     * Position of the previously shown tab. It is updated only once the slide-in starts, so both
     * halves of a transition compare against the same old value.
     */
    private var oldTab: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tournament)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        init()

        AnalyticsManager.logViewAppear("Competition Table")
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_tournament_table, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The table is cleared only after the user confirms; choosing no just closes the
            // dialog.
            R.id.tournament_reset -> {
                AlertDialog.Builder(this).setTitle(R.string.clear_table)
                        .setMessage(R.string.clear_table_msg)
                        .setPositiveButton(R.string.yes) { dialog, _ ->
                            findViewById<TournamentTable>(R.id.table).reset()
                            dialog!!.dismiss()
                        }.setNegativeButton(R.string.no) { dialog, _ ->
                            dialog!!.dismiss()
                        }.show()
                return true
            }
            R.id.tournament_schedule -> {
                val pdfIntent = Intent(this, BasicPDFViewActivity::class.java)
                pdfIntent.putExtra("title", this.resources.getString(R.string.match_schedule))
                pdfIntent.putExtra("pdfname", "match-schedule.pdf")
                // This branch has no return of its own, so after the viewer is launched, control
                // falls through to the superclass handler.
                this.startActivity(pdfIntent)
            }
        }
        return super.onOptionsItemSelected(item)
    }


    private fun init() {
        (1..6).forEach {
            val tab = findViewById<TabLayout>(R.id.tournament_tabs).newTab()
            tab.text = "$it"
            findViewById<TabLayout>(R.id.tournament_tabs).addTab(tab)
        }

        findViewById<TabLayout>(R.id.tournament_tabs).setOnTabSelectedListener(
                object : TabLayout.OnTabSelectedListener {
                    override fun onTabSelected(tab: TabLayout.Tab?) {
                        scrollOffScreen(tab!!.position)
                    }

                    override fun onTabReselected(tab: TabLayout.Tab?) {
                    }

                    override fun onTabUnselected(tab: TabLayout.Tab?) {
                    }

                }
        )
    }

    private fun returnToScreen(position: Int) {
        findViewById<TournamentTable>(R.id.table).visibility = View.VISIBLE
        val slideIn: Animation
        if (position > oldTab) {
            slideIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_right)
        } else {
            slideIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_left)
        }
        slideIn.duration = 500
        findViewById<TournamentTable>(R.id.table).startAnimation(slideIn)
        oldTab = position
    }

    private fun repopulate(position: Int) {
        findViewById<TournamentTable>(R.id.table).load(position)
    }

    private fun scrollOffScreen(position: Int) {
        // The direction follows the tab move. Going from position 1 to 4 slides the table out to
        // the left here, and returnToScreen then slides it in from the right.
        val slideOut: Animation = if (position > oldTab) {
            AnimationUtils.loadAnimation(this, R.anim.slide_out_left)!!
        } else {
            AnimationUtils.loadAnimation(this, R.anim.slide_out_right)!!
        }
        slideOut.duration = 500
        // Keeps the table in its slid-out state after the animation ends, so it does not snap back
        // into place before the reload.
        slideOut.fillAfter = true
        slideOut.setAnimationListener(
                object : Animation.AnimationListener {
                    // The table is reloaded while it is off screen and only then brought back, so
                    // the old tab's content never slides in.
                    override fun onAnimationEnd(animation: Animation?) {
                        repopulate(position)
                        returnToScreen(position)
                    }

                    override fun onAnimationRepeat(animation: Animation?) {

                    }

                    override fun onAnimationStart(animation: Animation?) {

                    }
                }
        )
        findViewById<TournamentTable>(R.id.table).startAnimation(slideOut)
        // Marked invisible right after the slide-out starts; returnToScreen restores visibility
        // once the new tab's content is loaded.
        findViewById<TournamentTable>(R.id.table).visibility = View.INVISIBLE

    }

}
