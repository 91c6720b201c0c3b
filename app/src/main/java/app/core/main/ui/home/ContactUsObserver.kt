/*
 * Shows the contact page's server answer and closes the page on success.
 */
package app.core.main.ui.home

import app.core.main.ui.auth.ServerAnswerObserver
import com.prirara.mrasildelivery.R
import com.prirara.mrasildelivery.ui.home.ContactUs

class ContactUsObserver(page: ContactUs) : ServerAnswerObserver(page, R.id.progress_offe5rs)
