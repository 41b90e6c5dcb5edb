/*
 * Shows a log summary passed in the launching intent and offers menu actions to copy it to the
 * clipboard or send it by email. The text read in onCreate is kept in logSummary, and both menu
 * actions use it.
 */
package com.briviria.volumeman

import common.BaseActivity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast

class LogViewerActivity : BaseActivity() {

    /**
     * Null when the intent has no log_summary extra.
     */
    var logSummary: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_log_viewer)
        val tvLog = findViewById<TextView>(R.id.text_log)
        logSummary = intent.getStringExtra("log_summary")
        // A missing or empty summary leaves the layout's own text in place.
        if (!logSummary.isNullOrEmpty()) {
            tvLog.text = logSummary
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.activity_log_viewer, menu)
        // Returning true makes the inflated menu visible.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_copy -> {
                (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                    .setPrimaryClip(ClipData.newPlainText("log_summary", logSummary))
                Toast.makeText(this, R.string.toast_copied, Toast.LENGTH_SHORT).show()
            }
            // ACTION_SENDTO with a mailto URI limits the chooser to email apps; the summary
            // becomes the message body.
            // Without an email app the start throws, and the tap is dropped.
            R.id.menu_feedback -> try { startActivity(Intent(Intent.ACTION_SENDTO).apply {
                data = Uri.parse("mailto:developer@mail.example")
                putExtra(Intent.EXTRA_SUBJECT, "[${getString(R.string.menu_feedback)}] ${getString(R.string.app_name)}")
                putExtra(Intent.EXTRA_TEXT, logSummary)
            }) } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }
        // Every selection, matched or not, is reported as handled.
        return true
    }

}
