/*
 * Shows one lesson, picked by the fragment's "Group" and "lesson" arguments, and manages the
 * toolbar and a note panel for it. When the fragment starts, it sets the action-bar title, shows
 * the notes button and the completed checkbox, and connects the NoteView's dismiss and save
 * callbacks to slide-out animations. Completion is worked out from boolean preferences, one per
 * lesson video, plus one for the lesson plan and one for the teacher's manual. checkIfCompleted
 * stores a completion flag and tells the LessonCallback, which must be set beforehand through
 * setLessonCallback.
 */
package org.dordevia.shuttletime.android.lessons

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.CheckBox
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import org.dordevia.shuttletime.android.R
import org.dordevia.shuttletime.android.analytics.AnalyticsManager
import org.dordevia.shuttletime.android.data.Lessons
import org.dordevia.shuttletime.android.lessons.interfaces.LessonCallback
import org.dordevia.shuttletime.android.util.PreferenceHelper

class LessonsDisplayFragment : Fragment() {

    /**
     * Replaced with a new helper on every getBooleanValueForPrefKey call, so it is only non-null
     * after isCompleted has run; checkIfCompleted depends on that order.
     */
    private var prefHelper: PreferenceHelper? = null
    private var lessonCallback: LessonCallback? = null

    companion object {
        /**
         * Appended to the "lesson_name" argument to form the preference key that stores the
         * lesson's completion flag.
         */
        const val IS_COMPLETED_PREF_KEY = "_isCompleted"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_lesson_display, container, false)
    }

    override fun onStart() {
        super.onStart()
        // A missing bundle or missing "Group"/"lesson" key falls back to 0 in each lookup below.
        val args = arguments
        val levels = resources.getStringArray(R.array.lesson_items)
        val lessonTitles = resources.getStringArray(R.array.starter_lesson_items)

        val (_, lessonOffset, _) = Lessons()

        val actionBar = (activity as AppCompatActivity).supportActionBar
        // The level title is looked up one slot past the group, and the lesson title is offset
        // plus lesson minus one; e.g. Group 1, lesson 3 gives levels[2] and
        // lessonTitles[lessonOffset[1] + 2].
        actionBar?.title =
            "${levels[(args?.getInt("Group") ?: 0) + 1]} : ${lessonTitles[lessonOffset[(args?.getInt("Group") ?: 0)] + (args?.getInt("lesson") ?: 0) - 1]}"
        val toolbar = activity?.findViewById<Toolbar>(R.id.toolbar) as Toolbar
        val completedCheck = toolbar.findViewById<CheckBox>(R.id.completedCheck)
        // The checkbox only displays state; its value comes from isCompleted below, not from the
        // user.
        completedCheck.isClickable = false

        val notesButton = toolbar.findViewById<ImageButton>(R.id.notes)
        notesButton.visibility = View.VISIBLE
        notesButton.setOnClickListener { openNote() }
        completedCheck.visibility = View.VISIBLE

        completedCheck.isChecked = isCompleted()

        // On dismiss the panel slides up, then reloads its notes for this lesson's key and becomes
        // invisible.
        view!!.findViewById<NoteView>(R.id.noteview).dismissCallback = {
            val animation = AnimationUtils.loadAnimation(activity, R.anim.slide_out_up)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    // The notes button stays disabled while the animation runs, so openNote can't
                    // start a second animation midway.
                    notesButton.isEnabled = false
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    notesButton.isEnabled = true
                    (view!!.findViewById<NoteView>(R.id.noteview)).changeNotes("${args?.getInt("Group") ?: 0}_lesson_${arguments?.getInt("lesson", 0)}")
                    view!!.findViewById<NoteView>(R.id.noteview).visibility = View.INVISIBLE
                }
            })
            view!!.findViewById<NoteView>(R.id.noteview).startAnimation(animation)
        }

        // On save the panel only slides out and hides; unlike dismiss, it does not reload the
        // notes.
        view!!.findViewById<NoteView>(R.id.noteview).saveCallback = {
            val animation = AnimationUtils.loadAnimation(activity, R.anim.slide_out_up)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    notesButton.isEnabled = false
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    notesButton.isEnabled = true
                    view!!.findViewById<NoteView>(R.id.noteview).visibility = View.INVISIBLE
                }
            })
            view!!.findViewById<NoteView>(R.id.noteview).startAnimation(animation)
        }
        // Loads the notes for this lesson; Group 1, lesson 3 gives the key "1_lesson_3".
        view!!.findViewById<NoteView>(R.id.noteview).changeNotes("${args?.getInt("Group") ?: 0}_lesson_${arguments?.getInt("lesson", 0)}")
        // The analytics event name is the same lesson title used in the action bar.
        AnalyticsManager.logEvent(lessonTitles[lessonOffset[(args?.getInt("Group") ?: 0)] + (args?.getInt("lesson") ?: 0) - 1])
    }

    private fun openNote(){
        // Read before the visibility check so the current text can be put back into the panel
        // before it slides in.
        val text = view!!.findViewById<NoteView>(R.id.noteview).getNote()

        // The button toggles: a visible panel is dismissed, which runs dismissCallback; otherwise
        // the panel slides down.
        if(view!!.findViewById<NoteView>(R.id.noteview).visibility == View.VISIBLE){
            view!!.findViewById<NoteView>(R.id.noteview).dismiss()
        }
        else {
            val toolbar = activity?.findViewById<Toolbar>(R.id.toolbar) as Toolbar
            val notesButton = toolbar.findViewById<ImageButton>(R.id.notes)
            val animation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_down)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    notesButton.isEnabled = false
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    notesButton.isEnabled = true
                    // The panel is made VISIBLE only once the slide-in finishes, so a second tap
                    // during the animation does not take the dismiss branch.
                    view!!.findViewById<NoteView>(R.id.noteview).visibility = View.VISIBLE
                }
            })

            view!!.findViewById<NoteView>(R.id.noteview).setNote(text ?: "")

            view!!.findViewById<NoteView>(R.id.noteview).startAnimation(animation)
        }
    }

    private fun isCompleted(): Boolean {
        // Groups above 0 are shifted down by one to index lessonOffset, so groups 0 and 1 both use
        // lessonOffset[0].
        var groupIndex = (activity as BasicLessonsActivity).currentGroup
        if(groupIndex != 0){
            groupIndex--
        }
        val lesson = (activity as BasicLessonsActivity).currentLesson +
                Lessons().lessonOffset[groupIndex]
        // Keys use the lesson number, the video count array is zero-based
        val lessonIndex = if (lesson == 0) lesson else lesson - 1
        // Each video needs its own flag; e.g. lesson 5 with videoCount[4] = 2 checks
        // "L5_Video_L5V1.mp4" and "L5_Video_L5V2.mp4", and a missing one returns false at once.
        for (i in 1..Lessons().videoCount[lessonIndex]){
            val nameVideo = "L${lesson}V${i}.mp4"
            if(!getBooleanValueForPrefKey("L${lesson}_Video_$nameVideo"))
                return false
        }
        // With all videos done, the lesson plan and the teacher's manual must also be flagged.
        return getBooleanValueForPrefKey("L${lesson}_Lesson_Plan") && getBooleanValueForPrefKey("L${lesson}_Teachers_Manual")
    }

    private fun getBooleanValueForPrefKey(prefKey: String): Boolean{
        prefHelper = PreferenceHelper(requireActivity())
        return prefHelper!!.getBooleanPref(prefKey)
    }

    /**
     * Updates the toolbar checkbox and, only when the lesson is complete and a "lesson_name"
     * argument exists, saves the flag and reports "lesson_position" to the callback.
     */
    fun checkIfCompleted() {
        val toolbar = activity?.findViewById<Toolbar>(R.id.toolbar) as Toolbar
        val completedCheck = toolbar.findViewById<CheckBox>(R.id.completedCheck)
        val isCompleted = isCompleted()
        completedCheck.isChecked = isCompleted
        if(isCompleted){
            arguments?.getString("lesson_name")?.let { lessonName ->
                val keyName = "${lessonName}${IS_COMPLETED_PREF_KEY}"
                // prefHelper is non-null here because isCompleted always reads at least one
                // preference first.
                prefHelper?.save(keyName, isCompleted)
                arguments?.getInt("lesson_position")?.let { position ->
                    lessonCallback?.onLessonCompleted(position)
                }
            }
        }
    }

    // Builds the "L<n>" name of the current lesson
    private fun getLessonName(): String? {
        val group = arguments?.getInt("Group") ?: 0
        val offset = Lessons().lessonsCount[group]
        var lessonName: String? = null
        // Groups outside 0–3 leave the name null.
        when (group) {
            0 -> lessonName = "L${arguments?.getInt("lesson")}"
            1, 2, 3 -> lessonName = "L${arguments?.getInt("lesson") ?: 0 + offset}"
        }
        return lessonName
    }

    fun setLessonCallback(lessonCallback: LessonCallback){
        this.lessonCallback = lessonCallback
    }

    fun isNoteVisible(): Boolean{
        // When the fragment has no view, view!! throws and the method returns false rather than
        // crashing.
        try{
            return view!!.findViewById<NoteView>(R.id.noteview).visibility == View.VISIBLE
        }
        catch (e: NullPointerException){
            return false
        }
    }

    /**
     * Unlike openNote, this dismisses without checking whether the panel is shown.
     */
    fun hideNote(){
        view!!.findViewById<NoteView>(R.id.noteview).dismiss()
    }

}
