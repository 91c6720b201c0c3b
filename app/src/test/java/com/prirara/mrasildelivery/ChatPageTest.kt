package com.prirara.mrasildelivery

import android.Manifest.permission.*
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.SystemClock
import android.provider.MediaStore.EXTRA_OUTPUT
import android.view.MotionEvent
import android.view.View
import android.widget.*
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.FirebaseDatabase
import com.orhanobut.hawk.Hawk
import com.prirara.messaging.chat.data.models.*
import com.prirara.mrasildelivery.R.id.*
import com.prirara.mrasildelivery.data.chat.models.ChatUserModel
import com.prirara.mrasildelivery.network.models.UserModel
import com.prirara.mrasildelivery.ui.chat.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import org.robolectric.shadows.util.DataSource
import stubs.DeliveryServer
import java.io.File
import java.nio.file.Files

/** External storage with Pictures in it, as on a device; one for the run, since FileProvider keeps the first root it sees. */
private val storage = Files.createTempDirectory("storage").toFile().also { File(it, "Pictures").mkdirs() }

@RunWith(RobolectricTestRunner::class)
class ChatPageTest {
    private val app = RuntimeEnvironment.getApplication().also { startServer() }
    private val order = "order-" + System.nanoTime()
    private val chat = FirebaseDatabase.getInstance().getReference("Chats/$order")

    /** Opens a new order's chat as the app does, after a login. */
    private fun open(): ChatPage {
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath())
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath())
        Hawk.put("user", UserModel(1, "Sam", "", "sam@example.com"))
        FirebaseDatabase.getInstance().getReference("users/client/device_token").setValue("client-token")
        return Robolectric.buildActivity(ChatPage::class.java, Intent().putExtra("order_id", order).putExtra("client_id", "client")).setup().get()
    }

    private fun ChatPage.adapter() = findViewById<RecyclerView>(messageRecyclerView).adapter as ChatFirebaseRecycleAdapter

    private fun ChatPage.last() = adapter().also { ShadowLooper.idleMainLooper() }.snapshots.last()

    private fun ChatPage.click(id: Int) = findViewById<View>(id).performClick()

    private fun ChatPage.answer(data: Intent?) = shadowOf(this).run { receiveResult(nextStartedActivityForResult.intent, RESULT_OK, data) }

    private fun waitForPush(text: String) = waitFor { DeliveryServer.pushes.any { it.first == "client-token" && text in it.second } }

    @Test
    fun `opens with the order's history, oldest first, and shows later messages`() {
        chat.push().setValue(ChatMessage(null, "Where are you?", "t", ChatUserModel("9", "Client", null, "c@example.com")))
        val page = open()
        chat.push().setValue(ChatMessage(null, "On my way", "t", page.chatInfo))
        assertEquals(listOf("Where are you?" to 0, "On my way" to 1), (0..1).map { page.adapter().getItem(it).message to page.adapter().getItemViewType(it) })
        assertEquals("Order number $order", page.findViewById<TextView>(t_name).text)
    }

    @Test
    fun `sends text to the chat and a push to the client`() {
        val page = open()
        page.findViewById<EditText>(editTextMessage).setText("At $order")
        val send = page.findViewById<View>(buttonMessage)
        assertTrue(send.isActivated)
        send.performClick()
        assertEquals("At $order" to false, page.last().message to send.isActivated)
        waitForPush("At $order")
    }

    @Test
    fun `attach toggles the grid and back closes it before the page`() {
        val page = open()
        page.click(attach)
        page.onBackPressed()
        assertEquals(View.GONE to false, page.findViewById<View>(attachment_grid).visibility to page.isFinishing)
        page.click(attach)
        page.click(attach)
        page.onBackPressed()
        assertTrue(page.isFinishing)
    }

    @Test
    fun `gallery image is uploaded and sent as an image message`() {
        val page = open()
        page.click(gallery)
        val picked = File(storage, "Pictures/picked.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        page.answer(Intent().setData(FileProvider.getUriForFile(page, "ibas.provider", picked)))
        val image = Uri.parse(page.last().image).path!!
        assertTrue(image, "/images/" in image && image.endsWith("_gallery"))
        assertArrayEquals(byteArrayOf(1, 2, 3), File(image).readBytes())
    }

    @Test
    fun `camera photo is asked for, compressed, uploaded and sent`() {
        val page = open()
        page.click(camera)
        assertEquals(1, shadowOf(page).lastRequestedPermission.requestCode)
        shadowOf(app).grantPermissions(CAMERA)
        page.click(camera)
        val photo = shadowOf(page).peekNextStartedActivityForResult().intent.getParcelableExtra<Uri>(EXTRA_OUTPUT)!!
        page.contentResolver.openOutputStream(photo)!!.use { Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        page.answer(null)
        assertTrue(Uri.parse(page.last().image).path!!.contains("camera.jpg_camera/"))
    }

    @Test
    fun `picked place is sent as a location message with a push`() {
        val page = open()
        page.click(location)
        page.answer(Intent().putExtra("latitude", 24.5).putExtra("longitude", 46.25))
        assertEquals(ChatLocation("24.5", "46.25"), page.last().location)
        waitForPush(app.getString(R.string.new_message))
    }

    @Test
    fun `held send button records a voice note that plays from the list`() {
        val page = open()
        val send = page.findViewById<View>(buttonMessage)
        send.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        SystemClock.sleep(1500)
        send.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(page.last().audio), ShadowMediaPlayer.MediaInfo(1500, 0))
        page.findViewById<RecyclerView>(messageRecyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(page.getAudioHelper().player!!.isPlaying)
    }

    @Test
    fun `missing permissions are asked for on opening`() {
        shadowOf(app).grantPermissions(CAMERA)
        assertEquals(listOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, RECORD_AUDIO), shadowOf(open()).lastRequestedPermission.requestedPermissions.toList())
    }
}
