/*
 * Shows a string resource as a short toast in the given context.
 */
package com.prirara.mrasildelivery.utils

import android.content.Context
import android.widget.Toast

class Messenger(private val context: Context) {
    fun show(text: Int) = Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}
