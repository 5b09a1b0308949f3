/*
 * Shows the terms screen a first-run splash opens: the underlined policy link opens
 * PrivacyPolicyActivity, close just finishes, and continue opens home and records acceptance so
 * later splashes skip this screen.
 */
package com.cc.vpn.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.cc.vpn.R
import com.cc.vpn.design.AppRemoteTintTextView
import org.o.r.g.effect.applyUnderLine
import org.o.r.g.prefs.AppPrefs

class TermsUseActivity : OriginActivity() {
    private fun openHome() {
        val intent = Intent(this, HomeActivity::class.java)
        intent.putExtra("source", TermsUseActivity::class.java.simpleName)
        
        startActivity(intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms_use)
        val tvPp = findViewById<AppRemoteTintTextView>(R.id.tv_pp)
        tvPp.applyUnderLine()

        tvPp.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                PrivacyPolicyActivity.launch(this@TermsUseActivity, true)
            }
        })

        // Closing without continue leaves termsAccepted unset, so the next splash routes here
        // again.
        findViewById<View>(R.id.iv_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        findViewById<View>(R.id.tv_continue).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // finish only schedules the close, so the flag below is still written after
                // openHome returns.
                openHome()
                AppPrefs.getInstance(applicationContext).termsAccepted = true
            }
        })
    }
}
