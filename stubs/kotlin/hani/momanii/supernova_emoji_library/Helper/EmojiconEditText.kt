// Stand-in for the emoji library's text box (not served here): a plain EditText.
package hani.momanii.supernova_emoji_library.Helper

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

/**
 * Emoji show as system glyphs, not the library's images.
 */
class EmojiconEditText(context: Context, attrs: AttributeSet?) : EditText(context, attrs)
