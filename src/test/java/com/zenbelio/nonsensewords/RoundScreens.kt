package com.zenbelio.nonsensewords

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import com.zenbelio.nonsensewords.views.PagerActivity
import io.paperdb.Paper
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * What the round tests share: each starts on empty storage and a reset PointManager, and the rounds
 * it opens are closed after it, so no round of an earlier test still takes EventBus answers.
 */
abstract class RoundScreens {
    protected val app = RuntimeEnvironment.getApplication()
    private val rounds = ArrayList<ActivityController<PagerActivity>>()

    @Before
    fun startFresh() {
        // Each test starts with no stored lists or top scores.
        Paper.book().destroy()
        // commit, not apply, so the clear has happened before the test runs.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit()
        // PointManager keeps its state across tests in one process, so each field is reset here.
        PointManager.wrongList = ArrayList()
        PointManager.hashMap.clear()
        PointManager.score = 0f
        PointManager.timer = 0
    }

    @After
    fun closeRounds() {
        // Skips rounds already destroyed, as a test may close its rounds itself before this runs.
        rounds.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        rounds.clear()
    }

    /** Opens the round that a setup screen started. */
    protected fun startRound(screen: Activity) = startRound(shadowOf(screen).nextStartedActivity)

    protected fun startRound(intent: Intent): PagerActivity {
        val controller = Robolectric.buildActivity(PagerActivity::class.java, intent).setup()
        rounds.add(controller)
        return controller.get()
    }

    /**
     * Runs main-looper tasks due within the given seconds; 0 runs only what is due now.
     */
    protected fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
}

/** The word page the reader sees now. */
fun PagerActivity.page(): View =
    supportFragmentManager.fragments.first { it.isMenuVisible }.requireView()

fun PagerActivity.pageWord(): String = page().findViewById<TextView>(R.id.tv_word).text.toString()

fun PagerActivity.answer(correct: Boolean) {
    page().findViewById<View>(if (correct) R.id.btn_correct else R.id.btn_incorrect).performClick()
    // Runs the page change the answer posted before the next page is read.
    shadowOf(Looper.getMainLooper()).idle()
}

/** Taps the middle of a view as a finger does, through the window. */
fun PagerActivity.tap(view: View) {
    // Window coordinates, since the touch goes in through the decor view.
    val at = IntArray(2).also { view.getLocationInWindow(it) }
    for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
        // Unlike performClick, this goes through touch dispatch, so a view covering the button
        // would take the tap.
        window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + view.width / 2f, at[1] + view.height / 2f, 0))
    shadowOf(Looper.getMainLooper()).idle()
}

fun PagerActivity.result(): String = findViewById<TextView>(R.id.tv_result).text.toString()
