/*
 * Checks SettingActivity's clear buttons, end message and timer switch by their effects on other
 * screens. store() writes a known practised state. fryScreen, fryTop and timerRound each reduce
 * one screen to a short string that is compared with the expected one. Every clear asks first in
 * an AlertDialog, and the negative answer must leave the stored state as it was. timerRound also
 * reads what text to speech said at the round's end, which is the saved end message.
 */
package com.zenbelio.nonsensewords

import android.app.Activity
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_NEUTRAL
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.EditText
import android.widget.CompoundButton
import android.widget.TextView
import com.zenbelio.nonsensewords.views.FryWordSetupActivity
import com.zenbelio.nonsensewords.views.FryWordSpeedSetupActivity
import com.zenbelio.nonsensewords.views.SettingActivity
import com.zenbelio.nonsensewords.views.SetupTimerActivity
import io.paperdb.Paper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowTextToSpeech

/** Job 8: ChooserActivity's ic_setting -> SettingActivity. */
@RunWith(RobolectricTestRunner::class)
class SettingActivityTest : RoundScreens() {

    /** Group 100 practised (a word right, one wrong, at page 2), top score 9, best rate 0.5. */
    private fun store() {
        // wrongList keys are the group's own first two words, so they match words the group holds.
        // The best rate goes to shared preferences named by string resources, not to Paper.
        val fry = FryWordManager.fryWords(app)
        fry[0].apply { seen = true; lastPostion = 2; wrong = 1; correct = 1
            wrongList = hashMapOf(wordList[0] to false, wordList[1] to true) }
        Paper.book().write("fryList", fry)
        Paper.book().write("topScore", hashMapOf(FryWordManager.FRY_WORDS_100 to arrayListOf(9)))
        app.getSharedPreferences(app.getString(R.string.pref_timer), 0).edit()
            .putFloat(app.getString(R.string.pref_timer_best_time), 0.5f).commit()
    }

    /**
     * The controller is returned so endMessage can take the screen through pause, stop and
     * destroy; the other uses only need get().
     */
    private fun settings() = Robolectric.buildActivity(SettingActivity::class.java).setup()
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Idling after the click lets the dialog's handlers run before the next check.
     */
    private fun dialogTap(button: Int) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
        idle()
    }

    /**
     * Every call opens a new settings screen, taps the card, then answers the dialog it raises.
     */
    private fun answer(card: Int, button: Int) {
        settings().get().tap(card)
        dialogTap(button)
    }

    /**
     * The text is set, then the screen is fully torn down, so it is kept by the time the next
     * settings screen reads it.
     */
    private fun endMessage(text: String) =
        settings().apply { get().findViewById<EditText>(R.id.et_end_message).setText(text) }.pause().stop().destroy()

    /** FryWordSetupActivity: group 100's "correct/incorrect", Only Wrong Words offered, the review's start. */
    private fun fryScreen(): String {
        val fry = Robolectric.buildActivity(FryWordSetupActivity::class.java).setup().get()
        val shown = fry.findViewById<View>(R.id.tv_100_correct).visibility == View.VISIBLE
        // Counts read "correct/incorrect", e.g. "1/1" after store(), or "-" when group 100's count
        // is hidden.
        val counts = if (shown) fry.text(R.id.tv_100_correct) + "/" + fry.text(R.id.tv_100_Incorrect) else "-"
        fry.tap(R.id.custom_cb_100)
        fry.tap(R.id.btn_start)
        // Group 100 was played, so Start raises the resume dialog. Its neutral button is visible
        // only when Only Wrong Words is offered.
        val onlyWrong = ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_NEUTRAL).visibility == View.VISIBLE
        // Earlier starts are cleared, so the next check sees only what the review's Start does.
        shadowOf(fry).clearNextStartedActivities()
        fry.tap(R.id.radio_wrong)
        fry.tap(R.id.btn_start)
        val review = if (shadowOf(fry).nextStartedActivity != null) "review" else fry.text(R.id.tv_error_message)
        return "$counts $onlyWrong $review"
    }

    private fun speedSetup(type: Int) = Robolectric.buildActivity(FryWordSpeedSetupActivity::class.java,
        Intent(app, FryWordSpeedSetupActivity::class.java).putExtra("list type", type)).setup().get()
    /**
     * Group 100's top score on the Fry speed setup (list type 0), "-" when none is kept.
     */
    private fun fryTop() = speedSetup(0).text(R.id.tv_100_top)

    /** A 1 s nonsense timer round, no answer: "result|spoken". */
    private fun timerRound(): String {
        // The last speaker from before the round is kept. If the round makes none, the result ends
        // with "|" and nothing spoken.
        val before = ShadowTextToSpeech.getLastTextToSpeechInstance()
        val setup = Robolectric.buildActivity(SetupTimerActivity::class.java).setup().get()
        setup.findViewById<EditText>(R.id.et_time).setText("1")
        setup.tap(R.id.btn_start)
        val round = startRound(setup)
        // Two seconds pass the 1 s round. With no answers the rate is 0.0.
        idle(2)
        val result = round.result()
        closeRounds()
        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
        if (tts === before) return "$result|"
        // The init listener is called by hand with SUCCESS, after which lastSpokenText holds what
        // the round said.
        shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS)
        return "$result|${shadowOf(tts).lastSpokenText}"
    }

    @Test
    fun clearsAskFirstAndEndMessageIsKeptAndSpoken() {
        store()
        // Declining all three clears must leave counts 1/1, Only Wrong Words offered, a working
        // review and top score 9.
        listOf(R.id.btn_clear_wrong, R.id.btn_clear_all, R.id.btn_clear_top_score).forEach { answer(it, BUTTON_NEGATIVE) }
        assertEquals("1/1 true review", fryScreen())
        assertEquals("9", fryTop())
        endMessage("Well read")
        assertEquals("Well read", settings().get().text(R.id.et_end_message))
        val score = "Your score 0.0 words correct per second. Your record is"
        assertEquals("$score 0.5|Well read", timerRound())

        // Clearing top scores drops the Fry top to "-" and the timer record from 0.5 to 0.0, but
        // group progress stays.
        answer(R.id.btn_clear_top_score, BUTTON_POSITIVE)
        assertEquals("-", fryTop())
        assertEquals("1/1 true review", fryScreen())
        assertEquals("$score 0.0|Well read", timerRound())

        // With the message emptied and everything cleared, counts are hidden, nothing can be
        // reviewed, and nothing is spoken.
        store()
        endMessage("")
        answer(R.id.btn_clear_all, BUTTON_POSITIVE)
        assertEquals("- false You do not have any words you missed", fryScreen())
        assertEquals("-", fryTop())
        assertEquals("$score 0.0|", timerRound())
    }

    @Test
    fun clearIncorrectListLeavesNothingToReviewUntilNewWrongAnswer() {
        store()
        // Clearing the wrong list zeroes the incorrect count ("1/0") and leaves nothing to review.
        // One new wrong answer after continuing makes review possible again.
        answer(R.id.btn_clear_wrong, BUTTON_POSITIVE)
        assertEquals("1/0 false You do not have any words you missed", fryScreen())

        val fry = Robolectric.buildActivity(FryWordSetupActivity::class.java).setup().get()
        fry.tap(R.id.custom_cb_100)
        fry.tap(R.id.btn_start)
        dialogTap(BUTTON_POSITIVE)
        startRound(fry).answer(false)
        closeRounds()
        assertTrue(fryScreen().endsWith(" true review"))
    }

    @Test
    fun settingsTimerSwitchIsTheDolchUseTimer() {
        val timer = settings().get().findViewById<CompoundButton>(R.id.sc_timer)
        // On fresh storage the switch starts on. Turning it off here shows as off on the Dolch
        // speed setup (list type 1), and turning that on shows here again, so both read one stored
        // value.
        assertTrue(timer.isChecked)
        timer.performClick()
        val dolchTimer = speedSetup(1).findViewById<CompoundButton>(R.id.s_timer)
        assertFalse(dolchTimer.isChecked)
        dolchTimer.performClick()
        assertTrue(settings().get().findViewById<CompoundButton>(R.id.sc_timer).isChecked)
    }
}
