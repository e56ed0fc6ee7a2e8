/*
 * Shows a four-page app overview in a ViewPager, where each page is a WalkthroughSlide whose image
 * Glide loads from a drawable resource. onCreate wires the back, next and exit buttons, then
 * initViews attaches the adapter and a page listener. That listener keeps the indicator dots and
 * arrow visibility in step with the current page. Back and next move the pager one page with a
 * smooth scroll, and back on the first page closes the screen. The view is logged to analytics
 * once, when the activity is created.
 */
package org.dordevia.shuttletime.android.walkthrough

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import org.dordevia.shuttletime.android.R
import org.dordevia.shuttletime.android.analytics.AnalyticsManager

class WalkthroughActivity : AppCompatActivity() {

    private var adapter: WalkthroughViewPagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_walkthrough)
        // The back arrow shares the system back key's page-by-page behaviour.
        findViewById<ImageView>(R.id.walkthrough_back_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
        findViewById<ImageView>(R.id.walkthrough_next_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onNextPressed()
            }
        })
        findViewById<Button>(R.id.walkthrough_exit_button).setOnClickListener { finish() }
        initViews()
        AnalyticsManager.logViewAppear("App Overview")
    }

    override fun onBackPressed() {
        // Because onBackPressed is overridden, the device back key also steps back through the
        // pages before leaving.
        if (findViewById<ViewPager>(R.id.walkthrough_pager).getCurrentItem() > 0) {
            findViewById<ViewPager>(R.id.walkthrough_pager).setCurrentItem(findViewById<ViewPager>(R.id.walkthrough_pager).getCurrentItem() - 1, true)
        } else {
            finish()
        }
    }

    fun onNextPressed() {
        // The next arrow is hidden on the last page, so taps only come from earlier pages.
        if (findViewById<ViewPager>(R.id.walkthrough_pager).getCurrentItem() < adapter!!.count) {
            findViewById<ViewPager>(R.id.walkthrough_pager).setCurrentItem(findViewById<ViewPager>(R.id.walkthrough_pager).getCurrentItem() + 1, true)
        }
    }

    fun onClosePressed() {
        finish()
    }

    protected fun initViews() {
        adapter = WalkthroughViewPagerAdapter()
        findViewById<ViewPager>(R.id.walkthrough_pager).setAdapter(adapter)
        // The indicator ids and the checks for 0 and 3 assume exactly four pages, so adding a
        // drawable needs a matching indicator and a new last-page index.
        findViewById<ViewPager>(R.id.walkthrough_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                findViewById<View>(R.id.walkthrough_indicator_0).isSelected = position == 0
                findViewById<View>(R.id.walkthrough_indicator_1).isSelected = position == 1
                findViewById<View>(R.id.walkthrough_indicator_2).isSelected = position == 2
                findViewById<View>(R.id.walkthrough_indicator_3).isSelected = position == 3

                if (position == 0) {
                    findViewById<ImageView>(R.id.walkthrough_back_button).visibility = View.INVISIBLE
                } else {
                    findViewById<ImageView>(R.id.walkthrough_back_button).visibility = View.VISIBLE
                }

                // Position 3 is the last of the four pages, so the next arrow hides there.
                if (position == 3) {
                    findViewById<ImageView>(R.id.walkthrough_next_button).visibility = View.INVISIBLE
                } else {
                    findViewById<ImageView>(R.id.walkthrough_next_button).visibility = View.VISIBLE
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        // The listener only fires on page changes, so the first page's dot and its hidden back
        // arrow are set here by hand.
        findViewById<View>(R.id.walkthrough_indicator_0).isSelected = true
        findViewById<ImageView>(R.id.walkthrough_back_button).visibility = View.INVISIBLE
    }

    protected val layoutResource: Int
        get() = R.layout.activity_walkthrough

    internal inner class WalkthroughViewPagerAdapter : PagerAdapter() {
        /**
         * Order gives the page order, and the size gives getCount().
         */
        val drawables = intArrayOf(R.drawable.overview1, R.drawable.overview2, R.drawable.overview3, R.drawable.overview4)


        override fun getCount(): Int {
            return drawables.size
        }

        /**
         * The slide is added and returned at once, while Glide decodes the bitmap off the main
         * thread. The target sets the image on the slide when it is ready, so a page may briefly
         * show without its image.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = WalkthroughSlide(this@WalkthroughActivity)
            Glide.with(this@WalkthroughActivity).fromResource().asBitmap().dontAnimate().load(drawables[position]).into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                    view.setDrawable(BitmapDrawable(resource))
                }
            })
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            Log.d("WalkthroughActivity", "item is: " + item)
            container.removeView(item as WalkthroughSlide)
        }

        /**
         * instantiateItem returns the slide itself as the page key, so the key and the view are
         * the same object.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }
    }
}
