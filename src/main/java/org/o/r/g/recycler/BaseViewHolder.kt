/*
 * Base for every list row holder: a subclass fills its views in bind, which gets the row's item
 * (possibly null) and its position.
 */
package org.o.r.g.recycler

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference

/**
 * Holds the activity weakly, so a row never keeps a closed screen alive.
 */
abstract class BaseViewHolder(val activityRef: WeakReference<Activity>, view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bind(item: ListItem?, position: Int)
}
