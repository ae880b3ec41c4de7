package nortenix.dilf.util

import android.app.Activity
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.snackbar.Snackbar

/**
 * Shows the message in a Snackbar at the bottom of the activity's content.
 */
fun Activity.showSnackBar(message: String) {
    Snackbar.make(findViewById<View>(android.R.id.content)!!, message, Snackbar.LENGTH_LONG).show()
}

@JvmName("showSnackBarOn")
fun showSnackBar(activity: Activity, message: String) = activity.showSnackBar(message)

fun AppCompatActivity.showToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}
