// Stand-in for mapzen's Speakerbox (the served 1.x lacks these members): plays text through
// android.speech.tts.TextToSpeech, holding it until the engine is ready.
package com.mapzen.speakerbox

import android.app.Activity
import android.app.Application
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener

/**
 * Speaks text through Android TextToSpeech: play() pairs each text with a new utterance id and its
 * callbacks, holding it until onInit speaks the queue or, on failure, runs each error callback.
 */
class Speakerbox(application: Application) {

    var activity: Activity? = null
    private var ready = false
    private var nextId = 0
    private val waiting = ArrayList<Pair<String, String>>()
    private val callbacks = HashMap<String, Triple<Runnable, Runnable, Runnable>>()
    private val textToSpeech = TextToSpeech(application) { status -> onInit(status) }

    init {
        textToSpeech.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(utteranceId: String) {
                callbacks[utteranceId]?.first?.run()
            }

            override fun onDone(utteranceId: String) {
                callbacks.remove(utteranceId)?.second?.run()
            }

            @Deprecated("Deprecated in Java")
            override fun onError(utteranceId: String) {
                callbacks.remove(utteranceId)?.third?.run()
            }
        })
    }

    fun play(text: String, onStart: Runnable, onDone: Runnable, onError: Runnable) {
        val id = "speakerbox-${nextId++}"
        callbacks[id] = Triple(onStart, onDone, onError)
        if (ready) {
            textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, id)
        } else {
            waiting.add(text to id)
        }
    }

    private fun onInit(status: Int) {
        ready = status == TextToSpeech.SUCCESS
        for ((text, id) in waiting) {
            if (ready) {
                textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, id)
            } else {
                callbacks.remove(id)?.third?.run()
            }
        }
        waiting.clear()
    }
}
