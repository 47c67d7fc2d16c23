/*
 * Shows an offered update's version and notes, with buttons that either open the download link in
 * another app or close the dialog.
 */
package com.rs.palmbattery.butler.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.rs.palmbattery.butler.R

/**
 * Offers a newer version: its update button opens downloadUrl; it can be closed unless mustUpdate.
 */
class ZSDCGJNewVersionDialog(
    private val activity: Activity,
    private val versionId: String?,
    private val versionBody: String?,
    private val downloadUrl: String?,
    private val mustUpdate: Boolean
) : Dialog(activity, R.style.UpdateDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_new_version)
        setCanceledOnTouchOutside(false)
        // A forced update can't be cancelled with back, and outside taps never dismiss the dialog.
        setCancelable(!mustUpdate)
        findViewById<TextView>(R.id.tv_version).text = "发现新版本 V$versionId"
        findViewById<TextView>(R.id.tv_content).text = versionBody
        val close = findViewById<View>(R.id.tv_close)
        // With mustUpdate the close button is hidden, leaving update as the only way on.
        close.visibility = if (mustUpdate) View.GONE else View.VISIBLE
        close.setOnClickListener { dismiss() }
        findViewById<View>(R.id.tv_update).setOnClickListener {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)))
            // A forced update keeps the dialog up after opening the link, so it is still there on
            // return.
            if (!mustUpdate) dismiss()
        }
    }
}
