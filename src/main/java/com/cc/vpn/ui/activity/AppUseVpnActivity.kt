/*
 * Lists installed apps for choosing which ones use the VPN. The view model loads the list in
 * onCreate and publishes it through an observed LiveData. Each emission is turned into list items,
 * and the first non-empty one also builds the adapter and header. Loading is stopped in onStop.
 */
package com.cc.vpn.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.cc.vpn.R
import com.cc.vpn.design.AppListHeaderView
import com.cc.vpn.entry.keep.AppInfo
import org.o.r.g.adapter.AppListAdapter
import org.o.r.g.item.AppListItem
import org.o.r.g.recycler.ListItem
import org.o.r.g.viewmodel.AppUseVpnModel

/**
 * App 使用VPN activity
 *
 */
class AppUseVpnActivity : OriginActivity() {
    private var selectedAppNames = ArrayList<String>()
    lateinit var mAdapter: AppListAdapter
    private val layoutManager = LinearLayoutManager(this)
    private lateinit var applistHeader: AppListHeaderView

    /**
     * An empty list returns before anything changes, so the progress bar stays visible and no
     * adapter is created.
     */
    private fun updateAppList(applist: List<AppInfo>) {
        if (applist.isEmpty()) {
            return
        }

        val listItemList = mutableListOf<ListItem>()

        for (item in applist) {
            val appListItem = AppListItem()
            appListItem.setAppInfo(item)
            listItemList.add(appListItem)
        }
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE

        // The adapter and header are built once, and later lists only replace the adapter's items.
        if (!this::mAdapter.isInitialized) {
            findViewById<RecyclerView>(R.id.applist).layoutManager = layoutManager
            mAdapter = AppListAdapter(this, listItemList)
            applistHeader = AppListHeaderView(this)
            // The main switch starts checked only when no app names are selected.
            applistHeader.setMainSwitchChecked(selectedAppNames.isEmpty())
            findViewById<FrameLayout>(R.id.applist_header).addView(applistHeader)
            findViewById<RecyclerView>(R.id.applist).adapter = mAdapter
        } else {
            mAdapter.setItems(listItemList)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.al_activity_appusevpn)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        setTitle(R.string.apps_using_vpn)

        // The non-null assertion relies on setSupportActionBar having just set the toolbar.
        with(supportActionBar!!) {
            setDisplayHomeAsUpEnabled(true)
        }
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        // ViewModelProviders keeps one model per activity scope, and onStop fetches this same
        // instance to stop it.
        val vpnViewModel = ViewModelProviders.of(this)[AppUseVpnModel::class.java].apply {
            loadAppList()
        }

        vpnViewModel.getAppList().observe(this, Observer<List<AppInfo>> {
            updateAppList(it)
        })

        // Disabling change animations keeps updated rows from cross-fading when items are rebound.
        findViewById<RecyclerView>(R.id.applist).itemAnimator.apply {
            (this as SimpleItemAnimator).supportsChangeAnimations = false
        }
    }

    override fun onStop() {
        ViewModelProviders.of(this)[AppUseVpnModel::class.java].apply {
            stopLoading()
        }
        super.onStop()
    }
}
