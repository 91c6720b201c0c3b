package com.prirara.mrasildelivery

import android.app.Application
import com.orhanobut.hawk.Hawk

/** Sets up what the pages share: Hawk, which keeps the logged-in user. */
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
