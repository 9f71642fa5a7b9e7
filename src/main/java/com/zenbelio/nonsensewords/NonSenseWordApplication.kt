/*
 * Initializes Paper storage once at startup, before any activity reads or writes.
 */
package com.zenbelio.nonsensewords

import android.app.Application
import io.paperdb.Paper

class NonSenseWordApplication: Application() {

    override fun onCreate() {
        super.onCreate()

        Paper.init(applicationContext)

    }
}
