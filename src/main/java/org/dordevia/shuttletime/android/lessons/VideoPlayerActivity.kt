package org.dordevia.shuttletime.android.lessons

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.MediaController
import androidx.appcompat.app.AppCompatActivity
import org.dordevia.shuttletime.android.R

/**
 * This is the activity that actually displays the video to the user when an attempt is made to
 * view a lesson.
 *
 */
class VideoPlayerActivity : AppCompatActivity() {

    /**
     * Plays the video given in the "url" extra. On completion it returns the caller's
     * PREFERENCE_KEY together with VIDEO_COMPLETED_PREFERENCE_KEY set to true.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_videoplayer)

        // The loading indicator stays visible until onPrepared hides it.
        findViewById<LinearLayout>(R.id.video_loading).visibility = View.VISIBLE

        val uriString = intent.getStringExtra("url")
        val vidUri = Uri.parse(uriString)
        Log.d("Video", "Video URI is " + vidUri)
        findViewById<ScaledVideoView>(R.id.videoView).setVideoURI(vidUri)
        val mediaController = MediaController(this)
        mediaController.setAnchorView(findViewById<ScaledVideoView>(R.id.videoView))
        findViewById<ScaledVideoView>(R.id.videoView).setMediaController(mediaController)

        findViewById<ScaledVideoView>(R.id.videoView).setOnPreparedListener(
                object : MediaPlayer.OnPreparedListener{
                    override fun onPrepared(mp: MediaPlayer) {
                        findViewById<LinearLayout>(R.id.video_loading).visibility = View.GONE
                        Log.i("Video", "Duration = " +
                                findViewById<ScaledVideoView>(R.id.videoView).duration)
                    }

                })

        findViewById<ScaledVideoView>(R.id.videoView).setOnCompletionListener {
            val result = Intent()
            // The starting intent's key is echoed back so the caller can tell which lesson
            // finished.
            result.putExtra(PREFERENCE_KEY, intent.getStringExtra(PREFERENCE_KEY))
            result.putExtra(VIDEO_COMPLETED_PREFERENCE_KEY, true)
            setResult(Activity.RESULT_OK, result)
            finish()
        }

        findViewById<ScaledVideoView>(R.id.videoView).start()
    }

    /**
     * Returns the intent this activity was started with as the result, so the caller gets
     * back its PREFERENCE_KEY.
     */
    override fun onBackPressed() {
        // The result must be set before super.onBackPressed() finishes the activity. The original
        // intent has no VIDEO_COMPLETED_PREFERENCE_KEY, so backing out never reports completion.
        setResult(Activity.RESULT_OK, intent)
        super.onBackPressed()
        finish()
    }

    companion object {

        /**
         * Intent extra key that is carried over from the starting intent into the result.
         */
        const val PREFERENCE_KEY = "preferenceKey"

        /**
         * Boolean result extra, set to true only from the completion listener.
         */
        const val VIDEO_COMPLETED_PREFERENCE_KEY = "videoCompleted"
    }
}
