/*
 * Hosts ResultFragment2 in its container and passes it the region name, server IP and country code
 * taken from the launching intent; any missing extra arrives as null.
 */
package com.cc.vpn.ui.activity

import android.os.Bundle
import android.view.MenuItem
import com.cc.vpn.R
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.jalnevex.result.ResultFragment2

class ResultActivity : OriginActivity() {

    override fun onBackPressed() {
        super.onBackPressed()
        // finishAfterTransition lets any activity exit transition run before the screen closes.
        finishAfterTransition()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.result_activity)

        val region = intent.getStringExtra("region_name")
        val serverIp = intent.getStringExtra("server_ip")
        val countryCode = intent.getStringExtra("country_code")
        // add Fragment if necessary
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(
                R.id.container,
                ResultFragment2.newInstance(region, serverIp, countryCode)
            ).commit()
        }
        FirebaseRemoteConfig.getInstance()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
