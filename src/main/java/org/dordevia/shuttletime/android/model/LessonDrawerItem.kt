package org.dordevia.shuttletime.android.model

/**
 * This class holds the data for each row item in the drawer list in the LessonsActivity.
 *
 */
class LessonDrawerItem {

    /**
     * String representing the title that will be displayed in the drawer.
     */
    var title: String

    /**
     * Identifier for the drawable to be shown in the drawer next to the title.
     */
    var nextIcon: Int

    /**
     * Identifier for the drawable shown next to the other icon for downloading.
     */
    var downloadIcon: Int

    /**
     * Filename of the downloadable pdf file associated with this item.
     */
    var associatedFile: String

    /**
     * All four values are required, and the fields stay mutable. nextIcon and downloadIcon hold
     * drawable resource ids, and associatedFile is a bare filename.
     */
    constructor(title: String, nextIcon: Int, downloadIcon: Int, associatedFile: String) {
        this.title = title
        this.nextIcon = nextIcon
        this.downloadIcon = downloadIcon
        this.associatedFile = associatedFile
    }
}
