/*
 * Supplies the six built-in word lists and the settings tied to them: the top scores for each list
 * and whether the timer is on. Each word list is read from a raw text resource, one word per line,
 * and is named by one of the list constants. Those same names are the keys of the stored score
 * map. All top scores live in one Paper map under a single key, so saving reads the whole map,
 * replaces one entry and writes it all back. The timer flag is kept separately in the default
 * shared preferences.
 */
package com.zenbelio.nonsensewords

import android.app.Activity
import android.content.Context
import android.preference.PreferenceManager
import com.zenbelio.nonsensewords.model.WordList
import io.paperdb.Paper
import java.util.Scanner

class DolchManager {

    companion object {

        /**
         * These strings name the loaded WordLists and also key the stored score map, so changing
         * one leaves scores saved under the old text unreachable by the new name.
         */
        val DOLCH_0 = "dolch k"
        val DOLCH_1 = "dolch 1"
        val DOLCH_2 = "dolch 2"
        val DOLCH_3 = "dolch 3"
        val DOLCH_4 = "dolch 4"
        val DOLCH_5 = "nouns"
        /**
         * The Paper key under which the whole score map is stored as one object.
         */
        const val DOLCH_TOP_SCORE = "dolch top score"
        val USE_TIMER_KEY = "use timer"
        /**
         * Reassigned to a fresh default map on every getTopScores call.
         */
        private lateinit var topScoreshashMap: HashMap<String, List<Int>>

        fun getTopScores(activity: Activity): HashMap<String, List<Int>> {
            // Every list starts with an empty score list when nothing is stored yet
            topScoreshashMap = HashMap()
            topScoreshashMap[DOLCH_0] = ArrayList()
            topScoreshashMap[DOLCH_1] = ArrayList()
            topScoreshashMap[DOLCH_2] = ArrayList()
            topScoreshashMap[DOLCH_3] = ArrayList()
            topScoreshashMap[DOLCH_4] = ArrayList()
            topScoreshashMap[DOLCH_5] = ArrayList()
            // Paper returns the stored map if the key exists and this default map otherwise. A
            // stored map replaces the defaults entirely, so a list absent from it gets no empty
            // entry.
            return Paper.book().read(DOLCH_TOP_SCORE, topScoreshashMap)
        }

        fun saveTopScore(activity: Activity, list: String, score: List<Int>) {
            // The full map is loaded first so the other lists' scores survive the write below. A
            // name outside the six list constants is simply added as a new entry.
            val topScoreMap = getTopScores(activity)
            topScoreMap[list] = score
            Paper.book().write(DOLCH_TOP_SCORE, topScoreMap)
        }

        @JvmStatic
        fun setUseTimer(activity: Activity, useTimer: Boolean) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
            val editor = prefs.edit()
            editor.putBoolean(USE_TIMER_KEY, useTimer)
            // The write happens in the background, but getUseTimer called straight after still
            // sees the new value in memory.
            editor.apply()
        }

        @JvmStatic
        fun getUseTimer(activity: Activity): Boolean {
            val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
            // The timer counts as on until setUseTimer stores false.
            return prefs.getBoolean(USE_TIMER_KEY, true)
        }

        fun dolchWords(context: Context): ArrayList<WordList> {

            val wordLists = ArrayList<WordList>()
            // All six flags are set true, so every block below runs and the result holds six lists
            // in order: dolch k, 1, 2, 3, 4, then nouns.
            val activeList = BooleanArray(6)
            for (i in 0..5) {
                activeList[i] = true
            }

            if (activeList[0]) {
                val words = ArrayList<String>()
                val scanner = Scanner(
                        context.resources.openRawResource(R.raw.dolch0)
                ).useDelimiter("\n")

                // nextLine splits on line breaks, not on the delimiter set above, so each line
                // becomes one word and a blank line becomes an empty string.
                while (scanner.hasNextLine()) {
                    words.add(scanner.nextLine().toString())
                }
                scanner.close()
                // Every list gets the same false, zero and empty-map arguments and differs only in
                // its words and name.
                wordLists.add(WordList(words, DOLCH_0, false, 0, 0, 0, HashMap()))
            }

            if (activeList[1]) {
                val words = ArrayList<String>()
                val scanner = Scanner(
                        context.resources.openRawResource(R.raw.dolch1)
                ).useDelimiter("\n")

                while (scanner.hasNextLine()) {
                    words.add(scanner.nextLine().toString())
                }
                scanner.close()
                wordLists.add(WordList(words, DOLCH_1, false, 0, 0, 0, HashMap()))
            }

            if (activeList[2]) {
                val words = ArrayList<String>()
                val scanner = Scanner(
                        context.resources.openRawResource(R.raw.dolch2)
                ).useDelimiter("\n")

                while (scanner.hasNextLine()) {
                    words.add(scanner.nextLine().toString())
                }
                scanner.close()
                wordLists.add(WordList(words, DOLCH_2, false, 0, 0, 0, HashMap()))
            }

            if (activeList[3]) {
                val words = ArrayList<String>()
                val scanner = Scanner(
                        context.resources.openRawResource(R.raw.dolch3)
                ).useDelimiter("\n")

                while (scanner.hasNextLine()) {
                    words.add(scanner.nextLine().toString())
                }
                scanner.close()
                wordLists.add(WordList(words, DOLCH_3, false, 0, 0, 0, HashMap()))
            }

            if (activeList[4]) {
                val words = ArrayList<String>()
                val scanner = Scanner(
                        context.resources.openRawResource(R.raw.dolch4)
                ).useDelimiter("\n")

                while (scanner.hasNextLine()) {
                    words.add(scanner.nextLine().toString())
                }
                scanner.close()
                wordLists.add(WordList(words, DOLCH_4, false, 0, 0, 0, HashMap()))
            }

            if (activeList[5]) {
                val words = ArrayList<String>()
                val scanner = Scanner(
                        context.resources.openRawResource(R.raw.dolch5)
                ).useDelimiter("\n")

                while (scanner.hasNextLine()) {
                    words.add(scanner.nextLine().toString())
                }
                scanner.close()
                // The dolch5 resource is named "nouns", so its scores are keyed by that text.
                wordLists.add(WordList(words, DOLCH_5, false, 0, 0, 0, HashMap()))
            }
            // A new list is built on each call, and all six resources are read again every time.
            return wordLists
        }

    }
}
