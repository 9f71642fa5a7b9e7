/*
 * Holds mutable quiz state in one process-wide object shared by callers.
 */
package com.zenbelio.nonsensewords

object PointManager {
    var wrongList: MutableList<String>? = ArrayList()
    var hashMap = HashMap<String, Boolean>()
    var score = 0.0f
    var limit = 40.0f
    var timer: Int = 60
    var isLimit =false
}
