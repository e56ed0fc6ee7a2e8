package org.dordevia.shuttletime.android

/**
 * One row of a navigation drawer: the title shown and the drawable resource id of its icon.
 */
class NavDrawerItem(var title: String, var icon: Int)
