/*
 * Reads a numeric goal and, if it passes the checks, stores a doubled point limit, limit mode and
 * a zero score in the shared PointManager state, then opens PagerActivity in meter mode; otherwise
 * it shows an inline error. The click handler is attached in onCreate after the layout is set, and
 * the screen view is then reported to Firebase Analytics.
 */
package com.zenbelio.nonsensewords.views

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity

import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.zenbelio.nonsensewords.FryWordManager
import com.zenbelio.nonsensewords.PointManager
import com.zenbelio.nonsensewords.R

class SetupLimitActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setup_limit)

        findViewById<CardView>(R.id.btn_start).setOnClickListener {
            // Empty input and goals over six digits, as on the timer screen, are rejected before
            // parsing, and a zero goal shows the error instead of starting a game.
            if (findViewById<EditText>(R.id.et_goal).text.toString().isNotEmpty() && findViewById<EditText>(R.id.et_goal).text.length <= 6 && Integer.parseInt(findViewById<EditText>(R.id.et_goal).text.toString()) != 0) {
                findViewById<TextView>(R.id.tv_error_message_limit).visibility = View.GONE

                // The typed goal is doubled before it is stored, so a goal of 5 becomes a limit of
                // 10f.
                PointManager.limit = findViewById<EditText>(R.id.et_goal).text.toString().toFloat() * 2
                // The limit flag and the zeroed score are written to PointManager before
                // startActivity, so each new meter game starts from zero against the new limit.
                PointManager.isLimit = true
                PointManager.score = 0f
                val gameIntent = Intent(this, PagerActivity::class.java)
                gameIntent.putExtra(FryWordManager.LIST_TYPE, FryWordManager.NON_SENSE_METER)
                startActivity(gameIntent)
            }
            else {
                findViewById<TextView>(R.id.tv_error_message_limit).visibility = View.VISIBLE
            }
        }
        Firebase.analytics.setCurrentScreen(this, "Setup Limit", null)
    }

}
