package org.dordevia.shuttletime.android

import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startShowsTheDrawerWithElevenRows() {
        assertTrue(RuntimeEnvironment.getApplication() is BWFApplication)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        val list = activity.findViewById<ListView>(R.id.list_slidermenu)
        assertEquals(11, list.adapter.count)
        val titles = activity.resources.getStringArray(R.array.nav_drawer_items)
        val row = list.adapter.getView(10, null, list)
        assertEquals(titles[10], row.findViewById<TextView>(R.id.title).text.toString())
        assertTrue(activity.findViewById<TextView>(R.id.text_view).typeface != null)
    }
}
