/*
 * Shows one lesson item: a lesson plan PDF, a teacher's manual PDF or a list of lesson videos,
 * chosen by the "selection" argument. onStart reads the current lesson and group from the hosting
 * BasicLessonsActivity and adds the group's lesson offset to get a combined lesson number. For
 * PDFs it tries the local file first; on a FileNotFoundException it downloads the file and retries
 * when the download ends. The video list comes from an inner adapter whose rows are rebuilt when
 * the size radio group changes, and each row tracks download state through a video file in
 * filesDir and a lock file in cacheDir. Reaching a PDF's last page stores a preference flag, and
 * playing a video hands a preference key to VideoPlayerActivity.
 */
package org.dordevia.shuttletime.android.lessons

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener

import java.io.File
import java.io.FileNotFoundException
import java.util.LinkedList

import org.dordevia.shuttletime.android.R
import org.dordevia.shuttletime.android.analytics.AnalyticsManager
import org.dordevia.shuttletime.android.data.Lessons
import org.dordevia.shuttletime.android.util.Downloader
import org.dordevia.shuttletime.android.util.LanguageCode
import org.dordevia.shuttletime.android.util.PreferenceHelper

/**
 * The host must be a BasicLessonsActivity, because onStart, savePref and the adapter cast activity
 * to it without a check, and any other host throws ClassCastException.
 */
class LessonsDetailFragment : Fragment() {

    companion object {
        /**
         * Request code for VideoPlayerActivity. It is passed to the activity's
         * startActivityForResult, so the result is delivered to the activity's onActivityResult.
         */
        val WATCH_VIDEO = 150
    }

    /**
     * Group number counted from 1, because offsets are looked up at index groupNumber - 1.
     */
    var groupNumber: Int = 0

    /**
     * Lesson number within the group. The group's offset is added to it before any file name, URL
     * or video list is built.
     */
    var lessonNumber: Int = 0

    /**
     * Item to show: 1 is the lesson plan PDF, 3 is the teacher's manual PDF and 2 is the video
     * list. Other values skip both branches in onStart.
     */
    var selection: Int = 0

    /**
     * Builds a new fragment that carries selection in its arguments. The instance it is called on
     * is left unchanged.
     */
    fun newInstance(selection: Int): LessonsDetailFragment {
        val args = Bundle()
        args.putInt("selection", selection)

        val fragment = LessonsDetailFragment()
        fragment.arguments = args

        return fragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_lessons_detail, container, false)
    }

    /**
     * On recreation, selection is taken from the arguments bundle, not the saved state. onStart
     * overwrites it from the arguments in every case.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            selection = arguments?.getInt("selection") ?: 0
        }

        super.onCreate(savedInstanceState)

    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("selection", selection)
    }

    override fun onStart() {
        // Lesson and group are read again on every start, so the fragment follows whatever the
        // activity holds at that moment.
        lessonNumber = (activity as BasicLessonsActivity).currentLesson
        groupNumber = (activity as BasicLessonsActivity).currentGroup
        selection = arguments?.getInt("selection") ?: 0

        super.onStart()

        // Each start resets the size choice to medium before the adapter below is rebuilt.
        requireView().findViewById<RadioGroup>(R.id.radiogroup).check(R.id.medium)

        // A size change rebuilds the visible rows, and getView then reads the new size for URLs
        // and file names.
        requireView().findViewById<RadioGroup>(R.id.radiogroup).setOnCheckedChangeListener({ _: RadioGroup, _: Int ->
            val adapter: BaseAdapter = requireView().findViewById<ListView>(R.id.videoList).adapter as BaseAdapter
            adapter.notifyDataSetChanged()
        })

        // A new adapter is built on each start, so its lesson and items come from the groupNumber
        // set just above.
        requireView().findViewById<ListView>(R.id.videoList).adapter = activity?.let { VideoThumbAdapter(it) }

        Log.d("LessonsDetailFragment", "${requireView().findViewById<FrameLayout>(R.id.pdf_container).layoutParams.width} / ${requireView().findViewById<FrameLayout>(R.id.pdf_container).layoutParams.height}")

        when (selection) {
            1,
            3 -> {
                // "TM" is appended only when this is not the lesson plan (1), so only selection 3
                // loads the teacher's manual file.
                val isLessonPlan = selection == 1

                // The spinner stays up until the PDF shows or the error text replaces it.
                requireView().findViewById<LinearLayout>(R.id.pdf_loading).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.videoListLayout).visibility = View.GONE


                val filesDirPath = activity?.filesDir?.absolutePath


                // The combined lesson is lessonNumber plus the offset stored at index groupNumber
                // - 1. If that offset were 10, lesson 3 of the group would become lesson 13 in
                // file names, URLs and preference keys.
                val combinedLesson = lessonNumber + Lessons().lessonOffset.get(groupNumber - 1)
                try {
                    Log.d("LessonsDetailFragment", "Current lesson : $combinedLesson and current groupNumber : " + groupNumber)
                    // showFile throws FileNotFoundException when no local copy exists, which sends
                    // control to the download path below.
                    showFile(filesDirPath ?: "", groupNumber, combinedLesson, isLessonPlan, selection)
                    requireView().findViewById<PDFView>(R.id.lesson).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.pdf_loading).visibility = View.GONE
                } catch (e: FileNotFoundException) {
                    try {
                        Log.d("LessonsDetailFragment", e.message, e)

                        val dl = activity?.let {
                            // When the download ends, this refreshes the activity's menu and
                            // retries showFile once. If the file is still missing, the error text
                            // replaces the spinner.
                            Downloader(it, onFinish = {
                                (activity as BasicLessonsActivity?)?.invalidateMenu()
                                try {
                                    showFile(filesDirPath ?: "", groupNumber, combinedLesson, isLessonPlan, selection)
                                    requireView().findViewById<PDFView>(R.id.lesson).visibility = View.VISIBLE
                                    requireView().findViewById<LinearLayout>(R.id.pdf_loading).visibility = View.GONE
                                    requireView().findViewById<PDFView>(R.id.lesson).requestLayout()
                                } catch(e: FileNotFoundException) {
                                    Log.e("LessonsDetailFragment", e.message, e)

                                    requireView().findViewById<TextView>(R.id.no_content_error).visibility = View.VISIBLE
                                    requireView().findViewById<PDFView>(R.id.lesson).visibility = View.GONE
                                    requireView().findViewById<LinearLayout>(R.id.pdf_loading).visibility = View.GONE

                                }
                            })
                        }
                        val languageCode = LanguageCode.getCode()
                        // For example, selection 1, group 1 and lesson 4 request
                        // .../<code>/pdfs/S1L4.pdf.
                        val url = "https://s3-ap-southeast-1.amazonaws.com/shuttletime/$languageCode/pdfs/S" + groupNumber + "L" + combinedLesson + (if (!isLessonPlan) "TM" else "") + ".pdf"
                        // This name must equal the one showFile builds, so the retry in onFinish
                        // finds the downloaded file. The local name adds "_<language>" while the
                        // URL carries the language in its path, so each language gets its own
                        // copy: selection 3, group 1, lesson 4 gives "S1L4TM_<code>.pdf".
                        val fileName = "S" + groupNumber + "L" + combinedLesson + (if (!isLessonPlan) "TM" else "") + "_" + languageCode + ".pdf"
                        dl?.download(url, fileName)
                    } catch (ex: Exception) {
                        Log.d("LessonsDetailFragment", ex.message, ex)
                        requireView().findViewById<TextView>(R.id.no_content_error).visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.pdf_loading).visibility = View.GONE
                    }
                }
            }
            // This branch only changes visibility, because the adapter set above has already
            // filled the list.
            2 -> {
                requireView().findViewById<LinearLayout>(R.id.videoListLayout).visibility = View.VISIBLE
                requireView().findViewById<PDFView>(R.id.lesson).visibility = View.GONE
            }
        }

    }

    /**
     * lessonNumber here is the combined number passed in and shadows the field. When the file is
     * absent, this throws before touching the view, which leaves visibility to the caller.
     */
    private fun showFile(filesDirPath: String, groupNumber: Int, lessonNumber: Int, isLessonPlan: Boolean = true, currentSelection: Int) {
        val languageCode = LanguageCode.getCode()

        // This name goes into the preference key, so the lesson plan and the teacher's manual get
        // separate flags.
        val selectedItemName = when (currentSelection) {
            1 -> "Lesson_Plan"
            3 -> "Teachers_Manual"
            else -> ""
        }

        val file = File(filesDirPath, "S" + groupNumber + "L" + lessonNumber + (if (!isLessonPlan) "TM" else "") + "_" + languageCode + ".pdf")
        if (file.exists()) {
            // Pages scroll vertically, with swipe and double-tap zoom enabled, and the listener
            // runs on every page change.
            requireView().findViewById<PDFView>(R.id.lesson).fromFile(file)
                    .enableDoubletap(true)
                    .enableSwipe(true)
                    .swipeHorizontal(false)
                    .onPageChange(object : OnPageChangeListener {
                        override fun onPageChanged(page: Int, pageCount: Int) {
                            if (page == pageCount - 1) {
                                // The key is L<lesson>_<item>, for example "L4_Lesson_Plan", and
                                // it is saved once the last (0-based) page shows.
                                savePref("L" + lessonNumber + "_" + selectedItemName)
                            }
                        }
                    })
                    .load()
            requireView().findViewById<PDFView>(R.id.lesson).visibility = View.VISIBLE
        } else {
            throw FileNotFoundException()
        }
    }

    /**
     * Writes true through PreferenceHelper and then runs the activity's onSavePref callback. Both
     * happen again each time the last page is reached.
     */
    private fun savePref(prefKey: String) {
        val prefHelper = PreferenceHelper(requireActivity())
        prefHelper.save(prefKey, true)
        (activity as BasicLessonsActivity).onSavePref.invoke()
    }

    /**
     * Lists the lesson's videos. The lesson and items are fixed when the adapter is built, while
     * size is read again in each getView.
     */
    inner class VideoThumbAdapter(val context: Context) : BaseAdapter() {
        /**
         * Uses the same combined-lesson formula as onStart, with the fragment's groupNumber, so
         * the adapter must be built after onStart sets that field.
         */
        val lesson = (activity as BasicLessonsActivity).currentLesson + Lessons().lessonOffset[groupNumber - 1]
        /**
         * videoCount is indexed by lesson - 1, and the count fixes how many rows exist.
         */
        val videoNumber = Lessons().videoCount[lesson - 1]
        val items: MutableList<String> = LinkedList()
        var size = "large"

        /**
         * Names run from L<lesson>V1.mp4 to L<lesson>V<n>.mp4. With lesson 13 and a count of 2,
         * that gives L13V1.mp4 and L13V2.mp4. A count of 0 leaves the list empty.
         */
        init {
            (1..videoNumber).mapTo(items) { "L" + lesson + "V" + it + ".mp4" }
        }

        override fun getCount() = items.size

        override fun getItem(position: Int) = items[position]

        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // This is a shared field, so every row in a pass gets the same size. The click
            // listeners read it when clicked, not when the row is built.
            size = if (requireView().findViewById<RadioGroup>(R.id.radiogroup).checkedRadioButtonId == R.id.medium) "medium" else "large"
            val videoName = items[position]
            val videoUrl = "https://s3-ap-southeast-1.amazonaws.com/shuttletime/${LanguageCode.getVideoCode()}/videos/$size/" + videoName

            // convertView is never reused, so each call inflates a new row with new listeners.
            val inflater = parent!!.context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            val rowView = inflater.inflate(R.layout.view_videothumb, parent, false) as RelativeLayout
            val dlButton = rowView.findViewById<ImageView>(R.id.video_download)
            val dlProgress = rowView.findViewById<ProgressBar>(R.id.video_downloading)
            val deleteButton = rowView.findViewById<ImageView>(R.id.video_delete)
            val playButton = rowView.findViewById<ImageView>(R.id.video_play)
            val thumbView = rowView.findViewById<ImageView>(R.id.video_thumb)
            val description = rowView.findViewById<TextView>(R.id.video_description)
            description.text = videoName

            try {
                // Thumbnails are read from assets as thumbnails/<video>-thumb.jpeg, and use closes
                // the stream even if decoding throws.
                val thumb = resources.assets.open("thumbnails/" + videoName + "-thumb.jpeg").use { BitmapFactory.decodeStream(it) }
                thumbView.setImageBitmap(thumb)
            } catch (e: FileNotFoundException) {
                Log.d("LessonsDetailFragment", "Couldn't find a thumbnail for video $videoName")

                thumbView.setBackgroundColor(Color.TRANSPARENT)
            } catch (e: Exception) {
                Log.d("LessonsDetailFragment", "Something went wrong loading thumbnail")
            }

            // Both files are keyed by size and name, so medium and large copies are tracked
            // separately. The lock marks a download in progress across row rebuilds. With neither
            // file present, visibilities stay as the layout inflated them.
            val videoFile = File(activity?.filesDir?.absolutePath, size + "-" + videoName)
            val lockFile = File(activity?.cacheDir?.absolutePath, size + "-" + videoName + ".lock")
            // Only this row's listeners hold this. A rebuilt row starts with null and cannot
            // cancel a download started from an earlier row.
            var downloader: Downloader? = null
            if (lockFile.exists() || videoFile.exists()) {
                dlButton.visibility = View.INVISIBLE
                if (lockFile.exists()) {
                    dlProgress.visibility = View.VISIBLE
                } else {
                    deleteButton.visibility = View.VISIBLE
                }
            }

            dlButton.setOnClickListener {
                AnalyticsManager.logEvent("Downloaded file: " + size + "-" + videoName)
                // The lock is created before the download starts, so a rebuild during the download
                // shows the progress bar.
                lockFile.createNewFile()
                dlButton.visibility = View.INVISIBLE
                dlProgress.visibility = View.VISIBLE
                downloader = Downloader(parent.context,
                        onFinish = {
                            lockFile.delete()
                            // A failed download leaves no file, and the row offers it again.
                            (if (videoFile.exists()) deleteButton else dlButton).visibility = View.VISIBLE
                            dlProgress.visibility = View.INVISIBLE
                            // Rows rebuilt during the download read the finished state from disk.
                            notifyDataSetChanged()
                            Log.d("LessonsDetailFragment", "Download complete - Delete button should be visible")
                        })
                // The video is requested under the same <size>-<video> name that the row checks
                // for.
                downloader?.download(videoUrl, size + "-" + videoName)
            }
            // The lock is removed first, so rows rebuilt later stop showing progress. The file is
            // deleted only if it exists, and either way the row offers the download again.
            deleteButton.setOnClickListener {
                lockFile.delete()
                val videoFile = File(activity?.filesDir?.absolutePath, size + "-" + videoName)
                if (videoFile.exists()) {
                    downloader?.cancel()

                    videoFile.delete()

                    Log.d("LessonsDetailFragment", "Deleted ${videoFile.name}")
                }
                dlButton.visibility = View.VISIBLE
                deleteButton.visibility = View.INVISIBLE
            }

            playButton.setOnClickListener {
                AnalyticsManager.logEvent("Playing file: " + size + "-" + videoName)
                // For example, L13_Video_L13V1.mp4, which is independent of size.
                val key = "L" + lesson + "_Video_" + videoName
                val videoFile = File(activity?.filesDir?.absolutePath, size + "-" + videoName)

                val videoPlayer = Intent(context, VideoPlayerActivity::class.java)
                // A local copy in the current size plays from its file URI. Otherwise the player
                // streams the remote URL.
                val playbackUrl = if (videoFile.exists()) Uri.fromFile(videoFile).toString() else videoUrl
                Log.d("LessonsDetailFragment", "Playing video with uri: $playbackUrl")
                videoPlayer.putExtra("url", playbackUrl)
                videoPlayer.putExtra("preferenceKey", key)
                activity?.startActivityForResult(videoPlayer, WATCH_VIDEO)
            }

            return rowView
        }

    }

}
