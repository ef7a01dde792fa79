/*
 * Feedback form. It picks a subject from the "type" extra and checks that the email and
 * description are not blank. It then posts email, description, subject title and country to
 * NetWorkUrl.getSubmit() through ApiClient, with SubmitCallback given to enqueue. The submit
 * button is disabled after a send.
 */
package com.evrarex.proxy.ui

import android.content.res.Resources
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.base.bean.NetWorkUrl
import com.evrarex.proxy.R
import app.core.BaseActivity
import app.core.DeviceInfo
import app.network.ApiClient
import app.proxy.ui.SubmitCallback

class SubmitActivity : BaseActivity(R.layout.submit) {

    /**
     * Kept as a field because the submit listener later sends it as "title".
     */
    private var subjectTitle: String = ""

    override fun initViews() {
        setContentView(layoutId)
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
        val titleText = findViewById<TextView>(R.id.title)
        titleText.text = getString(R.string.submit)

        val subjectText = findViewById<TextView>(R.id.feedback_subject)
        // A missing extra gives DEFAULT_TYPE 0, which falls to the else branch (feedback_other).
        // Type 2 selects feedback_speed.
        val type = intent.getIntExtra("type", DEFAULT_TYPE)

        subjectTitle = when (type) {
            1 -> getString(R.string.feedback_connect)
            2 -> getString(R.string.feedback_speed)
            3 -> getString(R.string.feedback_sub)
            else -> getString(R.string.feedback_other)
        }

        // The feedback_subject string is used as a format pattern with the chosen title as its
        // argument.
        subjectText.text = getString(R.string.feedback_subject).format(subjectTitle)

        val email: EditText = findViewById(R.id.feedback_email)
        val content: EditText = findViewById(R.id.feedback_content)

        findViewById<TextView>(R.id.feedback_submit).setOnClickListener {
            // Trimming makes whitespace-only input count as empty. Email is checked first, so with
            // both fields empty only "Email is Empty" shows.
            if (email.text.trim().isEmpty()) {
                showToast("Email is Empty")
            } else if (content.text.trim().isEmpty()) {
                showToast("Description is Empty")
            } else {
                // A non-empty cachedIdentifier is sent as the country. Otherwise the country comes
                // from the system-wide locale, not the app's resources.
                val countryCode = if (DeviceInfo.cachedIdentifier.isEmpty()) {
                    Resources.getSystem().configuration.locale.country
                } else {
                    DeviceInfo.cachedIdentifier
                }

                val params = hashMapOf<String, Any>(
                    "email" to email.text.toString(),
                    "description" to content.text.toString(),
                    "title" to subjectTitle,
                    "country" to countryCode
                )
                val apiClient = ApiClient.instance
                apiClient.post(NetWorkUrl.getSubmit(), params)
                apiClient.enqueue(SubmitCallback(this), null)
                // The button is never re-enabled here, so repeated taps can't send the form twice.
                it.isEnabled = false
            }
        }
    }

    companion object {
        //default type
        const val DEFAULT_TYPE = 0
    }
}
