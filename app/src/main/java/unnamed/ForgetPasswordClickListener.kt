/*
 * Handles the forgotten-password screen's clicks: action 0 closes the ForgetPassword activity, and
 * action 1 builds an international number from the country picker and the typed number, stores it
 * in the activity's phone field, and asks the view model to send a code, with
 * ForgetPasswordObserver watching the reply.
 */
package unnamed

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import app.core.main.ui.auth.ForgetPasswordObserver
import com.hbb20.CountryCodePicker
import com.prirara.mrasildelivery.R
import com.prirara.mrasildelivery.ui.auth.ForgetPassword

/** Clicks on the forgotten password page; [action] selects back or sending the code. */
class ForgetPasswordClickListener(val action: Int, val target: Any) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (action == 0) {
            (target as ForgetPassword).finish()
            return
        }
        // Any other action code throws NullPointerException.
        if (action != 1) {
            throw NullPointerException()
        }
        val activity = target as ForgetPassword
        activity.phone = activity.findViewById<EditText>(R.id.et_mobile).text.toString()
        // The length test runs on the raw text, before the leading zero is dropped: "07123456" (8
        // characters) passes and becomes "7123456", and with "+44" selected the stored phone is
        // "+447123456".
        if (activity.phone.length > 7) {
            if (activity.phone.startsWith("0")) {
                activity.phone = activity.findViewById<EditText>(R.id.et_mobile).text.toString().substring(1)
            }
            activity.phone = activity.findViewById<CountryCodePicker>(R.id.ccp).selectedCountryCodeWithPlus + activity.phone
            val hashMap = HashMap<String, String>()
            hashMap["phone"] = activity.phone
            // Offline, activity.phone has still been overwritten with the normalised number, but
            // nothing is sent.
            if (activity.CheckConnectivity(activity)) {
                activity.findViewById<LinearLayout>(R.id.progres).visibility = View.VISIBLE
                activity.viewModel.sendCode(hashMap).observe(activity, ForgetPasswordObserver(activity))

            } else {
                Toast.makeText(activity, activity.resources.getString(R.string.PleaseChecknetwork),
                    Toast.LENGTH_LONG).show()
            }
        } else {
            activity.findViewById<EditText>(R.id.et_mobile).setError(activity.resources.getString(R.string.PleaseEnterPhone))
            activity.findViewById<EditText>(R.id.et_mobile).requestFocus()
        }
    }
}
