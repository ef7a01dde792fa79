/*
 * Reports a submit request's outcome: failure shows a toast and re-enables the submit button on
 * the UI thread, while success shows a toast and finishes the activity.
 */
package app.proxy.ui

import android.widget.TextView
import app.network.RequestCallback
import com.evrarex.proxy.R
import com.evrarex.proxy.ui.SubmitActivity

class SubmitCallback(val activity: SubmitActivity) : RequestCallback() {
    override fun failed(startTime: Long, errorMsg: String) {
        activity.runOnUiThread {
            activity.showToast("failed")
            val tvBtn = activity.findViewById<TextView>(R.id.feedback_submit)
            tvBtn.isEnabled = true
        }
    }

    override fun succeed(startTime: Long, json: String) {
        activity.runOnUiThread { activity.showToast("success") }
        activity.finish()
    }
}
