/*
 * Handles the contact screen's clicks: action 0 closes the ContactUs activity, and action 1
 * validates name, phone and message and, when online, posts them through the activity's view model
 * with ContactUsObserver watching the reply. The target is cast to ContactUs on every click, so
 * the listener must only be attached to one. Validation stops at the first short field, which gets
 * an error and focus, so at most one error shows at a time.
 */
package unnamed

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import app.core.main.ui.home.ContactUsObserver
import com.prirara.mrasildelivery.R
import com.prirara.mrasildelivery.ui.home.ContactUs

/** Clicks on the contact page; [action] selects back or sending the message. */
class ContactUsClickListener(val action: Int, val target: Any) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (action == 0) {
            (target as ContactUs).finish()
            return
        }
        // Any action code other than 0 or 1 throws NullPointerException.
        if (action != 1) {
            throw NullPointerException()
        }
        val activity = target as ContactUs
        var valid = true

        // Each field needs at least 3 characters: "Al" (length 2) fails, "Ali" passes.
        if (activity.findViewById<EditText>(R.id.et_name).text.toString().length >= 3) {

        } else {
            valid = false
            activity.findViewById<EditText>(R.id.et_name).setError(activity.getString(R.string.PleaseEnterName))
            activity.findViewById<EditText>(R.id.et_name).requestFocus()
        }
        if (valid) {
            // The et_email field is read as the phone: its error text asks for a phone and its
            // text is sent under the "phone" key.
            if (activity.findViewById<EditText>(R.id.et_email).text.toString().length >= 3) {

            } else {
                valid = false
                activity.findViewById<EditText>(R.id.et_email).setError(activity.getString(R.string.PleaseEnterPhone))
                activity.findViewById<EditText>(R.id.et_email).requestFocus()
            }
        }
        if (valid) {
            if (activity.findViewById<EditText>(R.id.problem).text.toString().length >= 3) {

            } else {
                valid = false
                activity.findViewById<EditText>(R.id.problem).setError(activity.getString(R.string.youtproblem))
                activity.findViewById<EditText>(R.id.problem).requestFocus()
            }
        }

        if (valid) {
            val hashMap = HashMap<String, String>()
            hashMap["username"] = activity.findViewById<EditText>(R.id.et_name).text.toString()
            hashMap["phone"] = activity.findViewById<EditText>(R.id.et_email).text.toString()
            hashMap["message"] = activity.findViewById<EditText>(R.id.problem).text.toString()

            // Offline, nothing is posted and the progress layout stays hidden; only a long toast
            // appears.
            if (activity.CheckConnectivity(activity)) {

                activity.findViewById<LinearLayout>(R.id.progress_offe5rs).visibility = View.VISIBLE
                activity.viewModel.contactUs(hashMap).observe(activity, ContactUsObserver(activity))

            } else {
                Toast.makeText(
                    activity,
                    activity.resources.getString(R.string.PleaseChecknetwork),
                    Toast.LENGTH_LONG
                ).show()
            }

        }
    }
}
