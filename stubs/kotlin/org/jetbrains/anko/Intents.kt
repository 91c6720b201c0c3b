// Stand-in for anko's startActivity<T>() (anko is not served here): starts activity T from this context.
package org.jetbrains.anko

import android.content.*

inline fun <reified T : Any> Context.startActivity() = startActivity(Intent(this, T::class.java))
