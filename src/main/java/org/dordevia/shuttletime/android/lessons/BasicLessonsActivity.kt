/*
 * Shows the lessons of one lesson group: a navigation drawer lists that group's lessons, and
 * picking one loads a LessonsDisplayFragment into the content frame. The group index comes from
 * the launching intent's "Group" extra or from saved state. currentLesson is one-based, while
 * drawer positions are zero-based and relative to the group's first lesson. Every lesson load
 * rebinds the isNoteVisible, hideNote and onSavePref closures, so back presses and saved
 * preferences act on the fragment shown last. A RESULT_OK return from a WATCH_VIDEO request keeps
 * the drawer shut on the next resume and shows a LessonsDetailFragment instead.
 */
package org.dordevia.shuttletime.android.lessons

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import com.github.barteksc.pdfviewer.PDFView
import com.google.android.gms.common.util.Strings
import org.dordevia.shuttletime.android.MainActivity
import org.dordevia.shuttletime.android.R
import org.dordevia.shuttletime.android.analytics.AnalyticsManager
import org.dordevia.shuttletime.android.data.Lessons
import org.dordevia.shuttletime.android.lessons.interfaces.LessonCallback
import org.dordevia.shuttletime.android.model.LessonDrawerItem
import org.dordevia.shuttletime.android.util.PreferenceHelper

class BasicLessonsActivity : AppCompatActivity(), LessonCallback {

    private var navMenuLessonTitles: Array<String>? = null
    private var adapter: LessonDrawerListAdapter? = null
    private var mDrawerToggle: ActionBarDrawerToggle? = null
    private var mTitle: CharSequence? = null
    private var mDrawerTitle: CharSequence? = null
    /**
     * One-based number of the loaded lesson, with 0 until a lesson loads; it is saved as
     * "lessonNumber".
     */
    var currentLesson = 0
    /**
     * One-based counterpart of groupId, set when a lesson loads or state is restored.
     */
    var currentGroup = 0

    /**
     * Set by onActivityResult and cleared by the next onResume, which then shows the detail
     * fragment instead of opening the drawer.
     */
    private var keepDrawerClosed = false
    /**
     * Zero-based index into the Lessons offset and count arrays; lesson_items is read at groupId +
     * 1.
     */
    private var groupId: Int? = null
    private var lessonTitles: Array<String>? = null
    private var lessonDrawerItems: ArrayList<LessonDrawerItem>? = null
    /**
     * Until a lesson loads, these defaults let back presses fall through and make hideNote and
     * onSavePref do nothing.
     */
    private var isNoteVisible: () -> Boolean = { false }
    private var hideNote: () -> Any = { {} }
    var onSavePref: () -> Any = { {} }
    companion object{
        const val LESSON_NAME = "lesson_name"
        const val LESSON_POSITION = "lesson_position"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lessons_starter)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        navMenuLessonTitles = resources.getStringArray(R.array.starter_lesson_items)
        if(savedInstanceState != null){
            // The restored lesson number is one-based, so displayView receives it minus one; a
            // saved 0 gives -1, which fails the range check and loads no fragment.
            currentLesson = savedInstanceState.getInt("lessonNumber")
            this.groupId = savedInstanceState.getInt("groupNumber")
            currentGroup = (groupId ?: 0) + 1
            displayView(currentLesson - 1)
        } else {
            // Without the extra, the first group, 0, is used.
            this.groupId = intent.getIntExtra("Group", 0)
        }
        findViewById<TextView>(R.id.text_view).typeface = Typeface.createFromAsset(assets, "fonts/youareloved.ttf")
        // Clears the task while returning to MainActivity, so back cannot come back to this
        // screen.
        findViewById<TextView>(R.id.text_view).setOnClickListener {
            val intent = Intent(this, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
        }
        lessonTitles = resources.getStringArray(R.array.lesson_items)
        // For example, group 0 takes its title from lesson_items[1].
        title = this.lessonTitles!![groupId!! + 1]

        lessonDrawerItems = ArrayList()
        val lessons = Lessons()
        // i is an absolute index into starter_lesson_items, so file names use it directly; with
        // group 0 and i = 2 the name is "S1L3.pdf".
        for (i in lessons.lessonOffset[groupId!!] until lessons.lessonsCount[groupId!!]) {
            lessonDrawerItems!!.add(LessonDrawerItem(navMenuLessonTitles!![i], R.drawable.ic_action_next_50, R.drawable.ic_action_download, ("S" + (groupId!! + 1)) + "L" + (i + 1) + ".pdf"))
        }
        adapter = LessonDrawerListAdapter(applicationContext, lessonDrawerItems!!)
        findViewById<ListView>(R.id.list_slidermenu)!!.adapter = adapter
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(false)
            supportActionBar!!.setHomeButtonEnabled(false)
        } else {
            Log.d("BasicLessonsActivity", "ActionBar is not Visible")
        }

        mDrawerToggle = object : ActionBarDrawerToggle( /* parent activity */this, /* DrawerLayout object */
                findViewById<DrawerLayout>(R.id.drawer_layout), /* toolbar */
                findViewById<Toolbar>(R.id.toolbar), /* "open drawer" description for accessibility */
                R.string.app_name, /* "close drawer" description for accessibility */
                R.string.app_name) {
            override fun onDrawerClosed(drawerView: View) {
                invalidateOptionsMenu() // creates call to onPrepareOptionsMenu()
            }

            override fun onDrawerOpened(drawerView: View) {
                invalidateOptionsMenu() // creates call to onPrepareOptionsMenu()
            }
        }
        findViewById<DrawerLayout>(R.id.drawer_layout)!!.setDrawerListener(mDrawerToggle)
        // The clicked position is relative to the group's first lesson, matching the order the
        // items were added in.
        findViewById<ListView>(R.id.list_slidermenu)?.setOnItemClickListener { view, v, position, id -> displayView(position) }
        // The background image stays in place of the PDF view until a lesson fragment replaces the
        // content.
        findViewById<PDFView>(R.id.pdfView).visibility = View.GONE
        findViewById<ImageView>(R.id.background_image).visibility = View.VISIBLE
        AnalyticsManager.logViewAppear(lessonTitles!![groupId!! + 1])
    }

    /**
     * On a normal resume the drawer opens, so the user picks a lesson; after a finished video, the
     * lesson and manual buttons turn red, the video button dark red, and detail fragment 2 is
     * shown.
     */
    override fun onResume() {
        super.onResume()
        if (keepDrawerClosed) {
            keepDrawerClosed = false
            findViewById<Button>(R.id.lessonSelect).setBackgroundColor(resources.getColor(R.color.red))
            findViewById<Button>(R.id.videoSelect).setBackgroundColor(resources.getColor(R.color.dark_red))
            findViewById<Button>(R.id.manualSelect).setBackgroundColor(resources.getColor(R.color.red))
            supportFragmentManager.beginTransaction().replace(R.id.detailContainer,
                    LessonsDetailFragment().newInstance(2)).commit()
        } else {
            findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(findViewById<RelativeLayout>(R.id.left_drawer))
        }
    }

    fun displayView(position: Int) {
        findViewById<ListView>(R.id.list_slidermenu)!!.setItemChecked(position, true)
        findViewById<ListView>(R.id.list_slidermenu)!!.setSelection(position)
        // Only positions 0 to 9 load a fragment; the drawer closes either way.
        if (position >= 0 && position < 10) {
            loadFragment(position)
        }
        findViewById<DrawerLayout>(R.id.drawer_layout)?.closeDrawer(findViewById<RelativeLayout>(R.id.left_drawer))
    }

    /**
     * Redraws the drawer list so changed icons become visible.
     */
    fun invalidateMenu() {
        adapter?.notifyDataSetChanged()
    }

    private fun loadFragment(position: Int) {
        val bundle = Bundle()
        bundle.putInt("lesson", position + 1)
        bundle.putInt(LESSON_POSITION, position)
        // The title index adds the group's offset; with offset 5 and position 2, the name comes
        // from index 7 and "lesson" is 3.
        bundle.putString(LESSON_NAME,navMenuLessonTitles!![Lessons().lessonOffset[groupId!!] + position])
        currentLesson = bundle.getInt("lesson")
        bundle.putInt("Group", this.groupId!!)
        currentGroup = this.groupId!! + 1

        // Create LessonsDisplayFragment with bundle
        val fragment = LessonsDisplayFragment()
        fragment.arguments = bundle
        fragment.setLessonCallback(this)

        // These closures hold this fragment instance until the next loadFragment call replaces
        // them.
        isNoteVisible = { fragment.isNoteVisible() }
        hideNote = { fragment.hideNote() }
        onSavePref = { fragment.checkIfCompleted() }
        supportFragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle!!.syncState()
    }

    override fun onBackPressed() {
        // An open note is closed first; only when no note shows does back leave the activity.
        if(!isNoteVisible()){
            super.onBackPressed()
        } else {
            hideNote()
        }

    }

    fun onHomePressed() {
        // Unlike the title tap, this does not clear the task before finishing.
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // These keys are read back in onCreate to restore the group and reload the lesson.
        outState.putInt("lessonNumber",currentLesson)
        outState.putInt("groupNumber",this.groupId ?: 0)
    }


    /**
     * Stores true under the key, then lets the current fragment check whether its lesson is
     * complete.
     */
    private fun savePref(prefKey: String) {
        val fullPref = PreferenceHelper(this)
        fullPref.save(prefKey, true)
        onSavePref()
    }

    override fun onLessonCompleted(lessonPosition: Int) {
        // lessonPosition picks the drawer row whose icon becomes the completed check.
        adapter?.setIconForLesson(R.drawable.ic_lesson_completed_check, lessonPosition)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the WATCH_VIDEO request is handled; any other result leaves the
        // drawer and preferences unchanged.
        if ((resultCode == Activity.RESULT_OK) &&
                (requestCode == LessonsDetailFragment.WATCH_VIDEO)) {
            findViewById<DrawerLayout>(R.id.drawer_layout)?.closeDrawer(findViewById<RelativeLayout>(R.id.left_drawer))
            keepDrawerClosed = true
            val preferenceKey = data?.extras?.getString("preferenceKey")
            // A missing extra counts as not completed, and a blank key saves nothing.
            val videoCompleted = data?.extras?.getBoolean("videoCompleted") ?: false
            if (!Strings.isEmptyOrWhitespace(preferenceKey) && videoCompleted) {
                preferenceKey?.let { savePref(it) }
            }
        }
    }

}
