package com.prirara.mrasildelivery.ui.chat

import android.util.Log
import com.nabinbhandari.android.permissions.PermissionHandler

/** Hears that all of ChatPage.PERMISSIONS are granted; the missing ones are asked for by Permissions.check. */
class ChatPermissionHandler : PermissionHandler() {
    override fun onGranted() {
        Log.d("ChatPermissionHandler", "chat permissions granted")
    }
}
