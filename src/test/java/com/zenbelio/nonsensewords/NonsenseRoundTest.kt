/*
 * Plays the nonsense modes end to end. It covers the meter setup's goal check and a round that
 * ends when the score reaches the goal. It covers the timer setup's input checks and rounds scored
 * in right words per second against a stored best, and the two-minute round's entry in the
 * nonsense top scores. A WordFragment made as finished must ignore taps. Rounds are opened from
 * the setup screen's started intent, and time is moved on by idling the main looper.
 */
package com.zenbelio.nonsensewords

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.robinhood.ticker.TickerView
import com.zenbelio.nonsensewords.views.ChooserActivity
import com.zenbelio.nonsensewords.views.PagerActivity
import com.zenbelio.nonsensewords.views.SetupLimitActivity
import com.zenbelio.nonsensewords.views.SetupTimerActivity
import com.zenbelio.nonsensewords.views.WordFragment
import nl.dionsegijn.konfetti.KonfettiView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 2 and 3: the nonsense meter and timer rounds, played on WordFragment pages. */
@RunWith(RobolectricTestRunner::class)
class NonsenseRoundTest : RoundScreens() {

    @Test
    fun meterRoundEndsWhenTheGoalIsReached() {
        val setup = Robolectric.buildActivity(SetupLimitActivity::class.java).setup().get()
        setup.findViewById<View>(R.id.btn_start).performClick()
        // An empty goal shows the error, and a goal of 0 starts no round.
        assertEquals(View.VISIBLE, setup.findViewById<View>(R.id.tv_error_message_limit).visibility)
        setup.findViewById<EditText>(R.id.et_goal).setText("0")
        setup.findViewById<View>(R.id.btn_start).performClick()
        assertNull(shadowOf(setup).nextStartedActivity)

        setup.findViewById<EditText>(R.id.et_goal).setText("3")
        setup.findViewById<View>(R.id.btn_start).performClick()
        val round = startRound(setup)
        // Goal 3 gives limit 6. Right, wrong, right brings the score to 4, still short. The fourth
        // answer, right, makes 6, so the restart row and confetti appear.
        assertEquals(6f, PointManager.limit)
        // The shape of WordFragment.nonsenseWord: consonant, vowel, consonant, from its own letter
        // sets.
        assertTrue(round.pageWord().matches(Regex("[bcdfghjklmnprstvz][aeiou][bcdfghjklmnprstvz]")))
        round.answer(true)
        round.answer(false)
        round.answer(true)
        assertEquals(View.GONE, round.findViewById<View>(R.id.ll_restart).visibility)
        round.answer(true)
        assertEquals(View.VISIBLE, round.findViewById<View>(R.id.ll_restart).visibility)
        assertTrue(round.findViewById<KonfettiView>(R.id.viewKonfetti).isActive())
    }

    @Test
    fun timerRoundScoresWordsPerSecondAgainstTheBest() {
        val setup = Robolectric.buildActivity(SetupTimerActivity::class.java).setup().get()
        val message = setup.findViewById<TextView>(R.id.tv_error_message)
        // Empty and 0 both ask for a time, and 1234567 is refused with a "WOW!" message.
        // startsWith is used because each message goes on past these words.
        for ((input, text) in listOf("" to "Add how long", "0" to "Add how long", "1234567" to "WOW!")) {
            setup.findViewById<EditText>(R.id.et_time).setText(input)
            setup.findViewById<View>(R.id.btn_start).performClick()
            assertTrue(message.text.startsWith(text))
        }
        setup.findViewById<EditText>(R.id.et_time).setText("5")
        setup.findViewById<View>(R.id.btn_start).performClick()
        val round = startRound(setup)
        assertEquals("5", round.findViewById<TickerView>(R.id.tickerView).text)
        round.answer(true)
        round.answer(true)
        round.answer(false)
        assertEquals("2", round.findViewById<TextView>(R.id.tv_correct).text.toString())
        assertEquals("1", round.findViewById<TextView>(R.id.tv_incorrect).text.toString())
        // Six seconds pass the 5 s round. 2 right in 5 s is 0.4 words per second, a new top on
        // empty storage.
        idle(6)
        assertTrue(round.result().startsWith("Congrats! You hit a new top score for correct words per seconds 0.4."))

        // After a restart a real tap on the page still reaches its button.
        round.findViewById<View>(R.id.iv_refresh).performClick()
        idle()
        round.tap(round.page().findViewById(R.id.btn_correct))
        idle(6)
        // One right answer in 5 s gives 0.2, and the record stays 0.4.
        assertEquals("Your score 0.2 words correct per second. Your record is 0.4", round.result())

        // Home finishes the round and starts ChooserActivity.
        round.findViewById<View>(R.id.iv_home).performClick()
        assertTrue(round.isFinishing)
        assertEquals(ChooserActivity::class.java.name, shadowOf(round).nextStartedActivity.component!!.className)
    }

    @Test
    fun twoMinuteRoundKeepsItsScoreInTheNonsenseTopScores() {
        val setup = Robolectric.buildActivity(SetupTimerActivity::class.java).setup().get()
        setup.findViewById<View>(R.id.btn_start_2_min).performClick()
        val round = startRound(setup)
        round.answer(true)
        // 121 s passes the two-minute limit. This round shows a count of right words, not a rate,
        // and stores [1] under NON_SENSE_TOP_SCORE.
        idle(121)
        assertEquals("New Top Score: 1", round.result())
        assertEquals(listOf(1), FryWordManager.getTopScores(round)[FryWordManager.NON_SENSE_TOP_SCORE])
    }

    @Test
    fun pageMadeAfterTheRoundEndedTakesNoAnswer() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Mode 0, finished, no word given, so the page makes its own word. commitNow attaches it
        // at once so requireView works.
        val page = WordFragment.newInstance(0, true, 0)
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        // The score is zeroed after the page is attached, so any change comes from the tap alone.
        PointManager.score = 0f
        page.requireView().findViewById<View>(R.id.btn_correct).performClick()
        assertEquals(0f, PointManager.score)
        assertTrue(PointManager.hashMap.isEmpty())
    }
}
