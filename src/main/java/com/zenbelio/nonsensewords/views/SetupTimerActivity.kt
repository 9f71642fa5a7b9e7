/*
 * Starts a timed game either from a fixed two-minute button or from a length the user types. Both
 * paths reset the shared PointManager score and open PagerActivity with a list type extra that
 * tells the two timer modes apart. Only the custom path stores the typed value as the timer and
 * turns limit mode off, and rejected input shows an error whose text depends on why it failed.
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

class SetupTimerActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setup_timer)

        // The timer is cleared each time the screen is created, so a custom length from an earlier
        // game is not left in place for the two-minute path.
        PointManager.timer = 0
        findViewById<CardView>(R.id.btn_start_2_min).setOnClickListener {
            val gameIntent = Intent(this, PagerActivity::class.java)
            gameIntent.putExtra(FryWordManager.LIST_TYPE, FryWordManager.NON_SENSE_TIMER_2_MIN)
            PointManager.score = 0f
            startActivity(gameIntent)
        }

        findViewById<CardView>(R.id.btn_start).setOnClickListener {
            val input = findViewById<EditText>(R.id.et_time).text.toString()
            // The length check runs before parseInt, so input of seven or more digits fails
            // without being parsed, while "0" is parsed and then rejected.
            if (input.isNotEmpty() && input.length <= 6 && Integer.parseInt(input) != 0) {
                findViewById<TextView>(R.id.tv_error_message).visibility = View.GONE

                PointManager.timer = input.toInt()
                PointManager.isLimit = false
                val gameIntent = Intent(this, PagerActivity::class.java)
                gameIntent.putExtra(FryWordManager.LIST_TYPE, FryWordManager.NON_SENSE_TIMER)
                PointManager.score = 0f
                startActivity(gameIntent)
            }
            else {
                findViewById<TextView>(R.id.tv_error_message).visibility = View.VISIBLE
                // Over six characters gets the high-number message, and empty or zero input gets
                // the prompt.
                if (input.length > 6) {
                    findViewById<TextView>(R.id.tv_error_message).text = "WOW! That a high number, try a lower number."
                }
                else {
                    findViewById<TextView>(R.id.tv_error_message).text = "Add how long you want the quiz to be"
                }
            }
        }
        Firebase.analytics.setCurrentScreen(this, "Setup Timer", null)
    }

}
