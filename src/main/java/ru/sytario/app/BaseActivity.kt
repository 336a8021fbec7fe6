/*
 * Shared base for the app's activities: onCreate records whether the screen is xlarge, locks
 * smaller screens to portrait and lays the window out edge to edge with the navigation bar hidden.
 * Subclass layouts must contain a ProgressBar with id loading, because onStart tints it;
 * loading_layout is optional, and loading() skips it when it is absent. loading(true) shows the
 * overlay and makes the window ignore touches until loading(false), which onStop and showError
 * also call. showError opens an ErrorDialogFragment whose buttons call back into onErrorOk and
 * onErrorCancel, which subclasses override.
 */
package ru.sytario.app

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.yandex.metrica.YandexMetrica
import ru.sytario.app.activities.MainActivity

open class BaseActivity : AppCompatActivity() {

    var isXLarge = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Computed before the orientation check below, which depends on it.
        isXLarge = isXLargeScreen()
        // Smaller screens are locked to portrait
        if (!isXLarge) requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // The flags are changed on the attributes object and then assigned back, because the
        // window only applies attribute changes when they are set.
        window.attributes.apply {
            flags = flags or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            window.attributes = this
        }
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }

    private fun isXLargeScreen(): Boolean {
        // The mask keeps only the size bits of screenLayout; >= XLARGE also accepts any larger
        // size value.
        val size = resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        return size >= Configuration.SCREENLAYOUT_SIZE_XLARGE
    }

    override fun onStart() {
        (findViewById(R.id.loading) as ProgressBar)
                .indeterminateDrawable
                .setColorFilter(ContextCompat.getColor(this@BaseActivity,
                        R.color.colorFront), PorterDuff.Mode.SRC_IN)
        // The progress bar is tinted before super.onStart, so it already has the colorFront tint
        // when the activity becomes visible.
        super.onStart()
    }

    override fun onStop() {
        // Clears the overlay and touch block so the activity doesn't come back stuck in the
        // loading state.
        loading(false)
        super.onStop()
    }

    override fun onBackPressed() {
        // Activities started with the notified extra open MainActivity on back instead of using
        // the default back handling.
        if (intent.getBooleanExtra("notified", false))
            startActivity(Intent(this@BaseActivity, MainActivity::class.java))
        else
            super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // Pause and resume are paired so AppMetrica measures the session only while the activity
        // is in the foreground.
        YandexMetrica.pauseSession(this)
    }

    override fun onResume() {
        super.onResume()
        YandexMetrica.resumeSession(this)
    }

    fun showError(msgId: String, hasCancel: Boolean) {
        // Posted to the UI thread, so it may be called from background work.
        runOnUiThread {
            val errorFragment = ErrorDialogFragment()
            // msgId is either a string resource name or the message itself
            val args = Bundle()
            // getIdentifier returns 0 when no string resource has that name; for example, a
            // resource name is replaced by its text, while any other text is shown as it is.
            val msg = if (resources.getIdentifier(msgId, "string", packageName) > 0)
                resources.getString(resources.getIdentifier(msgId, "string", packageName))
            else msgId
            args.putString("title", resources.getString(R.string.error))
            args.putString("msg", msg)
            args.putBoolean("hasCancel", hasCancel)
            errorFragment.arguments = args
            // Uses the platform fragmentManager because ErrorDialogFragment extends
            // android.app.DialogFragment.
            errorFragment.show(fragmentManager, "ErrorFragment")
            // Drops the loading overlay so the dialog can receive touches.
            loading(false)
        }
    }

    fun loading(on: Boolean) {
        runOnUiThread {
            val layout = findViewById(R.id.loading_layout) as RelativeLayout?
            layout?.let {
                layout.visibility = if (on) View.VISIBLE else View.GONE
                if (on)
                    // FLAG_NOT_TOUCHABLE makes the whole window ignore touch input while the
                    // overlay is shown.
                    window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                else
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            }
        }
    }

    /**
     * No-op by default; subclasses override these to react to the dialog's buttons.
     */
    open fun onErrorOk() {
    }

    open fun onErrorCancel() {
    }

}
