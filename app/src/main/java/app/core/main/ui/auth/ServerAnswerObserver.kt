/*
 * Turns each delivery-server answer into feedback on one auth or contact page. onChanged hides the
 * page's progress view and toasts the message. It calls onSuccess only when status is true. By
 * default onSuccess finishes the page, and each subclass changes only that step: it stores the
 * user first, opens the verify page, or does nothing.
 */
package app.core.main.ui.auth

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import com.orhanobut.hawk.Hawk
import com.prirara.mrasildelivery.R
import com.prirara.mrasildelivery.network.models.ApiResponse
import com.prirara.mrasildelivery.ui.auth.*

/** Hides the progress, shows the server's message, and on success closes the page. */
open class ServerAnswerObserver(private val page: Activity, private val progress: Int) : Observer<ApiResponse> {
    // Runs for refusals as well as successes, so the progress view is always hidden and the
    // message always shown.
    override fun onChanged(answer: ApiResponse) {
        page.findViewById<View>(progress).visibility = View.GONE
        Toast.makeText(page, answer.message, Toast.LENGTH_LONG).show()
        if (answer.status) onSuccess(answer)
    }

    open fun onSuccess(answer: ApiResponse) = page.finish()
}

/** Keeps the user under Hawk key "user", for the chat page. */
class LoginObserver(page: Login) : ServerAnswerObserver(page, R.id.proress) {
    /**
     * The user is in Hawk before super finishes the page.
     */
    override fun onSuccess(answer: ApiResponse) {
        Hawk.put("user", answer.user)
        super.onSuccess(answer)
    }
}

/** Opens the verify page for the phone. */
class ForgetPasswordObserver(private val page: ForgetPassword) : ServerAnswerObserver(page, R.id.progres) {
    /**
     * Does not call super, so the forgot-password page stays open under the verify page.
     */
    override fun onSuccess(answer: ApiResponse) =
        page.startActivity(Intent(page, VerifyPhonePage::class.java).putExtra("phone", page.phone))
}

/** The code went out again; the page stays. */
class ResendCodeObserver(page: VerifyPhonePage) : ServerAnswerObserver(page, R.id.progress) {
    override fun onSuccess(answer: ApiResponse) {}
}

class VerifyCodeObserver(page: VerifyPhonePage) : ServerAnswerObserver(page, R.id.progress)
