/*
 * A self-contained tournament grid view that holds a header row of names and one row per player.
 * Each player row has score cells, a total cell and a rank cell. Whenever a score cell is
 * confirmed or loses focus, that row's total is recomputed, every cell is saved to the
 * SharedPreferences file for the current tournament number, and all rows are re-ranked by total.
 * Name cells are mirrored between player rows and the header. A one-time template snapshot of the
 * initial table backs reset() and the loading of tournaments that have never been saved.
 */
package org.dordevia.shuttletime.android.tournamenttable

import android.content.Context
import android.content.SharedPreferences
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.core.util.Pair

import java.util.Collections

import org.dordevia.shuttletime.android.R

class TournamentTable(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /**
     * Ends up pointing at this view itself, since inflate with a root returns that root.
     */
    private lateinit var base: LinearLayout
    private lateinit var tournamentTable: TableLayout
    /**
     * Filled by init() with the table's rows. Index 0 is the header row and the rest are player
     * rows, whose cells are read by column index.
     */
    private var rows = arrayOfNulls<TableRow>(0)
    /**
     * Selects the preferences file, TOURNAMENT_ plus this number, that the listeners save into.
     * Assigning it does not reload the views; load(index) does both.
     */
    var tournament: Int = 0
    /**
     * Score columns run from index 2 to childCount - 3, the total sits at childCount - 2 and the
     * rank at childCount - 1. For a row of 8 children that gives scores 2..5, total 6 and rank 7.
     */
    private val SCOREABLE_OFFSET = 2
    private val SCOREABLE_END_OFFSET = 3
    private val TOURNAMENT_PREFIX = "TOURNAMENT_"

    constructor(context: Context): this(context, null)

    init{
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        base = inflater.inflate(R.layout.view_tournament, this) as LinearLayout
        tournamentTable = base.findViewById(R.id.tournament_table)
        init()
    }

    private fun init() {
        // Every child of the table must be a TableRow, or this cast throws.
        rows = arrayOfNulls(tournamentTable.childCount)
        for (i in 0 .. tournamentTable.childCount - 1) {
            rows[i] = tournamentTable.getChildAt(i) as TableRow
        }

        // links match text values with each other
        for (i in 1 .. tournamentTable.childCount - 1) {
            // Pairs column 1 of player row i with header cell i, so row 2 column 1 mirrors row 0
            // column 2.
            linkEditTexts(rows[i]?.getChildAt(1) as EditText, rows[0]?.getChildAt(i) as EditText)
        }

        for (i in 1 .. rows.size - 1) {
            // Starts at column 2, so the column 1 name listeners set by linkEditTexts are not
            // replaced.
            for (j in SCOREABLE_OFFSET .. rows[i]?.childCount!! - SCOREABLE_END_OFFSET) {
                val editText = rows[i]?.getChildAt(j) as EditText
                // Locks the cell whose column equals row plus one and marks it red, e.g. row 1
                // column 2 and row 3 column 4.
                if (i + 1 == j) {
                    editText.isClickable = false
                    editText.isFocusable = false
                    editText.isFocusableInTouchMode = false
                    editText.setBackgroundResource(R.drawable.square_background_red)
                }

                // Enter button.
                editText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                        if (actionId == EditorInfo.IME_NULL
                            || actionId == EditorInfo.IME_ACTION_NEXT
                            || actionId == EditorInfo.IME_ACTION_DONE) {
                            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(v!!.windowToken, 0)
                            // The total is recomputed before saving so the stored total matches
                            // the scores, and the rankings then read those fresh totals.
                            updateRow(i)
                            save(tournament)
                            updateRankings()
                            v?.clearFocus()
                        }
                        // Returns true for every action id, so the event counts as handled even
                        // when none of the three actions matched.
                        return true
                    }
                })

                editText.onFocusChangeListener = object : OnFocusChangeListener {
                    override fun onFocusChange(v: View?, hasFocus: Boolean) {
                        if (!hasFocus) {
                            updateRow(i)
                            save(tournament)
                            updateRankings()
                        }
                    }
                }
            }
        }
        // The template is captured before any saved data is loaded, so it holds the layout's
        // initial texts plus the header names copied in by linkEditTexts.
        storeDefaultTable()
        // tournament is still 0 here because this runs from the constructor, so only tournament
        // 0's saved data is restored at creation.
        val prefs = context.getSharedPreferences(TOURNAMENT_PREFIX + tournament, Context.MODE_PRIVATE)
        if (prefs.getBoolean("exists", false)) {
            load(prefs)
        }
    }

    // stores the initial table as the template used by reset()
    private fun storeDefaultTable() {
        val prefs = context.getSharedPreferences(TOURNAMENT_PREFIX + "default", Context.MODE_PRIVATE)
        // The template is written once; later changes to the layout do not refresh an already
        // stored template.
        if (!prefs.getBoolean("exists", false)) {
            save(prefs)
            prefs.edit().putBoolean("exists", true).apply()
        }
    }

    /**
     * Puts the template texts back into the views, including its stored totals and ranks, then
     * overwrites the current tournament's file with them.
     */
    fun reset() {
        val default = context.getSharedPreferences(TOURNAMENT_PREFIX + "default", Context.MODE_PRIVATE)
        load(default)
        val original = context.getSharedPreferences(TOURNAMENT_PREFIX + tournament, Context.MODE_PRIVATE)
        save(original)
    }

    private fun updateRankings() {
        var ranks: ArrayList<Pair<Int, TextView>> = ArrayList()
        for (i in 1..rows.size - 1) {
            var num: Int = 0
            try {
                Log.d("TournamentTable", "Retrieving row index number : " + i)
                // The total sits at childCount - 2; an empty or non-numeric total leaves num at 0
                // for ranking.
                val totalCell = rows[i]?.getChildAt(rows[i]!!.childCount - SCOREABLE_END_OFFSET + 1) as TextView
                num = totalCell.text.toString().toInt()
            } catch (e: NumberFormatException) {

            }
            val rankCell = rows[i]?.getChildAt(rows[i]?.childCount!! - SCOREABLE_END_OFFSET + 2) as TextView
            ranks.add(Pair(num, rankCell))
        }
        // Sorts by total, largest first, so totals 4, -6, 2 end up ordered 4, 2, -6.
        Collections.sort(ranks, object : Comparator<Pair<Int, TextView>> {
            override fun compare(lhs: Pair<Int, TextView>?, rhs: Pair<Int, TextView>?): Int {
                val lhsTotal = lhs?.first ?: 0
                val rhsTotal = rhs?.first ?: 0
                return rhsTotal - lhsTotal
            }
        })
        rankInOrder(ranks)
        Log.d("TournamentTable", "Sorted List!")
    }

    /**
     * Expects ranks already sorted by descending total. Tied totals share a rank and the next
     * distinct total takes its list position, so totals 4, 4, 2 give ranks 1, 1, 3.
     */
    private fun rankInOrder(ranks: ArrayList<Pair<Int, TextView>>) {
        var i = 1
        var old: Int? = null
        var rank: Int = 1
        for (k in ranks) {
            if (old!= null && k.first == old) {
                k.second?.text = rank.toString()
            } else {
                old = k.first
                rank = i
                k.second?.text = rank.toString()
            }
            i++
        }
    }

    private fun updateRow(row: Int) {
        var userSum: Int = 0
        Log.d("TournamentTable", "The row we are updating is row " + row)
        for (i in SCOREABLE_OFFSET .. rows[row]?.childCount!! - SCOREABLE_END_OFFSET) {
            var score = rows[row]?.getChildAt(i) as TextView
            val intString = score.editableText.toString()
            try {
                // Empty cells add nothing. A cell that fails to parse is reset to "0" and also
                // adds nothing, so "5", "" and "x" sum to 5 and the third cell then shows 0.
                if (intString.length == 0) {
                    userSum += 0
                } else {
                    userSum += intString.toInt()
                }
            } catch (e: NumberFormatException) {
                score.text = "0"
                userSum += 0
            }
        }
        val totalCell = rows[row]?.getChildAt(rows[row]?.childCount!! - SCOREABLE_END_OFFSET + 1) as TextView
        totalCell.text = userSum.toString()
    }

    /**
     * Falls back to the default template when this tournament has never been saved. The tournament
     * number is switched either way, so the next save writes the template's contents under it.
     */
    fun load(index: Int) {
        this.tournament = index
        var prefs = context.getSharedPreferences(TOURNAMENT_PREFIX + this.tournament, Context.MODE_PRIVATE)
        if (!prefs.getBoolean("exists", false)) {
            prefs = context.getSharedPreferences(TOURNAMENT_PREFIX + "default", Context.MODE_PRIVATE)
        }
        load(prefs)
    }

    /**
     * Keys are row index, underscore, column index, e.g. "2_5". A missing key is passed on as null
     * text.
     */
    private fun load(prefs: SharedPreferences) {
        for (i in 0..rows.size - 1) {
            for (j in 0..rows[i]?.childCount!! - 1) {
                val editable = rows[i]?.getChildAt(j)
                if (editable is TextView) {
                    editable.text = prefs.getString(i.toString() + "_" + j, null)
                }
            }
        }
    }

    /**
     * Writes to the file named by the argument, not by the tournament field.
     */
    fun save(tournament: Int) {
        var prefs = context.getSharedPreferences(TOURNAMENT_PREFIX + tournament, Context.MODE_PRIVATE)
        save(prefs)
    }

    /**
     * Writes every TextView child, which covers the EditText name and score cells as well as the
     * total and rank cells. apply() commits asynchronously.
     */
    private fun save(prefs: SharedPreferences) {
        var editor = prefs.edit()
        for (i in 0 .. rows.size - 1) {
            for (j in 0..rows[i]?.childCount!! - 1) {
                val editable: View? = rows[i]?.getChildAt(j)
                if (editable is TextView) {
                    editor.putString(
                        i.toString() + "_" + j.toString(),
                        editable?.text.toString()
                    )
                    Log.d(
                        "TournamentTable",
                        "Wrote " + (editable?.text) + " to " + i + " " + j
                    )
                }
            }
        }
        if (!prefs.getBoolean("exists", false)) {
            editor.putBoolean("exists", true)
        }
        editor.apply()
    }

    /**
     * Keeps two EditTexts in step both ways. one starts with two's text, and pressing enter in or
     * leaving either cell copies its text to the other and saves the current tournament.
     */
    private fun linkEditTexts(one: EditText, two: EditText) {
        one.setText(two.text.toString())

        // Enter button
        one.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_NULL
                    || actionId == EditorInfo.IME_ACTION_NEXT
                    || actionId == EditorInfo.IME_ACTION_DONE) {
                    two.setText(v!!.text.toString())
                    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                    save(tournament)
                }
                return true
            }
        })

        // Click Away
        one.onFocusChangeListener = object : OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    two.setText((v as EditText).text.toString())
                    save(tournament)
                }
            }
        }

        two.onFocusChangeListener = object : OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    one.setText((v as EditText).text.toString())
                    save(tournament)
                }
            }
        }

        two.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_NULL
                    || actionId == EditorInfo.IME_ACTION_NEXT
                    || actionId == EditorInfo.IME_ACTION_DONE) {
                    one.setText(v!!.text.toString())
                    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                    save(tournament)
                }
                return true
            }
        })
    }
}
