/*
 * A LinearLayout that inflates view_walkthrough_slide into itself and exposes that layout's image
 * and text as a drawable and a string, looking up each child by id on every call.
 */
package org.dordevia.shuttletime.android.walkthrough

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.dordevia.shuttletime.android.R

class WalkthroughSlide : LinearLayout {

    constructor(context: Context) : this(context, null)

    /**
     * Inflating with this as root attaches the layout's children directly to the slide; the
     * one-argument constructor reaches here with null attributes.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.view_walkthrough_slide, this)
    }

    fun setText(newText: String) {
        findViewById<TextView>(R.id.view_slide_text).text = newText
    }

    fun setDrawable(newDrawable: Drawable) {
        findViewById<ImageView>(R.id.view_slide_image).setImageDrawable(newDrawable)
    }

    fun getText(): String {
        return findViewById<TextView>(R.id.view_slide_text).text.toString()
    }

    fun getDrawable(): Drawable {
        return findViewById<ImageView>(R.id.view_slide_image).drawable
    }
}
