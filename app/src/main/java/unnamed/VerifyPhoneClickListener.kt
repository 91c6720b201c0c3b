/*
 * Handles the phone-verification screen's clicks: action 0 closes VerifyPhonePage, action 1 asks
 * the view model to resend a code to the activity's stored phone with ResendCodeObserver, and
 * action 2 submits the typed OTP with VerifyCodeObserver. Both network actions check connectivity
 * first and show the shared progress layout only when a request is actually made.
 */
package unnamed

import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import app.core.main.ui.auth.ResendCodeObserver
import app.core.main.ui.auth.VerifyCodeObserver
import com.prirara.mrasildelivery.R
import com.prirara.mrasildelivery.ui.auth.VerifyPhonePage
import com.mukesh.OtpView

/** Clicks on the verify phone page; [action] selects back, resending the code or verifying it. */
class VerifyPhoneClickListener(val action: Int, val target: Any) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (action) {
            0 -> (target as VerifyPhonePage).finish()
            1 -> {
                val hashMap = HashMap<String, String>()
                // The phone is taken from the activity as it stands, with no validation here, so
                // an empty value is still sent.
                hashMap["phone"] = (target as VerifyPhonePage).phone
                val activity = target
                if (activity.CheckConnectivity(activity)) {
                    activity.findViewById<LinearLayout>(R.id.progress).visibility = View.VISIBLE
                    activity.viewModel.sendCode(hashMap).observe(activity, ResendCodeObserver(activity))
                } else {
                    Toast.makeText(activity, activity.resources.getString(R.string.PleaseChecknetwork),
                        Toast.LENGTH_LONG).show()
                }
            }
            2 -> {
                val activity = target as VerifyPhonePage
                // The code must exceed 3 characters, so "123" is refused with a toast while "1234"
                // is sent.
                if (activity.findViewById<OtpView>(R.id.emailET).text.toString().length > 3) {
                    val hashMap = HashMap<String, String>()
                    // Only the code is posted; no phone goes with it in this map.
                    hashMap["code"] = activity.findViewById<OtpView>(R.id.emailET).text.toString()
                    if (activity.CheckConnectivity(activity)) {
                        activity.findViewById<LinearLayout>(R.id.progress).visibility = View.VISIBLE
                        activity.viewModel.verifyCode(hashMap).observe(activity, VerifyCodeObserver(activity))
                    } else {
                        Toast.makeText(activity, activity.resources.getString(R.string.PleaseChecknetwork),
                            Toast.LENGTH_LONG).show()
                    }
                } else {
                    Toast.makeText(activity, activity.resources.getString(R.string.Pleasevercde),
                        Toast.LENGTH_LONG).show()
                }
            }
            else -> throw NullPointerException()
        }
    }
}
