/*
 * Robolectric tests that drive the app's pages through their views. The auth and contact tests
 * type into fields and click. They then poll with waitFor, which idles the main looper so server
 * answers, toasts and finishing reach the page. Finally they check errors, toasts, Hawk and what
 * DeliveryServer recorded. The chat tests open ChatPage for a fresh order id, feed it activity
 * results and touch events, and read back the adapter's last Firebase snapshot. The last tests
 * call library listeners and ActivityStarter directly.
 */
package com.prirara.mrasildelivery

import android.Manifest.permission.*
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore.EXTRA_OUTPUT
import android.view.*
import android.widget.*
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import app.activity.result.ActivityStarter
import com.google.firebase.database.FirebaseDatabase
import com.hbb20.CountryCodePicker
import com.ncorti.slidetoact.SlideToActView
import com.orhanobut.hawk.Hawk
import com.prirara.messaging.chat.data.models.*
import com.prirara.mrasildelivery.R.id.*
import com.prirara.mrasildelivery.data.chat.models.ChatUserModel
import com.prirara.mrasildelivery.network.models.UserModel
import com.prirara.mrasildelivery.ui.auth.*
import com.prirara.mrasildelivery.ui.chat.*
import com.prirara.mrasildelivery.ui.home.ContactUs
import java.io.File
import java.nio.file.Files
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast as toast
import org.robolectric.shadows.util.DataSource
import stubs.DeliveryServer
import unnamed.*

/** External storage holding Pictures, as on a device; one, as FileProvider keeps its first root. */
private val storage = Files.createTempDirectory("storage").toFile().also { File(it, "Pictures").mkdirs() }

/** The stand-in server, started once where the settings point. */
private val server by lazy { DeliveryServer.start(8099, File("../stubs/users.tsv")) }

@RunWith(RobolectricTestRunner::class)
class DeliveryAppTest {
    /**
     * Reading server forces its lazy start before any test touches the network; later test
     * instances reuse it.
     */
    private val app = RuntimeEnvironment.getApplication().also { server }

    /**
     * Polls every 20 ms for up to 10 s. Idling the main looper each round lets posted LiveData
     * values, Firebase callbacks and finish requests run.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    // The login, forgotten password, verify phone and contact pages

    private val phone = "+447700900123"

    /**
     * Every page gets the phone extra, though only VerifyPhonePage reads it. setup drives create,
     * start and resume.
     */
    private inline fun <reified T : Activity> open(): T = Robolectric.buildActivity(T::class.java, Intent().putExtra("phone", phone)).setup().get()

    /** Types the texts into their fields, with the country picker on the UK, and clicks [button]. */
    private fun <T : Activity> T.submit(button: Int, vararg texts: Pair<Int, String>) = apply {
        // A nullable find, so pages without a picker still submit.
        findViewById<CountryCodePicker?>(ccp)?.setCountryForNameCode("GB")
        // Only the listed fields are set; the others keep their earlier text between submits.
        texts.forEach { (field, text) -> findViewById<EditText>(field).setText(text) }
        findViewById<View>(button).performClick()
    }

    /**
     * Takes the intent off the shadow's queue, so a second call sees the next intent or null.
     */
    private fun Activity.next() = shadowOf(this).nextStartedActivity

    /**
     * Null when the field shows no error.
     */
    private fun Activity.errorOf(field: Int) = findViewById<EditText>(field).error?.toString()

    /** Also the README's start: prints the words that the launcher page shows. */
    @Test
    fun `the launcher page is the login page`() {
        // The launch intent's component names the launcher activity.
        assertEquals(Login::class.java.name, app.packageManager.getLaunchIntentForPackage(app.packageName)?.component?.className)
        show(open<Login>().window.decorView)
    }

    /**
     * Walks the tree depth-first and prints each shown TextView's text and hint, with an empty
     * string for a missing hint.
     */
    private fun show(view: View) {
        if (view is TextView && view.isShown) println("${view.text} ${view.hint ?: ""}")
        if (view is ViewGroup) (0 until view.childCount).forEach { show(view.getChildAt(it)) }
    }

    @Test
    fun `forgot password opens its page`() =
        assertEquals(ForgetPassword::class.java.name, open<Login>().submit(forgot_password).next().component?.className)

    /**
     * The sign-up button is expected to start an ACTION_VIEW intent for the sign-up page.
     */
    @Test
    fun `sign up views the driver sign-up address`() =
        assertEquals("${Intent.ACTION_VIEW} https://signup.example/driver-signup", open<Login>().submit(sign_up).next().run { "$action $dataString" })

    @Test
    fun `log in checks phone and password, shows a refusal, then keeps the user and closes`() {
        // R.id.login is spelled out because the local login would clash with the imported id. The
        // short phone is refused first.
        val login = open<Login>().submit(R.id.login, et_mobile to "077009", et_password_login to "12345")
        assertEquals(app.getString(R.string.PleaseEnterPhone), login.errorOf(et_mobile))
        // The password 12345 typed before is still there, and it is refused as the next check.
        login.submit(R.id.login, et_mobile to "07700900123")
        assertEquals(app.getString(R.string.PleaseEnterPasswordvl), login.errorOf(et_password_login))
        // secret2 passes the local checks but the server refuses it; the toast shows the answer's
        // message.
        login.submit(R.id.login, et_password_login to "secret2")
        waitFor { toast() == "Wrong phone or password" }
        login.submit(R.id.login, et_password_login to "secret1")
        // On success, LoginObserver stores the user in Hawk before finishing.
        waitFor { login.isFinishing }
        assertEquals(UserModel(1, "Sam Driver", "", "sam@example.com"), Hawk.get<UserModel>("user"))
        // onChanged hid the progress view whatever the outcome.
        assertEquals(View.GONE, login.findViewById<View>(proress).visibility)
    }

    /**
     * back is action 0 on all three pages and finishes each one at once.
     */
    @Test
    fun `back closes the password, verify and contact pages`() =
        listOf(open<ForgetPassword>(), open<VerifyPhonePage>(), open<ContactUs>()).forEach { assertTrue(it.submit(back).isFinishing) }

    @Test
    fun `send code checks the phone, then opens the verify page with it`() {
        // 0770090 is refused as a phone before any request is made.
        val page = open<ForgetPassword>().submit(send_code, et_mobile to "0770090")
        assertEquals(app.getString(R.string.PleaseEnterPhone), page.errorOf(et_mobile))
        page.submit(send_code, et_mobile to "07700900123")
        // peek leaves the intent queued, so next() below can read it.
        waitFor { shadowOf(page).peekNextStartedActivity() != null }
        // The extra is expected in the international form of the typed 07700900123, with the
        // picker on GB.
        assertEquals(phone, page.next().getStringExtra("phone"))
    }

    @Test
    fun `verify page resends the code to its phone and accepts it, not a short one`() {
        // The page got the phone extra from open. ResendCodeObserver keeps it open after the Code
        // sent toast.
        val page = open<VerifyPhonePage>().submit(resend_code)
        waitFor { toast() == "Code sent" }
        // A three-digit code is refused with a toast right after the click, without waiting for
        // the server.
        assertEquals(app.getString(R.string.Pleasevercde), page.submit(verify, emailET to "123").let { toast() })
        // DeliveryServer.codes maps each sent code to its phone, so the code for this phone is
        // found by value.
        page.submit(verify, emailET to DeliveryServer.codes.filterValues { it == phone }.keys.first())
        // VerifyCodeObserver keeps the default success step and finishes the page.
        waitFor { page.isFinishing }
    }

    @Test
    fun `contact checks each field and needs a network, then sends name, phone and problem`() {
        val page = open<ContactUs>()
        val fields = listOf(et_name to "Sam", et_email to "07700900123", problem to "Wrong address")
        // Each round sends with only the earlier fields filled and expects the error on the next
        // empty one: name, then phone, then problem.
        fields.zip(listOf(R.string.PleaseEnterName, R.string.PleaseEnterPhone, R.string.youtproblem)).forEach { (field, error) ->
            assertEquals(app.getString(error), page.submit(send).errorOf(field.first))
            page.findViewById<EditText>(field.first).setText(field.second)
        }
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val online = connectivity.activeNetworkInfo
        // With no active network, the page is expected to refuse with the PleaseChecknetwork
        // toast. Restoring the saved info lets the next send go through.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        page.submit(send)
        assertEquals(app.getString(R.string.PleaseChecknetwork), toast())
        shadowOf(connectivity).setActiveNetworkInfo(online)
        page.submit(send)
        waitFor { page.isFinishing }
        // The server is expected to receive the name as username and the problem as message.
        assertEquals(mapOf("username" to "Sam", "phone" to "07700900123", "message" to "Wrong address"), DeliveryServer.messages.last())
    }

    // The order chat page

    private val order = "order-" + System.nanoTime()
    /**
     * Each test instance has its own order id, so one test's chats and tokens never appear in
     * another.
     */
    private val chat = FirebaseDatabase.getInstance().getReference("Chats/$order")
    private val token = FirebaseDatabase.getInstance().getReference("users/$order/device_token")

    /**
     * Storage roots point at the temp directory for FileProvider and the camera. The Hawk user and
     * device token are written before the page is built.
     */
    private fun openChat(): ChatPage {
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath())
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath())
        Hawk.put("user", UserModel(1, "Sam", "", "sam@example.com"))
        token.setValue("token-$order")
        // client_id equals order, which matches the token path written above.
        return Robolectric.buildActivity(ChatPage::class.java, Intent().putExtra("order_id", order).putExtra("client_id", order)).setup().get()
    }

    private fun ChatPage.adapter() = findViewById<RecyclerView>(messageRecyclerView).adapter as ChatFirebaseRecycleAdapter

    /**
     * Idles first so newly written messages reach the snapshots.
     */
    private fun ChatPage.last() = adapter().also { ShadowLooper.idleMainLooper() }.snapshots.last()

    private fun ChatPage.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Consumes the next for-result intent and returns RESULT_OK with data to the page.
     */
    private fun ChatPage.answer(data: Intent?) = shadowOf(this).run { receiveResult(nextStartedActivityForResult.intent, RESULT_OK, data) }

    /**
     * Waits until DeliveryServer has recorded a push to this order's token whose payload contains
     * text.
     */
    private fun waitForPush(text: String) = waitFor { DeliveryServer.pushes.any { it.first == "token-$order" && text in it.second } }

    @Test
    fun `opens with the order's history, oldest first, and shows later messages`() {
        // Written before opening, so this message must come first. Its user differs from the
        // page's, so its view type is OTHER (0).
        chat.push().setValue(ChatMessage(null, "Where are you?", "t", ChatUserModel("9", "Client", null, "c@example.com")))
        val page = openChat()
        chat.push().setValue(ChatMessage(null, "On my way", "t", page.chatInfo))
        // The page's own message gets view type OWN (1).
        assertEquals(listOf("Where are you?" to 0, "On my way" to 1), (0..1).map { page.adapter().getItem(it).message to page.adapter().getItemViewType(it) })
        assertEquals("Order number $order", page.findViewById<TextView>(t_name).text)
        // After recreate, the old, destroyed instance is expected to keep the first token and
        // ignore the change under users/<order>/device_token.
        page.recreate()
        ShadowLooper.idleMainLooper()
        token.setValue("new")
        assertEquals("token-$order", page.deviceToken)
    }

    @Test
    fun `sends text to the chat and a push to the client`() {
        val page = openChat()
        page.findViewById<EditText>(editTextMessage).setText("At $order")
        val send = page.findViewById<View>(buttonMessage)
        // Typed text is expected to activate the send button, so a click sends text instead of
        // recording.
        assertTrue(send.isActivated)
        send.performClick()
        // After sending, the button is expected to be inactive again.
        assertEquals("At $order" to false, page.last().message to send.isActivated)
        waitForPush("At $order")
    }

    @Test
    fun `attach toggles the grid and back closes it before the page`() {
        val page = openChat()
        // The first attach opens the grid, and back closes it while leaving the page open. Two
        // more attaches leave the grid closed, so the next back finishes the page.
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
        val page = openChat()
        page.click(gallery)
        val picked = File(storage, "Pictures/picked.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // The page receives a content URI for the picked file, as a picker would return it.
        page.answer(Intent().setData(FileProvider.getUriForFile(page, "ibas.provider", picked)))
        val image = Uri.parse(page.last().image).path!!
        // The stored copy lies under /images/, ends in _gallery, and holds the same three bytes.
        assertTrue(image, "/images/" in image && image.endsWith("_gallery"))
        assertArrayEquals(byteArrayOf(1, 2, 3), File(image).readBytes())
    }

    @Test
    fun `camera photo is asked for, compressed, uploaded and sent`() {
        val page = openChat()
        page.click(camera)
        // The camera click asks for permissions with request code 1.
        assertEquals(1, shadowOf(page).lastRequestedPermission.requestCode)
        shadowOf(app).grantPermissions(CAMERA)
        // Grant results: only the third is PackageManager.PERMISSION_GRANTED (0); the rest are
        // denied (-1).
        page.onRequestPermissionsResult(1, ChatPage.PERMISSIONS, intArrayOf(-1, -1, 0, -1))
        // The camera intent names the output URI, and the test writes a 9×9 PNG there as a camera
        // would.
        val photo = shadowOf(page).peekNextStartedActivityForResult().intent.getParcelableExtra<Uri>(EXTRA_OUTPUT)!!
        page.contentResolver.openOutputStream(photo)!!.use { Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Null data, since the photo is already at the output URI.
        page.answer(null)
        assertTrue(Uri.parse(page.last().image).path!!.contains("camera.jpg_camera/"))
    }

    @Test
    fun `picked place is sent as a location message with a push`() {
        val page = openChat()
        page.click(location)
        // Latitude and longitude extras, passed as doubles, become the strings 24.5 and 46.25 in
        // ChatLocation.
        page.answer(Intent().putExtra("latitude", 24.5).putExtra("longitude", 46.25))
        assertEquals(ChatLocation("24.5", "46.25"), page.last().location)
        waitForPush(app.getString(R.string.new_message))
    }

    @Test
    fun `held send button records a voice note that plays from the list`() {
        val page = openChat()
        val send = page.findViewById<View>(buttonMessage)
        // With no text the button is inactive, so the touch listener records.
        send.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        // 1500 ms is past the one-second minimum, so the note is uploaded and sent.
        SystemClock.sleep(1500)
        send.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        // Registers the audio URL with ShadowMediaPlayer so the player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(page.last().audio), ShadowMediaPlayer.MediaInfo(1500, 0))
        // Position 0 is the only message, the voice note; clicking it plays through AudioHelper.
        page.findViewById<RecyclerView>(messageRecyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(page.getAudioHelper().player!!.isPlaying)
    }

    @Test
    fun `missing permissions are asked for on opening`() {
        // With CAMERA already granted, only the other three permissions are expected in the
        // request, in this order.
        shadowOf(app).grantPermissions(CAMERA)
        assertEquals(listOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, RECORD_AUDIO), shadowOf(openChat()).lastRequestedPermission.requestedPermissions.toList())
    }

    // Library parts

    @Test
    fun `slide-to-act listeners write the animated value into the view and redraw`() {
        // R is set to 7 before any listener runs. The animator at fraction 1 yields 42.
        val view = SlideToActView(RuntimeEnvironment.getApplication(), null).apply { R = 7 }
        val animator = ValueAnimator.ofInt(0, 42).apply { setCurrentFraction(1f) }
        val read = listOf({ view.U }, { view.w }, { view.position }, { view.y }, { view.S }, { view.position }, { view.y }, { view.w })
        // Indices 0 to 4 go to SlideToActAnimationListener, and 5 to 7 go to
        // SlideToActRefreshListener as index - 5. Each run is expected to put 42 in the member
        // read at that index and to invalidate the view. U and the invalidated flag are then
        // reset.
        read.forEachIndexed { index, value ->
            (if (index < 5) SlideToActAnimationListener(index, view) else SlideToActRefreshListener(index - 5, view)).onAnimationUpdate(animator)
            assertEquals(42 to true, value() to shadowOf(view).wasInvalidated())
            view.U = 0
            shadowOf(view).clearWasInvalidated()
        }
        // Refresh listener 3 runs twice, with R set to 9 after the first run. U is expected at 7
        // and a0 true.
        repeat(2) { SlideToActRefreshListener(3, view).onAnimationUpdate(animator).also { view.R = 9 } }
        assertEquals(7 to true, view.U to view.a0)
    }

    @Test
    fun `activity starter starts its intent for its request code, and nothing without one`() {
        val activity = Robolectric.setupActivity(Activity::class.java)
        // A starter with an intent, an activity and code 7 starts for result. A starter with nulls
        // is expected to start nothing and not throw.
        ActivityStarter(Intent("app.START"), activity, 7).run()
        ActivityStarter(null, null, 8).run()
        assertEquals("app.START" to 7, shadowOf(activity).nextStartedActivityForResult.run { intent.action to requestCode })
        // The queue is empty once the first intent has been taken.
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }
}
