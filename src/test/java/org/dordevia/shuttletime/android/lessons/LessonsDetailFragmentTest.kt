/*
 * Robolectric tests of the lesson detail shown in BasicLessonsActivity and of VideoPlayerActivity.
 * openLesson() opens group 1, row 0, so every file name carries the S2 group prefix and L11. tab()
 * switches between the plan, video and manual tabs, and rows() inflates each video row anew, so
 * each read sees the current files. watch() plays one video in a real VideoPlayerActivity and
 * hands its result back through a pause, stop, restart and resume, as when coming back from
 * another screen. Files written to filesDir before the lesson opens decide what the PDF view and
 * the video rows show.
 */
package org.dordevia.shuttletime.android.lessons

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import android.widget.VideoView
import com.github.barteksc.pdfviewer.PDFView
import java.io.File
import org.dordevia.shuttletime.android.R
import org.dordevia.shuttletime.android.idleUntil
import org.dordevia.shuttletime.android.util.LanguageCode
import org.dordevia.shuttletime.android.writePdf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class LessonsDetailFragmentTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Document names end in this language code, so the files written below match what the lesson
     * looks for.
     */
    private val code = LanguageCode.getCode()

    /** Opens the first lesson of the second group: lesson 11, files S2L11…, four videos. */
    private fun openLesson(): ActivityController<BasicLessonsActivity> {
        val controller = Robolectric.buildActivity(BasicLessonsActivity::class.java,
            Intent(app, BasicLessonsActivity::class.java).putExtra("Group", 1)).setup()
        val list = controller.get().findViewById<ListView>(R.id.list_slidermenu)
        // Group 1, row 0 is array index 10, which the file names count as lesson 11.
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        shadowOf(Looper.getMainLooper()).idle()
        return controller
    }

    private fun tab(activity: Activity, id: Int) {
        activity.findViewById<Button>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun rows(activity: Activity): List<View> {
        val list = activity.findViewById<ListView>(R.id.videoList)
        return (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
    }

    private fun colour(activity: Activity, id: Int) = (activity.findViewById<Button>(id).background as ColorDrawable).color

    /** Plays a video to its end (or backs out) and hands the player's result to the lesson. */
    private fun watch(controller: ActivityController<BasicLessonsActivity>, row: Int, toTheEnd: Boolean = true) {
        val activity = controller.get()
        rows(activity)[row].findViewById<ImageView>(R.id.video_play).performClick()
        // The row starts the player for a result; that Intent builds the player here and later
        // carries the result back.
        val started = shadowOf(activity).nextStartedActivityForResult
        val player = Robolectric.buildActivity(VideoPlayerActivity::class.java, started.intent).setup().get()
        // Calling the completion listener acts as the video reaching its end, while onBackPressed
        // leaves early.
        if (toTheEnd) shadowOf(player.findViewById<VideoView>(R.id.videoView)).onCompletionListener.onCompletion(null)
        else player.onBackPressed()
        // The lesson is paused and stopped while the player runs, receives the player's result
        // code and Intent, and only then restarts.
        controller.pause().stop()
        shadowOf(activity).receiveResult(started.intent, shadowOf(player).resultCode, shadowOf(player).resultIntent)
        controller.restart().resume()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun tabsShowThePlanTheVideosAndAMissingManualsError() {
        // A two-page plan for this lesson; the PDF view loads it in the background, so pageCount
        // is polled.
        writePdf(File(app.filesDir, "S2L11_$code.pdf"), 2)
        val activity = openLesson().get()

        val pdf = activity.findViewById<PDFView>(R.id.lesson)
        idleUntil { pdf.pageCount == 2 }
        assertEquals(View.VISIBLE, pdf.visibility)
        // The selected tab is dark red and the others red.
        assertEquals(app.getColor(R.color.dark_red), colour(activity, R.id.lessonSelect))
        assertEquals(app.getColor(R.color.red), colour(activity, R.id.videoSelect))

        tab(activity, R.id.videoSelect)
        assertEquals(View.VISIBLE, activity.findViewById<LinearLayout>(R.id.videoListLayout).visibility)
        // Four rows, named L11V1 to L11V4.
        assertEquals(listOf("L11V1.mp4", "L11V2.mp4", "L11V3.mp4", "L11V4.mp4"),
            rows(activity).map { it.findViewById<TextView>(R.id.video_description).text.toString() })
        assertEquals(app.getColor(R.color.dark_red), colour(activity, R.id.videoSelect))

        tab(activity, R.id.manualSelect)
        // No manual file exists for this lesson, so the manual tab must end on the no-content
        // error with the loading panel hidden.
        idleUntil { activity.findViewById<TextView>(R.id.no_content_error).visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.findViewById<LinearLayout>(R.id.pdf_loading).visibility)
    }

    @Test
    fun videoRowsDownloadDeleteAndPlayBySize() {
        val controller = openLesson()
        val activity = controller.get()
        tab(activity, R.id.videoSelect)

        val row = rows(activity)[0]
        row.findViewById<ImageView>(R.id.video_download).performClick()
        // While a download runs, a lock named after size and video with .lock exists in the cache
        // directory; medium is the size chosen by default.
        assertTrue(File(app.cacheDir, "medium-L11V1.mp4.lock").exists())
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.video_downloading).visibility)
        // The download cannot reach the server here, so the row offers it again.
        idleUntil { row.findViewById<View>(R.id.video_download).visibility == View.VISIBLE }
        assertEquals(View.INVISIBLE, row.findViewById<View>(R.id.video_delete).visibility)
        // After the failed download the lock is gone and the row offers download again, with
        // delete hidden.
        assertFalse(File(app.cacheDir, "medium-L11V1.mp4.lock").exists())

        rows(activity)[1].findViewById<ImageView>(R.id.video_play).performClick()
        val remote = shadowOf(activity).nextStartedActivityForResult
        assertEquals(LessonsDetailFragment.WATCH_VIDEO, remote.requestCode)
        // Not stored locally, so the player gets the remote address, built from the language code,
        // the size and the file name.
        assertEquals("https://s3-ap-southeast-1.amazonaws.com/shuttletime/$code/videos/medium/L11V2.mp4", remote.intent.getStringExtra("url"))
        // The preference key joins the lesson number and the video name.
        assertEquals("L11_Video_L11V2.mp4", remote.intent.getStringExtra("preferenceKey"))

        // With the large size chosen and large-L11V2.mp4 in filesDir, a newly inflated row offers
        // delete and plays the local file.
        activity.findViewById<RadioButton>(R.id.large).isChecked = true
        val large = File(app.filesDir, "large-L11V2.mp4").apply { writeText("video") }
        val row2 = rows(activity)[1]
        assertEquals(View.VISIBLE, row2.findViewById<View>(R.id.video_delete).visibility)
        row2.findViewById<ImageView>(R.id.video_play).performClick()
        assertEquals(Uri.fromFile(large).toString(), shadowOf(activity).nextStartedActivityForResult.intent.getStringExtra("url"))

        row2.findViewById<ImageView>(R.id.video_delete).performClick()
        // Deleting removes the file and brings the download button back.
        assertFalse(large.exists())
        assertEquals(View.VISIBLE, row2.findViewById<View>(R.id.video_download).visibility)
    }

    @Test
    fun playerReportsCompletionOnlyAtTheEnd() {
        // The player reads the address and preference key from its Intent and returns the key with
        // videoCompleted only after completion.
        val intent = Intent(app, VideoPlayerActivity::class.java).putExtra("url", "https://example.test/v.mp4").putExtra("preferenceKey", "L1_Video_L1V1.mp4")
        val player = Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).setup().get()
        val video = shadowOf(player.findViewById<VideoView>(R.id.videoView))
        assertEquals("https://example.test/v.mp4", video.videoURIString)
        // A prepared video hides the loading panel.
        video.onPreparedListener.onPrepared(MediaPlayer())
        assertEquals(View.GONE, player.findViewById<LinearLayout>(R.id.video_loading).visibility)
        video.onCompletionListener.onCompletion(null)
        assertEquals(Activity.RESULT_OK, shadowOf(player).resultCode)
        assertEquals("L1_Video_L1V1.mp4", shadowOf(player).resultIntent.getStringExtra("preferenceKey"))
        assertTrue(shadowOf(player).resultIntent.getBooleanExtra("videoCompleted", false))

        // A second player left with back must not report completion, and finishes.
        val left = Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).setup().get()
        left.onBackPressed()
        assertFalse(shadowOf(left).resultIntent.hasExtra("videoCompleted"))
        assertTrue(left.isFinishing)
    }

    @Test
    fun everyVideoAndBothDocumentsCompleteTheLesson() {
        // Both the plan and the manual exist for this lesson; each is viewed by opening its tab
        // and waiting for one page to load.
        writePdf(File(app.filesDir, "S2L11_$code.pdf"), 1)
        writePdf(File(app.filesDir, "S2L11TM_$code.pdf"), 1)
        val controller = openLesson()
        val activity = controller.get()
        idleUntil { activity.findViewById<PDFView>(R.id.lesson).pageCount == 1 }
        tab(activity, R.id.manualSelect)
        idleUntil { activity.findViewById<PDFView>(R.id.lesson).pageCount == 1 }
        tab(activity, R.id.videoSelect)
        // Videos 0 to 2 play to the end and the fourth is left early, so with three of four
        // finished the lesson stays unchecked.
        for (row in 0 until 3) watch(controller, row)
        watch(controller, 3, toTheEnd = false)
        val check = activity.findViewById<CheckBox>(R.id.completedCheck)
        assertFalse(check.isChecked)

        // Finishing the fourth video completes the set: the box is ticked, the video tab stays
        // selected and the flag is saved under the title at index 10.
        watch(controller, 3)
        assertEquals(View.VISIBLE, activity.findViewById<LinearLayout>(R.id.videoListLayout).visibility)
        assertEquals(app.getColor(R.color.dark_red), colour(activity, R.id.videoSelect))
        assertTrue(check.isChecked)
        val name = app.resources.getStringArray(R.array.starter_lesson_items)[10]
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(name + "_isCompleted", false))

        // A newly built BasicLessonsActivity reads the saved flag and shows the completed icon in
        // that row.
        val again = Robolectric.buildActivity(BasicLessonsActivity::class.java,
            Intent(app, BasicLessonsActivity::class.java).putExtra("Group", 1)).setup().get()
        val list = again.findViewById<ListView>(R.id.list_slidermenu)
        val icon = list.adapter.getView(0, null, list).findViewById<ImageView>(R.id.downloadIcon)
        assertEquals(R.drawable.ic_lesson_completed_check, shadowOf(icon.drawable).createdFromResId)
    }
}
