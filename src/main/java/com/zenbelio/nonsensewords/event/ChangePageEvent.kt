/*
 * Event payload for a page change: position, optional correctness, word and type.
 */
package com.zenbelio.nonsensewords.event

data class ChangePageEvent(
    val position: Int,
    val correct: Boolean?,
    var word: String,
    val type: Int
)
