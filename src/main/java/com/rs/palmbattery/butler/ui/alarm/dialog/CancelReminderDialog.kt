/*
 * Shows a confirmation dialog with the given text and reports the user's choice through Linsten.
 * onCreate inflates the layout, then initView wires three buttons to onClick, which calls open or
 * cancel on the registered listener and then dismisses.
 */
package com.rs.palmbattery.butler.ui.alarm.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.rs.palmbattery.butler.R

class CancelReminderDialog(private val activity: Activity, val content: String) :
    Dialog(activity, R.style.UpdateDialog), View.OnClickListener {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_cancel)
        setCanceledOnTouchOutside(false)
        // Back press and outside taps are both disabled, so only the buttons can close the dialog.
        setCancelable(false)
        initView()
    }
    override fun onClick(v: View?) {
        val id = v?.getId()
        if (id == R.id.tv_open) {
            mLinstener?.open()
            dismiss()
        } else if (id == R.id.tv_cancel || id == R.id.iv_dialog_cancel) {
            mLinstener?.cancel()
            dismiss()
        }
    }

    /**
     * If this is never set, clicks still dismiss the dialog but nothing is called back.
     */
    private var mLinstener: Linsten? = null

    fun setOpenListen(mLinstener: Linsten?) {
        this.mLinstener = mLinstener
    }

    interface Linsten {

        fun cancel()
        fun open()
    }

    private fun initView(){
        val tvContent=findViewById<TextView>(R.id.tv_content)
        findViewById<ImageView>(R.id.iv_dialog_cancel).setOnClickListener(this)
        this.findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        this.findViewById<TextView>(R.id.tv_open).setOnClickListener(this)

        tvContent.text=content
    }

}
