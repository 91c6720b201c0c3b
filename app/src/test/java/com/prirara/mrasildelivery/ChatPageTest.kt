package com.prirara.mrasildelivery

import android.Manifest
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.FirebaseDatabase
import com.orhanobut.hawk.Hawk
import com.prirara.messaging.chat.data.models.ChatLocation
import com.prirara.messaging.chat.data.models.ChatMessage
import com.prirara.mrasildelivery.data.chat.models.ChatUserModel
import com.prirara.mrasildelivery.network.models.UserModel
import com.prirara.mrasildelivery.ui.chat.ChatFirebaseRecycleAdapter
import com.prirara.mrasildelivery.ui.chat.ChatPage
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import stubs.DeliveryServer
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class ChatPageTest {
    private val app = RuntimeEnvironment.getApplication()
    private val order = "order-" + System.nanoTime()
    private val chat = FirebaseDatabase.getInstance().getReference("Chats/$order")

    @Before
    fun setUp() {
        startServer()
        // As on a device, the public folders stand in the external storage that FileProvider's external-path
        // names; one folder for the run, since FileProvider keeps the first root that it sees.
        ShadowEnvironment.setExternalStorageDirectory(storage)
        ShadowEnvironment.setExternalStoragePublicDirectory(storage)
        Hawk.put("user", UserModel(1, "Sam Driver", "", "sam@example.com"))
        FirebaseDatabase.getInstance().getReference("users/client-1/device_token").setValue("client-token")
    }

    companion object {
        private val storage = Files.createTempDirectory("external-storage")
    }

    private fun open(): ChatPage = Robolectric.buildActivity(
        ChatPage::class.java,
        Intent(app, ChatPage::class.java).putExtra("order_id", order).putExtra("client_id", "client-1")
    ).setup().get()

    private fun list(page: ChatPage) = page.findViewById<RecyclerView>(R.id.messageRecyclerView)

    private fun messages(page: ChatPage): List<ChatMessage> {
        shadowOf(Looper.getMainLooper()).idle()
        return (list(page).adapter as ChatFirebaseRecycleAdapter).snapshots
    }

    private fun waitForPush(count: Int) = waitFor { DeliveryServer.pushes.count { it[0] == "client-token" } > count }

    @Test
    fun `opens with the order's history, oldest first, and shows later messages`() {
        chat.push().setValue(ChatMessage(null, "Where are you?", "t1", ChatUserModel("9", "Client", null, "c@example.com", "1")))
        val page = open()
        assertEquals("Order number $order", page.findViewById<TextView>(R.id.t_name).text)
        chat.push().setValue(ChatMessage(null, "On my way", "t2", page.chatInfo))
        assertEquals(listOf("Where are you?", "On my way"), messages(page).map { it.message })
        val adapter = list(page).adapter!!
        assertEquals(listOf(ChatFirebaseRecycleAdapter.OTHER, ChatFirebaseRecycleAdapter.OWN), (0..1).map { adapter.getItemViewType(it) })
        assertEquals(1, (list(page).layoutManager as LinearLayoutManager).findLastVisibleItemPosition())
    }

    @Test
    fun `sends text to the chat and a push to the client`() {
        val page = open()
        val box = page.findViewById<EditText>(R.id.editTextMessage)
        val send = page.findViewById<View>(R.id.buttonMessage)
        assertFalse(send.isActivated)
        box.setText("At the door")
        assertTrue(send.isActivated)
        val pushes = DeliveryServer.pushes.size
        send.performClick()
        assertEquals("At the door", messages(page).last().message)
        assertEquals("", box.text.toString())
        assertFalse(send.isActivated)
        waitFor { DeliveryServer.pushes.drop(pushes).any { it[0] == "client-token" && it[1].contains("At the door") } }
    }

    @Test
    fun `attach toggles the grid and back closes it before the page`() {
        val page = open()
        val grid = page.findViewById<View>(R.id.attachment_grid)
        page.click(R.id.attach)
        assertEquals(View.VISIBLE, grid.visibility)
        page.click(R.id.attach)
        assertEquals(View.GONE, grid.visibility)
        page.click(R.id.attach)
        page.onBackPressed()
        assertEquals(View.GONE, grid.visibility)
        assertFalse(page.isFinishing)
        page.onBackPressed()
        assertTrue(page.isFinishing)
    }

    @Test
    fun `gallery image is uploaded and sent as an image message`() {
        val page = open()
        page.click(R.id.gallery)
        val chooser = shadowOf(page).nextStartedActivityForResult
        val picked = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "picked.jpg")
        picked.parentFile!!.mkdirs()
        picked.writeBytes(byteArrayOf(1, 2, 3))
        val pushes = DeliveryServer.pushes.size
        shadowOf(page).receiveResult(chooser.intent, RESULT_OK, Intent().setData(FileProvider.getUriForFile(page, "ibas.provider", picked)))
        val image = Uri.parse(messages(page).last().image).path!!
        assertTrue(image, image.contains("/images/") && image.endsWith("_gallery"))
        assertArrayEquals(byteArrayOf(1, 2, 3), File(image).readBytes())
        waitForPush(pushes)
    }

    @Test
    fun `camera photo is asked for, compressed, uploaded and sent`() {
        val page = open()
        page.click(R.id.camera)
        assertEquals(1, shadowOf(page).lastRequestedPermission.requestCode)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        page.click(R.id.camera)
        val camera = shadowOf(page).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val photo = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        page.contentResolver.openOutputStream(photo)!!.use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(page).receiveResult(camera.intent, RESULT_OK, null)
        val image = File(Uri.parse(messages(page).last().image).path!!)
        assertTrue(image.path, image.parent!!.endsWith("camera.jpg_camera") && image.length() > 0)
    }

    @Test
    fun `picked place is sent as a location message with a push`() {
        val page = open()
        page.click(R.id.location)
        val picker = shadowOf(page).nextStartedActivityForResult
        assertEquals(3, picker.requestCode)
        val pushes = DeliveryServer.pushes.size
        shadowOf(page).receiveResult(picker.intent, RESULT_OK, Intent().putExtra("latitude", 24.5).putExtra("longitude", 46.25))
        assertEquals(ChatLocation("24.5", "46.25"), messages(page).last().location)
        waitForPush(pushes)
    }

    @Test
    fun `held send button records a voice note that plays from the list`() {
        val page = open()
        val send = page.findViewById<View>(R.id.buttonMessage)
        send.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        SystemClock.sleep(1500)
        send.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        val audio = messages(page).last().audio!!
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), ShadowMediaPlayer.MediaInfo(1500, 0))
        list(page).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(page.getAudioHelper().player!!.isPlaying)
    }

    @Test
    fun `missing permissions are asked for on opening`() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val page = open()
        val asked = shadowOf(page).lastRequestedPermission.requestedPermissions.toList()
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO), asked)
    }
}
