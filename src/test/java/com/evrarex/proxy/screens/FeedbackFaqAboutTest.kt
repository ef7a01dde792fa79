/*
 * Robolectric tests of the feedback, submit, FAQ and about screens. FeedbackActivity passes a
 * category number as the type extra to SubmitActivity, which shows a subject for that type.
 * SubmitActivity then checks the email and description and posts them with the cached country
 * through ApiClient. It finishes on success, or enables its button again on failure, and backend
 * records what arrived.
 */
package com.evrarex.proxy.screens

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.DeviceInfo
import app.network.ApiClient
import com.evrarex.proxy.R
import com.evrarex.proxy.ui.AboutActivity
import com.evrarex.proxy.ui.FQAActivity
import com.evrarex.proxy.ui.FeedbackActivity
import com.evrarex.proxy.ui.SubmitActivity
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.io.IOException

class FeedbackFaqAboutTest : ScreenTest() {

    @Test
    fun feedbackCategoriesOpenTheSubmitForm() {
        val feedback = open<FeedbackActivity>().get()
        val rows = listOf(R.id.feedback_connect, R.id.feedback_speed, R.id.feedback_sub, R.id.feedback_other)
        // Row i opens the form with type i + 1, so the four rows give types 1 to 4.
        for ((i, id) in rows.withIndex()) {
            feedback.findViewById<View>(id).performClick()
            // single() fails unless started() holds exactly one intent.
            val submit = started().single()
            assertEquals(SubmitActivity::class.java.name, submit.component!!.className)
            assertEquals(i + 1, submit.getIntExtra("type", 0))
        }
        feedback.findViewById<View>(R.id.back).performClick()
        assertTrue(feedback.isFinishing)
    }

    /**
     * Builds the form for a given type through the type extra.
     */
    private fun openSubmit(type: Int): SubmitActivity =
        open<SubmitActivity>(Intent(app, SubmitActivity::class.java).putExtra("type", type)).get()

    /**
     * Fills both fields and taps submit.
     */
    private fun SubmitActivity.send(email: String, text: String) {
        findViewById<EditText>(R.id.feedback_email).setText(email)
        findViewById<EditText>(R.id.feedback_content).setText(text)
        findViewById<View>(R.id.feedback_submit).performClick()
    }

    @Test
    fun submitChecksTheFormAndPostsIt() {
        // The post carries this cached value as its country.
        DeviceInfo.cachedIdentifier = "JP"
        val submit = openSubmit(2)
        // Type 2 gives the slow-connection subject.
        assertEquals("Subject: Connection is slow", submit.findViewById<TextView>(R.id.feedback_subject).text.toString())
        val before = backend.getFeedback().size
        // An email of only a space counts as empty.
        submit.send(" ", "It drops")
        assertEquals("Email is Empty", ShadowToast.getTextOfLatestToast())
        // A description of only spaces counts as empty too.
        submit.send("me@example.com", "  ")
        assertEquals("Description is Empty", ShadowToast.getTextOfLatestToast())
        // Neither rejected form reached the backend.
        assertEquals(before, backend.getFeedback().size)

        submit.send("me@example.com", "It drops")
        // The button is disabled while the post is in flight, which blocks a second send.
        assertFalse(submit.findViewById<View>(R.id.feedback_submit).isEnabled)
        waitFor { submit.isFinishing && ShadowToast.getTextOfLatestToast() == "success" }
        val sent = backend.getFeedback().last()
        assertEquals("me@example.com", sent.getString("email"))
        assertEquals("It drops", sent.getString("description"))
        assertEquals("Connection is slow", sent.getString("title"))
        assertEquals("JP", sent.getString("country"))
    }

    @Test
    fun failedSubmitLetsTheUserRetry() {
        val api = ApiClient.instance
        val client = api.client
        // Every request fails with IOException; the finally block restores the real client.
        api.client = OkHttpClient.Builder().addInterceptor { throw IOException("offline") }.build()
        try {
            val submit = openSubmit(0)
            // Type 0 maps to the Other subject.
            assertEquals("Subject: Other", submit.findViewById<TextView>(R.id.feedback_subject).text.toString())
            submit.send("me@example.com", "Hello")
            waitFor { ShadowToast.getTextOfLatestToast() == "failed" }
            // After the failure the button is enabled again and the form stays open, so the user
            // can retry.
            assertTrue(submit.findViewById<View>(R.id.feedback_submit).isEnabled)
            assertFalse(submit.isFinishing)
        } finally {
            api.client = client
        }
    }

    @Test
    fun faqRowsOpenAndCloseTheirAnswers() {
        val faq = open<FQAActivity>().get()
        assertEquals("FAQ", faq.findViewById<TextView>(R.id.title).text.toString())
        val list = faq.findViewById<RecyclerView>(R.id.faqList)
        val answers = faq.resources.getStringArray(R.array.faq_answer)
        // There is one row for each entry in the faq_answer array.
        assertEquals(answers.size, list.adapter!!.itemCount)
        // Position 1 is laid out, so its view holder exists.
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        val answer = row.findViewById<TextView>(R.id.item_answer)
        assertEquals(faq.resources.getStringArray(R.array.faq_question)[1], row.findViewById<TextView>(R.id.item_question).text.toString())
        assertEquals(answers[1], answer.text.toString())
        assertEquals(View.GONE, answer.visibility)
        // Each click toggles the answer between gone and visible.
        row.performClick()
        assertEquals(View.VISIBLE, answer.visibility)
        row.performClick()
        assertEquals(View.GONE, answer.visibility)
    }

    @Test
    fun aboutShowsTheVersion() {
        val about = open<AboutActivity>().get()
        assertEquals("Version 1.0", about.findViewById<TextView>(R.id.app_ver).text.toString())
        about.findViewById<View>(R.id.back).performClick()
        assertTrue(about.isFinishing)
    }
}
