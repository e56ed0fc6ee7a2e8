package org.dordevia.shuttletime.android.lessons.interfaces

/**
 * Dictates the callback methods that a generic lesson list must contain to be able to verify
 * successful marking.
 *
 */
interface LessonCallback {

    /**
     * Called with the list position of the lesson that was marked completed.
     */
    fun onLessonCompleted(lessonPosition: Int)
}
