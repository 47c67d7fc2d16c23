/*
 * Asks the user to confirm a deletion, showing the given text, and notifies Linsten only when the
 * user confirms. initView binds the confirm, cancel and close views to onClick; cancelling just
 * dismisses, so the listener is never told about a refusal.
 */
package com.rs.palmbattery.butler.ui.alarm.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.rs.palmbattery.butler.R

class DeleteReminderDialog(private val context: Activity,val content:String) : Dialog(context, R.style.UpdateDialog),View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_delete_city)
        setCanceledOnTouchOutside(false)
        // Neither back press nor outside taps dismiss it, so the user must pick a button.
        setCancelable(false)
        initView()
    }

    private fun initView() {
        val tvContent = findViewById<TextView>(R.id.tv_content)
        findViewById<ImageView>(R.id.iv_dialog_cancel).setOnClickListener(this)
        this.findViewById<TextView>(R.id.tv_cancel_city).setOnClickListener(this)
        this.findViewById<TextView>(R.id.tv_sure_city).setOnClickListener(this)
        tvContent.setText(content)
    }

    override fun onClick(v: View?) {
        val id= v?.id
        if (id == R.id.tv_sure_city){
            mLinstener?.onClick()
            dismiss()
        }else if (id == R.id.tv_cancel_city || id == R.id.iv_dialog_cancel){
            dismiss()
        }
    }

    private var mLinstener: Linsten? = null

    /**
     * Set this before the user can tap confirm; with a null listener, confirm behaves like cancel.
     */
    fun setSuListen(mLinstener: Linsten?) {
        this.mLinstener = mLinstener
    }

    interface Linsten {
        fun onClick()
    }


}
