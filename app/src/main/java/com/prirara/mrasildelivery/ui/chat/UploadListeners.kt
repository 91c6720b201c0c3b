/*
 * Upload callbacks for chat pictures. On success, the picture's download URL is fetched. The URL
 * is then written as an image message under Chats/<order id>, and the client is sent a push. On
 * failure, the error is logged and a toast is shown through App.instance, so no page is needed.
 */
package com.prirara.mrasildelivery.ui.chat

import android.util.Log
import android.widget.Toast
import com.google.android.gms.tasks.*
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.*
import com.prirara.messaging.chat.data.models.ChatMessage
import com.prirara.mrasildelivery.App
import com.prirara.mrasildelivery.R
import com.prirara.mrasildelivery.utils.NotificationSender
import org.json.JSONObject
import java.util.Date

/** Sends an uploaded picture as an image message, with a push to the client. */
open class GalleryUploadSuccessListener(private val page: ChatPage, private val photoRef: StorageReference, private val timeStamp: String) :
    OnSuccessListener<UploadTask.TaskSnapshot> {
    override fun onSuccess(snapshot: UploadTask.TaskSnapshot) {
        // The message is written only after this second asynchronous lookup returns the URL. The
        // timeStamp is used for the log only.
        photoRef.downloadUrl.addOnSuccessListener { url ->
            Log.d("Upload", "picture of $timeStamp at $url")
            val message = ChatMessage(null, null, Date().toString(), page.chatInfo, url.toString(), null, null)
            // push() creates a new time-ordered key, so messages list in the order they were sent.
            FirebaseDatabase.getInstance().reference.child("Chats").child(page.getOrderId()).push().setValue(message)
            // The push carries only the generic new_message text, not the picture URL, and goes to
            // page.deviceToken.
            val data = JSONObject().put("message", page.getString(R.string.new_message))
            NotificationSender.send(JSONObject().put("to", page.deviceToken).put("data", data), page)
        }
    }
}

class CameraUploadSuccessListener(page: ChatPage, photoRef: StorageReference, timeStamp: String) :
    GalleryUploadSuccessListener(page, photoRef, timeStamp)

/** An upload failed: it is logged and the user told. */
open class UploadFailureListener(private val source: String) : OnFailureListener {
    override fun onFailure(e: Exception) {
        Log.e("Upload", "$source upload failed", e)
        Toast.makeText(App.instance, R.string.upload_failed, Toast.LENGTH_LONG).show()
    }
}

/**
 * Single shared instances; they differ only in the source name they log.
 */
object GalleryUploadFailureListener : UploadFailureListener("gallery")

object CameraUploadFailureListener : UploadFailureListener("camera")
