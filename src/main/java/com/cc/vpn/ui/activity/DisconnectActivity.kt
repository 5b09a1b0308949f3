/*
 * Shows a result screen by hosting a fragment built from the region name, server IP and country
 * code passed in the launching intent.
 */
package com.cc.vpn.ui.activity

import android.os.Bundle
import android.view.MenuItem
import com.cc.vpn.R
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.jalnevex.result.ResultFragment2

class DisconnectActivity : OriginActivity() {
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.result_activity)
        // Each extra is null when the intent lacks it, and it is passed on unchanged.
        val regionName = intent.getStringExtra("region_name")
        val serverIP = intent.getStringExtra("server_ip")
        val countryCode = intent.getStringExtra("country_code")
        // On recreation the fragment manager restores the fragment, so it is only added on first
        // creation to avoid a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.container,
                    ResultFragment2.newInstance(regionName, serverIP, countryCode),
                )
                .commit()
        }

        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        FirebaseRemoteConfig.getInstance()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
