/*
 * Binds an order's Firebase chat messages to rows. The view type, OWN or OTHER, is set from the
 * sender. It decides the row's side and colour when the row is created. Binding then only fills
 * the text, the image and the audio click, which goes to ChatPage.chatAdapterListener.
 */
package com.prirara.mrasildelivery.ui.chat

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.*
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.firebase.ui.database.*
import com.prirara.messaging.chat.data.models.ChatMessage
import com.prirara.mrasildelivery.R

/** The order's messages; own ones (this email and name) on the right. */
class ChatFirebaseRecycleAdapter(
    private val context: Context,
    options: FirebaseRecyclerOptions<ChatMessage>,
    private val email: String,
    private val name: String
) : FirebaseRecyclerAdapter<ChatMessage, ChatFirebaseRecycleAdapter.Holder>(options) {

    interface Listener {
        fun onAudioClick(url: String)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(R.id.messageText)
        val image: ImageView = view.findViewById(R.id.messageImage)
    }

    /**
     * A message is OWN only when both email and name match. A message with no user is always
     * OTHER.
     */
    override fun getItemViewType(position: Int) = getItem(position).user.let { if (it?.email == email && it.name == name) OWN else OTHER }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_message, parent, false) as LinearLayout
        // Set at creation, not in bind: rows are reused only within one view type, so side and
        // colour never need resetting.
        view.gravity = if (viewType == OWN) Gravity.END else Gravity.START
        view.setBackgroundResource(if (viewType == OWN) R.color.own_message else R.color.other_message)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int, model: ChatMessage) {
        val location = model.location
        // Audio takes precedence over location, and location over text. A message with both audio
        // and text shows only the voice-note label.
        holder.text.text = when {
            model.audio != null -> context.getString(R.string.voice_note)
            location != null -> "${location.latitude}, ${location.longitude}"
            else -> model.message
        }
        holder.image.visibility = if (model.image == null) View.GONE else View.VISIBLE
        // Any error while opening or decoding the URI gives a null bitmap. That null also clears
        // the old picture of a reused row.
        holder.image.setImageBitmap(model.image?.let { url ->
            runCatching { context.contentResolver.openInputStream(Uri.parse(url))?.use { BitmapFactory.decodeStream(it) } }.getOrNull()
        })
        // Replaced on every bind. Clicks on non-audio rows do nothing, and so do clicks when the
        // listener is null.
        holder.itemView.setOnClickListener { model.audio?.let { ChatPage.chatAdapterListener?.onAudioClick(it) } }
    }

    companion object {
        const val OWN = 1
        const val OTHER = 0
    }
}
