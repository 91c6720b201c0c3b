// Stand-in for the permissions library (not served here): the handler hears onGranted when all the permissions
// are granted, else the activity is asked for the missing ones under REQUEST_CODE.
package com.nabinbhandari.android.permissions

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object Permissions {
    const val REQUEST_CODE = 6739

    fun check(context: Context, permissions: Array<String>, rationale: String?, options: Options?, handler: PermissionHandler) {
        val missing = permissions.filter { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }
        // Ignores the rationale and options and never reports the answer, while the library asks
        // for the permissions itself and also reports denial.
        if (missing.isEmpty()) handler.onGranted() else ActivityCompat.requestPermissions(context as Activity, missing.toTypedArray(), REQUEST_CODE)
    }

    class Options
}

abstract class PermissionHandler {
    abstract fun onGranted()
}
