/*
 * Sets up analytics at process start, then deletes the top-level entries of the app cache
 * directory; if listFiles() returns null, nothing is deleted.
 */
package org.dordevia.shuttletime.android

import android.app.Application
import android.util.Log

import org.dordevia.shuttletime.android.analytics.AnalyticsManager

class BWFApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        AnalyticsManager.init(this)

        // Delete any files in the app cache
        cacheDir.listFiles()?.forEach {
            Log.d("BWFApplication", "Deleting file " + it.absoluteFile);
            it.delete()
        }
    }
}
