/*
 * Robolectric tests of BasicLessonsActivity, the lesson list of one group chosen by the "Group"
 * extra. start() builds the activity for a group. choose() clicks a drawer row and drains the main
 * looper so that the chosen lesson's view is in place. icon() tells which drawable resource a
 * row's download icon was created from. Titles come from starter_lesson_items, one array indexed
 * across all groups, so a row's position has to be offset by its group's start.
 */
package org.dordevia.shuttletime.android.lessons

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import java.io.File
import java.net.ServerSocket
import org.dordevia.shuttletime.android.R
import org.dordevia.shuttletime.android.animate
import org.dordevia.shuttletime.android.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class BasicLessonsActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * One title array for all groups; for example group 2 starts at index 12, so its row 1 is
     * lessons[13].
     */
    private val lessons = app.resources.getStringArray(R.array.starter_lesson_items)

    private fun start(group: Int): ActivityController<BasicLessonsActivity> =
        Robolectric.buildActivity(BasicLessonsActivity::class.java,
            Intent(app, BasicLessonsActivity::class.java).putExtra("Group", group)).setup()

    private fun choose(activity: BasicLessonsActivity, position: Int) {
        val list = activity.findViewById<ListView>(R.id.list_slidermenu)
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun icon(activity: BasicLessonsActivity, position: Int): Int {
        val list = activity.findViewById<ListView>(R.id.list_slidermenu)
        return shadowOf(list.adapter.getView(position, null, list).findViewById<ImageView>(R.id.downloadIcon).drawable).createdFromResId
    }

    @Test
    fun eachGroupListsItsOwnLessons() {
        // Groups 0 to 3 take the index ranges 0–9, 10–11, 12–17 and 18–21, that is 10, 2, 6 and 4
        // lessons.
        for ((group, range) in listOf(0 until 10, 10 until 12, 12 until 18, 18 until 22).withIndex()) {
            val list = start(group).get().findViewById<ListView>(R.id.list_slidermenu)
            assertEquals(range.count(), list.adapter.count)
            val titles = (0 until list.adapter.count).map { list.adapter.getView(it, null, list).findViewById<TextView>(R.id.title).text.toString() }
            assertEquals(range.map { lessons[it] }, titles)
        }
    }

    @Test
    fun drawerIconsShowDownloadedAndCompletedLessons() {
        // In group 2, row 0 (index 12) has nothing stored, row 1 (index 13) has its file S3L14.pdf
        // with group and lesson counted from one, and row 2 (index 14) is marked completed; the
        // icons must read download, done and completed.
        File(app.filesDir, "S3L14.pdf").writeText("pdf")
        // The completion key is the lesson title followed by _isCompleted.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(lessons[14] + "_isCompleted", true).commit()
        val activity = start(2).get()

        assertEquals(R.drawable.ic_action_download, icon(activity, 0))
        assertEquals(R.drawable.ic_download_done, icon(activity, 1))
        assertEquals(R.drawable.ic_lesson_completed_check, icon(activity, 2))
    }

    @Test
    fun downloadIconFetchesTheLessonFile() {
        // A listener on a free local port that takes one pending connection; with https.proxyPort
        // pointing at it, the download's first line is a CONNECT that names the host it asked for.
        val proxy = ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))
        val port = System.getProperty("https.proxyPort")
        System.setProperty("https.proxyPort", proxy.localPort.toString())
        try {
            val activity = start(0).get()
            val list = activity.findViewById<ListView>(R.id.list_slidermenu)
            list.adapter.getView(3, null, list).findViewById<ImageView>(R.id.downloadIcon).performClick()
            // accept waits at most five seconds, then throws and fails the test.
            proxy.soTimeout = 5000
            val request = proxy.accept().use { it.getInputStream().bufferedReader().readLine() }
            assertEquals("CONNECT s3-ap-southeast-1.amazonaws.com:443 HTTP/1.1", request)
        } finally {
            // The previous port is set back and the listener closed even when an assertion fails.
            System.setProperty("https.proxyPort", port)
            proxy.close()
        }
    }

    @Test
    fun chosenLessonShowsItsViewAndSurvivesRecreation() {
        val controller = start(2)
        choose(controller.get(), 1)
        val activity = controller.get()
        // Group 2 shows as Level 3, followed by the lesson title.
        assertEquals("Level 3 : " + lessons[13], activity.supportActionBar!!.title)
        val check = activity.findViewById<CheckBox>(R.id.completedCheck)
        assertEquals(View.VISIBLE, check.visibility)
        // The box shows completion but cannot be ticked by hand.
        assertFalse(check.isClickable)
        assertEquals(View.VISIBLE, activity.findViewById<ImageButton>(R.id.notes).visibility)
        // The lesson-plan tab button is dark red while it is the selected tab.
        assertEquals(app.getColor(R.color.dark_red), (activity.findViewById<Button>(R.id.lessonSelect).background as ColorDrawable).color)

        // recreate rebuilds the activity as on a configuration change, and the same lesson must
        // still be shown afterwards.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Level 3 : " + lessons[13], controller.get().supportActionBar!!.title)
    }

    @Test
    fun notesAreKeptPerLessonAndBackClosesTheNoteFirst() {
        val activity = start(0).get()
        choose(activity, 0)
        val note = activity.findViewById<NoteView>(R.id.noteview)
        activity.findViewById<ImageButton>(R.id.notes).performClick()
        // animate draws the window frame by frame so that the note's show and hide animations
        // finish before visibility is checked.
        animate(activity)
        assertEquals(View.VISIBLE, note.visibility)
        activity.findViewById<EditText>(R.id.notes_edittext).setText("Footwork first")
        activity.findViewById<Button>(R.id.notes_save).performClick()
        animate(activity)
        assertEquals(View.INVISIBLE, note.visibility)

        // Row 1 has no note yet, so the editor is empty, and going back to row 0 brings its saved
        // text back.
        choose(activity, 1)
        assertEquals("", activity.findViewById<EditText>(R.id.notes_edittext).text.toString())
        choose(activity, 0)
        assertEquals("Footwork first", activity.findViewById<EditText>(R.id.notes_edittext).text.toString())

        activity.findViewById<ImageButton>(R.id.notes).performClick()
        animate(activity)
        // With the note open, the first back press only closes it; the second finishes the
        // activity.
        activity.onBackPressed()
        animate(activity)
        assertEquals(View.INVISIBLE, activity.findViewById<NoteView>(R.id.noteview).visibility)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
