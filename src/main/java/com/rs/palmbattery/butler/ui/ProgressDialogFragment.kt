/*
 * Shows a ProgressDialog whose message is a string resource; show stores the message and
 * cancelability, then adds the fragment under the tag "progress_dialog".
 */
package com.rs.palmbattery.butler.ui

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

class ProgressDialogFragment : DialogFragment() {

    private var msgRes = 0

    companion object {
        fun newInstance() = ProgressDialogFragment()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = ProgressDialog(requireContext())
        dialog.setMessage(getString(msgRes))
        return dialog
    }

    fun show(fragmentManager: FragmentManager, msgRes: Int, cancelable: Boolean) {
        // Must be set before the dialog is created, since onCreateDialog reads it.
        this.msgRes = msgRes
        isCancelable = cancelable
        show(fragmentManager, "progress_dialog")
    }
}
