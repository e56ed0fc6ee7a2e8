/*
 * Provides three tab buttons that swap the LessonsDetailFragment shown in detailContainer. Each
 * button colours itself dark red, resets the other two to red, and replaces the detail with
 * newInstance(1), (2) or (3). At the end of onStart the first tab is clicked in code, so the
 * lesson detail is shown by default.
 */
package org.dordevia.shuttletime.android.lessons

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import org.dordevia.shuttletime.android.R

class LessonsSelectionFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_lessons_selection, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Listeners are set again on every onStart, replacing the earlier ones instead of adding
        // to them.
        view!!.findViewById<Button>(R.id.lessonSelect).setOnClickListener{

            view!!.findViewById<Button>(R.id.lessonSelect).setBackgroundColor(resources.getColor(R.color.dark_red))

            view!!.findViewById<Button>(R.id.videoSelect).setBackgroundColor(resources.getColor(R.color.red))

            view!!.findViewById<Button>(R.id.manualSelect).setBackgroundColor(resources.getColor(R.color.red))
            // replace removes whatever detail fragment was showing, so only one tab's content is
            // ever in the container.
            activity?.supportFragmentManager
                ?.beginTransaction()
                ?.replace(R.id.detailContainer,LessonsDetailFragment().newInstance(1))
                ?.commit()
        }

        view!!.findViewById<Button>(R.id.videoSelect).setOnClickListener{

            view!!.findViewById<Button>(R.id.lessonSelect).setBackgroundColor(resources.getColor(R.color.red))

            view!!.findViewById<Button>(R.id.videoSelect).setBackgroundColor(resources.getColor(R.color.dark_red))

            view!!.findViewById<Button>(R.id.manualSelect).setBackgroundColor(resources.getColor(R.color.red))
            activity?.supportFragmentManager
                ?.beginTransaction()
                ?.replace(R.id.detailContainer,LessonsDetailFragment().newInstance(2))
                ?.commit()
        }

        view!!.findViewById<Button>(R.id.manualSelect).setOnClickListener{

            view!!.findViewById<Button>(R.id.lessonSelect).setBackgroundColor(resources.getColor(R.color.red))

            view!!.findViewById<Button>(R.id.videoSelect).setBackgroundColor(resources.getColor(R.color.red))

            view!!.findViewById<Button>(R.id.manualSelect).setBackgroundColor(resources.getColor(R.color.dark_red))
            activity?.supportFragmentManager
                ?.beginTransaction()
                ?.replace(R.id.detailContainer,LessonsDetailFragment().newInstance(3))
                ?.commit()
        }
        // Runs the first tab's listener, so on each start the highlight and the shown detail go
        // back to the lesson tab.
        view!!.findViewById<Button>(R.id.lessonSelect).callOnClick()
    }
}
