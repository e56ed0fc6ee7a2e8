/*
 * Inflates a notes layout with a text field and save and cancel buttons, and keeps the typed text
 * in SharedPreferences, with one preferences file per lesson name under the key "note". Call
 * changeNotes before saving, because it sets the preferences file name that save writes to and
 * loads that lesson's note into the field. The save button persists the text and then runs
 * saveCallback; the cancel button only runs dismissCallback.
 */
package org.dordevia.shuttletime.android.lessons

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import org.dordevia.shuttletime.android.R

class NoteView : FrameLayout {

    private var save: Button? = null
    private var cancel: Button? = null
    private var text: EditText? = null

    /**
     * Name of the SharedPreferences file that notes are read from and written to; only changeNotes
     * sets it.
     */
    private var preferenceString: String? = null

    var saveCallback: () -> Any = {}

    var dismissCallback: () -> Any = {}

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    /**
     * Inflating with this as the root attaches the layout's views as children of this FrameLayout,
     * so the findViewById calls below can find them.
     */
    private fun init() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.view_notes, this)

        save = findViewById<Button>(R.id.notes_save)
        cancel = findViewById<Button>(R.id.notes_cancel)
        text = findViewById<EditText>(R.id.notes_edittext)

        save!!.setOnClickListener { save() }

        cancel!!.setOnClickListener { dismiss() }
    }

    fun setNote(note: String) {
        text!!.setText(note)
    }

    fun getNote(): String {
        return text!!.text.toString()
    }

    private fun save() {
        Log.d("NoteView", "Saving note: " + preferenceString)
        val sp = context.getSharedPreferences(preferenceString, Context.MODE_PRIVATE)
        val editor = sp.edit()
        // apply updates the in-memory preferences at once but writes to disk asynchronously, so
        // saveCallback can run before the disk write finishes.
        editor.putString("note", text!!.text.toString()).apply()
        saveCallback()
    }

    fun dismiss() {
        dismissCallback()
    }

    fun changeNotes(lesson: String) {
        Log.d("NoteView", "Retrieving note: " + lesson)
        preferenceString = lesson
        val sp = context.getSharedPreferences(preferenceString, Context.MODE_PRIVATE)
        // Gives "" when the lesson has no stored note, so the previous lesson's text is cleared
        // from the field.
        val note = sp.getString("note", "")
        Log.d("NoteView", "Note is: " + note)
        text!!.setText(note)
    }
}
