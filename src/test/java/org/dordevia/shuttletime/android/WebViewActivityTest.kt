/*
 * Robolectric tests of WebViewActivity, built with a "url" extra. They call its WebViewClient and
 * WebChromeClient through the shadow WebView and check the page title, the progress bar, link
 * handling and the fullscreen container for videos.
 */
package org.dordevia.shuttletime.android

import android.content.Intent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {

    /**
     * JUnit makes a new instance for each test, so each test gets a newly set-up activity.
     */
    private val activity = Robolectric.buildActivity(WebViewActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java).putExtra("url", "https://sportapp.example"))
        .setup().get()
    private val webView = activity.findViewById<WebView>(R.id.webview)

    @Test
    fun loadsTheUrlAndTakesThePageTitle() {
        assertEquals("https://sportapp.example", shadowOf(webView).lastLoadedUrl)

        // A WebView with an overridden getTitle stands for the loaded page whose title
        // onPageFinished must copy to the activity.
        val page = object : WebView(activity) { override fun getTitle() = "Sport news" }
        shadowOf(webView).webViewClient.onPageFinished(page, "https://sportapp.example")
        assertEquals("Sport news", activity.title)
        assertEquals(View.GONE, activity.findViewById<ProgressBar>(R.id.progress).visibility)
    }

    @Test
    fun linksStayInsideAndFullscreenViewsComeAndGo() {
        // True means the activity handles the link itself by loading it in the same WebView.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "https://sportapp.example/video"))
        assertEquals("https://sportapp.example/video", shadowOf(webView).lastLoadedUrl)

        val chrome = shadowOf(webView).webChromeClient
        val video = View(activity)
        var hidden = false
        // The callback sets the flag when onHideCustomView hands the view back.
        chrome.onShowCustomView(video, WebChromeClient.CustomViewCallback { hidden = true })
        val fullscreen = activity.findViewById<FrameLayout>(R.id.fullscreen_custom_content)
        assertEquals(video, fullscreen.getChildAt(0))
        assertEquals(View.VISIBLE, fullscreen.visibility)
        // While a custom view is shown the normal layout is hidden, and onHideCustomView must
        // empty the container and show the layout again.
        assertEquals(View.GONE, activity.findViewById<LinearLayout>(R.id.linearlayout).visibility)

        chrome.onHideCustomView()
        assertTrue(hidden)
        assertEquals(0, fullscreen.childCount)
        assertEquals(View.VISIBLE, activity.findViewById<LinearLayout>(R.id.linearlayout).visibility)
    }
}
