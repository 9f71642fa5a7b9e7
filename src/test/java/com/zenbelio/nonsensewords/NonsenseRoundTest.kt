package com.zenbelio.nonsensewords

import android.content.Intent
import android.os.Looper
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
import io.paperdb.Paper
import nl.dionsegijn.konfetti.KonfettiView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Jobs 2 and 3: the nonsense meter and timer rounds, played on WordFragment pages. */
@RunWith(RobolectricTestRunner::class)
class NonsenseRoundTest {
    private val rounds = ArrayList<ActivityController<PagerActivity>>()

    @Before
    fun startFresh() {
        Paper.book().destroy()
        PointManager.hashMap.clear()
    }

    @After
    fun endRounds() {
        rounds.forEach { it.pause().stop().destroy() }
    }

    @Test
    fun meterRoundEndsWhenTheGoalIsReached() {
        val setup = Robolectric.buildActivity(SetupLimitActivity::class.java).setup().get()
        setup.findViewById<View>(R.id.btn_start).performClick()
        assertEquals(View.VISIBLE, setup.findViewById<View>(R.id.tv_error_message_limit).visibility)
        setup.findViewById<EditText>(R.id.et_goal).setText("0")
        setup.findViewById<View>(R.id.btn_start).performClick()
        assertNull(shadowOf(setup).nextStartedActivity)

        setup.findViewById<EditText>(R.id.et_goal).setText("3")
        setup.findViewById<View>(R.id.btn_start).performClick()
        val round = startRound(shadowOf(setup).nextStartedActivity)
        assertEquals(6f, PointManager.limit)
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
        for ((input, text) in listOf("" to "Add how long", "0" to "Add how long", "1234567" to "WOW!")) {
            setup.findViewById<EditText>(R.id.et_time).setText(input)
            setup.findViewById<View>(R.id.btn_start).performClick()
            assertTrue(message.text.startsWith(text))
        }
        setup.findViewById<EditText>(R.id.et_time).setText("5")
        setup.findViewById<View>(R.id.btn_start).performClick()
        val round = startRound(shadowOf(setup).nextStartedActivity)
        assertEquals("5", round.findViewById<TickerView>(R.id.tickerView).text)
        round.answer(true)
        round.answer(true)
        round.answer(false)
        assertEquals("2", round.findViewById<TextView>(R.id.tv_correct).text.toString())
        assertEquals("1", round.findViewById<TextView>(R.id.tv_incorrect).text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertTrue(round.result().startsWith("Congrats! You hit a new top score for correct words per seconds 0.4."))

        round.findViewById<View>(R.id.iv_refresh).performClick()
        round.answer(true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals("Your score 0.2 words correct per second. Your record is 0.4", round.result())

        round.findViewById<View>(R.id.iv_home).performClick()
        assertTrue(round.isFinishing)
        assertEquals(ChooserActivity::class.java.name, shadowOf(round).nextStartedActivity.component!!.className)
    }

    @Test
    fun twoMinuteRoundKeepsItsScoreInTheNonsenseTopScores() {
        val setup = Robolectric.buildActivity(SetupTimerActivity::class.java).setup().get()
        setup.findViewById<View>(R.id.btn_start_2_min).performClick()
        val round = startRound(shadowOf(setup).nextStartedActivity)
        round.answer(true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121))
        assertEquals("New Top Score: 1", round.result())
        assertEquals(listOf(1), FryWordManager.getTopScores(round)[FryWordManager.NON_SENSE_TOP_SCORE])
    }

    @Test
    fun pageMadeAfterTheRoundEndedTakesNoAnswer() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val page = WordFragment.newInstance(0, true, 0)
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        PointManager.score = 0f
        page.requireView().findViewById<View>(R.id.btn_correct).performClick()
        assertEquals(0f, PointManager.score)
        assertTrue(PointManager.hashMap.isEmpty())
    }

    private fun startRound(intent: Intent): PagerActivity {
        val controller = Robolectric.buildActivity(PagerActivity::class.java, intent).setup()
        rounds.add(controller)
        return controller.get()
    }
}

/** The word page the reader sees now. */
fun PagerActivity.page(): View =
    supportFragmentManager.fragments.first { it.isMenuVisible }.requireView()

fun PagerActivity.pageWord(): String = page().findViewById<TextView>(R.id.tv_word).text.toString()

fun PagerActivity.answer(correct: Boolean) {
    page().findViewById<View>(if (correct) R.id.btn_correct else R.id.btn_incorrect).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

fun PagerActivity.result(): String = findViewById<TextView>(R.id.tv_result).text.toString()
