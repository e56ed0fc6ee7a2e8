/*
 * Robolectric tests of LessonsActivity, the lesson home screen. choose() clicks a drawer row and
 * returns the Intent it started. The tests check where each of the six rows leads and what a tap
 * on the title does.
 */
package org.dordevia.shuttletime.android.lessons

import android.content.Intent
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import org.dordevia.shuttletime.android.MainActivity
import org.dordevia.shuttletime.android.R
import org.dordevia.shuttletime.android.idleUntil
import org.dordevia.shuttletime.android.pdfview.BasicPDFViewActivity
import org.dordevia.shuttletime.android.resetGlide
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LessonsActivityTest {

    private lateinit var activity: LessonsActivity

    @Before
    fun start() {
        // Glide keeps a singleton across tests; tearing it down first stops an earlier test's
        // application from being used for this activity's images.
        resetGlide()
        activity = Robolectric.buildActivity(LessonsActivity::class.java).setup().get()
    }

    private fun choose(position: Int): Intent {
        val list = activity.findViewById<ListView>(R.id.list_slidermenu)
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun drawerRowsOpenTheOverviewTheGroupsAndTheRules() {
        val titles = activity.resources.getStringArray(R.array.lesson_items)
        assertEquals(6, activity.findViewById<ListView>(R.id.list_slidermenu).adapter.count)

        // Row 0 opens the PDF viewer on S1L0.pdf with the row's title.
        val overview = choose(0)
        assertEquals(BasicPDFViewActivity::class.java.name, overview.component!!.className)
        assertEquals(titles[0], overview.getStringExtra("title"))
        assertEquals("S1L0.pdf", overview.getStringExtra("pdfname"))
        // Rows 1 to 4 open the lesson groups with the group number row - 1, so row 1 is group 0.
        for (row in 1..4) {
            val group = choose(row)
            assertEquals(BasicLessonsActivity::class.java.name, group.component!!.className)
            assertEquals(row - 1, group.getIntExtra("Group", -1))
        }
        // Row 5 opens the rules document in the same viewer.
        assertEquals("basic-rules.pdf", choose(5).getStringExtra("pdfname"))
    }

    @Test
    fun titleTapLeavesTheMainScreenAloneAndTheCoverArrives() {
        // The cover image is set in the background; idleUntil waits for it and fails after ten
        // seconds.
        idleUntil { activity.findViewById<ImageView>(R.id.imageView).drawable != null }

        activity.findViewById<TextView>(R.id.text_view).performClick()
        val home = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        // NEW_TASK with CLEAR_TASK starts MainActivity in a fresh task, and the lessons screen
        // finishes itself.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, home.flags)
        assertTrue(activity.isFinishing)
    }
}
