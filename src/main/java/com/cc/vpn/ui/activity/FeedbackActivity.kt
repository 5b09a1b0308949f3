/*
 * Collects user feedback from an optional e-mail field, four checkable problem items and a
 * free-text box, and reports it through Firebase Analytics rather than sending it anywhere
 * directly. onCreate makes each checkable item toggle on click and wires the mailto row to
 * sendEmail. The toolbar menu routes its submit item to submitFeedback. submitFeedback calls
 * buildFeedbackMessage to join the inputs into one '&'-separated string and logs a submit_feedback
 * event with common analytics parameters. Then, only if a network is available and the string is
 * non-empty, it logs the string as a feedback event and closes the screen.
 */
package com.cc.vpn.ui.activity

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateFormat
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckedTextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import com.cc.vpn.App
import com.cc.vpn.R
import com.google.firebase.analytics.FirebaseAnalytics
import org.app.analytics.AnalyticsLogger
import org.o.r.g.prefs.AppPrefs
import org.o.r.g.vip.VipStatus
import java.util.regex.Pattern

/**
 * Class which provides functionality to submit user feedback
 */
class FeedbackActivity : AppCompatActivity() {


    /**
     * Method checking on fly if email address is valid
     *
     * @param email string representing the email address
     * @return true if email is valid
     */
    private fun isValidEmail(email: String): Boolean {
        try {
            // Accepts optional surrounding whitespace, a local part of word characters whose later
            // segments may be joined by single dots, an alphanumeric domain whose labels are
            // separated by '-' or '.', and a final alphabetic suffix. For example, 'a.b@x-y.com'
            // matches, while 'a@b' fails because it has no dotted suffix.
            val pattern =
                Pattern.compile("^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$")
            val matcher = pattern.matcher(email)
            return matcher.matches()
        } catch (e: Exception) {
            // Any exception from compiling or matching is treated as an invalid address, so the
            // caller simply leaves the e-mail out.
            return false
        }

    }

    /**
     * Method preparing the feedback message
     *
     * @return string representing encoded message
     */
    private fun buildFeedbackMessage(): String {
        val encodedProblem = StringBuilder()

        // collect user e-mail address and append it
        val userEmail = findViewById<AppCompatEditText>(R.id.feed_user_email)
        val sUserEmail = userEmail.text.toString()
        // The address is appended untrimmed, and an address that is entered but invalid is dropped
        // without any message to the user, so the result may carry no e-mail at all.
        if (!TextUtils.isEmpty(sUserEmail) && isValidEmail(sUserEmail)) {
            encodedProblem.append("email:").append(sUserEmail)
        }

        // collect information about problems chosen and append it
        var problemView = findViewById<AppCompatCheckedTextView>(R.id.feed_problem_group_q1)
        // Each checked item contributes its visible label text, so the logged value follows
        // whatever label the layout shows; only this first item also gets a leading '&'.
        if (problemView!!.isChecked)
            encodedProblem.append("&").append((findViewById(R.id.feed_problem_group_q1) as AppCompatCheckedTextView).text.toString()).append("&")

        problemView = findViewById(R.id.feed_problem_group_q2)
        if (problemView!!.isChecked)
            encodedProblem.append(((findViewById(R.id.feed_problem_group_q2) as AppCompatCheckedTextView).text.toString()))
                .append("&")

        problemView = findViewById(R.id.feed_problem_group_q3)
        if (problemView!!.isChecked)
            encodedProblem.append(((findViewById(R.id.feed_problem_group_q3) as AppCompatCheckedTextView).text.toString()))
                .append("&")

        problemView = findViewById(R.id.feed_problem_group_q4)
        if (problemView!!.isChecked)
            encodedProblem.append(((findViewById(R.id.feed_problem_group_q4) as AppCompatCheckedTextView).text.toString()))
                .append("&")

        val userMessage = findViewById<AppCompatEditText>(R.id.feed_problem_message)
        val sUserMessage = userMessage.text.toString()
        if (!TextUtils.isEmpty(sUserMessage)) {
            encodedProblem.append("&")
            encodedProblem.append("others:").append(sUserMessage)
        }

        // Example with no e-mail, no message and items 1 and 3 checked with labels A and C: the
        // builder holds '&A&C&', and the two trims below turn it into 'A&C'. With nothing entered
        // the result is the empty string, which submitFeedback rejects.
        var result = encodedProblem.toString()

        // Only one separator is removed at each end; inner runs of '&' are left as built.
        if (result.startsWith("&")) {
            result = result.substring(1, result.length)
        }

        if (result.endsWith("&")) {
            result = result.substring(0, result.length - 1)
        }

        return result
    }

    /**
     * Method for starting system defined e-mail Intent
     */
    private fun sendEmail() {
        try {
            // ACTION_SENDTO with a mailto URI limits the handlers to e-mail apps; the subject
            // names the app and the body starts empty.
            val uri = Uri.parse("mailto:support@mail.example")
            val intent = Intent(Intent.ACTION_SENDTO, uri)
            val subject = "Feedback for " + getString(R.string.app_name)
            val content = ""
            intent.putExtra(Intent.EXTRA_SUBJECT, subject)
            intent.putExtra(Intent.EXTRA_TEXT, content)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            // startActivity throws when no activity can handle the intent, which lands here and
            // shows a short notice instead of crashing.
            Toast.makeText(this, "No mail app found", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Method collecting the feedback data and logging it to analytics
     */
    private fun submitFeedback() {
        val problem = buildFeedbackMessage()


        // This first event is logged on every submit attempt, before the network and empty-message
        // checks, so it counts attempts rather than delivered feedback.
        val param = Bundle()
        var commonString = ""
        // Every common parameter is copied into the bundle, and its value is also appended to
        // commonString with a trailing comma, in the map's key iteration order.
        for (key in AnalyticsLogger.getCommonParams().keys) {
            val value = AnalyticsLogger.getCommonParams().get(key)
            param.putString(key, value)
            commonString += value + ","

        }

        // A null or empty stored country is replaced by a fixed placeholder value, so the
        // parameter is always present.
        var ipcountry = AppPrefs.getInstance(App.application).ipCountry?:""
        if (TextUtils.isEmpty(ipcountry))
            ipcountry = "defalut"
        param.putString("ip_country", ipcountry)
        param.putString("users_type", if (VipStatus.isVip()) "vip" else "common")
        // 'HH' yields the two-digit 24-hour hour in the device's time zone.
        param.putString("local_time", DateFormat.format("HH", System.currentTimeMillis()).toString())
        // mix packs the same values into one comma-terminated string; for example, common values
        // 'x' and 'y' for a non-VIP user at 9 a.m. give 'x,y,common,09,'.
        param.putString("mix", commonString + (if (VipStatus.isVip()) "vip" else "common") + "," + DateFormat.format("HH", System.currentTimeMillis()).toString() + ",")
        try {
            // Analytics failures are only printed, so submission continues to the checks below.
            FirebaseAnalytics.getInstance(App.application).logEvent("submit_feedback", param)
        } catch (e: Exception) {
            e.printStackTrace()
        }


        val connectivityManager = baseContext
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // No active network, or one reported unavailable, stops here with a toast and keeps the
        // screen open, so the user's input stays in the form.
        if (activeNetworkInfo == null || !activeNetworkInfo
                .isAvailable
        ) {
            val toast = Toast.makeText(
                applicationContext,
                R.string.feedback_toast_required,
                Toast.LENGTH_SHORT
            )
            toast.show()
            return
        }

        // This runs after the network test, so offline users see the network message even when
        // nothing was entered.
        if (TextUtils.isEmpty(problem)) {
            val toast = Toast.makeText(
                applicationContext,
                R.string.feedback_toast_no_message,
                Toast.LENGTH_SHORT
            )
            toast.show()
            return
        }

        val feedbackParams = Bundle()
        // The built string travels only as this single event parameter; this method makes no other
        // upload.
        feedbackParams.putString("problem", problem)
        try {
            FirebaseAnalytics.getInstance(App.application).logEvent("feedback", feedbackParams)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val toast = Toast.makeText(applicationContext, R.string.feedback_toast_thank, Toast.LENGTH_SHORT)
        toast.show()
        // The screen closes after the log attempt; logEvent failures are swallowed above, so the
        // thank-you toast shows either way.
        finish()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Requests a translucent status bar before super.onCreate. This class extends
        // AppCompatActivity directly, so OriginActivity's remote theme and status-bar handling do
        // not apply here.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionbar = supportActionBar
        actionbar?.setDisplayHomeAsUpEnabled(true)

        // configure problems list
        val f1 = findViewById<AppCompatCheckedTextView>(R.id.feed_problem_group_q1)
        // CheckedTextView does not toggle itself when tapped, so each item flips its own checked
        // state here; buildFeedbackMessage later reads these states.
        f1.setOnClickListener { f1.isChecked = !f1.isChecked }
        val f2 = findViewById<AppCompatCheckedTextView>(R.id.feed_problem_group_q2)
        f2.setOnClickListener { f2.isChecked = !f2.isChecked }
        val f3 = findViewById<AppCompatCheckedTextView>(R.id.feed_problem_group_q3)
        f3.setOnClickListener { f3.isChecked = !f3.isChecked }
        val f4 = findViewById<AppCompatCheckedTextView>(R.id.feed_problem_group_q4)
        f4.setOnClickListener { f4.isChecked = !f4.isChecked }

        // configure mailto:
        val mailto = findViewById<LinearLayout>(R.id.mailto)
        mailto.setOnClickListener { sendEmail() }

        // let the message box wrap over multiple lines
        val et = findViewById<AppCompatEditText>(R.id.feed_problem_message)
        // Turning off horizontal scrolling and single-line mode lets long feedback wrap inside the
        // box instead of scrolling sideways.
        et.setHorizontallyScrolling(false)
        et.setSingleLine(false)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The inflated menu supplies the feedback_submit item handled in onOptionsItemSelected.
        menuInflater.inflate(R.menu.menu_feedback, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow behaves like the back button.
            android.R.id.home -> onBackPressed()
            R.id.feedback_submit -> submitFeedback()
        }
        return super.onOptionsItemSelected(item)
    }
}
