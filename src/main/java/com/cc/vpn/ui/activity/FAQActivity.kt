/*
 * Shows the FAQ as an expandable list backed by a FaqAdapter, with an up button that closes the
 * screen.
 */
package com.cc.vpn.ui.activity

import android.os.Bundle
import android.view.MenuItem
import android.widget.ExpandableListView
import androidx.appcompat.widget.Toolbar
import com.cc.vpn.R
import org.o.r.g.adapter.FaqAdapter

class FAQActivity : OriginActivity() {
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        // Passing null removes the default group expand indicator.
        findViewById<ExpandableListView>(R.id.list).setGroupIndicator(null)

        val faqAdapter = FaqAdapter()
        faqAdapter.setMode(1)
        findViewById<ExpandableListView>(R.id.list).setAdapter(faqAdapter)
    }

    /**
     * The home (up) item is handled as a back press, which finishes the activity.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
