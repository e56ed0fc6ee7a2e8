/*
 * Shows one web page whose address comes from the "url" intent extra, with a toolbar up button,
 * zoom controls and JavaScript turned on. onStart configures the WebView and installs a client
 * that sets the screen title and hides the progress bar when a page finishes, then loads the page
 * and logs the view. Links followed inside the page load in the same WebView. At that point a
 * chrome client is installed that swaps the normal layout for a full-screen container while the
 * page shows custom content, and swaps it back afterwards.
 */
package org.dordevia.shuttletime.android

import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import org.dordevia.shuttletime.android.analytics.AnalyticsManager

class WebViewActivity : AppCompatActivity() {
    /**
     * Non-null while page content is shown full screen; it blocks a second show and tells
     * onHideCustomView whether there is anything to hide.
     */
    var mCustomView: View? = null
    var mCustomViewCallback: WebChromeClient.CustomViewCallback? = null

    /**
     * Layout params shared by every custom view added to the full-screen container, which keep the
     * view at its own size and centred.
     */
    val COVER_SCREEN_GRAVITY_CENTER = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER)

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)

        val toolbar = findViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar

        if (actionBar == null) {
            Log.d("WebViewActivity", "ActionBar is not Visible")
        }
        else {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeButtonEnabled(true)
        }
    }

    public override fun onStart() {
        super.onStart()

        (findViewById(R.id.webview) as WebView).getSettings().setAllowContentAccess(true)
        (findViewById(R.id.webview) as WebView).getSettings().setJavaScriptEnabled(true)
        (findViewById(R.id.webview) as WebView).setWebViewClient(object : WebViewClient() {

            // Runs after each page load, so the screen title follows the current page's title; the
            // progress bar stays hidden after the first load.
            override fun onPageFinished(view: WebView, url: String) {
                setTitle(view.getTitle())
                (findViewById(R.id.progress) as ProgressBar).visibility = View.GONE
            }

            // Returning true after loadUrl keeps each followed link inside this WebView. The
            // chrome client is set only here, so full-screen support starts after the first link
            // is followed, and a new client replaces the old one on each link.
            override fun shouldOverrideUrlLoading(view: WebView,
                                                  url: String): Boolean {
                view.setWebChromeClient(object : WebChromeClient() {


                    override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
                        // Only one custom view is shown at a time; a second request is refused at
                        // once through its own callback.
                        if (mCustomView != null) {
                            callback.onCustomViewHidden()
                            return
                        }

                        (findViewById(R.id.fullscreen_custom_content) as FrameLayout)
                                .addView(view, COVER_SCREEN_GRAVITY_CENTER)

                        mCustomView = view
                        mCustomViewCallback = callback
                        (findViewById(R.id.linearlayout) as LinearLayout).visibility = View.GONE
                        (findViewById(R.id.fullscreen_custom_content) as FrameLayout)
                                .setVisibility(View.VISIBLE)
                        (findViewById(R.id.fullscreen_custom_content) as FrameLayout).bringToFront()
                    }



                    override fun onHideCustomView() {
                        if (mCustomView == null)
                            return

                        // Removes the view and hides the container, tells the page through the
                        // stored callback, then shows the normal layout again.
                        mCustomView!!.visibility = View.GONE
                        (findViewById(R.id.fullscreen_custom_content) as FrameLayout)
                                .removeView(mCustomView)
                        mCustomView = null
                        (findViewById(R.id.fullscreen_custom_content) as FrameLayout)
                                .visibility = View.GONE
                        mCustomViewCallback!!.onCustomViewHidden()

                        (findViewById(R.id.linearlayout) as LinearLayout)
                                .visibility = View.VISIBLE
                    }
                })

                view.loadUrl(url)
                return true
            }
        })

        (findViewById(R.id.webview) as WebView).getSettings().setSupportZoom(true)
        (findViewById(R.id.webview) as WebView).getSettings().setBuiltInZoomControls(true)


        // If the extra is missing, the WebView stays blank, and the analytics line below still
        // logs with null in the view name.
        val url = getIntent().getStringExtra("url")

        if (url != null) {
            (findViewById(R.id.webview) as WebView).loadUrl(url)
        }

        AnalyticsManager.logViewAppear("WebView -- " + getIntent().getStringExtra("url"));
    }
}
