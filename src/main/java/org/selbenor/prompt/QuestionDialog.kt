/*
 * Shows a one-time survey question read as JSON from the Firebase Remote Config key "question" and
 * sends the answer to Firebase Analytics as a "question_ans" event. showIfNeeded decides whether
 * the question is due and not yet asked, then createDialog builds the dialog. The list listeners
 * write the chosen values into the companion-level selectedItems, and the submit button reads that
 * list to build the "answer" parameter alongside the shared analytics parameters.
 */
package org.selbenor.prompt

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateFormat
import android.text.format.DateUtils
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.cc.vpn.App
import com.cc.vpn.R
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.app.analytics.AnalyticsLogger
import org.o.r.g.json.GsonParser
import org.o.r.g.log.Logger
import org.o.r.g.model.Question
import org.o.r.g.prefs.AppPrefs
import org.o.r.g.vip.VipStatus

class QuestionDialog {

    companion object {
        /**
         * Lives in the companion, so it outlives any single dialog and is shared by all of them;
         * each new dialog and the single-choice listener clear it.
         */
        var selectedItems = ArrayList<String>()

        /**
         * Returns the dialog without showing it; question.selectionType picks a multi-choice or a
         * single-choice list.
         */
        private fun createDialog(context: Context, question: Question): Dialog {
            // Without this, values picked in an earlier dialog would be sent with this one's
            // answer.
            selectedItems.clear()
            // each item is "label~value"
            val choices = HashMap<String, String>()
            // An item without exactly one "~" is dropped, and a repeated label keeps its last
            // value, so "Yes~1" maps "Yes" to "1" while "a~b~c" is skipped.
            for (q in question.items) {
                val items = q.split("~")
                if (items.size == 2) choices[items[0]] = items[1]
            }

            // The list shows labels in HashMap iteration order, not in question.items order, and
            // the listeners' "which" indexes this same array.
            val labels = choices.keys.toTypedArray()

            // Back and outside taps cannot dismiss it, so the submit button is the only way to
            // close the dialog.
            val builder = AlertDialog.Builder(context).setTitle(question.question).setCancelable(false)
                .setPositiveButton(R.string.feedback_submit, DialogInterface.OnClickListener { _, _ ->
                    val map = HashMap<String, String>()
                    var nativeLog = ""
                    map["selection_type"] = "" + question.selectionType
                    map["keyword"] = question.questionKey
                    var selected = ""
                    // With nothing picked the literal "null" is sent; otherwise each value is
                    // followed by "&", so values "1" and "3" give "1&3&".
                    if (selectedItems.size == 0) {
                        selected = "null"
                    } else {
                        for (item in selectedItems) {
                            selected += item + "&"
                            Logger.log("question_dialog", "selected : $item")
                        }
                    }
                    map["answer"] = selected

                    val bundle = Bundle()
                    var value: String?
                    for (key in AnalyticsLogger.getCommonParams().keys) {
                        value = AnalyticsLogger.getCommonParams()[key]
                        bundle.putString(key, value)
                        nativeLog += "$value,"
                    }
                    for (key in map.keys) {
                        value = map[key]
                        bundle.putString(key, value)
                        nativeLog += "$value,"
                    }
                    value = AppPrefs.getInstance(App.application).getIpCountry()
                    if (TextUtils.isEmpty(value)) value = "defalut"
                    bundle.putString("ip_country", value)
                    bundle.putString("users_type", if (VipStatus.isVip()) "vip" else "common")
                    bundle.putString("local_time", DateFormat.format("HH", System.currentTimeMillis()).toString())
                    // "mix" joins the common and map values with commas, then adds the user type
                    // and the hour, so values "a" and "b" for a VIP user at 09h give
                    // "a,b,vip,09,"; ip_country is not part of it.
                    bundle.putString("mix", nativeLog + (if (VipStatus.isVip()) "vip" else "common") + ","
                            + DateFormat.format("HH", System.currentTimeMillis()) + ",")
                    Logger.log("question_ans", bundle.toString())
                    // An analytics failure is only printed, and the thank-you toast still shows.
                    try {
                        val mFirebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(App.application)
                        mFirebaseAnalytics.logEvent("question_ans", bundle)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    Toast.makeText(context, R.string.thank_answer, Toast.LENGTH_SHORT).show()
                })

            if (question.selectionType == 1) {
                builder.setMultiChoiceItems(labels, null, DialogInterface.OnMultiChoiceClickListener { _, which, isChecked ->
                    Logger.log("question_dialog", which.toString())
                    if (which < labels.size && isChecked) {
                        selectedItems.add(choices[labels[which]]!!)
                    } else {
                        selectedItems.remove(choices[labels[which]]!!)
                    }
                })
            } else {
                // Passing -1 leaves nothing preselected, so submitting without a tap sends "null".
                builder.setSingleChoiceItems(labels, -1,
                    DialogInterface.OnClickListener { _, which ->
                        if (which < labels.size) {
                            // A new tap replaces the earlier pick, so at most one value is kept.
                            selectedItems.clear()
                            selectedItems.add(choices[labels[which]]!!)
                        }
                        Logger.log("question_dialog", "" + which)
                    })
            }

            return builder.create()
        }

        private fun showIfNeeded(context: Context) {
            val json = FirebaseRemoteConfig.getInstance().getString("question")
            if (TextUtils.isEmpty(json)) return
            val question = GsonParser().fromJson(json, Question::class.java)

            // The question waits for delayDays full days after the first launch; with delayDays 3
            // the elapsed time must exceed 259,200,000 ms.
            if (System.currentTimeMillis() - AppPrefs.getInstance(context).getFirstLaunchTime() > question.delayDays * DateUtils.DAY_IN_MILLIS) {
                val prefs = AppPrefs.getInstance(context)
                val showed = prefs.getString(question.questionKey, "no")
                if (showed.equals("showed", false)) return

                val dialog = createDialog(context, question) as AlertDialog
                dialog.show()
                // The key is marked as soon as the dialog appears, before any answer, so leaving
                // the app before submitting still counts the question as asked.
                prefs.putString(question.questionKey, "showed")
                // AlertDialog creates its buttons only when shown, so this lookup has to follow
                // show().
                val okBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                okBtn.isAllCaps = false
            }
        }

        fun showQuestionDialog(activity: AppCompatActivity) {
            showIfNeeded(activity)
        }
    }

}
