package com.prirara.mrasildelivery

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import com.hbb20.CountryCodePicker
import com.orhanobut.hawk.Hawk
import com.prirara.mrasildelivery.network.models.UserModel
import com.prirara.mrasildelivery.ui.auth.ForgetPassword
import com.prirara.mrasildelivery.ui.auth.Login
import com.prirara.mrasildelivery.ui.auth.VerifyPhonePage
import com.prirara.mrasildelivery.ui.home.ContactUs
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
import org.robolectric.shadows.ShadowToast
import stubs.DeliveryServer

@RunWith(RobolectricTestRunner::class)
class AuthPagesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val phone = "+447700900123"

    @Before
    fun setUp() = startServer()

    private inline fun <reified T : Activity> open(intent: Intent? = null): T =
        Robolectric.buildActivity(T::class.java, intent).setup().get()

    private fun <T : Activity> T.inUk() = apply { findViewById<CountryCodePicker>(R.id.ccp).setCountryForNameCode("GB") }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun errorOf(page: Activity, id: Int) = page.findViewById<EditText>(id).error?.toString()

    private fun offline() = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

    private fun logIn(password: String) = open<Login>().inUk().apply {
        type(R.id.et_mobile, "07700900123")
        type(R.id.et_password_login, password)
        click(R.id.login)
    }

    private fun verifyPage() = open<VerifyPhonePage>(Intent(app, VerifyPhonePage::class.java).putExtra("phone", phone))

    @Test
    fun `forgot password opens its page`() {
        val login = open<Login>()
        login.click(R.id.forgot_password)
        assertEquals(ForgetPassword::class.java.name, shadowOf(login).nextStartedActivity.component?.className)
    }

    @Test
    fun `sign up opens the driver sign-up address`() {
        val login = open<Login>()
        login.click(R.id.sign_up)
        val intent = shadowOf(login).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://signup.example/driver-signup", intent.dataString)
    }

    @Test
    fun `log in keeps the user and closes`() {
        val login = logIn("secret1")
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.proress).visibility)
        waitFor { login.isFinishing }
        assertEquals(UserModel(1, "Sam Driver", "", "sam@example.com"), Hawk.get<UserModel>("user"))
        assertEquals(View.GONE, login.findViewById<View>(R.id.proress).visibility)
    }

    @Test
    fun `log in shows the server's refusal`() {
        val login = logIn("secret2")
        waitFor { toast() == "Wrong phone or password" }
        assertFalse(login.isFinishing)
    }

    @Test
    fun `log in checks phone, password and network`() {
        val login = open<Login>()
        login.type(R.id.et_mobile, "077009")
        login.click(R.id.login)
        assertEquals(app.getString(R.string.PleaseEnterPhone), errorOf(login, R.id.et_mobile))
        login.type(R.id.et_mobile, "07700900123")
        login.type(R.id.et_password_login, "12345")
        login.click(R.id.login)
        assertEquals(app.getString(R.string.PleaseEnterPasswordvl), errorOf(login, R.id.et_password_login))
        offline()
        login.type(R.id.et_password_login, "secret1")
        login.click(R.id.login)
        assertEquals(app.getString(R.string.PleaseChecknetwork), toast())
        assertEquals(View.GONE, login.findViewById<View>(R.id.proress).visibility)
    }

    private fun backCloses(page: Activity) {
        page.click(R.id.back)
        assertTrue(page.isFinishing)
    }

    @Test
    fun `back closes the password page`() = backCloses(open<ForgetPassword>())

    @Test
    fun `back closes the verify page`() = backCloses(verifyPage())

    @Test
    fun `back closes the contact page`() = backCloses(open<ContactUs>())

    @Test
    fun `send code opens the verify page with the phone`() {
        val page = open<ForgetPassword>().inUk()
        page.type(R.id.et_mobile, "07700900123")
        page.click(R.id.send_code)
        waitFor { shadowOf(page).peekNextStartedActivity() != null }
        val verify = shadowOf(page).nextStartedActivity
        assertEquals(VerifyPhonePage::class.java.name, verify.component?.className)
        assertEquals(phone, verify.getStringExtra("phone"))
        assertTrue(DeliveryServer.codes.containsValue(phone))
    }

    @Test
    fun `send code checks the phone and network`() {
        val page = open<ForgetPassword>().inUk()
        page.type(R.id.et_mobile, "0770090")
        page.click(R.id.send_code)
        assertEquals(app.getString(R.string.PleaseEnterPhone), errorOf(page, R.id.et_mobile))
        offline()
        page.type(R.id.et_mobile, "07700900123")
        page.click(R.id.send_code)
        assertEquals(app.getString(R.string.PleaseChecknetwork), toast())
    }

    @Test
    fun `resend sends a code to the page's phone`() {
        DeliveryServer.codes.clear()
        val page = verifyPage()
        page.click(R.id.resend_code)
        waitFor { toast() == "Code sent" }
        assertEquals(listOf(phone), DeliveryServer.codes.values.toList())
        assertFalse(page.isFinishing)
    }

    @Test
    fun `verify accepts the code the server sent`() {
        val page = verifyPage()
        page.click(R.id.resend_code)
        waitFor { toast() == "Code sent" }
        page.type(R.id.emailET, DeliveryServer.codes.filterValues { it == phone }.keys.first())
        page.click(R.id.verify)
        waitFor { page.isFinishing }
        assertEquals("Phone verified", toast())
    }

    @Test
    fun `verify refuses a short or wrong code and needs a network`() {
        DeliveryServer.codes.clear()
        val page = verifyPage()
        page.type(R.id.emailET, "123")
        page.click(R.id.verify)
        assertEquals(app.getString(R.string.Pleasevercde), toast())
        page.type(R.id.emailET, "1234")
        page.click(R.id.verify)
        waitFor { toast() == "Wrong code" }
        offline()
        page.click(R.id.verify)
        assertEquals(app.getString(R.string.PleaseChecknetwork), toast())
        assertFalse(page.isFinishing)
    }

    @Test
    fun `contact sends name, phone and problem`() {
        val page = open<ContactUs>()
        page.type(R.id.et_name, "Sam")
        page.type(R.id.et_email, "07700900123")
        page.type(R.id.problem, "Wrong address")
        page.click(R.id.send)
        waitFor { page.isFinishing }
        assertEquals(mapOf("username" to "Sam", "phone" to "07700900123", "message" to "Wrong address"), DeliveryServer.messages.last())
    }

    @Test
    fun `contact checks each field and the network`() {
        val page = open<ContactUs>()
        val fields = listOf(R.id.et_name to R.string.PleaseEnterName, R.id.et_email to R.string.PleaseEnterPhone, R.id.problem to R.string.youtproblem)
        for ((field, error) in fields) {
            page.click(R.id.send)
            assertEquals(app.getString(error), errorOf(page, field))
            page.type(field, "abc")
        }
        offline()
        page.click(R.id.send)
        assertEquals(app.getString(R.string.PleaseChecknetwork), toast())
    }
}
