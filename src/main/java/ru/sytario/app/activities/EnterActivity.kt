/*
 * Acts as the entry screen: it loads the app configuration through ApiDataClient, then routes
 * either to the main screen or to the content named by the "content_id" and "content_type" extras.
 * The companion flag STARTED records that the configuration loaded once, so later starts go
 * straight to routing. handleNotification reads contentId and contentType, which onCreate must set
 * before calling it. Load errors are shown through showError, and onErrorOk recreates the activity
 * so the load is tried again.
 */
package ru.sytario.app.activities

import android.content.Intent
import android.os.Bundle

import ru.sytario.app.BaseActivity
import ru.sytario.app.Main
import ru.sytario.app.R
import ru.sytario.app.data.ApiDataClient
import ru.sytario.app.data.DataStackProvider

class EnterActivity : BaseActivity() {

    // The screen is made again, so its load is tried again.
    override fun onErrorOk() {
        recreate()
    }

    /**
     * Parsed from the string extra "content_id". A value of 0 means no content was named.
     */
    var contentId: Long = 0

    var contentType: String? = null

    // Opens the screen that matches the pushed content, falling back to the main screen
    private fun handleNotification(){
        // The main screen is the default and is opened only for an unknown or missing type. When a
        // load fails in the other branches, the error is shown and nothing is started.
        var intent = Intent(this, MainActivity::class.java)
        when (contentType) {
            "product" -> ApiDataClient.loadProduct(contentId, false) { _, error ->
                if (error.isEmpty()) {
                    intent = Intent(this, ProductActivity::class.java)
                    intent.putExtra("id", contentId)
                    intent.putExtra("notified", true)
                    startActivity(intent)
                } else showError(error, false)
            }
            "category" -> ApiDataClient.loadCategory(contentId) { error ->
                if (error.isEmpty()) {
                    val category = DataStackProvider.categoryBox.get(contentId)
                    // A category that has subcategories opens CategoryActivity. One with an empty
                    // catlist opens SubcategoryActivity instead.
                    intent = if(category.catlist.isNotEmpty()){
                        Intent(this, CategoryActivity::class.java)
                    }else{
                        Intent(this, SubcategoryActivity::class.java)
                    }
                    intent.putExtra("id", category.id)
                    intent.putExtra("notified", true)
                    startActivity(intent)
                } else showError(error, false)
            }
            "video" -> ApiDataClient.loadProductByVideo(contentId, false) { id, error ->
                if (error.isEmpty()) {
                    intent = Intent(this, ProductActivity::class.java)
                    intent.putExtra("id", id)
                    intent.putExtra("notified", true)
                    startActivity(intent)
                } else showError(error, false)
            }
            else -> startActivity(intent)
        }
    }

    /**
     * Because STARTED lives in the companion, it is shared by every instance in the process and
     * outlives this activity. MainActivity sets it back to false when the app exits.
     */
    companion object {
        var STARTED: Boolean = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enter)

        // A missing extra becomes "0", so contentId is 0. A non-numeric string makes toLong throw
        // NumberFormatException.
        contentId = (intent.getStringExtra("content_id") ?: "0").toLong()
        contentType = intent.getStringExtra("content_type")

        if(STARTED){
            handleNotification()
        }else {
            ApiDataClient.loadConfig(Main.id) { error, _ ->
                if (error.isNotEmpty()) {
                    showError(error, true)
                } else {
                    // With no error and contentId 0, as on a plain launch, the main screen opens
                    // directly.
                    if (contentId > 0) {
                        handleNotification()
                    } else {
                        startActivity(Intent(this, MainActivity::class.java))
                    }
                }
                // This runs inside the callback after routing has started. STARTED becomes true
                // only on success, so a failed load keeps the full config path for the next start.
                STARTED = error.isEmpty()
            }
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onErrorCancel() {
    }

}
