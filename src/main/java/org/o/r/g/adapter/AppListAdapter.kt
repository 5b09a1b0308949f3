/*
 * A RecyclerView adapter that inflates al_item_applist for every row and lets AppItemHolder bind
 * the item at each position; setItems swaps in a whole new list.
 */
package org.o.r.g.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cc.vpn.R
import org.o.r.g.holder.AppItemHolder
import org.o.r.g.recycler.ListItem
import java.lang.ref.WeakReference

/**
 * One AppItemHolder row for each installed app.
 */
class AppListAdapter(activity: Activity, private var items: MutableList<ListItem>) :
    RecyclerView.Adapter<AppItemHolder>() {
    /**
     * Holders receive only this weak reference, so the adapter keeps no strong hold on the
     * activity.
     */
    private val activityRef = WeakReference(activity)

    fun setItems(items: MutableList<ListItem>) {
        this.items = items
        // With no finer change information, every row is bound again.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.al_item_applist, parent, false)
        return AppItemHolder(activityRef, view)
    }

    override fun onBindViewHolder(holder: AppItemHolder, position: Int) {
        holder.bind(items[position], position)
    }

    override fun getItemCount(): Int = items.size
}
