/*
 * Activity extensions that show a toast, short by default, from either a string resource or given
 * text.
 */
package app.common

import android.app.Activity
import android.widget.Toast
import androidx.annotation.StringRes

fun Activity.showToastResource(@StringRes resId: Int, duration: Int = Toast.LENGTH_SHORT) =
        showToast(getString(resId), duration)

fun Activity.showToast(text: CharSequence, duration: Int = Toast.LENGTH_SHORT) = Toast
        .makeText(this, text, duration)
        .show()
