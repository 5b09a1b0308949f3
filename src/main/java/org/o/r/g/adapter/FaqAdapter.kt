/*
 * Backs an ExpandableListView with two parallel arrays, matched by index: group i shows
 * questions[i] and its single child shows answers[i]. setMode fills the arrays and notifies the
 * list; until then both arrays are empty and the list shows nothing.
 */
package org.o.r.g.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView
import com.cc.vpn.R
import com.cc.vpn.AppKt.getAppResources

/**
 * The FAQ list: each group is a question and its one child the answer, from the string arrays
 * faq_questions and faq_answers.
 */
class FaqAdapter : BaseExpandableListAdapter() {
    private var questions: Array<String> = emptyArray()
    private var answers: Array<String> = emptyArray()

    /** Mode 1 is the app's own list, the one FAQActivity shows; it loads the questions and answers. */
    fun setMode(mode: Int) {
        // Any other mode leaves the arrays as they were, but the list is still told to refresh.
        if (mode == 1) {
            questions = getAppResources().getStringArray(R.array.faq_questions)
            answers = getAppResources().getStringArray(R.array.faq_answers)
        }
        notifyDataSetChanged()
    }

    override fun getGroupCount(): Int = questions.size

    override fun getChildrenCount(groupPosition: Int): Int = 1

    override fun getGroup(groupPosition: Int): Any = questions[groupPosition]

    override fun getChild(groupPosition: Int, childPosition: Int): Any = answers[groupPosition]

    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    /**
     * Each group has exactly one child, so every child id is 0.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()

    override fun hasStableIds(): Boolean = true

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        // A recycled view is reused as it is; the cast works because the root of the platform
        // layout simple_expandable_list_item_1 is a TextView.
        val view = convertView ?: LayoutInflater.from(parent.context)
            .inflate(android.R.layout.simple_expandable_list_item_1, parent, false)
        (view as TextView).text = questions[groupPosition]
        return view
    }

    override fun getChildView(
        groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup
    ): View {
        // The cast works here for the same reason: simple_list_item_1 is a single TextView.
        val view = convertView ?: LayoutInflater.from(parent.context)
            .inflate(android.R.layout.simple_list_item_1, parent, false)
        (view as TextView).text = answers[groupPosition]
        return view
    }

    /**
     * Answers cannot be selected.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = false
}
