/*
 * A RecyclerView adapter with a single row type: every row inflates item_region into a
 * RegionItemHolder, which binds the item and its position through BaseViewHolder.
 */
package org.o.r.g.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.cc.vpn.R
import org.o.r.g.holder.RegionItemHolder
import org.o.r.g.recycler.BaseViewHolder
import org.o.r.g.recycler.ListItem
import java.lang.ref.WeakReference

/**
 * The region list: a RegionItemHolder row for each item.
 */
class LocationAdapter(activity: FragmentActivity, private val items: ArrayList<ListItem>) :
    RecyclerView.Adapter<BaseViewHolder>() {
    /**
     * Holders receive only this weak reference to the activity.
     */
    private val activityRef = WeakReference<Activity>(activity)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_region, parent, false)
        return RegionItemHolder(activityRef, view)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.bind(items[position], position)
    }

    /**
     * The list is the caller's own list, not a copy, so the caller must notify the adapter after
     * changing it.
     */
    override fun getItemCount(): Int = items.size
}
