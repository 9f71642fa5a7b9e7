// Stand-in for Firebase Analytics, an outside service that is not rebuilt here: it only logs the
// screen name that the app reports.
package com.google.firebase.analytics.ktx

import android.app.Activity
import android.util.Log
import com.google.firebase.ktx.Firebase

class FirebaseAnalytics {
    fun setCurrentScreen(activity: Activity, screenName: String?, screenClassOverride: String?) {
        Log.i("FirebaseAnalytics", "screen: $screenName (${screenClassOverride ?: activity.javaClass.simpleName})")
    }
}

/**
 * Each read makes a new instance, whereas Firebase hands out one shared instance.
 */
val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics()
