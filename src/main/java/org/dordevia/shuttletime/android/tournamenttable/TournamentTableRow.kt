/*
 * A table row view that reads its TournamentTableRow styled attributes, recycles the typed array,
 * and then inflates view_tablerow into itself, so the row's cells come from that layout.
 */
package org.dordevia.shuttletime.android.tournamenttable

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TableRow

import org.dordevia.shuttletime.android.R

class TournamentTableRow : TableRow {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)

        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.view_tablerow, this)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TournamentTableRow)
        typedArray.getString(R.styleable.TournamentTableRow_rowLabel)

        typedArray.recycle()
    }
}
