/*
 * Reports the result of a ring setting attempt. A status of 0 shows the success icon and message;
 * any other value shows the failure icon and a message saying the needed permission was not
 * granted. The single acknowledge button calls Linstener, if one is set, and then dismisses.
 */
package com.rs.palmbattery.butler.ui.alarm.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.rs.palmbattery.butler.R

class SetRingShowDialog(private val activity: Activity,private val status:Int=0) :
    Dialog(activity, R.style.UpdateDialog), View.OnClickListener {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_setting_show)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        initView()
    }

    /**
     * Only tv_kown is wired to this handler, so no id check is needed.
     */
    override fun onClick(v: View?) {
        mLinstener?.onClick()
        dismiss()
    }

    private var mLinstener: Linstener? = null
    fun setSureListener(mLinstener: Linstener?) {
        this.mLinstener = mLinstener
    }

    interface Linstener {
        fun onClick()
    }

    private fun initView(){
        // The default status of 0 selects the success display.
        if (status==0){
            findViewById<ImageView>(R.id.iv_status).setImageResource(R.mipmap.iv_ring_success)
            findViewById<TextView>(R.id.tv_status).text = "设置成功"

        }else{
            findViewById<ImageView>(R.id.iv_status).setImageResource(R.mipmap.iv_ring_fail)
            findViewById<TextView>(R.id.tv_status).text = "未开通相应权限，设置失败"

        }

        this.findViewById<TextView>(R.id.tv_kown).setOnClickListener(this)
    }

}
