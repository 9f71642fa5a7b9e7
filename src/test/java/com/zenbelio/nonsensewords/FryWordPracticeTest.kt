/*
 * Drives FryWordSetupActivity and the PagerActivity rounds it starts. Answers are kept per group
 * in Paper's "fryList" book and shown back as correct/incorrect counts. Starting a group that was
 * played before raises an AlertDialog whose positive, neutral and negative buttons continue, play
 * only wrong words, or start over. The review mode repeats missed words until each is answered
 * right. Each test starts on empty storage. closeRounds is called before reopening setup, so the
 * round is torn down before its stored state is read.
 */
package com.zenbelio.nonsensewords

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.zenbelio.nonsensewords.model.WordList
import com.zenbelio.nonsensewords.views.FryWordSetupActivity
import com.zenbelio.nonsensewords.views.PagerActivity
import io.paperdb.Paper
import it.emperor.animatedcheckbox.AnimatedCheckBox
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Jobs 4 and 5: Fry word practice per group and the review of the words missed. */
@RunWith(RobolectricTestRunner::class)
class FryWordPracticeTest : RoundScreens() {

    @Test
    fun groupAnswersAreKeptAndShownOnTheSetupScreen() {
        // With no group picked, Start only shows the error.
        val setup = openSetup()
        setup.findViewById<View>(R.id.btn_start).performClick()
        assertEquals("Pick a word group", setup.findViewById<TextView>(R.id.tv_error_message).text)
        // Clicking 200 then 100 leaves only 100 checked, and the round then runs on group index 0
        // ("current list" 0).
        setup.findViewById<View>(R.id.custom_cb_200).performClick()
        setup.findViewById<View>(R.id.custom_cb_100).performClick()
        assertFalse(setup.findViewById<AnimatedCheckBox>(R.id.custom_cb_200).isChecked)
        // The planted answer from outside the round must not reach its counts: after one wrong and
        // one right answer they read 1 and 1.
        PointManager.hashMap["an earlier round's word"] = false
        val round = start(setup)
        assertEquals(0, round.intent.getIntExtra("current list", -1))
        round.answer(false)
        round.answer(true)
        assertEquals("1", round.findViewById<TextView>(R.id.tv_correct).text.toString())
        assertEquals("1", round.findViewById<TextView>(R.id.tv_incorrect).text.toString())
        closeRounds()

        val again = openSetup()
        assertEquals("1", again.findViewById<TextView>(R.id.tv_100_correct).text)
        assertEquals("1", again.findViewById<TextView>(R.id.tv_100_Incorrect).text)
        // Only group 100 was played, so group 200's count stays hidden.
        assertEquals(View.GONE, again.findViewById<View>(R.id.tv_200_correct).visibility)
        assertTrue(again.findViewById<TextView>(R.id.radio_show_list).text.endsWith("(Correct / Incorrect)"))
    }

    @Test
    fun startedGroupOffersContinueStartOverAndOnlyWrongWords() {
        // Group 100 is stored as seen, with "the" wrong and "of" right at page 2, so Start asks
        // whether to resume.
        saveGroup(seen = true, answers = mapOf("the" to false, "of" to true), position = 2)
        var (setup, dialog) = askToResume()
        // Positive continues: the started intent carries the stored position 2.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(2, shadowOf(setup).nextStartedActivity.getIntExtra("position", -1))

        // Kotlin cannot destructure into existing vars, so let copies the new pair over them. Each
        // askToResume opens a fresh setup screen.
        askToResume().let { (next, choice) -> setup = next; dialog = choice }
        // Neutral plays only wrong words: list type 4, first page "the", the one stored miss. One
        // right answer ends it.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        idle()
        val wrongOnly = startRound(setup)
        assertEquals(4, wrongOnly.intent.getIntExtra("list type", -1))
        assertEquals("the", wrongOnly.pageWord())
        wrongOnly.answer(true)
        assertEquals(View.VISIBLE, wrongOnly.findViewById<View>(R.id.ll_restart).visibility)
        closeRounds()
        // The wrong-only round leaves the group's place at 2.
        assertEquals(2, storedGroup().lastPostion)

        askToResume().let { (next, choice) -> setup = next; dialog = choice }
        // Once the wrong-only round is done, the dialog no longer offers its neutral choice.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEUTRAL).isShown)
        // Negative starts over: position 0, and the group's stored wrongList is emptied.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals(0, shadowOf(setup).nextStartedActivity.getIntExtra("position", -1))
        assertTrue(storedGroup().wrongList.isEmpty())
    }

    @Test
    fun continueGoesOnWithTheWordsNotYetAnswered() {
        val setup = openSetup()
        setup.findViewById<View>(R.id.custom_cb_100).performClick()
        val first = start(setup)
        // also hands back the word read before the answer moves the pager, so answered holds the
        // three words in the order shown.
        val answered = List(3) {
            first.pageWord().also {
                first.answer(true)
                // Lets the pager's scroll run to the next page, as a frame on a device does.
                idle(1)
                first.findViewById<ViewPager>(R.id.view_pager).computeScroll()
            }
        }
        closeRounds()

        val (again, dialog) = askToResume()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val resumed = startRound(again)
        val group = FryWordManager.fryWords(app)[0].wordList
        // The resumed round must show exactly group.size minus 3 pages. `group - answered` drops
        // every occurrence of those words, and both sides are sorted, so page order does not
        // matter.
        val rest = List(group.size - answered.size) { resumed.pageWord().also { resumed.answer(true) } }
        assertEquals((group - answered).sorted(), rest.sorted())
        assertEquals(View.VISIBLE, resumed.findViewById<View>(R.id.ll_restart).visibility)
    }

    @Test
    fun reviewRepeatsMissedWordsUntilAllAreRight() {
        // Review with nothing missed shows the error and starts no round.
        val setup = openSetup()
        setup.findViewById<View>(R.id.radio_wrong).performClick()
        setup.findViewById<View>(R.id.btn_start).performClick()
        assertEquals("You do not have any words you missed", setup.findViewById<TextView>(R.id.tv_error_message).text)
        assertNull(shadowOf(setup).nextStartedActivity)

        // Group 300 (index 2) is played with both of its first two answers wrong. missed is the
        // second word.
        setup.findViewById<View>(R.id.radio_show_list).performClick()
        setup.findViewById<View>(R.id.custom_cb_300).performClick()
        val round = start(setup)
        round.answer(false)
        val missed = round.pageWord()
        round.answer(false)
        closeRounds()

        val review = openSetup()
        review.findViewById<View>(R.id.radio_wrong).performClick()
        val pass = start(review)
        // List type 2 is the review. Each page is answered right unless it is missed, so either
        // order works: one word is cleared, the missed one stays.
        assertEquals(2, pass.intent.getIntExtra("list type", -1))
        pass.answer(pass.pageWord() != missed)
        pass.answer(pass.pageWord() != missed)
        // After one pass the pager holds only the word still wrong, so it has one page.
        assertEquals(1, pass.findViewById<ViewPager>(R.id.view_pager).adapter!!.count)
        assertEquals(missed, pass.pageWord())
        pass.answer(true)
        assertEquals(View.VISIBLE, pass.findViewById<View>(R.id.ll_restart).visibility)
        closeRounds()
        // With all words right, nothing is left to review, and the stored wrong count of group 300
        // is 0.
        assertTrue(FryWordManager.getWrongList(review).isEmpty())
        assertEquals(0, Paper.book().read<ArrayList<WordList>>("fryList")!![2].wrong)
    }

    @Test
    fun reviewTakesMissedWordsOfSeenGroupsOnly() {
        // "after" is put in group 200 (index 1), which saveGroup never marks seen. The review must
        // then show 1/1 with only group 100's "the".
        saveGroup(seen = true, answers = mapOf("the" to false), position = 1)
        val lists = Paper.book().read<ArrayList<WordList>>("fryList")!!
        lists[1].wrongList["after"] = false
        Paper.book().write("fryList", lists)
        val setup = openSetup()
        setup.findViewById<View>(R.id.radio_wrong).performClick()
        val pass = start(setup)
        assertEquals("1/1", pass.findViewById<TextView>(R.id.tv_total).text)
        assertEquals("the", pass.pageWord())
    }

    private fun openSetup() = Robolectric.buildActivity(FryWordSetupActivity::class.java).setup().get()

    private fun start(setup: FryWordSetupActivity): PagerActivity {
        setup.findViewById<View>(R.id.btn_start).performClick()
        return startRound(setup)
    }

    /**
     * Picks group 100 and presses Start, then idles so the resume dialog shows. The latest
     * AlertDialog is only that dialog if group 100 was played before.
     */
    private fun askToResume(): Pair<FryWordSetupActivity, AlertDialog> {
        val setup = openSetup()
        setup.findViewById<View>(R.id.custom_cb_100).performClick()
        setup.findViewById<View>(R.id.btn_start).performClick()
        idle()
        return setup to ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
    }

    /** Writes group 100 the way a played round leaves it in the "fryList" book. */
    private fun saveGroup(seen: Boolean, answers: Map<String, Boolean>, position: Int) {
        // wrong and correct are counts of the map's values: {"the" to false, "of" to true} stores
        // wrong 1, correct 1.
        val lists = FryWordManager.fryWords(app)
        lists[0].seen = seen
        lists[0].lastPostion = position
        lists[0].wrongList.putAll(answers)
        lists[0].wrong = answers.count { !it.value }
        lists[0].correct = answers.count { it.value }
        Paper.book().write("fryList", lists)
    }

    /**
     * The !! fails the test if nothing was ever written to "fryList".
     */
    private fun storedGroup() = Paper.book().read<ArrayList<WordList>>("fryList")!![0]
}
