/*
 * Keeps the running Application in a static field and sets up Hawk before any page runs.
 */
package com.prirara.mrasildelivery

import android.app.Application
import com.orhanobut.hawk.Hawk

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
        Hawk.init(this).build()
    }

    companion object {
        lateinit var instance: App
    }
}
