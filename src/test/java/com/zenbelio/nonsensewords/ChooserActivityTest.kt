/*
 * Checks the app's entry screen under Robolectric. The package's launch intent must name
 * ChooserActivity, and starting it leaves PointManager.score at 0. Each card click must start its
 * expected screen, and the two speed cards differ only by their "list type" extra. A press on the
 * title starts the confetti, and the rating dialog shows on the twentieth start.
 */
package com.zenbelio.nonsensewords

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import org.robolectric.RuntimeEnvironment
import com.zenbelio.nonsensewords.views.ChooserActivity
import com.zenbelio.nonsensewords.views.FryWordSetupActivity
import com.zenbelio.nonsensewords.views.FryWordSpeedSetupActivity
import com.zenbelio.nonsensewords.views.SettingActivity
import com.zenbelio.nonsensewords.views.SetupLimitActivity
import com.zenbelio.nonsensewords.views.SetupTimerActivity
import nl.dionsegijn.konfetti.KonfettiView
import com.codemybrainsout.ratingdialog.RatingDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Job 1: the launcher starts the app on ChooserActivity, whose cards open each mode. */
@RunWith(RobolectricTestRunner::class)
class ChooserActivityTest {

    @Test
    fun launcherOpensChooserWhoseCardsStartEachMode() {
        val app = RuntimeEnvironment.getApplication() as NonSenseWordApplication
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(ChooserActivity::class.java.name, launch.component!!.className)
        // The score is set away from 0 first, so the check after setup shows that starting the
        // chooser zeroes it.
        PointManager.score = 5f
        val chooser = Robolectric.buildActivity(ChooserActivity::class.java, launch).setup().get()
        assertEquals(0f, PointManager.score)

        // mapOf keeps insertion order, so started[3] and started[4] below are the Fry and Dolch
        // speed intents.
        val expected = mapOf(
            R.id.btn_limit to SetupLimitActivity::class.java,
            R.id.btn_timer to SetupTimerActivity::class.java,
            R.id.btn_fry to FryWordSetupActivity::class.java,
            R.id.btn_fry_speed to FryWordSpeedSetupActivity::class.java,
            R.id.btn_dolch_speed to FryWordSpeedSetupActivity::class.java,
            R.id.ic_setting to SettingActivity::class.java
        )
        val started = ArrayList<Intent>()
        for ((id, screen) in expected) {
            chooser.findViewById<View>(id).performClick()
            // nextStartedActivity takes the oldest start not yet read, so each click is matched to
            // its own intent. A click that starts nothing fails on the missing intent.
            val intent = shadowOf(chooser).nextStartedActivity
            assertEquals(screen.name, intent.component!!.className)
            started.add(intent)
        }
        assertEquals(0, started[3].getIntExtra("list type", -1))
        assertEquals(1, started[4].getIntExtra("list type", -1))

        // Only ACTION_DOWN is sent, at (10, 10), so the confetti must start on the press alone.
        val time = SystemClock.uptimeMillis()
        chooser.findViewById<View>(R.id.app_name)
            .dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        assertTrue(chooser.findViewById<KonfettiView>(R.id.confetti_title).isActive())
    }

    @Test
    fun ratingPromptShowsOnTheTwentiethStart() {
        // Each setup() builds a new activity, so the start count is kept beyond any one instance.
        // Nineteen starts must show no dialog.
        repeat(19) { Robolectric.buildActivity(ChooserActivity::class.java).setup() }
        assertNull(ShadowDialog.getLatestDialog())
        Robolectric.buildActivity(ChooserActivity::class.java).setup()
        // isShowing is checked as well, so a rating dialog that exists but is not on screen fails.
        assertTrue(ShadowDialog.getLatestDialog() is RatingDialog && ShadowDialog.getLatestDialog().isShowing)
    }
}
