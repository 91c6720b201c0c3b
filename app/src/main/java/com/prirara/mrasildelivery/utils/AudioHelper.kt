/*
 * Voice notes for the chat page. startRecording writes microphone audio to a new cache file.
 * stopRecording ends the recording and, if it lasted at least a second, uploads it and writes an
 * audio message under Chats/<order id>. play keeps at most one MediaPlayer. A stop with no
 * recorder running does nothing.
 */
package com.prirara.mrasildelivery.utils

import android.media.*
import android.net.Uri
import android.os.SystemClock
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage
import com.prirara.messaging.chat.data.models.ChatMessage
import com.prirara.mrasildelivery.R
import com.prirara.mrasildelivery.ui.chat.ChatPage
import java.io.File
import java.util.Date

/** Records and sends voice notes, and plays audio messages. */
class AudioHelper(private val messenger: Messenger, private val page: ChatPage) {
    private var recorder: MediaRecorder? = null
    private lateinit var recording: File
    private var startedAt = 0L
    var player: MediaPlayer? = null

    fun startRecording() {
        // A new, uniquely named temp file each time; its name also becomes the storage object's
        // name under audio.
        recording = File.createTempFile("voice", ".3gp", page.cacheDir)
        // MediaRecorder needs this order: source, format, encoder, output file, prepare, start.
        recorder = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
            setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
            setOutputFile(recording.path)
            prepare()
            start()
        }
        startedAt = SystemClock.elapsedRealtime()
    }

    /** Sends the recording, unless it is shorter than a second. */
    fun stopRecording() {
        // An ACTION_UP with no recording, or a second stop, returns here.
        val recorder = recorder ?: return
        recorder.stop()
        recorder.release()
        this.recorder = null
        // Example: released after 1500 ms, the note is sent. Released after 800 ms, only the
        // too-short toast appears and nothing is uploaded.
        if (SystemClock.elapsedRealtime() - startedAt < 1000) {
            messenger.show(R.string.record_too_short)
            return
        }
        val ref = FirebaseStorage.getInstance().getReferenceFromUrl("gs://chat-storage.example").child("audio").child(recording.name)
        ref.putFile(Uri.fromFile(recording)).addOnFailureListener { messenger.show(R.string.upload_failed) }.addOnSuccessListener {
            ref.downloadUrl.addOnSuccessListener { url ->
                val message = ChatMessage(null, null, Date().toString(), page.chatInfo, null, null, url.toString())
                FirebaseDatabase.getInstance().reference.child("Chats").child(page.getOrderId()).push().setValue(message)
            }
        }
    }

    fun play(url: String) {
        // The previous player is released first, so only one plays at a time.
        player?.release()
        player = MediaPlayer().apply {
            setDataSource(url)
            // prepare is synchronous and blocks until the source is ready.
            prepare()
            start()
        }
    }
}
