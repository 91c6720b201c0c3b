package com.prirara.mrasildelivery.utils

import android.content.Context
import android.widget.Toast

/** Shows the user a word from the helpers, such as a voice note too short to send. */
class Messenger(private val context: Context) {
    fun show(text: Int) = Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}
