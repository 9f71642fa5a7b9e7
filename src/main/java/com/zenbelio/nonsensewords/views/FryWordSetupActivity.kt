/*
 * Lets the user pick one of ten stored word groups, or the pool of previously missed words, and
 * launches PagerActivity with extras describing what to show and where to start. onCreate reads
 * the saved group list from Paper, fills in correct and incorrect counts for groups already seen,
 * and wires the ten checkboxes to onClick so only one stays checked. The start button then builds
 * the intent from the selected radio option and checkbox, and may first ask whether to resume.
 * Before launching, it resets the shared PointManager.score and sets PointManager.hashMap for the
 * chosen group.
 */
package com.zenbelio.nonsensewords.views

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity

import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.zenbelio.nonsensewords.FryWordManager
import com.zenbelio.nonsensewords.PointManager
import com.zenbelio.nonsensewords.R
import com.zenbelio.nonsensewords.model.WordList

import io.paperdb.Paper

import it.emperor.animatedcheckbox.AnimatedCheckBox

class FryWordSetupActivity : FragmentActivity(), View.OnClickListener {
    /**
     * Holds the ten group checkboxes in group order, so index i here always refers to list[i] and
     * is the value sent as CURRENT_LIST.
     */
    var viewList: ArrayList<AnimatedCheckBox> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fry_word_setup)

        // The missed-words branch of the start button reads this value, so it reflects what was
        // stored when this screen was created.
        PointManager.wrongList = FryWordManager.getWrongList(this)

        val book = Paper.book()
        var seen = false
        // Falls back to FryWordManager.fryWords when nothing is saved under SAVE_FRY_LIST; the
        // code below reads indices 0 to 9, so the list needs at least ten groups.
        val list: ArrayList<WordList> =
            book.read(FryWordManager.SAVE_FRY_LIST, FryWordManager.fryWords(applicationContext))

        // Clearing before adding keeps exactly ten boxes whose order matches the group indices.
        viewList.clear()

        // For example, custom_cb_300 is added third, so checking it selects list[2].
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

        for (i in viewList) {
            // Every box shares the activity's onClick, which makes the set behave like one radio
            // group.
            i.setOnClickListener(this)
        }

        // getCorrect's result is read as [0] for the correct count and [1] for the incorrect
        // count; groups not yet seen keep the layout's default visibility for these labels.
        if (list[0].seen) {
            seen = true
            val scoreList = FryWordManager.getCorrect(list[0].wrongList)
            findViewById<TextView>(R.id.tv_100_correct).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_100_correct).text = scoreList[0].toString()
            findViewById<TextView>(R.id.tv_100_Incorrect).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_100_Incorrect).text = scoreList[1].toString()
        }
        if (list[1].seen) {
            seen = true
            val scoreList = FryWordManager.getCorrect(list[1].wrongList)
            findViewById<TextView>(R.id.tv_200_correct).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_200_correct).text = scoreList[0].toString()
            findViewById<TextView>(R.id.tv_200_Incorrect).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_200_Incorrect).text = scoreList[1].toString()
        }
        if (list[2].seen) {
            seen = true
            val scoreList = FryWordManager.getCorrect(list[2].wrongList)
            findViewById<TextView>(R.id.tv_300_correct).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_300_correct).text = scoreList[0].toString()
            findViewById<TextView>(R.id.tv_300_Incorrect).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_300_Incorrect).text = scoreList[1].toString()
        }
        if (list[3].seen) {
            seen = true
            val scoreList = FryWordManager.getCorrect(list[3].wrongList)
            findViewById<TextView>(R.id.tv_400_correct).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_400_correct).text = scoreList[0].toString()
            findViewById<TextView>(R.id.tv_400_Incorrect).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_400_Incorrect).text = scoreList[1].toString()
        }
        if (list[4].seen) {
            seen = true
            val scoreList = FryWordManager.getCorrect(list[4].wrongList)
            findViewById<TextView>(R.id.tv_500_correct).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_500_correct).text = scoreList[0].toString()
            findViewById<TextView>(R.id.tv_500_Incorrect).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_500_Incorrect).text = scoreList[1].toString()
        }
        if (list[5].seen) {
            seen = true
            val scoreList = FryWordManager.getCorrect(list[5].wrongList)
            findViewById<TextView>(R.id.tv_600_correct).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_600_correct).text = scoreList[0].toString()
            findViewById<TextView>(R.id.tv_600_Incorrect).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_600_Incorrect).text = scoreList[1].toString()
        }
        if (list[6].seen) {
            seen = true
            val scoreList = FryWordManager.getCorrect(list[6].wrongList)
            findViewById<TextView>(R.id.tv_700_correct).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_700_correct).text = scoreList[0].toString()
            findViewById<TextView>(R.id.tv_700_Incorrect).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_700_Incorrect).text = scoreList[1].toString()
        }
        if (list[7].seen) {
            seen = true
            val scoreList = FryWordManager.getCorrect(list[7].wrongList)
            findViewById<TextView>(R.id.tv_800_correct).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_800_correct).text = scoreList[0].toString()
            findViewById<TextView>(R.id.tv_800_Incorrect).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_800_Incorrect).text = scoreList[1].toString()
        }
        if (list[8].seen) {
            seen = true
            val scoreList = FryWordManager.getCorrect(list[8].wrongList)
            findViewById<TextView>(R.id.tv_900_correct).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_900_correct).text = scoreList[0].toString()
            findViewById<TextView>(R.id.tv_900_Incorrect).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_900_Incorrect).text = scoreList[1].toString()
        }
        if (list[9].seen) {
            seen = true
            val scoreList = FryWordManager.getCorrect(list[9].wrongList)
            findViewById<TextView>(R.id.tv_1000_correct).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_1000_correct).text = scoreList[0].toString()
            findViewById<TextView>(R.id.tv_1000_Incorrect).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_1000_Incorrect).text = scoreList[1].toString()
        }

        // The header gets the "(Correct / Incorrect)" suffix if at least one group showed counts.
        if (seen){
            findViewById<RadioButton>(R.id.radio_show_list)?.text = "Setup Fry Words     (Correct / Incorrect)"
        }else {
            findViewById<RadioButton>(R.id.radio_show_list)?.text = "Setup Fry Words"
        }

        // Choosing the missed-words option hides the group picker; any other checked id shows it
        // again.
        findViewById<RadioGroup>(R.id.radioGroupList).setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.radio_wrong) {
                findViewById<LinearLayout>(R.id.ll_fry_list_choice).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.ll_fry_list_choice).visibility = View.VISIBLE
            }
        }

        findViewById<CardView>(R.id.btn_start).setOnClickListener {
            val intent = Intent(this, PagerActivity::class.java)

            var readyToStart = true
            // Any checked option other than radio_show_list, including none, falls through to the
            // missed-words branch.
            if (findViewById<RadioGroup>(R.id.radioGroupList).checkedRadioButtonId == R.id.radio_show_list) {
                intent.putExtra(FryWordManager.LIST_TYPE, FryWordManager.FRY_WORD)
                var currentListIndex = -1
                readyToStart = false
                // the last checked box wins; -1 means none is checked
                for (i in viewList.indices) {
                    if (viewList[i].isChecked()) {
                        readyToStart = true
                        currentListIndex = i
                    }
                }

                // This extra is added before the -1 check, but when it is -1 the handler returns
                // and nothing is launched.
                intent.putExtra(FryWordManager.CURRENT_LIST, currentListIndex)

                if (currentListIndex == -1) {
                    findViewById<TextView>(R.id.tv_error_message).text = "Pick a word group"
                    findViewById<TextView>(R.id.tv_error_message).visibility = View.VISIBLE
                    return@setOnClickListener
                }

                // A stored position above zero counts as unfinished progress. The dialog's buttons
                // then launch the activity themselves, which is why the handler returns right
                // after showing it.
                if (list[currentListIndex].lastPostion > 0) {
                    val thisList = list[currentListIndex]
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle("Continue?")
                    builder.setMessage("Would you like to continue where you left off?")
                    // This choice is offered only when the group has wrong answers. Putting
                    // LIST_TYPE again replaces the FRY_WORD value set earlier on the same intent.
                    if (thisList.wrong > 0) {
                        builder.setNeutralButton("Only Wrong Words") { dialog, _ ->
                            intent.putExtra(FryWordManager.POSITION, 0)
                            PointManager.score = 0f
                            intent.putExtra(FryWordManager.LIST_TYPE, FryWordManager.FRY_WORD_WRONG_LIST)
                            startActivity(intent)
                            PointManager.hashMap = thisList.wrongList
                            dialog.dismiss()
                        }
                    }
                    // Resumes at the saved position and keeps the group's own answer map as the
                    // shared map; only the score is reset.
                    builder.setPositiveButton("Continue") { dialog, _ ->
                        intent.putExtra(FryWordManager.POSITION, thisList.lastPostion)
                        PointManager.score = 0f
                        startActivity(intent)
                        PointManager.hashMap = thisList.wrongList
                        dialog.dismiss()
                    }
                    // Clears the group's counters and answer map and writes the whole list back
                    // under SAVE_FRY_LIST, so the reset also applies the next time this screen
                    // loads. The shared map gets a fresh empty HashMap.
                    builder.setNegativeButton("Start Over") { dialog, _ ->
                        intent.putExtra(FryWordManager.POSITION, 0)
                        PointManager.score = 0f
                        thisList.wrong = 0
                        thisList.correct = 0
                        thisList.wrongList = java.util.HashMap()
                        // thisList was taken from this index, so this write keeps list and the
                        // saved copy consistent.
                        list[currentListIndex] = thisList
                        Paper.book().write(FryWordManager.SAVE_FRY_LIST, list)
                        PointManager.hashMap = java.util.HashMap()
                        startActivity(intent)
                        dialog.dismiss()
                    }
                    val alertDialog = builder.create()
                    alertDialog.show()

                    return@setOnClickListener
                }

                // A group with no saved progress starts from its stored position, which here is
                // zero or less, with the counters on its own answers.
                intent.putExtra(FryWordManager.POSITION, list[currentListIndex].lastPostion)
                // The shared map refers to the group's stored map object rather than a new one.
                PointManager.hashMap = list[currentListIndex].wrongList

                if (!readyToStart) {
                    findViewById<TextView>(R.id.tv_error_message).text =
                        "Select fry words to display"
                    findViewById<TextView>(R.id.tv_error_message).visibility = View.VISIBLE
                }
            } else {
                // The first test is false for null, so the second test covers the null case; both
                // null and empty block the launch.
                if (PointManager.wrongList?.isEmpty() == true || PointManager.wrongList == null) {
                    findViewById<TextView>(R.id.tv_error_message).text =
                        "You do not have any words you missed"
                    findViewById<TextView>(R.id.tv_error_message).visibility = View.VISIBLE
                    readyToStart = false
                }
                // LIST_TYPE is set even when launching is blocked, but the intent is only used
                // when readyToStart is still true.
                intent.putExtra(FryWordManager.LIST_TYPE, FryWordManager.WRONG_WORDS)
            }
            if (readyToStart) {
                // The score is reset on every direct launch from this handler; the dialog paths
                // reset it in their own callbacks.
                PointManager.score = 0f
                startActivity(intent)
            }
        }

        // Reports this screen to Firebase Analytics under a fixed name on each onCreate.
        Firebase.analytics.setCurrentScreen(this@FryWordSetupActivity, "Fry Word Setup", null)
    }

    /**
     * Unchecks every other box with animation and then checks the clicked one, so tapping an
     * already checked box leaves it checked. The cast relies on this listener being registered
     * only on the AnimatedCheckBox views in viewList.
     */
    override fun onClick(v: View?) {
        for (i in viewList) {
            if (i != v) {
                i.setChecked(false, true)
            }
        }
        (v as AnimatedCheckBox).setChecked(true, true)
    }

}
