/*
 * Holds one word list with its name, seen flag, lastPostion and its correct and wrong tallies.
 */
package com.zenbelio.nonsensewords.model

import java.util.HashMap

data class WordList(
    var wordList: List<String>,
    var list: String,
    var seen: Boolean,
    var lastPostion: Int,
    var correct: Int,
    var wrong: Int,
    var wrongList: HashMap<String, Boolean>
)
