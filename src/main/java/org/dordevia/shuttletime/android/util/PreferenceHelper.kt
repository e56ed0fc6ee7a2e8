/*
 * Reads and writes boolean flags in the app's default shared preferences; save queues each write
 * in the background through apply.
 */
package org.dordevia.shuttletime.android.util

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

class PreferenceHelper(c: Context) {

    private val context = c
    private val prefs: SharedPreferences? = PreferenceManager.getDefaultSharedPreferences(c)

    fun save(preferenceName: String, booleanValue: Boolean) {
        val editor = prefs?.edit()
        editor?.putBoolean(preferenceName, booleanValue)
        editor?.apply()
    }

    fun getBooleanPref(preferenceKey: String): Boolean {
        // A missing key, or no preferences at all, reads as false.
        if (prefs != null && prefs.contains(preferenceKey))
            return prefs.getBoolean(preferenceKey, false)
        return false
    }

}
