// Stand-in for Firebase Storage (not served here): a bucket is a folder of the app's files, an upload is over when
// its task is made, and a file's download URL is its file URI.
package com.google.firebase.storage

import android.app.ActivityThread
import android.net.Uri
import com.google.android.gms.tasks.*
import java.io.*

class FirebaseStorage private constructor() {
    fun getReferenceFromUrl(url: String) = StorageReference(File(context().filesDir, "storage/" + url.removePrefix("gs://")))

    companion object {
        private val INSTANCE = FirebaseStorage()

        fun getInstance() = INSTANCE

        internal fun context() = ActivityThread.currentApplication()
    }
}

class StorageReference internal constructor(private val file: File) {
    fun child(path: String) = StorageReference(File(file, path))

    fun putFile(uri: Uri) = upload { FirebaseStorage.context().contentResolver.openInputStream(uri)!!.use { it.readBytes() } }

    fun putBytes(bytes: ByteArray) = upload { bytes }

    private fun upload(bytes: () -> ByteArray) = UploadTask(runCatching { file.parentFile!!.mkdirs(); file.writeBytes(bytes()) }.exceptionOrNull())

    val downloadUrl
        get() = if (file.isFile) Tasks.forResult(Uri.fromFile(file)) else Tasks.forException(FileNotFoundException(file.path))
}

class UploadTask internal constructor(private val failure: Throwable?) {
    /**
     * Calls the listener at once on the caller's thread, while Storage calls it later on the main
     * thread.
     */
    fun addOnSuccessListener(listener: OnSuccessListener<in TaskSnapshot>) = apply { if (failure == null) listener.onSuccess(TaskSnapshot()) }

    /**
     * Storage hands over a StorageException here, not a plain Exception that wraps the cause.
     */
    fun addOnFailureListener(listener: OnFailureListener) = apply { if (failure != null) listener.onFailure(Exception(failure)) }

    class TaskSnapshot
}
