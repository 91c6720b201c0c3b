/*
 * Runs the chat screen for one order. Messages live under Chats/<orderId> in Firebase Realtime
 * Database and reach the list through a Firebase-backed recycler adapter. Each send pushes a new
 * child and then posts a data notification to the other party's device token. onCreate must run
 * before anything else, because it sets orderId, rootRef, chatInfo and the token listener that
 * later sends depend on. Attachments come back through onActivityResult by request code: 1 is a
 * gallery image, 2 a camera photo and 3 a picked place. Images are uploaded to Firebase Storage,
 * and the upload outcome is passed to the listener classes.
 */
package com.prirara.mrasildelivery.ui.chat

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.format.DateFormat
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.firebase.ui.database.ClassSnapshotParser
import com.firebase.ui.database.FirebaseRecyclerOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.places.ui.PlacePicker
import com.google.android.libraries.places.api.Places
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage
import com.prirara.messaging.chat.data.models.ChatLocation
import com.prirara.messaging.chat.data.models.ChatMessage
import com.prirara.mrasildelivery.R
import com.prirara.mrasildelivery.data.chat.models.ChatUserModel
import com.prirara.mrasildelivery.network.models.UserModel
import com.prirara.mrasildelivery.utils.AudioHelper
import com.prirara.mrasildelivery.utils.Messenger
import com.prirara.mrasildelivery.utils.NotificationSender
import com.nabinbhandari.android.permissions.Permissions
import com.orhanobut.hawk.Hawk

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_chat_page.*

import org.json.JSONObject

class ChatPage : AppCompatActivity(), GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {

    private lateinit var contentRoot: View
    private lateinit var messageEditText: EmojiconEditText
    private lateinit var emojiButton: ImageView
    private lateinit var emojiPopup: EmojIconActions
    private lateinit var googleApiClient: GoogleApiClient
    private lateinit var orderId: String
    /**
     * Filled from the device_token child by the users/<client_id> listener, and stays null until a
     * snapshot containing it arrives.
     */
    var deviceToken: String? = null
    private var database: FirebaseDatabase = FirebaseDatabase.getInstance()
    private lateinit var userRef: DatabaseReference
    private lateinit var valueListener: ValueEventListener
    private lateinit var audioHelper: AudioHelper
    private lateinit var messenger: Messenger
    private lateinit var user: UserModel
    lateinit var chatInfo: ChatUserModel
    private lateinit var rootRef: DatabaseReference
    private lateinit var messageList: RecyclerView
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var sendButton: ImageView
    private var storage: FirebaseStorage = FirebaseStorage.getInstance()
    /**
     * launchCamera replaces this with the real capture path. onActivityResult code 2 checks
     * exists(), so a capture that wrote no file is skipped.
     */
    private var cameraFile: File? = File("demo")


    companion object {
        private val TAG = ChatPage::class.java.name

        // All four are requested together, both by Permissions.check in onCreate and by
        // cameraButton. onRequestPermissionsResult then finds CAMERA by its position in the
        // returned array.
        @JvmStatic
        val PERMISSIONS = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO)

        // Static, so the adapter can reach the activity. onCreate sets it to a
        // ChatPageAdapterListener built with this activity, and onDestroy nulls it so the static
        // field stops referring to that instance.
        @JvmStatic
        var chatAdapterListener: ChatFirebaseRecycleAdapter.Listener? = null

    }


    /**
     * Without CAMERA permission it asks for every entry in PERMISSIONS under request code 1.
     * onRequestPermissionsResult launches the camera only once that grant comes back.
     */
    fun cameraButton(view: View) {
        findViewById<LinearLayout>(R.id.attachment_grid).visibility = View.GONE
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1)
        } else {
            launchCamera()
        }
    }

    fun galleryButton(view: View) {
        findViewById<LinearLayout>(R.id.attachment_grid).visibility = View.GONE
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        // Result code 1 means gallery here. The permission request that also uses 1 arrives
        // through a separate callback, so the two do not collide.
        startActivityForResult(Intent.createChooser(intent, ""), 1)

    }

    fun locationButton(view: View) {
        findViewById<LinearLayout>(R.id.attachment_grid).visibility = View.GONE
        try {
            // Uses result code 3. If Play services is missing or needs repair, the stack trace is
            // printed and nothing is shown to the user.
            startActivityForResult(PlacePicker.IntentBuilder().build(this), 3)

        } catch (e: GooglePlayServicesRepairableException) {
            e.printStackTrace()
        } catch (e: GooglePlayServicesNotAvailableException) {
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every image upload goes under images/ in this bucket. The reference is built for each
        // result, including location results that never use it.
        val folderRef = storage.getReferenceFromUrl("gs://chat-storage.example").child("images")
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                val imageUri = data!!.data
                if (imageUri != null) {
                    // The pattern gives names like "yyyy-MM-dd_HHmmss" with a 24-hour clock, so
                    // gallery uploads are stored as images/<timestamp>_gallery.
                    val timeStamp = DateFormat.format("yyyy-MM-dd_HHmmss", Date()).toString()
                    val photoRef = folderRef.child("${timeStamp}_gallery")
                    photoRef.putFile(imageUri).addOnFailureListener(GalleryUploadFailureListener).addOnSuccessListener(GalleryUploadSuccessListener(this, photoRef, timeStamp))
                }
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                if (cameraFile != null && cameraFile!!.exists()) {
                    // launchCamera names the file "<ts>camera.jpg", so the upload lands at
                    // images/<ts>camera.jpg_camera/<ts2>, where ts2 is the time this result is
                    // handled.
                    val photoRef = folderRef.child("${cameraFile!!.name}_camera")
                    // The authority must match the one launchCamera used, so the same FileProvider
                    // content URI can be read back through the content resolver.
                    val imageUri = FileProvider.getUriForFile(applicationContext, "ibas.provider", cameraFile!!)
                    val timeStamp = DateFormat.format("yyyy-MM-dd_HHmmss", Date()).toString()
                    val childRef = photoRef.child(timeStamp)
                    val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, imageUri)
                    val baos = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 25, baos) //BitMap is data structure of image file which store the image in memory
                    val compressed = baos.toByteArray()
                    Log.e("Upload..", "Asyntask...")
                    childRef.putBytes(compressed).addOnFailureListener(CameraUploadFailureListener).addOnSuccessListener(CameraUploadSuccessListener(this, childRef, timeStamp))
                }
            }
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                // A cancelled or empty pick returns RESULT_CANCELED or a null place, and either
                // case sends nothing.
                val place = PlacePicker.getPlace(this, data)
                if (place != null) {
                    val location = place.latLng
                    // Coordinates are stored as strings built from the double values.
                    val message = ChatLocation("${location.latitude}", "${location.longitude}")
                    // Only the location slot is filled here, whereas sendMessage fills only the
                    // text slot. The adapter can use this difference to decide how to render the
                    // message.
                    val fMessage = ChatMessage(null, null, getTime(), chatInfo, null, message, null)
                    rootRef.child("Chats").child(orderId).push().setValue(fMessage)
                    val root = JSONObject()
                    val data = JSONObject()
                    // The notification carries a fixed Arabic "You have a new message" text, not
                    // the coordinates.
                    data.put("message", "لديك رسالة جديدة ")
                    root.put("to", deviceToken)
                    root.put("data", data)
                    NotificationSender.send(root, this)
                }
            }
        }
    }

    /**
     * Date.toString() gives a string in the default time zone, such as "EEE MMM dd HH:mm:ss zzz
     * yyyy". Display order comes from push keys, not from this string.
     */
    private fun getTime(): String {
        return Calendar.getInstance().time.toString()
    }

    @SuppressLint("SetTextI18n", "ClickableViewAccessibility")
    public override fun onCreate(savedInstances: Bundle?) {
        super.onCreate(savedInstances)
        setContentView(R.layout.activity_chat_page)

        //Init Helpers
        Places.initialize(applicationContext, getString(R.string.google_place_key))
        messenger = Messenger(applicationContext)
        audioHelper = AudioHelper(messenger, this)

        // Get user info
        userRef = database.getReference("users/" + intent.getStringExtra("client_id"))
        // The listener stays attached until onDestroy, so a changed token replaces deviceToken. A
        // snapshot with no value leaves the previous token in place.
        valueListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.value != null) {
                    try {
                        deviceToken = dataSnapshot.child("device_token").value?.toString()
                    } catch (e: Exception) {

                    }

                }
            }

            override fun onCancelled(databaseError: DatabaseError) {}
        }
        userRef.addValueEventListener(valueListener)

        // Connect to Google Play services
        googleApiClient = GoogleApiClient.Builder(this)
            .enableAutoManage(this, this)
            .addApi(LocationServices.API)
            .build()
        // enableAutoManage ties the client to this activity's lifecycle and sends failures to
        // onConnectionFailed.
        googleApiClient.connect()

        contentRoot = findViewById(R.id.contentRoot)
        messageEditText = findViewById(R.id.editTextMessage)
        sendButton = findViewById(R.id.buttonMessage)
        sendButton.setOnClickListener(this)
        emojiButton = findViewById(R.id.buttonEmoji)
        emojiPopup = EmojIconActions(this, contentRoot, messageEditText, emojiButton)
        emojiPopup.ShowEmojIcon()


        messageList = findViewById(R.id.messageRecyclerView)
        layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.VERTICAL, false)
        // Stacking from the end keeps the newest messages at the bottom and in view when the list
        // first fills.
        layoutManager.stackFromEnd = true

        Permissions.check(this, PERMISSIONS, null, null, ChatPermissionHandler())
        // The button starts inactive. The text watcher below activates it whenever the text has a
        // non-whitespace character.
        sendButton.isActivated = false
        sendButton.setOnTouchListener(SendButtonTouchListener(this))
        chatAdapterListener = ChatPageAdapterListener(this)

        user = Hawk.get("user")
        // The order_id extra is required. The !! throws if it is absent, and every Chats path uses
        // this value.
        orderId = intent.getStringExtra("order_id")!!
        t_name.text = "${getString(R.string.Order_number)} $orderId"


        messageEditText.afterTextChanged { s ->
            sendButton.isActivated = !s.isBlank()
        }


        // This identity is attached to every outgoing message and also tells the adapter which
        // messages are the user's own.
        chatInfo = ChatUserModel(
            user.id.toString(),
            user.name,
            user.image,
            user.email,
            "0"
        )

        //Get Chats history
        rootRef = FirebaseDatabase.getInstance().reference
        // keepSynced on the root keeps the local cache current for the whole database, not only
        // this chat.
        rootRef.keepSynced(true) // keep the local copy synced
        val query = rootRef.child("Chats").child(orderId).orderByKey()
        val parser = ClassSnapshotParser(ChatMessage::class.java)
        // Keys come from the ordered query and each item is loaded from Chats/<orderId>/<key>. The
        // lifecycle owner makes listening start and stop with the activity.
        val options = FirebaseRecyclerOptions.Builder<ChatMessage>()
            .setIndexedQuery(query, rootRef.child("Chats").child(orderId), parser).setLifecycleOwner(this).build()

        // Requires the stored user to have a non-null email and name, otherwise the !! throws.
        val adapter = ChatFirebaseRecycleAdapter(this, options, chatInfo.email!!, chatInfo.name!!)
        // One observer is registered before the adapter is attached to the list and the other
        // after. Both receive every change the adapter reports.
        adapter.registerAdapterDataObserver(MessageInsertObserver(this, adapter))
        messageList.layoutManager = layoutManager
        messageList.adapter = adapter
        adapter.registerAdapterDataObserver(MessageListObserver(this, adapter))
    }

    override fun onDestroy() {
        // Only the token listener needs removing by hand. The message adapter stops through its
        // lifecycle owner.
        userRef.removeEventListener(valueListener)
        chatAdapterListener = null
        super.onDestroy()
    }

    fun attachButton(view: View) {
        val grid = findViewById<LinearLayout>(R.id.attachment_grid)
        // Toggles the grid. The camera, gallery and location buttons each hide it again before
        // acting.
        grid.visibility = if (grid.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }

    fun getAudioHelper(): AudioHelper {
        return audioHelper
    }


    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        Log.d(TAG, "onConnectionFailed:$connectionResult")
    }

    fun getOrderId(): String {
        return orderId
    }

    fun launchCamera() {
        // Open default camera
        val timeStamp = DateFormat.format("yyyy-MM-dd_HHmmss", Date()).toString()
        // The file goes to the public Pictures directory and is named "<timestamp>camera.jpg".
        cameraFile = File(
            Environment
                .getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES
                ), "${timeStamp}camera.jpg"
        )
        // EXTRA_OUTPUT makes the camera write the full image to cameraFile. Result code 2
        // therefore reads that file rather than the returned Intent.
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // start the image capture Intent
        intent.putExtra(
            MediaStore.EXTRA_OUTPUT,
            FileProvider.getUriForFile(this, "ibas.provider", cameraFile!!)
        )
        startActivityForResult(intent, 2)
    }

    fun sendMessage() {

        val fMessage = ChatMessage(null, messageEditText.text.toString(), getTime(), chatInfo, null, null, null)
        // push() creates keys that sort in creation order, which is why orderByKey shows messages
        // in the order they were sent.
        rootRef.child("Chats").child(orderId).push().setValue(fMessage)

        // Send data push notification
        val root = JSONObject()
        val data = JSONObject()
        // The text is read twice before the field is cleared, so the clearing step must stay after
        // both reads. If deviceToken is still null, JSONObject.put removes the "to" key.
        data.put("message", messageEditText.text.toString())
        root.put("to", deviceToken)
        root.put("data", data)
        NotificationSender.send(root, this)


        messageEditText.setText("")
    }

    override fun onBackPressed() {
        // Back closes an open attachment grid first and leaves the screen only when the grid is
        // hidden.
        if (findViewById<LinearLayout>(R.id.attachment_grid).visibility == View.VISIBLE) findViewById<LinearLayout>(R.id.attachment_grid).visibility = View.GONE else super.onBackPressed()
    }


    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.buttonMessage -> {
                sendMessage()
            }
            else -> {

            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            1 -> {
                // Only the camera grant decides whether to continue. Denying storage or audio
                // alone does not stop the launch.
                if (grantResults.isNotEmpty() && grantResults[permissions.indexOf(Manifest.permission.CAMERA)] == PackageManager.PERMISSION_GRANTED) {
                    launchCamera()
                }
            }
            else -> {
            }
        }
    }

}
