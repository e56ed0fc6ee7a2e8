/*
 * Home screen that builds a navigation drawer from a string-array resource and sends each drawer
 * position to a feature screen, a web page or an outside action. onCreate fills navDrawerItems
 * from navMenuTitles, hands that same list to NavDrawerListAdapter, and wires row clicks to
 * displayView. displayView maps positions 0 to 10 onto fixed destinations, so the resource order
 * must match that mapping. The ActionBarDrawerToggle built in onCreate is synced in onPostCreate
 * and receives configuration changes and menu selections. A preference flag opens the walkthrough
 * only on the first launch, and the back button asks for confirmation before finishing.
 */
package org.dordevia.shuttletime.android

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout

import java.util.ArrayList

import org.dordevia.shuttletime.android.analytics.AnalyticsManager
import org.dordevia.shuttletime.android.drawingboard.DrawingActivity
import org.dordevia.shuttletime.android.lessons.LessonsActivity
import org.dordevia.shuttletime.android.scoreboard.ScoreBoardActivity
import org.dordevia.shuttletime.android.tournamenttable.TournamentActivity
import org.dordevia.shuttletime.android.util.LanguageCode
import org.dordevia.shuttletime.android.walkthrough.WalkthroughActivity

class MainActivity : AppCompatActivity() {
    private lateinit var adapter: NavDrawerListAdapter
    private var mDrawerTitle: CharSequence? = null
    /**
     * Null until onCreate builds it; onPostCreate, onConfigurationChanged and
     * onOptionsItemSelected all read it afterwards.
     */
    private var mDrawerToggle: ActionBarDrawerToggle? = null
    /**
     * Holds the last title passed to setTitle, which is also pushed into the action bar.
     */
    private var mTitle: CharSequence? = null
    private lateinit var navDrawerItems: ArrayList<NavDrawerItem>

    // nav drawer title
    private lateinit var navMenuTitles: Array<String>

    /**
     * Fixed addresses opened in WebViewActivity by drawer positions 7 to 10; displayView picks
     * between the two federation addresses by language code.
     */
    private val NEWS_URL = "https://sportapp.example/whats-new"
    private val SHUTTLETIME_URL = "https://sportapp.example"
    private val BWF_URL = "https://federation.example"
    private val BWF_URL_CN = "https://federation-cn.example"
    private val BWF_URL_PRIVACY_POLICY = "https://corporate.federation.example/about/data-privacy/#1528783703410-6fee9450-d159"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Loads a bundled font from assets and applies it to the heading text; createFromAsset
        // throws if the asset path does not exist.
        val textView = findViewById(R.id.text_view) as TextView
        val typeFace = Typeface.createFromAsset(assets, "fonts/youareloved.ttf")
        textView.setTypeface(typeFace)

        // Private preferences file named BWF, which holds the WalkedThrough flag.
        val sharedPref = getSharedPreferences("BWF", AppCompatActivity.MODE_PRIVATE)

        // Open the walkthrough on the first launch
        if (!sharedPref.getBoolean("WalkedThrough", false)) {
            Log.d("MainActivity", "This is the first time we've run the app. Opening the walkthrough.")
            // The flag is written before the walkthrough starts, so it will not open again on
            // later launches even if the user leaves it early; apply() writes in the background.
            sharedPref.edit().putBoolean("WalkedThrough", true).apply()
            startActivity(Intent(this, WalkthroughActivity::class.java))
        }

        // The toolbar must become the support action bar before getSupportActionBar below can
        // return it and before the drawer toggle attaches to it.
        val toolbar = findViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)

        // nav drawer titles from resources
        navMenuTitles = resources.getStringArray(R.array.nav_drawer_items)

        navDrawerItems = ArrayList<NavDrawerItem>()

        // adding nav drawer items to array
        for (title in navMenuTitles) {
            // Every title gets the same arrow icon, and each title's index in the array is the
            // position that displayView later switches on.
            navDrawerItems.add(NavDrawerItem(title, R.drawable.ic_action_next_50))
        }

        // The adapter keeps a reference to this same list, and the list view reads rows through
        // it.
        adapter = NavDrawerListAdapter(getApplicationContext(), navDrawerItems)
        val listView = findViewById(R.id.list_slidermenu) as ListView
        listView.setAdapter(adapter)

        val actionBar = getSupportActionBar()

        // Without an action bar the display options are skipped and only a log line is written.
        if (actionBar == null) {
            Log.d("MainActivity", "ActionBar is not Visible")
        }
        else {
            // Up navigation is turned off on the home screen; the toggle, which is given the
            // toolbar, supplies the drawer icon instead.
            actionBar.setDisplayHomeAsUpEnabled(false)
            actionBar.setHomeButtonEnabled(false)
            actionBar.setDisplayShowHomeEnabled(true)
            }

        val mDrawerLayout = findViewById(R.id.drawer_layout) as DrawerLayout

        // enabling action bar app icon and behaving it as toggle button

        mDrawerToggle = object : ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.app_name,
                R.string.app_name
        ) {
            // Each open and each close of the drawer asks the system to rebuild the options menu.
            override fun onDrawerClosed(view: View) {
                invalidateOptionsMenu()
            }
            override fun onDrawerOpened(drawerView: View) {
                invalidateOptionsMenu()
            }
        }
        // From here on, the toggle receives the drawer's slide, open and close events.
        mDrawerLayout.setDrawerListener(mDrawerToggle)

        // The drawer layout draws the status bar background itself in this colour.
        mDrawerLayout.setStatusBarBackgroundColor(
                getResources().getColor(R.color.primaryDark));

        // The tapped row's position goes straight to displayView, and the id is ignored.
        listView.setOnItemClickListener({ _, view, position, id ->
            // display view for selected nav drawer item
            displayView(position)
        })
    }

    override fun onStart() {
        super.onStart()

        // Runs on every start, including returns from the screens opened below, so the view is
        // logged each time, not just on first creation.
        AnalyticsManager.logViewAppear("Main Screen")
    }

        /**
         * Opens the screen for the selected nav drawer list item
         */
        fun displayView(position: Int) {
            // Marks the tapped row as checked and scrolls it into view before navigating.
            val listView = findViewById(R.id.list_slidermenu) as ListView
            listView.setItemChecked(position, true)
            listView.setSelection(position)

            // Positions follow the order of the nav_drawer_items array: for example, a tap on the
            // fourth title gives 3 and opens TournamentActivity. Any index above 10 only prints to
            // standard output.
            when (position) {
                0 -> {
                    val screennavigate = Intent(this, LessonsActivity::class.java)
                    startActivity(screennavigate)
                }

                1 -> {
                    val screennavigate = Intent(this, DrawingActivity::class.java)
                    startActivity(screennavigate)
                }

                2 -> {
                    val screennavigate = Intent(this, ScoreBoardActivity::class.java)
                    startActivity(screennavigate)
                }

                3 -> {
                    val screennavigate = Intent(this, TournamentActivity::class.java)
                    startActivity(screennavigate)

                }
                4 -> {
                    val screennavigate = Intent(this, WalkthroughActivity::class.java)
                    startActivity(screennavigate)
                }

                5 -> {

                    // Logged before the mail intent is built, so a tap is counted even when no
                    // mail app can open it.
                    AnalyticsManager.logViewAppear("Send Feedback")
                    sendFeedback()

                }

                6 -> {

                    // Logged before the store is opened, whether the store app or the web fallback
                    // ends up being used.
                    AnalyticsManager.logViewAppear("Rate this App")
                    onRateThisApp()
                }

                7 -> {

                    // The page address travels as the "url" extra, which WebViewActivity reads in
                    // onStart.
                    val screennavigate = Intent(this, WebViewActivity::class.java)

                    screennavigate.putExtra("url", NEWS_URL)
                    startActivity(screennavigate)

                }
                8 -> {

                    val screennavigate = Intent(this, WebViewActivity::class.java)

                    screennavigate.putExtra("url", SHUTTLETIME_URL)
                    startActivity(screennavigate)

                }
                9 -> {
                    // Only a code exactly equal to "zh" selects the Chinese site; every other
                    // value gets the default address.
                    val language = LanguageCode.getCode()
                    val screennavigate = Intent(this, WebViewActivity::class.java)
                    if (language == "zh") {
                        screennavigate.putExtra("url", BWF_URL_CN)
                    } else {
                        screennavigate.putExtra("url", BWF_URL)
                    }
                    startActivity(screennavigate)
                }
                10 -> {
                    val screennavigate = Intent(this, WebViewActivity::class.java)

                    screennavigate.putExtra("url", BWF_URL_PRIVACY_POLICY)
                    startActivity(screennavigate)
                }
                else -> println("position is not drawer board")
            }

            // The drawer closes after every position, including the fallback branch; the nullable
            // cast lets this step be skipped when the layout has no drawer.
            val mDrawerLayout = findViewById(R.id.drawer_layout) as DrawerLayout?
            if (mDrawerLayout != null) {
                mDrawerLayout.closeDrawer(findViewById(R.id.left_drawer) as RelativeLayout)
            }
        }

        override fun onResume() {
            super.onResume()
            // The cover image is set again from resources on each resume.
            val drawImage = findViewById(R.id.imageView) as ImageView?
            if (drawImage != null) {
                val action = resources.getDrawable(R.drawable.shuttletimecover)
                drawImage.setImageDrawable(action)
            }
        }


        /**
         * When using the ActionBarDrawerToggle, you must call it during
         * onPostCreate() and onConfigurationChanged()...
         */


        override fun onOptionsItemSelected(item: MenuItem): Boolean {
            // The toggle handles taps on the drawer icon first; the settings item is claimed with
            // no action, and anything else goes to the default handler.
            if (mDrawerToggle!!.onOptionsItemSelected(item)) {
                return true
            }
            if (item.itemId == R.id.action_settings) {
                return true
            }

            return super.onOptionsItemSelected(item)
        }

        override fun setTitle(title: CharSequence?) {
            // The stored title is shown only when an action bar exists, which after onCreate is
            // the toolbar.
            mTitle = title
            val actionBar = getSupportActionBar()
            if (actionBar != null) {
                actionBar.setTitle(mTitle)
            }
        }

        override fun onPostCreate(savedInstanceState: Bundle?) {
            super.onPostCreate(savedInstanceState)
            // Sync the toggle state after onRestoreInstanceState has occurred.
            if (mDrawerToggle != null) {
                mDrawerToggle!!.syncState()
            }
        }

        override fun onConfigurationChanged(newConfig: Configuration) {
            super.onConfigurationChanged(newConfig)
            // Pass any configuration change to the drawer toggle
            if (mDrawerToggle != null) {
                mDrawerToggle!!.onConfigurationChanged(newConfig)
            }
        }

    /////////////////////////////////////////////////////////////////////////////////////

    fun onRateThisApp() {
        // Tries the store app's market scheme for this package first; if no app handles it,
        // startActivity throws ActivityNotFoundException and the web store page is opened instead.
        val uri = Uri.parse("market://details?id=" + getPackageName()) //"market://details?id=packagename"

        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        Log.d("MainActivity", uri.toString())

        // NO_HISTORY keeps the store out of this app's back stack once the user leaves it, and
        // MULTIPLE_TASK with NEW_DOCUMENT opens it as its own task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            val goToStorePage = Intent(Intent.ACTION_VIEW,

                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()))
            startActivity(goToStorePage)
        }

    }

    /////////////////////////////////////////////////////////////////////////////////////
    fun sendFeedback() {
        // ACTION_SENDTO with a mailto URI limits the choice to apps that handle email.
        val sendIntent = Intent(Intent.ACTION_SENDTO)
        sendIntent.data = Uri.parse("mailto:feedback@federation-org.example")
        sendIntent.putExtra(Intent.EXTRA_EMAIL, "feedback@federation-org.example")
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback")

        // If no app can take the intent, nothing happens and the user sees no message.
        if (sendIntent.resolveActivity(packageManager) != null) {
            startActivity(sendIntent)
        }

    }
    /////////////////////////////////////////////////////////////////////////////////////
    override fun onBackPressed() {
        // The dialog cannot be dismissed by touching outside it or by pressing back; Yes finishes
        // the activity and No only closes the dialog.
        val builder = AlertDialog.Builder(this)

        builder.setMessage(R.string.exit)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, DialogInterface.OnClickListener { dialog, id -> finish()})
                .setNegativeButton(R.string.no, DialogInterface.OnClickListener { dialog, id -> dialog.cancel() })

        val alert = builder.create()
        alert.show()


    }
}
