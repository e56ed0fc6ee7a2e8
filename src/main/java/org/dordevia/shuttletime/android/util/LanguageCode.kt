package org.dordevia.shuttletime.android.util

import java.util.Locale

/**
 * The device language as a two-letter code (for example "en" or "zh"), used in the document and
 * video server paths and in the names of the downloaded copies.
 */
object LanguageCode {

    fun getCode(): String {
        return Locale.getDefault().language
    }

    fun getVideoCode(): String {
        return getCode()
    }
}
