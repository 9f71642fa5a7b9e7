// Stand-in for Firebase's Kotlin entry point (Firebase is not served here); see analytics/ktx.
package com.google.firebase.ktx

object Firebase
