/*
 * Pages through the walkthrough with the next and back buttons and with system back, checking the
 * pager position, the four indicators, the visibility of both buttons and that the slide images
 * load. resetGlide runs before the activity is built. The local imagesArrive waits until every
 * slide attached to the pager has a drawable; it checks only attached children, so it runs again
 * after paging.
 */
package org.dordevia.shuttletime.android.walkthrough

import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import org.dordevia.shuttletime.android.R
import org.dordevia.shuttletime.android.idleUntil
import org.dordevia.shuttletime.android.resetGlide
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WalkthroughActivityTest {

    @Test
    fun pagesForwardAndBackWithTheirImages() {
        resetGlide()
        val activity = Robolectric.buildActivity(WalkthroughActivity::class.java).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.walkthrough_pager)
        val back = activity.findViewById<ImageView>(R.id.walkthrough_back_button)
        val next = activity.findViewById<ImageView>(R.id.walkthrough_next_button)
        val indicators = listOf(R.id.walkthrough_indicator_0, R.id.walkthrough_indicator_1,
            R.id.walkthrough_indicator_2, R.id.walkthrough_indicator_3).map { activity.findViewById<View>(it) }
        fun imagesArrive() = idleUntil {
            (0 until pager.childCount).all { (pager.getChildAt(it) as WalkthroughSlide).findViewById<ImageView>(R.id.view_slide_image).drawable != null }
        }

        // Four pages; on page 0 the back button is invisible.
        assertEquals(4, pager.adapter!!.count)
        assertEquals(View.INVISIBLE, back.visibility)
        imagesArrive()

        // Three clicks reach the last page, index 3: only its indicator is selected, next is
        // hidden and back is shown.
        repeat(3) { next.performClick() }
        assertEquals(3, pager.currentItem)
        assertEquals(listOf(false, false, false, true), indicators.map { it.isSelected })
        assertEquals(View.INVISIBLE, next.visibility)
        assertEquals(View.VISIBLE, back.visibility)
        imagesArrive()

        // Back moves one page down, and next becomes visible again.
        back.performClick()
        assertEquals(2, pager.currentItem)
        assertEquals(View.VISIBLE, next.visibility)
        // System back also moves one page down: two presses go from page 2 to page 0, and only a
        // press on page 0 finishes the activity.
        activity.onBackPressed()
        activity.onBackPressed()
        assertEquals(0, pager.currentItem)
        assertEquals(View.INVISIBLE, back.visibility)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun exitButtonFinishes() {
        val activity = Robolectric.buildActivity(WalkthroughActivity::class.java).setup().get()
        // The exit button finishes the activity from the first page.
        activity.findViewById<Button>(R.id.walkthrough_exit_button).performClick()
        assertTrue(activity.isFinishing)
    }
}
