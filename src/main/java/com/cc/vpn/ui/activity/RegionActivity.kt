/*
 * Shows two pages of server locations in a ViewPager with matching tabs: the first page for
 * premium servers and the second for free ones. onCreate builds the toolbar, attaches
 * RegionPagerAdapter and links the TabLayout to the pager. The TabLayout takes its tab labels from
 * getPageTitle.
 */
package com.cc.vpn.ui.activity

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.cc.vpn.R
import com.google.android.material.tabs.TabLayout
import org.o.r.g.location.FreeLocationFragment
import org.o.r.g.location.VipLocationFragment

/**
 * Activity holding view pager for fragments representing free and premium servers
 */
class RegionActivity : OriginActivity() {

    /**
     * Class representing an adapter for the fragments
     *
     */
    inner class RegionPagerAdapter(private val context: Context, fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager, 0) {

        /**
         * Titles line up with getItem: position 0 is labelled with faster_server and holds the VIP
         * list, and position 1 holds the free list.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return when (position) {
                0 -> context.getString(R.string.faster_server)
                1 -> context.getString(R.string.free_server)
                else -> null
            }
        }

        /**
         * FragmentPagerAdapter calls this only when a page's fragment is not already held by the
         * fragment manager, so swiping does not create a new fragment each time. Positions beyond
         * 1 never occur while getCount returns 2.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> VipLocationFragment.newInstance()
                1 -> FreeLocationFragment.newInstance()
                else -> VipLocationFragment.newInstance()
            }
        }

        override fun getCount(): Int = 2

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_region)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionbar = supportActionBar
        actionbar?.setDisplayHomeAsUpEnabled(true)

        val adapter = RegionPagerAdapter(applicationContext, supportFragmentManager)
        findViewById<ViewPager>(R.id.viewpager).adapter = adapter
        findViewById<TabLayout>(R.id.tablayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewpager))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

}
