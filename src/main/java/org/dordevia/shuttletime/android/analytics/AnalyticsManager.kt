/*
 * Sends Firebase Analytics events that carry the device's default language and country along with
 * any parameters the caller passes. init must run before logEvent or logViewAppear, because it
 * assigns the lateinit FirebaseAnalytics field; calling either one earlier throws
 * UninitializedPropertyAccessException. logViewAppear builds an event name and passes it to
 * logEvent.
 */
package org.dordevia.shuttletime.android.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import java.util.Locale

object AnalyticsManager {

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    fun init(applicationContext: Context) {
        // Firebase's init provider sets up the default app on a device; where no provider ran
        // first (as under Robolectric) this does it, and otherwise returns the same app.
        FirebaseApp.initializeApp(applicationContext)
        firebaseAnalytics = Firebase.analytics
    }

    fun logEvent(eventName: String, params: Map<String, Any> = mapOf()) {
            val bundle = Bundle()

            // Include locale information
            val localeInfo = getLocaleInfo()

            // Caller params come second, so a caller key named aUserLanguage or aUserCountry
            // replaces the locale value.
            val allParams = localeInfo + params

            // Any value type outside these six, such as a List, throws before anything is logged.
            allParams.forEach { (key, value) ->
                when (value) {
                    is String -> bundle.putString(key, value)
                    is Int -> bundle.putInt(key, value)
                    is Long -> bundle.putLong(key, value)
                    is Double -> bundle.putDouble(key, value)
                    is Float -> bundle.putFloat(key, value)
                    is Boolean -> bundle.putBoolean(key, value)
                    else -> throw IllegalArgumentException("Unsupported value type!")
                }
            }

            // Remove spaces from the event name
            val sanitizedEventName = eventName.replace(" ", "")

            firebaseAnalytics.logEvent(sanitizedEventName, bundle)
        }

    fun logViewAppear(screenName: String) {
        // For example, "Draw" becomes "Draw_didAppear".
        val event = "${screenName}_didAppear"
        logEvent(event)
    }

    private fun getLocaleInfo(): Map<String, String> {
        val locale = Locale.getDefault()
        val language = locale.language ?: "Unknown"
        val country = locale.country ?: "Unknown"
        return mapOf(
            "aUserLanguage" to language,
            "aUserCountry" to country
        )
    }
}
