// Stand-in for the emoji keyboard (not served here): the emoji button offers a few emoji that go into the box at the cursor.
package hani.momanii.supernova_emoji_library.Actions

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText

class EmojIconActions(
    private val context: Context,
    rootView: View,
    private val editText: EmojiconEditText,
    private val emojiButton: ImageView
) {
    fun ShowEmojIcon() = emojiButton.setOnClickListener { button ->
        val menu = PopupMenu(context, button)
        listOf("\uD83D\uDE00", "\uD83D\uDC4D", "\u2764", "\uD83D\uDE9A").forEach { menu.menu.add(it) }
        menu.setOnMenuItemClickListener { item ->
            val start = maxOf(editText.selectionStart, 0)
            val end = maxOf(editText.selectionEnd, 0)
            editText.text.replace(minOf(start, end), maxOf(start, end), item.title)
            true
        }
        menu.show()
    }
}
