/*
 * Runs one word-reading round in a ViewPager, one word per page, with the round type taken from
 * the intent's LIST_TYPE extra. onCreate picks and shuffles the words, and setupMode shows the
 * score tracker, timer or speed meter for that type. Each answer arrives as a ChangePageEvent on
 * EventBus: onEvent records it, updates the saved Fry group tallies, and either moves to the next
 * page or ends the round. A round ends through showTopScores (timer or last word of a speed list),
 * updateMeter (meter full) or showEndView directly. State is shared with PointManager's static
 * fields (timer, score, limit, hashMap), and the Fry groups persist through Paper, written in
 * onPause.
 */
package com.zenbelio.nonsensewords.views

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.github.anastr.speedviewlib.PointerSpeedometer
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.mapzen.speakerbox.Speakerbox
import com.zenbelio.nonsensewords.DolchManager
import com.zenbelio.nonsensewords.FryWordManager
import com.zenbelio.nonsensewords.PointManager
import com.zenbelio.nonsensewords.R
import com.zenbelio.nonsensewords.event.ChangePageEvent
import com.zenbelio.nonsensewords.model.WordList
import com.robinhood.ticker.TickerUtils
import com.robinhood.ticker.TickerView
import io.paperdb.Paper
import java.util.Random
import java.util.concurrent.TimeUnit
import nl.dionsegijn.konfetti.KonfettiView
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PagerActivity : FragmentActivity() {

    /**
     * Index of the page in view, updated while the pager scrolls; the Fry group round stores it as
     * the group's lastPostion so Continue can resume there.
     */
    private var wordPosition: Int = 0
    private lateinit var mPager: ViewPager
    /**
     * Bundle key for wordPosition in saved instance state.
     */
    private val SAVE_POS = "Save position"
    /**
     * Words in page order for the finite modes; left empty in the nonsense modes, whose pages
     * carry no word.
     */
    private lateinit var words: List<String>
    /**
     * Every Fry group as read from Paper; onEvent changes its tallies and answer maps in place,
     * and onPause writes the whole array back. Only the Fry modes assign it.
     */
    private lateinit var wordListArray: ArrayList<WordList>
    /**
     * Index of the chosen group, into wordListArray or into the Dolch lists; the missed-words
     * review recomputes it for each answered word.
     */
    private var fryWordListPosition: Int = 0
    /**
     * The chosen group; not assigned in the nonsense modes or the missed-words review.
     */
    private lateinit var wordList: WordList
    private var countDownTimer: CountDownTimer? = null
    /**
     * Round type from LIST_TYPE; stays 0 when the intent has no extras.
     */
    private var mode: Int = 0
    /**
     * Word count taken right after shuffling, used as the denominator of the "n/total" counter
     * while scrolling; it does not follow later changes to words.
     */
    private var orgSize: Int = 0
    /**
     * This round's answers, word to correct or not, read by showTopScores for the score; a refresh
     * replaces it with an empty map.
     */
    private var scoreTempList: HashMap<String, Boolean> = HashMap()
    /**
     * Set once the round ends, so onEvent stops turning pages; the nonsense pages receive it
     * through WordFragment.newInstance.
     */
    private var finished: Boolean = false
    /**
     * Preferences store holding the best words-per-second rate and the spoken end message.
     */
    lateinit var sharedPref: SharedPreferences
    /**
     * Timer seconds as they were before setupMode ran, used to reset the timer on refresh and as
     * the divisor of the per-second rate.
     */
    private var startTime: Int = 0
    private var confetti: KonfettiView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pager)
        // Without extras the default mode 0 is kept and the other extras are never read.
        intent?.extras?.let {
            mode = it.getInt(FryWordManager.LIST_TYPE)
        }

        mPager = findViewById(R.id.view_pager)

        words = emptyList()
        scoreTempList = HashMap()

        // The nonsense modes pick no words here; their pages are made from the position alone.
        when (mode) {
            FryWordManager.NON_SENSE_TIMER, FryWordManager.NON_SENSE_METER, FryWordManager.NON_SENSE_TIMER_2_MIN -> {
            }
            FryWordManager.FRY_WORD -> {
                val book = Paper.book()
                // Reads the saved Fry groups, with the built-in Fry word groups as the default
                // when nothing is stored yet.
                wordListArray = book.read(FryWordManager.SAVE_FRY_LIST, FryWordManager.fryWords(mPager.context))
                // Requires the CURRENT_LIST extra to be a valid index into the stored groups; a
                // bad index throws here.
                fryWordListPosition = intent.extras!!.getInt(FryWordManager.CURRENT_LIST)
                wordList = wordListArray[fryWordListPosition]
                words = wordList.wordList
                wordPosition = intent.extras!!.getInt(FryWordManager.POSITION)
                FryWordManager.getCorrect(wordList.wrongList)
                // Resuming partway through a list brings back a copy of its earlier answers so the
                // final score counts them, while the group's tallies still see each new answer; a
                // start at zero begins with an empty map.
                if (wordPosition != 0) {
                    scoreTempList = HashMap(wordList.wrongList)
                }
            }
            FryWordManager.WRONG_WORDS -> {
                val book = Paper.book()
                wordListArray = book.read(FryWordManager.SAVE_FRY_LIST, FryWordManager.fryWords(mPager.context))
                // The review takes its words from PointManager.wrongList, cast to a list of
                // strings, rather than from one group.
                words = PointManager.wrongList as List<String>
            }
            FryWordManager.FRY_WORD_WRONG_LIST -> {
                val book = Paper.book()
                wordListArray = book.read(FryWordManager.SAVE_FRY_LIST, FryWordManager.fryWords(mPager.context))
                fryWordListPosition = intent.extras!!.getInt(FryWordManager.CURRENT_LIST)
                wordList = wordListArray[fryWordListPosition]
                val tempList = ArrayList<String>()
                // Keeps only the words whose last stored answer was wrong, so a group with no
                // misses yields an empty round.
                wordList.wrongList.forEach {
                    if (!it.value) {
                        tempList.add(it.key)
                    }
                }
                words = tempList.toList()
                wordPosition = 0
            }
            FryWordManager.FRY_WORD_SPEED -> {
                val book = Paper.book()
                wordListArray = book.read(FryWordManager.SAVE_FRY_LIST, FryWordManager.fryWords(mPager.context))
                fryWordListPosition = intent.extras!!.getInt(FryWordManager.CURRENT_LIST)
                wordList = wordListArray[fryWordListPosition]
                words = wordList.wordList
                wordPosition = 0
            }
            FryWordManager.DOLCH_SPEED -> {
                fryWordListPosition = intent.extras!!.getInt(FryWordManager.CURRENT_LIST)
                wordList = DolchManager.dolchWords(mPager.context)[fryWordListPosition]
                words = wordList.wordList
                wordPosition = 0
            }
        }
        // Every mode shuffles, so words are given in random order, except a Fry group's resumed
        // round, which keeps the order saved with its position.
        if (mode != FryWordManager.FRY_WORD || wordPosition == 0) {
            words = words.shuffled()
        }
        orgSize = words.size
        val fragmentManager = supportFragmentManager
        // Instantiate a PagerAdapter.

        val pagerAdapter = ScreenSlidePagerAdapter(fragmentManager)
        mPager.adapter = pagerAdapter
        // Opens the pager at the saved position for a resumed Fry round; every other mode has set
        // it to 0.
        mPager.setCurrentItem(wordPosition, true)
        mPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            // The counter is refreshed on every scroll callback, not only on page changes.
            // Nonsense modes show the zero-based page as a count of words passed (page 3 reads
            // "Count: 3"); finite modes show one-based progress, so page 3 of 10 reads "4/10".
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                wordPosition = position
                if (mode == FryWordManager.NON_SENSE_TIMER || mode == FryWordManager.NON_SENSE_METER || mode == FryWordManager.NON_SENSE_TIMER_2_MIN) {
                    findViewById<TextView>(R.id.tv_total)?.let {
                        it.text = "Count: $position"
                    }

                } else {
                    findViewById<TextView>(R.id.tv_total)?.let {
                        it.text ="${position + 1}" + "/" + orgSize
                    }
                }

            }

            override fun onPageSelected(position: Int) {

            }

        })
        sharedPref = getSharedPreferences(getString(R.string.pref_timer), MODE_PRIVATE)
        // Restart after a round ends: restores the starting timer and zero score, drops this
        // round's answers, shows the pager again and sets the adapter again so the pages are built
        // anew; setupMode then restarts the timer or meter.
        findViewById<ImageView>(R.id.iv_refresh).setOnClickListener {
            PointManager.timer = startTime
            PointManager.score = 0f
            scoreTempList = HashMap()
            finished = false
            mPager.visibility = View.VISIBLE
            mPager.adapter = pagerAdapter
            findViewById<LinearLayout>(R.id.ll_restart).visibility = View.GONE
            when(mode) {
                // Only the timed nonsense modes clear the shared answer map that updateNumbers
                // counts from.
                FryWordManager.NON_SENSE_TIMER, FryWordManager.NON_SENSE_TIMER_2_MIN -> {
                    PointManager.hashMap.clear()
                }
            }
            stopConfetti()
            setupMode()
        }

        // Returns to the chooser screen and closes this one, so Back does not come back here.
        findViewById<ImageView>(R.id.iv_home).setOnClickListener {
            finish()
            startActivity(Intent(this, ChooserActivity::class.java))
        }

        // Looked up with a null check, so a layout without this icon still works.
        findViewById<ImageView>(R.id.ic_home)?.let {
            it.setOnClickListener {
                finish()
                startActivity(Intent(this, ChooserActivity::class.java))
            }
        }
        // Taken before setupMode so a zero timer stays zero here: setupTimer may turn 0 into 120
        // for the two-minute modes, and a refresh restores the 0, which lets setupTimer choose 120
        // again.
        startTime = PointManager.timer
        setupMode()
        // Registers for ChangePageEvent; paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)
        // Names the screen for analytics by mode; both nonsense timer modes use the same name.
        when(mode) {
            FryWordManager.NON_SENSE_TIMER-> Firebase.analytics.setCurrentScreen(this, "Game Non Sense Timer", null /* class override */)
            FryWordManager.FRY_WORD-> Firebase.analytics.setCurrentScreen(this, "Game Fry Word", null /* class override */)
            FryWordManager.WRONG_WORDS-> Firebase.analytics.setCurrentScreen(this, "Game Wrong Words", null /* class override */)
            FryWordManager.NON_SENSE_METER-> Firebase.analytics.setCurrentScreen(this, "Game Non Sense Meter", null /* class override */)
            FryWordManager.FRY_WORD_WRONG_LIST-> Firebase.analytics.setCurrentScreen(this, "Game Fry Word Wrong List", null /* class override */)
            FryWordManager.FRY_WORD_SPEED-> Firebase.analytics.setCurrentScreen(this, "Game Fry Word Speed", null /* class override */)
            FryWordManager.NON_SENSE_TIMER_2_MIN-> Firebase.analytics.setCurrentScreen(this, "Game Non Sense Timer", null /* class override */)
            FryWordManager.DOLCH_SPEED-> Firebase.analytics.setCurrentScreen(this, "Game DOLCH Speed", null /* class override */)
            else -> Firebase.analytics.setCurrentScreen(this, "Game Not Set", null /* class override */)
        }
    }

    /**
     * Saves the position and the shuffled order so a recreated screen can map pages to the same
     * words.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(SAVE_POS, wordPosition)
        outState.putStringArrayList("wordList", ArrayList(words))
        super.onSaveInstanceState(outState)
    }

    /**
     * Runs after onCreate, so the saved order replaces the fresh shuffle that onCreate made.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        wordPosition = savedInstanceState.getInt(SAVE_POS)
        words = savedInstanceState.getStringArrayList("wordList")!!.toMutableList()
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onPause() {
        // Only the scored Fry modes save answers when the screen leaves the foreground, and only a
        // group's own round its last position, with the word order that the position points into.
        if (mode == FryWordManager.FRY_WORD || mode == FryWordManager.WRONG_WORDS || mode == FryWordManager.FRY_WORD_WRONG_LIST) {
            FryWordManager.saveWrongList(this)
            if (mode == FryWordManager.FRY_WORD) {
                wordListArray[fryWordListPosition].lastPostion = wordPosition
                wordListArray[fryWordListPosition].wordList = words
            }
            // Writes every group, so tallies changed by onEvent in any group are kept.
            Paper.book().write(FryWordManager.SAVE_FRY_LIST, wordListArray)
        }
        super.onPause()
    }

    /**
     * Cancelling the countdown keeps onFinish from calling showTopScores after the screen is gone.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        countDownTimer?.cancel()
        super.onDestroy()
    }

    /**
     * Sets which widgets show for the current mode and starts the meter or countdown. Runs once
     * from onCreate and again on every refresh, and ends by refreshing the correct and wrong
     * counters.
     */
    fun setupMode() {
        if (mode == FryWordManager.FRY_WORD || mode == FryWordManager.WRONG_WORDS || mode == FryWordManager.FRY_WORD_WRONG_LIST) {
            findViewById<LinearLayout>(R.id.ll_score_tracker)?.visibility = View.VISIBLE
            when(mode) {
                FryWordManager.FRY_WORD -> {

                }
                FryWordManager.WRONG_WORDS, FryWordManager.FRY_WORD_WRONG_LIST -> {
                    findViewById<TextView>(R.id.tv_correct)?.text = "0"
                    findViewById<TextView>(R.id.tv_incorrect)?.text = "0"
                }
            }

            findViewById<LinearLayout>(R.id.ll_timer)?.visibility = View.GONE
            findViewById<PointerSpeedometer>(R.id.speed_meter)?.visibility = View.GONE
            findViewById<TextView>(R.id.tv_total)?.let {
                // Counter starts at the resume position, for example "6/20" when resuming at index
                // 5.
                it.text = "${wordPosition + 1}" + "/" + words.size
            }

            if (mode == FryWordManager.FRY_WORD) {
                // Marks the group as seen; removeInCorrectWord changes only seen groups.
                wordList.seen = true
            }
        }
        if (mode == FryWordManager.NON_SENSE_METER) {
            setupSpeedMeter()
            findViewById<LinearLayout>(R.id.ll_score_tracker)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_timer)?.visibility = View.GONE
        }
        // Timer-style modes show a plain count and hide the meter.
        if (mode == FryWordManager.NON_SENSE_TIMER || mode == FryWordManager.FRY_WORD_SPEED || mode == FryWordManager.NON_SENSE_TIMER_2_MIN || mode == FryWordManager.DOLCH_SPEED) {
            findViewById<TextView>(R.id.tv_total)?.text = "Count: 0"
            findViewById<PointerSpeedometer>(R.id.speed_meter)?.visibility = View.GONE
            // Dolch mode runs the timer only when its timer setting is on; otherwise the round
            // runs until its list ends.
            if (mode == FryWordManager.NON_SENSE_TIMER || mode == FryWordManager.FRY_WORD_SPEED || mode == FryWordManager.NON_SENSE_TIMER_2_MIN || (DolchManager.getUseTimer(this) && mode == FryWordManager.DOLCH_SPEED)) {
                setupTimer()
            }
        }
        updateNumbers()
    }

    /**
     * Configures the meter to run from 0 to PointManager.limit with the needle at the current
     * score; a negative limit is read as unset and becomes 20.
     */
    fun setupSpeedMeter() {
        findViewById<PointerSpeedometer>(R.id.speed_meter)?.visibility = View.VISIBLE
        if (PointManager.limit < 0) {
            PointManager.limit = 20f
        }
        // Looked up again for each call; any missing view skips that step.
        findViewById<PointerSpeedometer>(R.id.speed_meter)?.setMinMaxSpeed(0f, PointManager.limit)
        findViewById<PointerSpeedometer>(R.id.speed_meter)?.speedTo(PointManager.score)
        findViewById<PointerSpeedometer>(R.id.speed_meter)?.setWithTremble(false)
    }

    /**
     * Starts a one-second countdown from PointManager.timer. The two-minute and speed modes treat
     * 0 as 120 seconds, while the plain nonsense timer uses the stored value as it stands. When
     * the countdown ends it calls showTopScores.
     */
    fun setupTimer() {
        findViewById<LinearLayout>(R.id.ll_timer)?.visibility = View.VISIBLE
        if (PointManager.timer == 0 && (mode == FryWordManager.FRY_WORD_SPEED || mode == FryWordManager.NON_SENSE_TIMER_2_MIN || mode == FryWordManager.DOLCH_SPEED)) {
            PointManager.timer = 120
        }
        findViewById<TickerView>(R.id.tickerView)?.setCharacterLists(TickerUtils.provideNumberList())
        // A fresh CountDownTimer is built on each call and kept in countDownTimer, which cancel
        // and onDestroy act on.
        var timer = TimeUnit.SECONDS.toMillis(PointManager.timer.toLong())
        countDownTimer = object : CountDownTimer(timer, 1000) {
            override fun onFinish() {
                showTopScores()
            }

            override fun onTick(millisUntilFinished: Long) {
                // Writes the remaining whole seconds back, so a later setupTimer continues from
                // there.
                PointManager.timer = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished).toInt()
                findViewById<TickerView>(R.id.tickerView)?.let {
                    // The display rounds up while the stored value rounds down: 4500 ms left shows
                    // 5 but stores 4.
                    it.text = "${(millisUntilFinished + 999) / 1000}"
                }
            }

        }
        countDownTimer?.start()
    }

    fun showTopScores() {
        // A round that ends at its last word stops its countdown, so its score is kept once.
        countDownTimer?.cancel()
        // Uses the starting length, not the time used; a speed round ended early by its last word
        // still divides by the full length.
        val timer = startTime
        findViewById<LinearLayout>(R.id.ll_timer)?.visibility = View.GONE
        val correct = FryWordManager.getCorrect(scoreTempList)
        // Rate rounded to two decimals: 7 correct over 60 s is 0.11666, times 100 rounds to 12,
        // giving 0.12.
        val goodPerSecond = (Math.round(correct[0] / timer.toFloat() * 100.0) / 100.0).toFloat()
        var tempText = ""
        when (mode) {
            FryWordManager.FRY_WORD_SPEED, FryWordManager.NON_SENSE_TIMER_2_MIN, FryWordManager.DOLCH_SPEED -> {
                // Picks the saved score list: per Fry group, per Dolch group, or one shared list
                // for the two-minute nonsense mode; the key must already be present, or the !!
                // throws.
                var sectionScoreList: MutableList<Int> = ArrayList(0)
                if (mode == FryWordManager.FRY_WORD_SPEED) {
                    sectionScoreList = FryWordManager.getTopScores(this)[wordList.list]!!.toMutableList()
                } else if (mode == FryWordManager.DOLCH_SPEED) {
                    sectionScoreList = DolchManager.getTopScores(this)[wordList.list]!!.toMutableList()
                } else {
                    sectionScoreList = FryWordManager.getTopScores(this)[FryWordManager.NON_SENSE_TOP_SCORE]!!.toMutableList()
                }
                // Best earlier score, taken before the new one is added, used to decide the "New
                // Top Score" message.
                var bestCurrentScore = if (sectionScoreList.isNotEmpty()) sectionScoreList[0] else 0
                val newScore = correct[0]
                // The new score is added and the list sorted best first again, so the first five
                // shown are the top five.
                sectionScoreList.add(newScore)
                sectionScoreList.sortDescending()
                findViewById<LinearLayout>(R.id.ll_top_scores)?.visibility = View.VISIBLE
                // Fills up to five slots, hiding none but skipping zeros. A list shorter than five
                // throws at its first missing index and the catch ends the block, so later slots
                // keep what they showed before. Every slot equal to the new score is highlighted:
                // old [9, 7] plus 7 gives [9, 7, 7], so slots two and three are blue and index 3
                // ends the block.
                try {
                    if (sectionScoreList[0] != 0) {
                        findViewById<TextView>(R.id.tv_top_1)?.text = sectionScoreList[0].toString()
                        if (sectionScoreList[0] == newScore) {
                            findViewById<TextView>(R.id.tv_top_1)?.setTextColor(ContextCompat.getColor(applicationContext, R.color.blue_munshel))
                        } else {
                            findViewById<TextView>(R.id.tv_top_1)?.setTextColor(ContextCompat.getColor(applicationContext, R.color.text_normal))
                        }
                        findViewById<TextView>(R.id.tv_top_1)?.visibility = View.VISIBLE
                    }
                    if (sectionScoreList[1] != 0) {
                        findViewById<TextView>(R.id.tv_top_2)?.text = sectionScoreList[1].toString()
                        findViewById<TextView>(R.id.tv_top_2)?.visibility = View.VISIBLE
                        if (sectionScoreList[1] == newScore) {
                            findViewById<TextView>(R.id.tv_top_2)?.setTextColor(ContextCompat.getColor(applicationContext, R.color.blue_munshel))
                        } else {
                            findViewById<TextView>(R.id.tv_top_2)?.setTextColor(ContextCompat.getColor(applicationContext, R.color.text_normal))
                        }
                    }
                    if (sectionScoreList[2] != 0) {
                        findViewById<TextView>(R.id.tv_top_3)?.text = sectionScoreList[2].toString()
                        findViewById<TextView>(R.id.tv_top_3)?.visibility = View.VISIBLE
                        if (sectionScoreList[2] == newScore) {
                            findViewById<TextView>(R.id.tv_top_3)?.setTextColor(ContextCompat.getColor(applicationContext, R.color.blue_munshel))
                        } else {
                            findViewById<TextView>(R.id.tv_top_3)?.setTextColor(ContextCompat.getColor(applicationContext, R.color.text_normal))
                        }
                    }
                    if (sectionScoreList[3] != 0) {
                        findViewById<TextView>(R.id.tv_top_4)?.text = sectionScoreList[3].toString()
                        findViewById<TextView>(R.id.tv_top_4)?.visibility = View.VISIBLE
                        if (sectionScoreList[3] == newScore) {
                            findViewById<TextView>(R.id.tv_top_4)?.setTextColor(ContextCompat.getColor(applicationContext, R.color.blue_munshel))
                        } else {
                            findViewById<TextView>(R.id.tv_top_4)?.setTextColor(ContextCompat.getColor(applicationContext, R.color.text_normal))
                        }
                    }
                    if (sectionScoreList[4] != 0) {
                        findViewById<TextView>(R.id.tv_top_5)?.text = sectionScoreList[4].toString()
                        findViewById<TextView>(R.id.tv_top_5)?.visibility = View.VISIBLE
                        if (sectionScoreList[4] == newScore) {
                            findViewById<TextView>(R.id.tv_top_5)?.setTextColor(ContextCompat.getColor(applicationContext, R.color.blue_munshel))
                        } else {
                            findViewById<TextView>(R.id.tv_top_5)?.setTextColor(ContextCompat.getColor(applicationContext, R.color.text_normal))
                        }

                    }

                } catch (e: Exception) {
                    //it is just a UI call
                }
                // Saves the whole sorted list, entries past the fifth included.
                if (mode == FryWordManager.FRY_WORD_SPEED) {
                    FryWordManager.saveTopScore(this, wordList.list, sectionScoreList)
                } else if (mode == FryWordManager.DOLCH_SPEED) {
                    DolchManager.saveTopScore(this, wordList.list, sectionScoreList)
                } else {
                    FryWordManager.saveTopScore(this, FryWordManager.NON_SENSE_TOP_SCORE, sectionScoreList)
                }


                // Only a strictly higher score counts as new: tying the old best shows "Your
                // Score".
                tempText = if (newScore > bestCurrentScore) "New Top Score: $newScore" else "Your Score: $newScore"
            }
            else -> {
                val bestScore = sharedPref.getFloat(getString(R.string.pref_timer_best_time), 0f)
                if (goodPerSecond > bestScore) {
                    tempText = "Congrats! You hit a new top score for correct words per seconds $goodPerSecond. Previous score was $bestScore"

                    val editor = sharedPref.edit()
                    editor.apply {
                        putFloat(getString(R.string.pref_timer_best_time), goodPerSecond.toFloat())
                    }.apply()
                } else {
                    tempText = "Your score $goodPerSecond words correct per second. Your record is $bestScore"
                }
            }
        }
        // Confetti starts before the end panel is shown.
        showConfetti()
        showEndView(tempText)
    }

    /**
     * Ends the round on screen: shuffles the words for a possible restart, sets finished, swaps
     * the pager for the restart panel and shows the result text. The missed-words modes hide the
     * refresh button. Each touch on the confetti view then bursts 100 pieces in four random
     * colours at the touch point, and the listener passes the touch on to the view.
     */
    fun showEndView(result: String) {
        words = words.shuffled()
        finished = true
        mPager.visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_restart)?.visibility = View.VISIBLE
        if (mode == FryWordManager.WRONG_WORDS || mode == FryWordManager.FRY_WORD_WRONG_LIST) {
            findViewById<ImageView>(R.id.iv_refresh)?.visibility = View.GONE
        }
        findViewById<TextView>(R.id.tv_result)?.text = result

        findViewById<KonfettiView>(R.id.viewKonfetti).setOnTouchListener { v, event ->

            if (event != null) {

                if (event.action == MotionEvent.ACTION_DOWN) {
                    val rand = Random()
                    // Random channel values from 0 to 255 with full opacity.
                    val color1 = Color.argb(255, rand.nextInt(256), rand.nextInt(256), rand.nextInt(256))
                    val color2 = Color.argb(255, rand.nextInt(256), rand.nextInt(256), rand.nextInt(256))
                    val color3 = Color.argb(255, rand.nextInt(256), rand.nextInt(256), rand.nextInt(256))
                    val color4 = Color.argb(255, rand.nextInt(256), rand.nextInt(256), rand.nextInt(256))
                    findViewById<KonfettiView>(R.id.viewKonfetti).build()
                            .addColors(color1, color2, color3, color4)
                            .setDirection(0.0, 359.0)
                            .setSpeed(1f, 5f)
                            .setFadeOutEnabled(true)
                            .setTimeToLive(2000L)
                            .addShapes(Shape.RECT, Shape.CIRCLE)
                            .addSizes(Size(12))
                            .setDirection(0.0, 359.0)
                            .setFadeOutEnabled(true)
                            .setPosition(event.getRawX(), event.getRawY())
                            .burst(100)
                }
            }

            // Returns the view's own handling of the touch.
            v?.onTouchEvent(event) ?: true
        }
    }

    /**
     * Speaks the saved end message, when one is set and not empty, and streams confetti from
     * across the top edge, 50 px past each side, at 300 pieces per second for five seconds. Keeps
     * the view in confetti so stopConfetti can reset it.
     */
    fun showConfetti() {
        val message = sharedPref.getString(getString(R.string.pref_end_message), null)
        if (message != null && message.isNotEmpty()) {
            val speakerbox = Speakerbox(application)
            speakerbox.activity = (this)

            speakerbox.play(message, { }, { }, { })
        }
        confetti = findViewById<KonfettiView>(R.id.viewKonfetti)
        confetti?.build()
                ?.addColors(resources.getColor(R.color.peach), resources.getColor(R.color.blue_electric),
                        resources.getColor(R.color.blue_munshel), resources.getColor(R.color.blush))
                ?.setDirection(0.0, 359.0)
                ?.setSpeed(1f, 5f)
                ?.setFadeOutEnabled(true)
                ?.setTimeToLive(2000L)
                ?.addShapes(Shape.RECT, Shape.CIRCLE)
                ?.addSizes(Size(12))
                ?.setPosition(-50f, findViewById<KonfettiView>(R.id.viewKonfetti).getWidth() + 50f, -50f, -50f)
                ?.streamFor(300, 5000L)
    }

    /**
     * Clears running confetti and the touch-burst listener set by showEndView; the refresh button
     * calls it before setupMode.
     */
    fun stopConfetti() {
        confetti?.reset()
        findViewById<KonfettiView>(R.id.viewKonfetti).setOnTouchListener(null)
    }

    override fun onBackPressed() {
        // Leaving from the first page also zeroes the shared timer.
        if (mPager.currentItem == 0) {
            PointManager.timer = 0
            // If the user is currently looking at the first step, allow the system to handle the
            // Back button. This calls finish() on this activity and pops the back stack.
            super.onBackPressed()
        } else {
            // Otherwise, select the previous step.
            mPager.currentItem = mPager.currentItem - 1
        }
    }

    /**
     * Finite modes have one page per word; the nonsense modes report Int.MAX_VALUE pages, so their
     * rounds never reach a last page.
     */
    private inner class ScreenSlidePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getCount(): Int = if (mode == FryWordManager.FRY_WORD || mode == FryWordManager.WRONG_WORDS || mode == FryWordManager.FRY_WORD_WRONG_LIST || mode == FryWordManager.FRY_WORD_SPEED || mode == FryWordManager.DOLCH_SPEED) words.size else Int.MAX_VALUE

        override fun getItem(position: Int): Fragment {
            // Nonsense pages get mode 0, the finished flag and the position, with no word.
            if (mode != FryWordManager.DOLCH_SPEED && mode != FryWordManager.FRY_WORD_SPEED && mode != FryWordManager.FRY_WORD && mode != FryWordManager.WRONG_WORDS && mode != FryWordManager.FRY_WORD_WRONG_LIST) {
                return WordFragment.newInstance(0, finished, position)
            }
            var tempString: String = ""
            // A position past the end of words, possible once words is replaced by a shorter list,
            // gets an empty word.
            if (position < words.size) {
                tempString = words[position]
            }
            return WordFragment.newInstance(mode, tempString, position)
        }
    }

    /**
     * Moves the needle to the current score and ends the round once the score reaches the limit:
     * with a limit of 20, a score of 20 ends it and returns false.
     */
    fun updateMeter(): Boolean {
        findViewById<PointerSpeedometer>(R.id.speed_meter)?.speedTo(PointManager.score)
        if (PointManager.score >= PointManager.limit) {
            showConfetti()
            showEndView("")
            return false
        }
        return true
    }

    fun avoidCharacters() {
        val sharedPref = getSharedPreferences(getString(R.string.pref_timer), MODE_PRIVATE) ?: return
    }

    @Subscribe
    fun onEvent(event: ChangePageEvent) {
        // Prompts the adapter to rebuild pages, so pages made before finished changed get the new
        // value.
        mPager.adapter?.notifyDataSetChanged()
        if (event.correct != null) {
            //update current list
            scoreTempList[event.word] = event.correct
        }

        //update speed meter
        if (mode == FryWordManager.NON_SENSE_METER) {
            updateMeter()
        }

        //update fry list and current word list
        if (mode == FryWordManager.FRY_WORD || mode == FryWordManager.WRONG_WORDS || mode == FryWordManager.FRY_WORD_WRONG_LIST) {
            // The missed-words review mixes groups, so each answer goes to the group of its word.
            if (mode == FryWordManager.WRONG_WORDS) {
                // Expects the word to be in some group: indexOfFirst gives -1 otherwise, and the
                // lookups below would then fall outside the array.
                fryWordListPosition = wordListArray.indexOfFirst { it.wordList.contains(event.word) }
            }
            if (event.correct != null) {
                // Keeps correct and wrong counts equal to the group's answer map. A word first
                // missed and now right moves one from wrong to correct; the same answer given
                // twice changes nothing; a word answered for the first time adds one to its side.
                if (wordListArray[fryWordListPosition].wrongList.containsKey(event.word)) {
                    if (event.correct && !wordListArray[fryWordListPosition].wrongList[event.word]!!) {
                        wordListArray[fryWordListPosition].wrong = wordListArray[fryWordListPosition].wrong - 1
                        wordListArray[fryWordListPosition].correct = wordListArray[fryWordListPosition].correct + 1
                    } else if (!event.correct && wordListArray[fryWordListPosition].wrongList[event.word]!!) {
                        wordListArray[fryWordListPosition].wrong = wordListArray[fryWordListPosition].wrong + 1
                        wordListArray[fryWordListPosition].correct = wordListArray[fryWordListPosition].correct - 1
                    }
                } else {
                    if (!event.correct) {
                        wordListArray[fryWordListPosition].wrong = wordListArray[fryWordListPosition].wrong + 1
                    } else {
                        wordListArray[fryWordListPosition].correct = wordListArray[fryWordListPosition].correct + 1
                    }
                }
                wordListArray[fryWordListPosition].wrongList[event.word] = event.correct
            }


            // A correct answer in the review clears the miss in every seen group containing the
            // word.
            if (event.correct == true && mode == FryWordManager.WRONG_WORDS) {
                removeInCorrectWord(event.word)
            }

            // Only a group's own round moves where Continue resumes it.
            if (mode == FryWordManager.FRY_WORD) {
                wordListArray[fryWordListPosition].lastPostion = wordPosition
            }
        }

        updateNumbers()

        //move to next
        if (!finished) {
            // The current page is the last one when the count is no larger than the next index: 10
            // words with page 9 shown gives 10 <= 10.
            if (mPager.adapter!!.count <= mPager.currentItem + 1) {
                finished = true
                // The review repeats. It saves the groups and reloads the words still missed, then
                // ends only when none remain; otherwise it starts another pass on a fresh adapter
                // with finished cleared.
                if (mode == FryWordManager.WRONG_WORDS) {
                    FryWordManager.saveWrongList(this)
                    Paper.book().write(FryWordManager.SAVE_FRY_LIST, wordListArray)
                    words = FryWordManager.getWrongList(this)
                    if (words.isEmpty()) {
                        showEndView("")
                        showConfetti()
                        return
                    }

                    val fragmentManager = supportFragmentManager
                    // Instantiate a PagerAdapter.

                    val pagerAdapter = ScreenSlidePagerAdapter(fragmentManager)
                    mPager.adapter = pagerAdapter
                    finished = false
                    // Shows the size of the new pass rather than an "n/total" counter.
                    findViewById<TextView>(R.id.tv_total)?.text = "Total Words: ${words.size}"
                }

                // The nonsense modes never get here, since their page count has no reachable end.
                when (mode) {
                    FryWordManager.FRY_WORD, FryWordManager.FRY_WORD_WRONG_LIST -> {
                        showConfetti()
                        showEndView("")
                    }
                    FryWordManager.FRY_WORD_SPEED, FryWordManager.DOLCH_SPEED -> {
                        showTopScores()
                    }
                }
            } else {
                // Not at the end yet: moves one page forward.
                mPager.currentItem = mPager.currentItem + 1
            }
        }
    }

    /**
     * Counts from the shared PointManager.hashMap rather than this round's scoreTempList; the
     * first entry of getCorrect is shown as correct and the second as wrong.
     */
    private fun updateNumbers() {
        val correct = FryWordManager.getCorrect(PointManager.hashMap)
        findViewById<TextView>(R.id.tv_correct)?.text = "${correct[0]}"
        findViewById<TextView>(R.id.tv_incorrect)?.text = "${correct[1]}"
    }

    /**
     * Marks the word answered correctly in every group the user has seen that lists it, so it
     * drops out of the saved missed words.
     */
    fun removeInCorrectWord(word: String) {
        wordListArray.forEach {
            if (it.seen && it.wrongList.containsKey(word)) {
                it.wrongList[word] = true
            }
        }
    }
}
