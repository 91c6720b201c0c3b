// Stand-in for the emoji keyboard (not served here): the emoji button offers a few emoji that go into the box at the cursor.
package hani.momanii.supernova_emoji_library.Actions

import android.content.Context
import android.view.View
import android.widget.*
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText

/**
 * rootView is ignored, while the library opens its emoji keyboard over it.
 */
class EmojIconActions(val context: Context, rootView: View, val editText: EmojiconEditText, val emojiButton: ImageView) {
    fun ShowEmojIcon() = emojiButton.setOnClickListener {
        val menu = PopupMenu(context, emojiButton)
        listOf("😀", "👍", "❤", "🚚").forEach { menu.menu.add(it) }
        menu.setOnMenuItemClickListener { editText.text.insert(maxOf(editText.selectionStart, 0), it.title).let { true } }
        menu.show()
    }
}
