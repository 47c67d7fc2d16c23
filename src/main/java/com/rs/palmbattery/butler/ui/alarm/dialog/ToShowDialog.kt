/*
 * Shows a dialog with two buttons, bt_look and bt_fq. Only bt_look notifies Linstener before
 * dismissing, while bt_fq just dismisses.
 */
package com.rs.palmbattery.butler.ui.alarm.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.rs.palmbattery.butler.R

class ToShowDialog(private val activity: Activity) : Dialog(activity, R.style.UpdateDialog), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_a_ts)
        // Unlike the other dialogs here, back press and outside taps also close this one, and in
        // that case the listener is not called.
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        initView()
    }

    override fun onClick(v: View?) {
        val id= v?.id
        if (id == R.id.bt_look){
            mLinstener?.onClick()
            dismiss()
        }else if (id == R.id.bt_fq){
            dismiss()
        }
    }

    private var mLinstener: Linstener? = null
    /**
     * Replaces any earlier listener; passing null turns bt_look into a plain dismiss.
     */
    fun setSureListener(mLinstener: Linstener?) {
        this.mLinstener = mLinstener
    }

    interface Linstener {
        fun onClick()
    }

    private fun initView(){
        this.findViewById<TextView>(R.id.bt_look).setOnClickListener(this)
        this.findViewById<TextView>(R.id.bt_fq).setOnClickListener(this)
    }

}
