/*
 * Runs the lessons root screen: a toolbar, a side drawer listing the titles of
 * R.array.lesson_items, and a header image. onCreate builds the drawer rows and binds a toggle to
 * the toolbar, onPostCreate syncs that toggle, onStart loads the image with Glide and opens the
 * drawer, and onStop drops the image again. Taps in the drawer go to displayView, which maps the
 * row position to a PDF viewer or a lesson group screen and then closes the drawer.
 */
package org.dordevia.shuttletime.android.lessons

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import com.bumptech.glide.Glide
import java.util.ArrayList
import org.dordevia.shuttletime.android.MainActivity
import org.dordevia.shuttletime.android.NavDrawerItem
import org.dordevia.shuttletime.android.NavDrawerListAdapter
import org.dordevia.shuttletime.android.R
import org.dordevia.shuttletime.android.analytics.AnalyticsManager
import org.dordevia.shuttletime.android.pdfview.BasicPDFViewActivity

class LessonsActivity:AppCompatActivity() {

    private var mTitle: CharSequence? = null
    private var mDrawerTitle: CharSequence? = null

    private lateinit var mDrawerToggle: ActionBarDrawerToggle
    private lateinit var navMenuTitles: Array<String>
    private lateinit var navDrawerItems: ArrayList<NavDrawerItem>
    private lateinit var adapter: NavDrawerListAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lessons)

        setSupportActionBar(findViewById(R.id.toolbar) as Toolbar?)

        val textView = findViewById(R.id.text_view) as TextView
        textView.setTypeface(Typeface.createFromAsset(assets, "fonts/youareloved.ttf"))

        (findViewById(R.id.text_view) as TextView).setOnClickListener{
            val intent = Intent(this, MainActivity::class.java)
            // Clearing the task leaves MainActivity alone on the back stack, so Back cannot return
            // to this screen.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
        }

        navMenuTitles = resources.getStringArray(R.array.lesson_items)

        navDrawerItems = ArrayList()
        // There is one row per array entry, in array order, so a row position equals the array
        // index that displayView relies on.
        for (i in navMenuTitles.indices) {
            navDrawerItems.add(NavDrawerItem(navMenuTitles[i], R.drawable.ic_action_next_50))
        }
        adapter = NavDrawerListAdapter(applicationContext, navDrawerItems)
        val sideMenu = findViewById(R.id.list_slidermenu) as ListView
        sideMenu.adapter = adapter

        val actionBar = supportActionBar

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeButtonEnabled(true)
        } else {
            Log.d("LessonsActivity", "ActionBar is not Visible")
        }

        // Both drawer callbacks invalidate the options menu so that it is prepared again to match
        // the open or closed drawer.
        mDrawerToggle = object : ActionBarDrawerToggle(this,
                findViewById(R.id.drawer_layout) as DrawerLayout,
                findViewById(R.id.toolbar) as Toolbar?,
                R.string.app_name,
                R.string.app_name) {
            override fun onDrawerClosed(view: View) {
                invalidateOptionsMenu()
            }

            override fun onDrawerOpened(drawerView: View) {
                invalidateOptionsMenu()
            }
        }

        val layout = findViewById(R.id.drawer_layout) as DrawerLayout
        layout.setDrawerListener(mDrawerToggle)
        sideMenu.setOnItemClickListener { _, _, i, _ -> displayView(i) }
    }

    override fun onStart() {
        super.onStart()

        // This runs on every start, so coming back from a lesson shows the drawer open again with
        // the image reloaded.
        Glide.with(this)
                .load(R.drawable.lesson_page_image)
                .into(findViewById(R.id.imageView) as ImageView)
        (findViewById(R.id.drawer_layout) as DrawerLayout).openDrawer((findViewById(R.id.left_drawer) as RelativeLayout))
        AnalyticsManager.logViewAppear("Lessons Root Menu")
    }

    fun displayView(position: Int) {
        (findViewById(R.id.list_slidermenu) as ListView).setItemChecked(position, true)
        (findViewById(R.id.list_slidermenu) as ListView).setSelection(position)

        // Rows 1 to 4 are lesson groups passed on as a zero-based index; for example, tapping row
        // 3 sends Group = 2.
        val isLessonGroup = position in 1..4

        if (position == 0)
        {
            val intent = Intent(this, BasicPDFViewActivity::class.java)
            intent.putExtra("title", navMenuTitles[0])
            intent.putExtra("pdfname", "S1L0.pdf")
            startActivity(intent)
            AnalyticsManager.logViewAppear("Lessons Overview")
        }
        else if (isLessonGroup)
        {
            val intent = Intent(this, BasicLessonsActivity::class.java)
            intent.putExtra("Group", position-1)
            startActivity(intent)
        }
        else if (position == 5)
        {
            val intent = Intent(this, BasicPDFViewActivity::class.java)
            intent.putExtra("title",resources.getString(R.string.basic_rules))
            intent.putExtra("pdfname", "basic-rules.pdf")
            startActivity(intent)
            AnalyticsManager.logViewAppear("Basic Rules")
        }

        (findViewById(R.id.drawer_layout) as DrawerLayout?)?.closeDrawer((findViewById(R.id.left_drawer) as RelativeLayout?)!!)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // This runs after state restore so that the toolbar indicator matches whether the drawer
        // is open.
        mDrawerToggle.syncState()
    }

    fun onHomePressed() {
        // Unlike the title tap, no task flags are set here, so the new MainActivity goes on top of
        // the existing task before this screen finishes.
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun onStop() {
        // The image is cleared while the screen is hidden, which releases its drawable; onStart
        // loads it again.
        super.onStop()
        (findViewById(R.id.imageView) as ImageView).setImageDrawable(null)
    }

}
