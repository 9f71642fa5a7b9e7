/*
 * Serves as the mode picker screen. On creation it shows a rating prompt and wipes the shared
 * PointManager score, limit, timer and word maps so the next session starts from zero. It then
 * wires each card to launch its setup screen. Both speed cards open the same
 * FryWordSpeedSetupActivity and differ only by the LIST_TYPE extra. Touching the title fires a
 * confetti burst at the touch point while still passing the event on to the view.
 */
package com.zenbelio.nonsensewords.views

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.codemybrainsout.ratingdialog.RatingDialog
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.zenbelio.nonsensewords.FryWordManager
import com.zenbelio.nonsensewords.PointManager
import com.zenbelio.nonsensewords.R
import nl.dionsegijn.konfetti.KonfettiView
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size

class ChooserActivity : FragmentActivity(){


    /**
     * Lint is silenced because the title's touch listener never calls performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chooser)

        // The prompt is built and show() is called on every onCreate, and the empty callback
        // ignores any submitted feedback text.
        RatingDialog.Builder(this)
            .threshold(20F)
            .session(20)
            .onRatingBarFormSumbit { feedback -> }
            .build()
            .show()

        // The reset runs on each onCreate, so any recreation of this screen also clears progress;
        // wrongList may be null, hence the safe call.
        PointManager.wrongList?.clear()
        PointManager.hashMap.clear()
        PointManager.score = 0f
        PointManager.limit = 0f
        PointManager.timer = 0

        findViewById<View>(R.id.app_name).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // Only the initial press fires confetti, while moves and releases fall through
                // untouched, so a drag yields a single burst.
                if (event?.action == MotionEvent.ACTION_DOWN) {
                    // Emits 100 rectangles and circles of size 12 in all directions from the touch
                    // point in screen coordinates, each fading out within 2000 ms.
                    findViewById<KonfettiView>(R.id.confetti_title).build()
                        .addColors(
                            ContextCompat.getColor(
                                baseContext,
                                R.color.peach
                            ),
                            ContextCompat.getColor(
                                baseContext,
                                R.color.blue_electric
                            ),
                            ContextCompat.getColor(
                                baseContext,
                                R.color.blue_munshel
                            ),
                            ContextCompat.getColor(
                                baseContext,
                                R.color.blush
                            )
                        )
                        .setDirection(0.0, 359.0)
                        .setSpeed(1f, 5f)
                        .setFadeOutEnabled(true)
                        .setTimeToLive(2000L)
                        .addShapes(Shape.RECT, Shape.CIRCLE)
                        .addSizes(Size(12))
                        .setDirection(0.0, 359.0)
                        .setFadeOutEnabled(true)
                        .setPosition(
                            event.rawX,
                            event.rawY
                        )
                        .burst(100)
                }
                // Delegates to the view's own handling so its normal touch behaviour is kept, and
                // a null view counts as consumed.
                return v?.onTouchEvent(event) ?: true
            }
        })

        findViewById<CardView>(R.id.btn_limit).setOnClickListener {
            startActivity(Intent(this, SetupLimitActivity::class.java))
        }

        findViewById<CardView>(R.id.btn_timer).setOnClickListener {
            startActivity(Intent(this, SetupTimerActivity::class.java))
        }

        findViewById<CardView>(R.id.btn_fry).setOnClickListener {
            startActivity(Intent(this, FryWordSetupActivity::class.java))
        }

        findViewById<CardView>(R.id.btn_fry_speed).setOnClickListener {
            val fryspeed = Intent(this, FryWordSpeedSetupActivity::class.java)
            // The LIST_TYPE extra picks Fry words here and Dolch words in the next card, so both
            // share one setup screen.
            fryspeed.putExtra(FryWordManager.LIST_TYPE, FryWordManager.FRY_WORDS)
            startActivity(fryspeed)
        }

        findViewById<CardView>(R.id.btn_dolch_speed).setOnClickListener {
            val dolchspeed = Intent(this, FryWordSpeedSetupActivity::class.java)
            dolchspeed.putExtra(FryWordManager.LIST_TYPE, FryWordManager.DOLCH_WORDS)
            startActivity(dolchspeed)
        }

        findViewById<ImageView>(R.id.ic_setting).setOnClickListener {
            startActivity(Intent(this, SettingActivity::class.java))
        }
        // Reports this screen to Firebase Analytics under the name Pick Mode, with no screen class
        // override.
        Firebase.analytics.setCurrentScreen(this, "Pick Mode", null)

    }
}
