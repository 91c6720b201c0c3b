/*
 * Adapter observers that scroll the message list to its newest row after messages are inserted or
 * the whole list changes.
 */
package com.prirara.mrasildelivery.ui.chat

import androidx.recyclerview.widget.RecyclerView
import com.prirara.mrasildelivery.R

class MessageInsertObserver(private val page: ChatPage, private val adapter: ChatFirebaseRecycleAdapter) :
    RecyclerView.AdapterDataObserver() {
    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = showNewest(page, adapter)
}

class MessageListObserver(private val page: ChatPage, private val adapter: ChatFirebaseRecycleAdapter) :
    RecyclerView.AdapterDataObserver() {
    override fun onChanged() = showNewest(page, adapter)
}

private fun showNewest(page: ChatPage, adapter: ChatFirebaseRecycleAdapter) {
    // An empty list is skipped, because itemCount - 1 would be -1.
    if (adapter.itemCount > 0) {
        page.findViewById<RecyclerView>(R.id.messageRecyclerView).scrollToPosition(adapter.itemCount - 1)
    }
}
