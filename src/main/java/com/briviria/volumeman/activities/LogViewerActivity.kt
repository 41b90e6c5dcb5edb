/*
 * Shows a log summary that the launching intent carries under "log_summary", and lets the user
 * copy it to the clipboard from the options menu. onCreate reads the extra into logSummary, and
 * the copy action later reads that field, so both paths share it. A feedback button is wired to
 * AppClickListener with the argument 0.
 */
package com.briviria.volumeman.activities

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast
import com.briviria.volumeman.R
import com.google.android.material.button.MaterialButton
import app.ui.listeners.AppClickListener
import app.ui.listeners.ThemedActivity

class LogViewerActivity : ThemedActivity() {
    companion object {
        const val DEFAULT_ZERO: Int = 0
    }

    /**
     * Kept as a field so onOptionsItemSelected can copy the same text that onCreate loaded; it
     * stays null when the intent has no such extra.
     */
    @JvmField
    var logSummary: String? = null

    override fun onCreate(savedInstance: Bundle?) {
        title = getString(R.string.action_logs)
        super.onCreate(savedInstance)
        setContentView(R.layout.activity_log_viewer)

        val logTextView: TextView = findViewById(R.id.text_log)
        val button: MaterialButton = findViewById(R.id.log_viewer_feedback_btn)

        logSummary = intent.getStringExtra("log_summary")
        // When the extra is missing or empty, the TextView keeps whatever text the layout gives
        // it.
        if (!logSummary.isNullOrEmpty()) {
            logTextView.text = logSummary
        }

        button.setOnClickListener(AppClickListener(0, this))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.log_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == R.id.copy_log) {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip: ClipData = ClipData.newPlainText("log_summary", logSummary)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(this, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show()
        }
        // Returns true for every item, not only copy_log, so no item is passed on to the
        // superclass's handling.
        return true
    }
}
