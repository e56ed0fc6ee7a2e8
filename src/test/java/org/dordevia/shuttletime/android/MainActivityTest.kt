/*
 * Robolectric tests of the main screen and its navigation drawer, each checking the Intent a
 * drawer row starts or the effect of the exit dialog. start() builds MainActivity and reads off
 * the walkthrough Intent that a first launch may queue. choose() opens the drawer, clicks a row,
 * waits for the drawer to close and returns the next started Intent. resolves() registers a
 * handler so that intents needing an installed app resolve. Tests that change the default Locale
 * rely on restoreLocale to put it back.
 */
package org.dordevia.shuttletime.android

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.drawerlayout.widget.DrawerLayout
import java.io.File
import java.util.Locale
import org.dordevia.shuttletime.android.drawingboard.DrawingActivity
import org.dordevia.shuttletime.android.lessons.LessonsActivity
import org.dordevia.shuttletime.android.scoreboard.ScoreBoardActivity
import org.dordevia.shuttletime.android.tournamenttable.TournamentActivity
import org.dordevia.shuttletime.android.walkthrough.WalkthroughActivity
import org.junit.After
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

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Read when the test instance is built, before any test changes it, so it holds the default
     * that restoreLocale puts back.
     */
    private val locale = Locale.getDefault()

    /**
     * Runs after every test; without it a test that sets Chinese or German would change the
     * language that later tests in the same JVM see.
     */
    @After
    fun restoreLocale() {
        Locale.setDefault(locale)
    }

    private fun start(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Takes the walkthrough Intent off the queue so that choose() returns only what a drawer
        // row starts.
        shadowOf(activity).nextStartedActivity
        return activity
    }

    private fun choose(activity: MainActivity, position: Int): Intent? {
        // Opens the drawer without animation (false), then idles the main looper so the open state
        // settles before the click.
        activity.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(activity.findViewById<RelativeLayout>(R.id.left_drawer), false)
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<ListView>(R.id.list_slidermenu)
        // performItemClick needs a row view; a newly inflated one from the adapter serves, and the
        // position also serves as the id.
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        // computeScroll steps the close animation by hand, and the loop ends once the drawer
        // reports closed; idleUntil fails the test after its default ten seconds.
        idleUntil { drawer.computeScroll(); !drawer.isDrawerOpen(activity.findViewById<RelativeLayout>(R.id.left_drawer)) }
        // Null when the row started nothing, as in the feedback test without an email app.
        return shadowOf(activity).nextStartedActivity
    }

    private fun resolves(intent: Intent) {
        // The package and class names are invented; a ResolveInfo is enough for the package
        // manager to report that something handles the intent.
        val info = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "other.app"; name = "Handler" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(intent, info)
    }

    @Test
    fun startShowsTheDrawerWithElevenRows() {
        assertTrue(app is BWFApplication)
        val activity = start()

        val list = activity.findViewById<ListView>(R.id.list_slidermenu)
        // Eleven rows, positions 0 to 10, which the other tests click by number.
        assertEquals(11, list.adapter.count)
        val titles = activity.resources.getStringArray(R.array.nav_drawer_items)
        val row = list.adapter.getView(10, null, list)
        assertEquals(titles[10], row.findViewById<TextView>(R.id.title).text.toString())
        assertTrue(activity.findViewById<TextView>(R.id.text_view).typeface != null)
    }

    @Test
    fun applicationStartClearsTopLevelCacheFiles() {
        // Creates a file directly in the cache directory; running the application's onCreate again
        // must delete it.
        val file = File(app.cacheDir, "old.tmp").apply { writeText("x") }
        app.onCreate()
        assertFalse(file.exists())
    }

    @Test
    fun overviewOpensOnTheFirstLaunchOnly() {
        val first = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(WalkthroughActivity::class.java.name, shadowOf(first).nextStartedActivity.component!!.className)

        // Built in the same test, so whatever the first launch stored is still there, and this
        // launch must start nothing.
        val second = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNull(shadowOf(second).nextStartedActivity)
    }

    @Test
    fun drawerRowsOpenTheirScreensAndPages() {
        val activity = start()
        // Rows 0 to 4 must open these screens in this order.
        val screens = listOf(LessonsActivity::class.java, DrawingActivity::class.java, ScoreBoardActivity::class.java,
            TournamentActivity::class.java, WalkthroughActivity::class.java)
        screens.forEachIndexed { position, screen -> assertEquals(screen.name, choose(activity, position)!!.component!!.className) }
        for ((position, url) in listOf(7 to "https://sportapp.example/whats-new", 8 to "https://sportapp.example")) {
            val page = choose(activity, position)!!
            assertEquals(WebViewActivity::class.java.name, page.component!!.className)
            assertEquals(url, page.getStringExtra("url"))
        }
        assertTrue(choose(activity, 10)!!.getStringExtra("url")!!.startsWith("https://corporate.federation.example/"))
    }

    @Test
    fun federationSiteFollowsTheLanguage() {
        val activity = start()
        // The locale is read at click time, so changing it after start() is enough; Chinese picks
        // one site and German, a non-Chinese example, picks the other.
        Locale.setDefault(Locale.CHINESE)
        assertEquals("https://federation-cn.example", choose(activity, 9)!!.getStringExtra("url"))
        Locale.setDefault(Locale.GERMAN)
        assertEquals("https://federation.example", choose(activity, 9)!!.getStringExtra("url"))
    }

    @Test
    fun feedbackNeedsAnEmailApp() {
        val activity = start()
        // With no email app registered, row 5 starts nothing.
        assertNull(choose(activity, 5))

        resolves(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@federation-org.example")))
        val mail = choose(activity, 5)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun ratingOpensTheStoreOrElseTheWebPage() {
        val activity = start()
        // With checkActivities(true), starting an intent that nothing resolves throws, so each
        // link works only after resolves() has registered it.
        shadowOf(app).checkActivities(true)
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.packageName))
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + app.packageName))
        resolves(web)
        // Only the web page resolves here, so the store link fails and row 6 falls back to the
        // page.
        assertEquals(web.data, choose(activity, 6)!!.data)

        resolves(market)
        // Once the store link resolves too, it is preferred over the web page.
        assertEquals(market.data, choose(activity, 6)!!.data)
    }

    @Test
    fun backAsksBeforeLeaving() {
        val activity = start()
        // The negative answer keeps the activity open; the positive one finishes it.
        activity.onBackPressed()
        answerDialog(AlertDialog.BUTTON_NEGATIVE)
        assertFalse(activity.isFinishing)

        activity.onBackPressed()
        answerDialog(AlertDialog.BUTTON_POSITIVE)
        assertTrue(activity.isFinishing)
    }
}
