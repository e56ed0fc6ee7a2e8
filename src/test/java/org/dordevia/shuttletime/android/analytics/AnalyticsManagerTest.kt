/*
 * Robolectric tests of AnalyticsManager. recorder() puts a Mockito mock into its private
 * firebaseAnalytics field by reflection, so each test can check what reaches
 * FirebaseAnalytics.logEvent.
 */
package org.dordevia.shuttletime.android.analytics

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentCaptor
import org.mockito.ArgumentMatchers.any
import org.mockito.ArgumentMatchers.anyString
import org.mockito.ArgumentMatchers.eq
import org.mockito.Mockito.mock
import org.mockito.Mockito.never
import org.mockito.Mockito.verify
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsManagerTest {

    /**
     * Saved so that restoreLocale can undo the French-Canadian default set below.
     */
    private val locale = Locale.getDefault()

    @After
    fun restoreLocale() {
        Locale.setDefault(locale)
    }

    /** Puts a recording FirebaseAnalytics in place of the one BWFApplication set up. */
    private fun recorder(): FirebaseAnalytics {
        val analytics = mock(FirebaseAnalytics::class.java)
        // AnalyticsManager itself is the target of set, since the Kotlin object is the single
        // instance that holds the field.
        AnalyticsManager::class.java.getDeclaredField("firebaseAnalytics").apply { isAccessible = true }
            .set(AnalyticsManager, analytics)
        return analytics
    }

    @Test
    fun screenViewReachesFirebaseWithoutSpacesAndWithTheLocale() {
        Locale.setDefault(Locale("fr", "CA"))
        val analytics = recorder()

        // Expected: the space is dropped and _didAppear appended, giving MainScreen_didAppear,
        // with language fr and country CA in the bundle.
        AnalyticsManager.logViewAppear("Main Screen")

        val bundle = ArgumentCaptor.forClass(Bundle::class.java)
        verify(analytics).logEvent(eq("MainScreen_didAppear"), bundle.capture())
        assertEquals("fr", bundle.value.getString("aUserLanguage"))
        assertEquals("CA", bundle.value.getString("aUserCountry"))
    }

    @Test
    fun unsupportedParamIsRefusedAndNothingIsSent() {
        val analytics = recorder()

        assertThrows(IllegalArgumentException::class.java) {
            // A list is not an accepted parameter value, so the call throws, and never() checks
            // that no event of any name was logged.
            AnalyticsManager.logEvent("Bad Event", mapOf("when" to listOf(1)))
        }
        verify(analytics, never()).logEvent(anyString(), any())
    }
}
