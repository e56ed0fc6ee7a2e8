/*
 * List adapter that shows each NavDrawerItem as a row with an icon and a title, reusing row views
 * that the list passes back and using positions directly as ids.
 */
package org.dordevia.shuttletime.android

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import java.util.ArrayList

class NavDrawerListAdapter(private val context: Context, private val navDrawerItems: ArrayList<NavDrawerItem>) : BaseAdapter() {

    override fun getCount(): Int {

        return navDrawerItems.size
    }

    override fun getItem(position: Int): Any {

        return navDrawerItems[position]
    }

    override fun getItemId(position: Int): Long {
        // Because ids are positions, an item's id changes if the list order changes.
        return position.toLong()
    }

    override fun getView(position: Int, inputView: View?, parent: ViewGroup): View {
        var convertView = inputView

        // Inflates a new row only when there is no view to recycle; inflating with a null parent
        // means the row root's layout params are ignored.
        if (convertView == null) {
            val mInflater = LayoutInflater.from(context)
            convertView = mInflater.inflate(R.layout.drawer_list_item, null);
        }

        val imgIcon = convertView!!.findViewById(R.id.icon) as ImageView
        val txtTitle = convertView.findViewById(R.id.title) as TextView
        imgIcon.setImageResource(navDrawerItems[position].icon)
        txtTitle.text = navDrawerItems[position].title

        return convertView
    }
}
