/*
 * Plays Fry and Dolch speed rounds from FryWordSpeedSetupActivity, opened with "list type" 0 for
 * Fry or 1 for Dolch. Fry rounds run 120 s and keep each group's top scores, best first, in the
 * "topScore" book. The round's result text and its blue top-score line are checked. Dolch rounds
 * follow the setup's timer switch: timed ones end at 120 s, untimed ones only when the word list
 * runs out. Their scores go per group to DolchManager's own book.
 */
package com.zenbelio.nonsensewords

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.zenbelio.nonsensewords.views.FryWordSpeedSetupActivity
import com.zenbelio.nonsensewords.views.PagerActivity
import io.paperdb.Paper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 6 and 7: Fry and Dolch speed rounds, from the setup screen to the top scores. */
@RunWith(RobolectricTestRunner::class)
class SpeedRoundTest : RoundScreens() {

    private fun setup(listType: Int) = Robolectric.buildActivity(FryWordSpeedSetupActivity::class.java,
        Intent(app, FryWordSpeedSetupActivity::class.java).putExtra("list type", listType)).setup().get()

    private fun start(screen: Activity, box: Int): PagerActivity {
        screen.findViewById<View>(box).performClick()
        screen.findViewById<View>(R.id.btn_start).performClick()
        return startRound(screen)
    }

    /**
     * The first `right` answers are right, the rest wrong: (3, 2) gives right, right, right,
     * wrong, wrong.
     */
    private fun answer(round: PagerActivity, right: Int, wrong: Int = 0) = repeat(right + wrong) { round.answer(it < right) }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun ended(round: Activity) = round.findViewById<View>(R.id.ll_restart).visibility == View.VISIBLE

    /** The shown top scores; only the new score is blue. */
    private fun tops(round: Activity, score: Int): String {
        // Only visible lines count. Each must be blue exactly when its text equals the round's
        // score, and the line's text is the failure message.
        val shown = listOf(R.id.tv_top_1, R.id.tv_top_2, R.id.tv_top_3, R.id.tv_top_4, R.id.tv_top_5)
            .map { round.findViewById<TextView>(it) }.filter { it.visibility == View.VISIBLE }
        val blue = round.getColor(R.color.blue_munshel)
        shown.forEach { assertEquals(it.text.toString(), it.text == "$score", it.currentTextColor == blue) }
        return shown.joinToString(" ") { it.text }
    }

    /**
     * The book maps a group key to its score list; the !! fails the test if the book was never
     * written.
     */
    private fun stored(book: String, group: String) = Paper.book().read<HashMap<String, List<Int>>>(book)!![group]

    @Test
    fun fryRoundsLast120SecondsAndShowTheGroupsTopScoresBestFirst() {
        val screen = setup(0)
        screen.findViewById<View>(R.id.btn_start).performClick()
        assertEquals("Pick a word group", text(screen, R.id.tv_error_message))
        assertNull(shadowOf(screen).nextStartedActivity)

        // Index 1 is the group the custom_cb_200 box picks.
        val group = FryWordManager.fryWords(app)[1].wordList
        // Scores 3, 5, 4 in turn: 3 is a new top, 5 is a new top above it ("5 3"), and 4 only
        // takes the middle place ("5 4 3").
        for ((score, result, best) in listOf(Triple(3, "New Top Score: 3", "3"),
                Triple(5, "New Top Score: 5", "5 3"), Triple(4, "Your Score: 4", "5 4 3"))) {
            val round = start(setup(0), R.id.custom_cb_200)
            assertTrue(round.pageWord() in group)
            answer(round, score, 2)
            // Nothing ends at 119 s; one more second ends the round at 120.
            idle(119)
            assertFalse(ended(round))
            idle(1)
            assertEquals(result, round.result())
            assertEquals(best, tops(round, score))
            closeRounds()
        }
        assertEquals(listOf(5, 4, 3), stored("topScore", FryWordManager.FRY_WORDS_200))
        assertEquals("5", text(setup(0), R.id.tv_200_top))
    }

    @Test
    fun timedRoundEndingAtItsLastWordKeepsItsScoreOnce() {
        val round = start(setup(0), R.id.custom_cb_100)
        // The 100 answers reach the round's last word before the timer. Passing the timer's end
        // later must neither change the result nor store 60 a second time.
        answer(round, 60, 40)
        assertEquals("New Top Score: 60", round.result())
        idle(130)
        assertEquals("New Top Score: 60", round.result())
        assertEquals(listOf(60), stored("topScore", FryWordManager.FRY_WORDS_100))
        closeRounds()
    }

    @Test
    fun dolchRoundsFollowTheTimerSwitchAndKeepScoresPerGroup() {
        val screen = setup(1)
        // Six Dolch groups are named, and rows 7 to 10 stay hidden.
        assertEquals("Pre-K Kindergarten 1st Grade 2nd Grade 3rd Grade Noun Words",
            listOf(R.id.tv_word_1, R.id.tv_word_2, R.id.tv_word_3, R.id.tv_word_4, R.id.tv_word_5, R.id.tv_word_6)
                .joinToString(" ") { text(screen, it) })
        for (row in listOf(R.id.ll_word_7, R.id.ll_word_8, R.id.ll_word_9, R.id.ll_word_10))
            assertEquals(View.GONE, screen.findViewById<View>(row).visibility)
        assertTrue(screen.findViewById<SwitchMaterial>(R.id.s_timer).isChecked)

        // Timer on: the Pre-K round ends at 0 s.
        val timed = start(screen, R.id.custom_cb_100)
        assertEquals(View.VISIBLE, timed.findViewById<View>(R.id.ll_timer).visibility)
        // Two right answers, then 120 s end the timed round with a top of 2.
        answer(timed, 2)
        idle(120)
        assertEquals("New Top Score: 2", timed.result())
        closeRounds()

        // Timer off: the round over Kindergarten (res/raw/dolch1) runs until its list ends.
        val off = setup(1)
        off.findViewById<View>(R.id.s_timer).performClick()
        // Turning the switch off is written through to DolchManager's stored setting.
        assertFalse(DolchManager.getUseTimer(off))
        val untimed = start(off, R.id.custom_cb_200)
        // The 200 box picks the group whose words are the lines of res/raw/dolch1.
        val words = app.resources.openRawResource(R.raw.dolch1).reader().readLines()
        assertTrue(untimed.pageWord() in words)
        assertEquals(View.GONE, untimed.findViewById<View>(R.id.ll_timer).visibility)
        // Untimed, 300 s end nothing. Only answering every word ends the round, with a score equal
        // to the list size.
        idle(300)
        assertFalse(ended(untimed))
        answer(untimed, words.size)
        assertEquals("New Top Score: ${words.size}", untimed.result())
        assertEquals("${words.size}", tops(untimed, words.size))
        closeRounds()

        val book = DolchManager.DOLCH_TOP_SCORE
        // Each group keeps its own list: DOLCH_0 holds [2], DOLCH_1 holds [words.size].
        assertEquals(listOf(2) to listOf(words.size), stored(book, DolchManager.DOLCH_0) to stored(book, DolchManager.DOLCH_1))
        val again = setup(1)
        // A new setup screen shows both groups' tops, and the switch stays off.
        assertEquals("2 ${words.size}", text(again, R.id.tv_100_top) + " " + text(again, R.id.tv_200_top))
        assertFalse(again.findViewById<SwitchMaterial>(R.id.s_timer).isChecked)
    }
}
