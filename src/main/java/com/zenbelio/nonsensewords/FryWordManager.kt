/*
 * Loads the ten Fry word lists from raw text resources and stores and reads quiz progress in two
 * places. WordList data and top scores go to Paper, while plain string lists go to default
 * SharedPreferences as Gson JSON. fryWords builds the fresh lists and doubles as the fallback
 * whenever no saved list exists, so getWrongList works before anything is saved. Top-score saving
 * reads, changes and writes back the whole map. Paper must already be initialized, which the
 * application class does at startup.
 */
package com.zenbelio.nonsensewords

import android.app.Activity
import android.content.Context
import android.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenbelio.nonsensewords.model.WordList
import io.paperdb.Paper
import java.lang.reflect.Type
import java.util.Scanner

class FryWordManager {


    companion object {
        // lists options
        const val FRY_WORD = 1
        const val NON_SENSE_METER = 3
        const val FRY_WORDS = 0
        const val DOLCH_WORDS = 1
        const val WRONG_WORDS = 2
        const val NON_SENSE_TIMER = 0
        const val DOLCH_SPEED = 7
        const val NON_SENSE_TIMER_2_MIN = 6
        const val FRY_WORD_SPEED = 5
        const val FRY_WORD_WRONG_LIST = 4

        /**
         * Keys used to pass or store values; SAVE_FRY_LIST and SAVE_TOP_SCORE are the Paper keys
         * read and written below.
         */
        const val LIST_TYPE = "list type"
        const val POSITION = "position"
        const val CURRENT_LIST = "current list"
        const val WRONG_LIST = "wrong list"
        const val SAVE_FRY_LIST = "fryList"
        const val SAVE_TOP_SCORE = "topScore"

        /**
         * Names that label each WordList and key the top-score map; they must match between
         * fryWords, getTopScores and saveTopScore.
         */
        val FRY_WORDS_100 = "fry words 100"
        val FRY_WORDS_200 = "fry words 200"
        val FRY_WORDS_300 = "fry words 300"
        val FRY_WORDS_400 = "fry words 400"
        val FRY_WORDS_500 = "fry words 500"
        val FRY_WORDS_600 = "fry words 600"
        val FRY_WORDS_700 = "fry words 700"
        val FRY_WORDS_800 = "fry words 800"
        val FRY_WORDS_900 = "fry words 900"
        val FRY_WORDS_1000 = "fry words 1000"
        val NON_SENSE_TOP_SCORE = "nonsense top score"


        /**
         * Replaced on every getTopScores call, so it only holds the latest default map; read it
         * only after that call has run.
         */
        private lateinit var topScoreshashMap: HashMap<String, List<Int>>

        /**
         * Builds a default map with an empty list under each of the eleven names, then returns the
         * stored map if one exists. A stored map is returned as it is, so a name missing from it
         * is not filled in from the default.
         */
        fun getTopScores(activity: Activity): HashMap<String, List<Int>> {
            topScoreshashMap = HashMap()
            topScoreshashMap.put(FRY_WORDS_100, ArrayList())
            topScoreshashMap.put(FRY_WORDS_200, ArrayList())
            topScoreshashMap.put(FRY_WORDS_300, ArrayList())
            topScoreshashMap.put(FRY_WORDS_400, ArrayList())
            topScoreshashMap.put(FRY_WORDS_500, ArrayList())
            topScoreshashMap.put(FRY_WORDS_600, ArrayList())
            topScoreshashMap.put(FRY_WORDS_700, ArrayList())
            topScoreshashMap.put(FRY_WORDS_800, ArrayList())
            topScoreshashMap.put(FRY_WORDS_900, ArrayList())
            topScoreshashMap.put(FRY_WORDS_1000, ArrayList())
            topScoreshashMap.put(NON_SENSE_TOP_SCORE, ArrayList())

            var book = Paper.book()
            return book.read(SAVE_TOP_SCORE, topScoreshashMap)
        }

        /**
         * Replaces the whole score list for one name rather than appending: saving [9, 7] under
         * "fry words 100" overwrites whatever list was there, and all other names are written back
         * unchanged.
         */
        fun saveTopScore(activity: Activity, list: String, score: List<Int>) {
            var topScores= getTopScores(activity)
            topScores.put(list, score)
            var book = Paper.book()
            book.write(SAVE_TOP_SCORE, topScores)
        }

        /**
         * Stores PointManager.wrongList as JSON in SharedPreferences; getWrongList below does not
         * read this key but rebuilds its result from the Paper data.
         */
        fun saveWrongList(activity: Activity) {

            saveArrayList(PointManager.wrongList, WRONG_LIST, activity)
        }

        fun getWrongList(activity: Activity): MutableList<String> {
            // With nothing saved, the fresh lists from fryWords are used; they all start with the
            // seen flag false, so the result is then empty.
            val data = Paper.book().read(SAVE_FRY_LIST, fryWords(activity))
            val wrongList = java.util.ArrayList<String>()
            // Only lists marked seen count, and from each only words whose map value is false,
            // e.g. {cat=false, dog=true} adds just "cat".
            for (wordList in data){
                if (wordList.seen){
                    for ((word, correct) in wordList.wrongList){
                        if (!correct){
                            wrongList.add(word)
                        }
                    }
                }
            }
            return wrongList
        }



        fun saveArrayList(list: List<String>?, key: String?, activity: Activity) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
            val editor = prefs.edit()
            val gson = Gson()
            // A null list is written as the JSON text "null".
            val json = gson.toJson(list)
            editor.putString(key, json)
            editor.apply()
        }

        fun getArrayList(key: String?, activity: Activity): List<String>? {
            val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
            val gson = Gson()
            // A missing key gives null here, and Gson then returns null instead of throwing, so
            // callers must handle a null result.
            val json = prefs.getString(key, null)
            val type: Type = object : TypeToken<ArrayList<String?>?>() {}.type
            return gson.fromJson(json, type)
        }



        /**
         * Reads one raw resource per list in order 100 to 1000 and wraps each as a new WordList
         * with the flag false, zeros and an empty map.
         */
        fun fryWords(context: Context): ArrayList<WordList> {
            var data = ArrayList<WordList>()

            // Every flag is set true, so all ten blocks below always run and the result always has
            // ten entries.
            val dataList: BooleanArray = BooleanArray(10)
            for (i in 0 until dataList.size){
                dataList[i] = true
            }
            if (dataList[0]){
                val list100 = ArrayList<String>()
                // nextLine ignores the delimiter set here, so each line of the file becomes one
                // word; a blank line in the middle is kept as an empty string.
                val scanner = Scanner(context.resources.openRawResource(R.raw.frywords100)).useDelimiter("\n")
                while (scanner.hasNextLine()) {
                    list100.add(scanner.nextLine().toString())
                }
                // Closing the scanner also closes the resource stream it wraps.
                scanner.close()
                data.add(WordList(list100, FRY_WORDS_100, false, 0, 0, 0, HashMap()))
            }

            if (dataList[1]){
                val list200 = ArrayList<String>()
                val scanner = Scanner(context.resources.openRawResource(R.raw.frywords200)).useDelimiter("\n")
                while (scanner.hasNextLine()) {
                    list200.add(scanner.nextLine().toString())
                }
                scanner.close()
                data.add(WordList(list200, FRY_WORDS_200, false, 0, 0, 0, HashMap()))
            }
            if (dataList[2]){
                val list300 = ArrayList<String>()
                val scanner = Scanner(context.resources.openRawResource(R.raw.frywords300)).useDelimiter("\n")
                while (scanner.hasNextLine()) {
                    list300.add(scanner.nextLine().toString())
                }
                scanner.close()
                data.add(WordList(list300, FRY_WORDS_300, false, 0, 0, 0, HashMap()))
            }
            if (dataList[3]){
                val list400 = ArrayList<String>()
                val scanner = Scanner(context.resources.openRawResource(R.raw.frywords400)).useDelimiter("\n")
                while (scanner.hasNextLine()) {
                    list400.add(scanner.nextLine().toString())
                }
                scanner.close()
                data.add(WordList(list400, FRY_WORDS_400, false, 0, 0, 0, HashMap()))
            }
            if (dataList[4]){
                val list500 = ArrayList<String>()
                val scanner = Scanner(context.resources.openRawResource(R.raw.frywords500)).useDelimiter("\n")
                while (scanner.hasNextLine()) {
                    list500.add(scanner.nextLine().toString())
                }
                scanner.close()
                data.add(WordList(list500, FRY_WORDS_500, false, 0, 0, 0, HashMap()))
            }
            if (dataList[5]){
                val list600 = ArrayList<String>()
                val scanner = Scanner(context.resources.openRawResource(R.raw.frywords600)).useDelimiter("\n")
                while (scanner.hasNextLine()) {
                    list600.add(scanner.nextLine().toString())
                }
                scanner.close()
                data.add(WordList(list600, FRY_WORDS_600, false, 0, 0, 0, HashMap()))
            }
            if (dataList[6]){
                val list700 = ArrayList<String>()
                val scanner = Scanner(context.resources.openRawResource(R.raw.frywords700)).useDelimiter("\n")
                while (scanner.hasNextLine()) {
                    list700.add(scanner.nextLine().toString())
                }
                scanner.close()
                data.add(WordList(list700, FRY_WORDS_700, false, 0, 0, 0, HashMap()))
            }
            if (dataList[7]){
                val list800 = ArrayList<String>()
                val scanner = Scanner(context.resources.openRawResource(R.raw.frywords800)).useDelimiter("\n")
                while (scanner.hasNextLine()) {
                    list800.add(scanner.nextLine().toString())
                }
                scanner.close()
                data.add(WordList(list800, FRY_WORDS_800, false, 0, 0, 0, HashMap()))
            }
            if (dataList[8]){
                val list900 = ArrayList<String>()
                val scanner = Scanner(context.resources.openRawResource(R.raw.frywords900)).useDelimiter("\n")
                while (scanner.hasNextLine()) {
                    list900.add(scanner.nextLine().toString())
                }
                scanner.close()
                data.add(WordList(list900, FRY_WORDS_900, false, 0, 0, 0, HashMap()))
            }
            if (dataList[9]){
                val list1000 = ArrayList<String>()
                val scanner = Scanner(context.resources.openRawResource(R.raw.frywords1000)).useDelimiter("\n")
                while (scanner.hasNextLine()) {
                    list1000.add(scanner.nextLine().toString())
                }
                scanner.close()
                data.add(WordList(list1000, FRY_WORDS_1000, false, 0, 0, 0, HashMap()))
            }
            return data
        }

        // Returns [number correct, number wrong]
        fun getCorrect(map: HashMap<String, Boolean>):IntArray{
            val correct = IntArray(2)
            var right = 0
            var wrong = 0
            for ((_, correctBool) in map) {
                if (correctBool)
                    right++
                else
                    wrong++
            }
            correct[0] = right
            correct[1] = wrong
            return correct
        }

    }



}
