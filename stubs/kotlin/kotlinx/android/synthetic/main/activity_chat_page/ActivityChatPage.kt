// Stand-in for the Kotlin Android Extensions accessor of activity_chat_page's t_name view (the plugin is gone).
package kotlinx.android.synthetic.main.activity_chat_page

import android.app.Activity
import android.widget.TextView
import com.prirara.mrasildelivery.R

/**
 * Finds the view on every access, while the plugin cached it.
 */
val Activity.t_name: TextView
    get() = findViewById(R.id.t_name)
