/*
 * Holds three integer arrays of lesson and video counts; videoCount has 22 entries.
 */
package org.dordevia.shuttletime.android.data

data class Lessons (
    val lessonsCount: IntArray = intArrayOf(10, 12, 18, 22),
    val lessonOffset: IntArray = intArrayOf(0, 10, 12, 18),
    val videoCount: IntArray = intArrayOf(5, 5, 5, 4, 5, 4, 5, 4, 5, 4, 4, 4, 4, 4, 4, 5, 4, 3, 4, 3, 3, 4)
)
