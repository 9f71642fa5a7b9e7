package com.zenbelio.nonsensewords.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zenbelio.nonsensewords.PointManager
import com.zenbelio.nonsensewords.R
import com.zenbelio.nonsensewords.event.ChangePageEvent
import org.greenrobot.eventbus.EventBus
import java.util.Random

/**
 * One page of a round: shows a word and takes the reader's right or wrong answer. Mode 0 is the
 * endless nonsense modes, where the page makes its own word.
 */
class WordFragment : Fragment() {

    /**
     * Read from the arguments in onCreate. The word is taken first from saved state, then from the
     * arguments, and made only when neither has it.
     */
    private var mode: Int = 0
    private var position: Int = 0
    private var finished: Boolean = false
    private var word: String = ""

    companion object {
        private const val MODE = "mode"
        private const val POSITION = "position"
        private const val FINISHED = "finished"
        private const val WORD = "word"
        /**
         * 17 consonants and 5 vowels give 17 × 5 × 17 = 1445 distinct made words.
         */
        private const val CONSONANTS = "bcdfghjklmnprstvz"
        private const val VOWELS = "aeiou"
        private val random = Random()

        /**
         * Gives no word, so onCreate makes one; the tests build mode 0 pages this way.
         */
        fun newInstance(mode: Int, finished: Boolean, position: Int): WordFragment {
            val args = Bundle()
            args.putBoolean(FINISHED, finished)
            return newInstance(mode, args, position)
        }

        fun newInstance(mode: Int, word: String, position: Int): WordFragment {
            val args = Bundle()
            args.putString(WORD, word)
            return newInstance(mode, args, position)
        }

        /**
         * Every page gets its mode and position here, whichever public overload built the bundle.
         */
        private fun newInstance(mode: Int, args: Bundle, position: Int): WordFragment {
            args.putInt(MODE, mode)
            args.putInt(POSITION, position)
            val fragment = WordFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * A made-up consonant, short vowel, consonant word, as a nonsense-word fluency drill uses.
         */
        fun nonsenseWord(): String =
            "${CONSONANTS[random.nextInt(CONSONANTS.length)]}${VOWELS[random.nextInt(VOWELS.length)]}" +
                "${CONSONANTS[random.nextInt(CONSONANTS.length)]}"
    }

    /**
     * Tries up to 50 made words for one not yet used; if all 50 are taken, a fresh made word is
     * used even if it repeats.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws for a page built without newInstance.
        val args = requireArguments()
        mode = args.getInt(MODE)
        position = args.getInt(POSITION)
        // Absent from the word overload's bundle, so getBoolean falls back to false.
        finished = args.getBoolean(FINISHED)
        // The endless modes make the page's word once and keep it while the page is kept. The
        // tallies are kept by word, so a made word is one that no answer or other page has yet.
        word = savedInstanceState?.getString(WORD) ?: args.getString(WORD) ?: (1..50).map { nonsenseWord() }
            .firstOrNull { made ->
                !PointManager.hashMap.containsKey(made) &&
                    requireFragmentManager().fragments.filterIsInstance<WordFragment>().none { it.word == made }
            } ?: nonsenseWord()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Without this, a recreated endless-mode page would make a different word from the one
        // already shown.
        outState.putString(WORD, word)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_word, container, false)
        view.findViewById<TextView>(R.id.tv_word).text = word
        view.findViewById<Button>(R.id.btn_correct).setOnClickListener { answer(true) }
        view.findViewById<Button>(R.id.btn_incorrect).setOnClickListener { answer(false) }
        return view
    }

    private fun answer(correct: Boolean) {
        // A page made after the round ended takes no answer.
        if (finished) {
            return
        }
        // The answer is keyed by word, so a second answer for the same word replaces the first.
        PointManager.hashMap[word] = correct
        if (correct) {
            // The meter's limit is twice the goal, so each right word counts two.
            PointManager.score += 2
        }
        // Posted after the tally and score change, so receivers see them already updated.
        EventBus.getDefault().post(ChangePageEvent(position, correct, word, mode))
    }
}
