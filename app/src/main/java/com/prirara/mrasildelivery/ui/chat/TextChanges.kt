/*
 * Adds a TextWatcher that ignores the before and during callbacks and passes only the finished
 * text, as a String, to the lambda.
 */
package com.prirara.mrasildelivery.ui.chat

import android.text.*
import android.widget.EditText

fun EditText.afterTextChanged(afterChange: (String) -> Unit) = addTextChangedListener(object : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) = afterChange(s.toString())
})
