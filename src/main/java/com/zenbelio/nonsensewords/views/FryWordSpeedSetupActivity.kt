/*
 * Sets up a timed speed round for either Fry word groups or Dolch groups, using one shared layout.
 * The LIST_TYPE extra picks the branch: the Fry branch hides the timer row and keeps ten groups,
 * while any other value relabels six rows, hides the last four and shows the timer switch. The ten
 * animated checkboxes act as a single-choice group through onClick. Each branch fills the
 * top-score labels and wires the start card, which sends PagerActivity the speed list type and the
 * chosen group index, plus the saved position in Fry mode. onResume resets PointManager.timer each
 * time the screen comes forward.
 */
package com.zenbelio.nonsensewords.views

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity

import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.zenbelio.nonsensewords.DolchManager
import com.zenbelio.nonsensewords.FryWordManager
import com.zenbelio.nonsensewords.PointManager
import com.zenbelio.nonsensewords.R
import com.zenbelio.nonsensewords.model.WordList

import io.paperdb.Paper

import it.emperor.animatedcheckbox.AnimatedCheckBox

class FryWordSpeedSetupActivity : FragmentActivity(), View.OnClickListener {
    /**
     * Holds the LIST_TYPE extra; only FRY_WORDS selects the Fry branch, and every other value
     * falls to the Dolch branch.
     */
    private var mode:Int = 0
    /**
     * The order here is the group order: index i is the i-th checkbox, is sent as CURRENT_LIST and
     * indexes the saved Fry list, so reordering the adds below changes which group starts.
     */
    var viewList:ArrayList<AnimatedCheckBox> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setup_speed_fry)

        // Read once at creation; the branch chosen below is fixed for the life of this activity
        // instance.
        mode = intent?.extras?.getInt(FryWordManager.LIST_TYPE)!!

        // Clearing first means the list holds exactly these ten boxes in layout order, so index 0
        // is the 100 box and index 9 the 1000 box.
        viewList.clear()
        viewList.add(findViewById(R.id.custom_cb_100))
        viewList.add(findViewById(R.id.custom_cb_200))
        viewList.add(findViewById(R.id.custom_cb_300))
        viewList.add(findViewById(R.id.custom_cb_400))
        viewList.add(findViewById(R.id.custom_cb_500))
        viewList.add(findViewById(R.id.custom_cb_600))
        viewList.add(findViewById(R.id.custom_cb_700))
        viewList.add(findViewById(R.id.custom_cb_800))
        viewList.add(findViewById(R.id.custom_cb_900))
        viewList.add(findViewById(R.id.custom_cb_1000))




        // Every box reports to this activity's onClick, which keeps at most one box checked.
        for (box in viewList) {
            box.setOnClickListener(this)
        }

        if (mode == FryWordManager.FRY_WORDS) {
            // In Fry mode the timer setting is hidden; only the Dolch branch exposes it.
            findViewById<LinearLayout>(R.id.ll_set_timer).visibility = View.GONE
            val book = Paper.book()
            // When the key is absent, Paper's read returns the supplied default, so a first run or
            // a cleared store falls back to the list built by fryWords.
            val list:ArrayList<WordList> = book.read(FryWordManager.SAVE_FRY_LIST, FryWordManager.fryWords(applicationContext))

            // For each group whose score list exists and is non-empty, element 0 is shown; a
            // missing or empty list leaves the label's layout text untouched.
            val topScores = FryWordManager.getTopScores(this)
            if (topScores[FryWordManager.FRY_WORDS_100]?.isNotEmpty() == true) {
                findViewById<TextView>(R.id.tv_100_top).setText(topScores[FryWordManager.FRY_WORDS_100]?.get(0).toString())
            }
            if (topScores[FryWordManager.FRY_WORDS_200]?.isNotEmpty() == true) {
                findViewById<TextView>(R.id.tv_200_top).setText(topScores[FryWordManager.FRY_WORDS_200]?.get(0).toString())
            }
            if (topScores[FryWordManager.FRY_WORDS_300]?.isNotEmpty() == true) {
                findViewById<TextView>(R.id.tv_300_top).setText(topScores[FryWordManager.FRY_WORDS_300]?.get(0).toString())
            }
            if (topScores[FryWordManager.FRY_WORDS_400]?.isNotEmpty() == true) {
                findViewById<TextView>(R.id.tv_400_top).setText(topScores[FryWordManager.FRY_WORDS_400]?.get(0).toString())
            }
            if (topScores[FryWordManager.FRY_WORDS_500]?.isNotEmpty() == true) {
                findViewById<TextView>(R.id.tv_500_top).setText(topScores[FryWordManager.FRY_WORDS_500]?.get(0).toString())
            }
            if (topScores[FryWordManager.FRY_WORDS_600]?.isNotEmpty() == true) {
                findViewById<TextView>(R.id.tv_600_top).setText(topScores[FryWordManager.FRY_WORDS_600]?.get(0).toString())
            }
            if (topScores[FryWordManager.FRY_WORDS_700]?.isNotEmpty() == true) {
                findViewById<TextView>(R.id.tv_700_top).setText(topScores[FryWordManager.FRY_WORDS_700]?.get(0).toString())
            }
            if (topScores[FryWordManager.FRY_WORDS_800]?.isNotEmpty() == true) {
                findViewById<TextView>(R.id.tv_800_top).setText(topScores[FryWordManager.FRY_WORDS_800]?.get(0).toString())
            }
            if (topScores[FryWordManager.FRY_WORDS_900]?.isNotEmpty() == true) {
                findViewById<TextView>(R.id.tv_900_top).setText(topScores[FryWordManager.FRY_WORDS_900]?.get(0).toString())
            }
            if (topScores[FryWordManager.FRY_WORDS_1000]?.isNotEmpty() == true) {
                findViewById<TextView>(R.id.tv_1000_top).setText(topScores[FryWordManager.FRY_WORDS_1000]?.get(0).toString())
            }



            findViewById<CardView>(R.id.btn_start).setOnClickListener {
                val intent = Intent(this, PagerActivity::class.java)
                intent.putExtra(FryWordManager.LIST_TYPE, FryWordManager.FRY_WORD_SPEED)
                var currentListIndex = -1
                // The loop keeps the last checked index; for example, checking the third box gives
                // 2, which stands for the 300 group.
                for ((index,box) in viewList.withIndex()) {
                    if (box.isChecked) {
                        currentListIndex = index
                    }
                }

                // The extra is added before validation, but on -1 the intent is dropped without
                // being started.
                intent.putExtra(FryWordManager.CURRENT_LIST,currentListIndex)

                // -1 means no box is checked, so the error label is shown and nothing is launched.
                if (currentListIndex == -1) {
                    findViewById<TextView>(R.id.tv_error_message).text = "Pick a word group"
                    findViewById<TextView>(R.id.tv_error_message).visibility = View.VISIBLE
                    return@setOnClickListener
                }
                // The position comes from the list read during onCreate, so a lastPostion saved
                // later is not seen until the activity is created again.
                intent.putExtra(FryWordManager.POSITION,list[currentListIndex].lastPostion)

                startActivity(intent)
            }

            Firebase.analytics.setCurrentScreen(this, "Fry Word Speed Setup", null)

        } else {
            // The Dolch branch reuses the Fry layout and relabels it instead of inflating its own.
            findViewById<LinearLayout>(R.id.ll_set_timer).visibility = View.VISIBLE


            // The switch starts from the stored flag, and each toggle writes back to DolchManager
            // immediately.
            findViewById<SwitchMaterial>(R.id.s_timer).isChecked = DolchManager.getUseTimer(this)
            findViewById<SwitchMaterial>(R.id.s_timer).setOnCheckedChangeListener { _, isChecked ->
                DolchManager.setUseTimer(this, isChecked)
            }

            // Only rows 1 to 6 stay visible, so only checkbox indices 0 to 5 can be chosen in this
            // mode.
            findViewById<TextView>(R.id.tv_word_1).setText("Pre-K")
            findViewById<TextView>(R.id.tv_word_2).setText("Kindergarten")
            findViewById<TextView>(R.id.tv_word_3).setText("1st Grade")
            findViewById<TextView>(R.id.tv_word_4).setText("2nd Grade")
            findViewById<TextView>(R.id.tv_word_5).setText("3rd Grade")
            findViewById<TextView>(R.id.tv_word_6).setText("Noun Words")
            findViewById<TableRow>(R.id.ll_word_7).visibility = View.GONE
            findViewById<TableRow>(R.id.ll_word_8).visibility = View.GONE
            findViewById<TableRow>(R.id.ll_word_9).visibility = View.GONE
            findViewById<TableRow>(R.id.ll_word_10).visibility = View.GONE


            // DOLCH_0 through DOLCH_5 map in order onto the tv_100_top through tv_600_top labels.
            val topScores = DolchManager.getTopScores(this)
            if (topScores[DolchManager.DOLCH_0]?.isNotEmpty() == true) {
                findViewById<TextView>(R.id.tv_100_top).setText(topScores[DolchManager.DOLCH_0]?.get(0).toString())
            }
            if (topScores[DolchManager.DOLCH_1]?.isNotEmpty() == true) {
                findViewById<TextView>(R.id.tv_200_top).setText(topScores[DolchManager.DOLCH_1]?.get(0).toString())
            }
            if (topScores[DolchManager.DOLCH_2]?.isNotEmpty() == true) {
                findViewById<TextView>(R.id.tv_300_top).setText(topScores[DolchManager.DOLCH_2]?.get(0).toString())
            }
            if (topScores[DolchManager.DOLCH_3]?.isNotEmpty() == true) {
                findViewById<TextView>(R.id.tv_400_top).setText(topScores[DolchManager.DOLCH_3]?.get(0).toString())
            }
            if (topScores[DolchManager.DOLCH_4]?.isNotEmpty() == true) {
                findViewById<TextView>(R.id.tv_500_top).setText(topScores[DolchManager.DOLCH_4]?.get(0).toString())
            }
            if (topScores[DolchManager.DOLCH_5]?.isNotEmpty() == true) {
                findViewById<TextView>(R.id.tv_600_top).setText(topScores[DolchManager.DOLCH_5]?.get(0).toString())
            }

            // Uses the same selection rules as the Fry handler, but sends no POSITION extra.
            findViewById<CardView>(R.id.btn_start).setOnClickListener {
                val intent = Intent(this, PagerActivity::class.java)
                intent.putExtra(FryWordManager.LIST_TYPE, FryWordManager.DOLCH_SPEED)
                var currentListIndex = -1
                for ((index,box) in viewList.withIndex()) {
                    if (box.isChecked) {
                        currentListIndex = index
                    }
                }

                intent.putExtra(FryWordManager.CURRENT_LIST,currentListIndex)

                if (currentListIndex == -1) {
                    findViewById<TextView>(R.id.tv_error_message).text = "Pick a word group"
                    findViewById<TextView>(R.id.tv_error_message).visibility = View.VISIBLE
                    return@setOnClickListener
                }

                startActivity(intent)
            }

            Firebase.analytics.setCurrentScreen(this, "Dolch Speed Setup", null)

        }




    }

    /**
     * Runs on first display and on every return from a round, so each new round starts with the
     * timer at 0.
     */
    override fun onResume() {
        super.onResume()
        PointManager.timer = 0
    }

    /**
     * Unchecks every other box with animation, then checks the clicked one; clicking an already
     * checked box leaves it checked. The cast relies on only the checkboxes using this listener.
     */
    override fun onClick(v: View?) {
        for (box in viewList) {
            if (box != v) {
                box.setChecked(false, true)
            }
        }
        (v as AnimatedCheckBox).setChecked(true, true)

    }

}
