package com.prirara.mrasildelivery

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import com.hbb20.CountryCodePicker
import com.orhanobut.hawk.Hawk
import com.prirara.mrasildelivery.R.id.*
import com.prirara.mrasildelivery.network.models.UserModel
import com.prirara.mrasildelivery.ui.auth.*
import com.prirara.mrasildelivery.ui.home.ContactUs
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast as toast
import stubs.DeliveryServer

@RunWith(RobolectricTestRunner::class)
class AuthPagesTest {
    private val app = RuntimeEnvironment.getApplication().also { startServer() }
    private val phone = "+447700900123"

    private inline fun <reified T : Activity> open(): T = Robolectric.buildActivity(T::class.java, Intent().putExtra("phone", phone)).setup().get()

    /** Types the texts into their fields, with the country picker on the UK, and clicks [button]. */
    private fun <T : Activity> T.submit(button: Int, vararg texts: Pair<Int, String>) = apply {
        findViewById<CountryCodePicker?>(ccp)?.setCountryForNameCode("GB")
        texts.forEach { (field, text) -> findViewById<EditText>(field).setText(text) }
        findViewById<View>(button).performClick()
    }

    private fun Activity.next() = shadowOf(this).nextStartedActivity

    @Test
    fun `forgot password opens its page`() =
        assertEquals(ForgetPassword::class.java.name, open<Login>().submit(forgot_password).next().component?.className)

    @Test
    fun `sign up views the driver sign-up address`() =
        assertEquals("${Intent.ACTION_VIEW} https://signup.example/driver-signup", open<Login>().submit(sign_up).next().run { "$action $dataString" })

    @Test
    fun `log in checks the phone, shows a refusal, then keeps the user and closes`() {
        val login = open<Login>().submit(R.id.login, et_mobile to "077009", et_password_login to "secret2")
        assertEquals(app.getString(R.string.PleaseEnterPhone), login.findViewById<EditText>(et_mobile).error)
        login.submit(R.id.login, et_mobile to "07700900123")
        waitFor { toast() == "Wrong phone or password" }
        login.submit(R.id.login, et_password_login to "secret1")
        waitFor { login.isFinishing }
        assertEquals(UserModel(1, "Sam Driver", "", "sam@example.com"), Hawk.get<UserModel>("user"))
        assertEquals(View.GONE, login.findViewById<View>(proress).visibility)
    }

    @Test
    fun `back closes the password, verify and contact pages`() =
        listOf(open<ForgetPassword>(), open<VerifyPhonePage>(), open<ContactUs>()).forEach { assertTrue(it.submit(back).isFinishing) }

    @Test
    fun `send code opens the verify page with the phone`() {
        val page = open<ForgetPassword>().submit(send_code, et_mobile to "07700900123")
        waitFor { shadowOf(page).peekNextStartedActivity() != null }
        assertEquals(phone, page.next().getStringExtra("phone"))
    }

    @Test
    fun `verify page resends the code to its phone and accepts it, not a short one`() {
        val page = open<VerifyPhonePage>().submit(resend_code)
        waitFor { toast() == "Code sent" }
        assertEquals(app.getString(R.string.Pleasevercde), page.submit(verify, emailET to "123").let { toast() })
        page.submit(verify, emailET to DeliveryServer.codes.filterValues { it == phone }.keys.first())
        waitFor { page.isFinishing }
    }

    @Test
    fun `contact needs a network, then sends name, phone and problem`() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val online = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val page = open<ContactUs>().submit(send, et_name to "Sam", et_email to "07700900123", problem to "Wrong address")
        assertEquals(app.getString(R.string.PleaseChecknetwork), toast())
        shadowOf(connectivity).setActiveNetworkInfo(online)
        waitFor { page.submit(send).isFinishing }
        assertEquals(mapOf("username" to "Sam", "phone" to "07700900123", "message" to "Wrong address"), DeliveryServer.messages.last())
    }
}
