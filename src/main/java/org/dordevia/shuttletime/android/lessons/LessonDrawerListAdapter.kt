/*
 * Supplies the rows of a lesson drawer list from a mutable list of LessonDrawerItem. Each row
 * shows the item's title, its next icon and a status icon, which is picked in this order: a check
 * when a preference keyed by the title plus "_isCompleted" is true, a downloaded icon when a file
 * named after associatedFile exists in the app's internal files directory, and otherwise the
 * item's own downloadIcon. Tapping the status icon of a row whose file is absent starts a
 * Downloader, and its callback refreshes the list so the icon is picked again.
 */
package org.dordevia.shuttletime.android.lessons

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import java.io.File
import java.util.ArrayList
import org.dordevia.shuttletime.android.R
import org.dordevia.shuttletime.android.model.LessonDrawerItem
import org.dordevia.shuttletime.android.util.Downloader
import org.dordevia.shuttletime.android.util.LanguageCode
import org.dordevia.shuttletime.android.util.PreferenceHelper

class LessonDrawerListAdapter(private val context: Context, private val lessonDrawerItems: ArrayList<LessonDrawerItem>) : BaseAdapter() {
    private val prefHelper = PreferenceHelper(context)

    override fun getCount(): Int {
        return lessonDrawerItems.size
    }

    override fun getItem(position: Int): Any {
        return lessonDrawerItems[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = lessonDrawerItems[position]
        var view = convertView

        if (view == null) {
            val inflater = LayoutInflater.from(context)
            // A row is inflated only when no recycled view is passed in, so every widget below is
            // set on each call to keep a recycled row from showing another lesson's state.
            view = inflater.inflate(R.layout.lesson_drawer_list_item, null)
        }

        val downloadIconView = view!!.findViewById(R.id.downloadIcon) as ImageView
        val titleView = view.findViewById(R.id.title) as TextView
        val nextIconView = view.findViewById(R.id.nextIcon) as ImageView

        val associatedFile = item.associatedFile

        val title: String? = item.title
        // A null title still yields a key, "null_isCompleted", and lessons with equal titles share
        // one flag.
        val completedKey = title + "_isCompleted"
        val isCompleted = prefHelper.getBooleanPref(completedKey)

        titleView.text = title
        nextIconView.setImageResource(item.nextIcon)

        val file = File(context.filesDir.absolutePath, item.associatedFile)

        var downloadIcon = item.downloadIcon

        if (isCompleted) {
            downloadIcon = R.drawable.ic_lesson_completed_check

        } else if (file.exists() && !isCompleted) {
            downloadIcon = R.drawable.ic_download_done
        }

        downloadIconView.setImageResource(downloadIcon)

        downloadIconView.setOnClickListener {
            // Only lessons with an associated file that is not yet stored locally get downloaded
            if (!file.exists()) {
                if (associatedFile != null) {
                    val code = LanguageCode.getCode()

                    // The callback refreshes the adapter, which reruns getView so that
                    // file.exists() can switch the icon to downloaded.
                    val downloader = Downloader(context, {
                        notifyDataSetChanged()
                    })

                    downloader.download("https://s3-ap-southeast-1.amazonaws.com/shuttletime/$code/pdfs/$associatedFile", associatedFile)
                }
            }
        }

        return view
    }

    /**
     * Replaces the fallback icon of the item at lessonPosition and redraws; the new icon shows
     * only while that lesson is not completed and its file is absent.
     */
    fun setIconForLesson(lessonIcon: Int, lessonPosition: Int) {
        lessonDrawerItems[lessonPosition].downloadIcon = lessonIcon

        notifyDataSetChanged()
    }
}
