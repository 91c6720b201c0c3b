// Stand-in for the one-time-code box (not served here): a plain EditText.
package com.mukesh

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

/**
 * The library's own XML attributes have no effect here.
 */
class OtpView(context: Context, attrs: AttributeSet?) : EditText(context, attrs)
