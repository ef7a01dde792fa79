package app.core

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

/**
 * Common base for Activities. Sets up portrait orientation and gives subclasses
 * a convenient [showToast] + [initViews] hook.
 */
abstract class BaseActivity(var layoutId: Int) : AppCompatActivity() {

    /**
     * Portrait is requested after super.onCreate. Any failure to set it is ignored, and initViews
     * still runs last.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {}
        initViews()
    }

    /** Called at the end of [onCreate]. */
    abstract fun initViews()

    fun showToast(msg: String) {
        Toast.makeText(this, msg.toString(), Toast.LENGTH_SHORT).show()
    }
}
