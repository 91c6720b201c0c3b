/*
 * Handles the login screen's clicks: action 0 opens ForgetPassword, action 1 opens the driver
 * sign-up page in a browser through an ACTION_VIEW intent, and action 2 validates phone and
 * password, then logs in through the activity's view model with LoginObserver watching the reply.
 * The target is cast to Login on each click. Phone normalisation matches the forgotten-password
 * flow: a leading zero is dropped, the picker's code with plus is prefixed, and the result is kept
 * in the activity's phone field.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import app.core.main.ui.auth.LoginObserver
import com.hbb20.CountryCodePicker
import com.prirara.mrasildelivery.R
import com.prirara.mrasildelivery.ui.auth.ForgetPassword
import com.prirara.mrasildelivery.ui.auth.Login
import com.orhanobut.hawk.Hawk
import org.jetbrains.anko.startActivity

/** Clicks on the login page; [action] selects forgotten password, driver sign-up or logging in. */
class LoginClickListener(val action: Int, val target: Any) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (action == 0) {
            (target as Login).startActivity<ForgetPassword>()
            return
        }
        if (action == 1) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://signup.example/driver-signup"))
            (target as Login).startActivity(intent)
            return
        }
        // Action codes other than 0, 1 and 2 throw NullPointerException.
        if (action != 2) {
            throw NullPointerException()
        }
        val activity = target as Login
        var valid = true
        // The phone needs at least 7 characters and the password at least 6; the password is only
        // checked once the phone passes.
        if (activity.findViewById<EditText>(R.id.et_mobile).text.toString().length >= 7) {

        } else {
            valid = false
            activity.findViewById<EditText>(R.id.et_mobile).setError(activity.resources.getString(R.string.PleaseEnterPhone))
            activity.findViewById<EditText>(R.id.et_mobile).requestFocus()
        }
        if (valid) {
            if (activity.findViewById<EditText>(R.id.et_password_login).text.toString()
                    .length >= 6
            ) {
            } else {
                valid = false
                activity.findViewById<EditText>(R.id.et_password_login)
                    .setError(activity.resources.getString(R.string.PleaseEnterPasswordvl))
                activity.findViewById<EditText>(R.id.et_password_login).requestFocus()
            }
        }
        if (valid) {
            activity.phone = activity.findViewById<EditText>(R.id.et_mobile).text.toString()
            // Only one leading zero is removed: "007..." keeps its second zero.
            if (activity.phone.startsWith("0")) {
                activity.phone = activity.findViewById<EditText>(R.id.et_mobile).text.toString().substring(1)
            }
            activity.phone = activity.findViewById<CountryCodePicker>(R.id.ccp).selectedCountryCodeWithPlus + activity.phone
            val hashMap = HashMap<String, String>()
            hashMap["phone"] = activity.phone
            hashMap["password"] = activity.findViewById<EditText>(R.id.et_password_login).text.toString()
            // Hawk returns null when no token was stored, and the string template then sends the
            // literal text "null".
            hashMap["device_token"] = "${Hawk.get<String>("Device_TOKEN_KEY", null)}"
            if (activity.CheckConnectivity(activity)) {
                activity.findViewById<LinearLayout>(R.id.proress).visibility = View.VISIBLE
                activity.viewModel.login(hashMap).observe(activity, LoginObserver(activity))

            } else {
                Toast.makeText(activity, activity.resources.getString(R.string.PleaseChecknetwork), Toast.LENGTH_LONG).show()
            }
        }
    }
}
