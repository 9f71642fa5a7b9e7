/*
 * Settings screen with a timer switch stored through DolchManager, three confirmed reset actions
 * and an editable end message. Stored data sits in two places: a SharedPreferences file named by
 * the pref_timer string, which holds the best time and the end message, and the default Paper
 * book, which holds the Fry lists and the top scores. Each reset runs only from its dialog's YES
 * button. The end message is loaded in onCreate and written back in onPause, so edits persist when
 * the user leaves the screen.
 */
package com.zenbelio.nonsensewords.views

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.widget.EditText
import android.widget.Switch

import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity

import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.zenbelio.nonsensewords.DolchManager
import com.zenbelio.nonsensewords.FryWordManager
import com.zenbelio.nonsensewords.PointManager
import com.zenbelio.nonsensewords.R

import io.paperdb.Paper

class SettingActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        // The file name comes from the string resource pref_timer.
        // onPause opens the same file.
        val sharedPref = this.getSharedPreferences(getString(R.string.pref_timer),
                Context.MODE_PRIVATE)

        // This switch reads and writes the same flag as the setup screen's timer switch.
        findViewById<Switch>(R.id.sc_timer).isChecked = DolchManager.getUseTimer(this)
        findViewById<Switch>(R.id.sc_timer).setOnCheckedChangeListener { _, isChecked ->
            DolchManager.setUseTimer(this, isChecked)
        }

        findViewById<CardView>(R.id.btn_clear_wrong).setOnClickListener {
            val builder: AlertDialog.Builder = AlertDialog.Builder(this)
            builder.setTitle("Clear Incorrect List")
            builder.setMessage("Are you sure?")
            builder.setPositiveButton("YES") { dialog, id ->
                PointManager.wrongList = ArrayList()
                FryWordManager.saveWrongList(this)
                // The missed words are the false answers kept per group in the "fryList" book.
                val fryList = Paper.book().read(FryWordManager.SAVE_FRY_LIST, FryWordManager.fryWords(this))
                // Zeroes each group's wrong counter. removeAll on the values view drops the map
                // entries whose value is false and keeps the true ones, so {a=true, b=false}
                // becomes {a=true}.
                fryList.forEach { it.wrong = 0; it.wrongList.values.removeAll { correct -> !correct } }
                // The edits above change only the in-memory copy; this write persists them.
                Paper.book().write(FryWordManager.SAVE_FRY_LIST, fryList)
                dialog.dismiss()
            }
            builder.setNegativeButton("No") { dialog, id ->
                dialog.dismiss()
            }

            val dialog = builder.create()
            dialog.show()

        }
        // Resets the best time, the wrong list, the Fry lists and the top scores. Once the Fry
        // list key is gone, later reads fall back to the default built by fryWords.
        findViewById<CardView>(R.id.btn_clear_all).setOnClickListener {
            val builder: AlertDialog.Builder = AlertDialog.Builder(this)
            builder.setTitle("Clear All Data")
            builder.setMessage("Are you sure?")
            builder.setPositiveButton("YES") { dialog, id ->
                var edit = sharedPref.edit()
                edit.putFloat(getString(R.string.pref_timer_best_time), 0f)
                edit.apply()
                PointManager.wrongList = ArrayList()
                FryWordManager.saveWrongList(this)
                Paper.book().allKeys
                Paper.book().delete(FryWordManager.SAVE_FRY_LIST)
                Paper.book().delete(FryWordManager.SAVE_TOP_SCORE)
                // destroy empties the whole default book, including keys not deleted by name
                // above.
                Paper.book().destroy()
                Paper.book().allKeys
                dialog.dismiss()
            }
            builder.setNegativeButton("No") { dialog, id ->
                dialog.dismiss()
            }

            val dialog = builder.create()
            dialog.show()
        }

        // Clears only the scores (the best time plus the Fry and Dolch top-score keys); word lists
        // and wrong answers stay.
        findViewById<CardView>(R.id.btn_clear_top_score).setOnClickListener {
            val builder: AlertDialog.Builder = AlertDialog.Builder(this)
            builder.setTitle("Clear Top Score?")
            builder.setMessage("Are you sure?")
            builder.setPositiveButton("YES") { dialog, id ->
                var edit = sharedPref.edit()
                edit.putFloat(getString(R.string.pref_timer_best_time), 0f)
                edit.apply()
                Paper.book().delete(FryWordManager.SAVE_TOP_SCORE)
                Paper.book().delete(DolchManager.DOLCH_TOP_SCORE)
                dialog.dismiss()
            }
            builder.setNegativeButton("No") { dialog, id ->
                dialog.dismiss()
            }

            val dialog = builder.create()
            dialog.show()
        }
        // The value is null when no message has been saved, and setText(null) shows an empty
        // field.
        var endMessage:String? = sharedPref.getString(getString(R.string.pref_end_message),null)

        findViewById<EditText>(R.id.et_end_message).setText(endMessage)

        Firebase.analytics.setCurrentScreen(this,"Setting",null)
    }

    override fun onPause() {
        super.onPause()
        // Saving on pause stores the message whenever the screen loses focus, with no separate
        // save control.
        var endMessage = findViewById<EditText>(R.id.et_end_message).text.toString()

        if (endMessage != null) {
            // Writes to the same preferences file that onCreate read, and apply commits
            // asynchronously.
            var edit = getSharedPreferences(getString(R.string.pref_timer), Context.MODE_PRIVATE).edit()
            edit.putString(getString(R.string.pref_end_message),endMessage)
            edit.apply()
        }
    }
}
