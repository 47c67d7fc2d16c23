/*
 * Bottom-anchored dialog that picks a time of day with two number pickers and returns it as a
 * total number of minutes. initView seeds the pickers from initialMinutes and wires the cancel and
 * confirm icons. On confirm, the hours and minutes are combined back into one count for
 * OnSelectButtonListener before the dialog dismisses.
 */
package com.rs.palmbattery.butler.ui.alarm.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.rs.palmbattery.butler.R
import com.shawnlin.numberpicker.NumberPicker

class TimeSelectHourDialog(context: Context?, private val initialMinutes: Int = 0) : Dialog(context!!, R.style.UpdateDialog) {

    private var my_time_picker_hours: NumberPicker? = null
    private var my_time_picker_minutes: NumberPicker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_time_select)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val window = this.window
        val lp = window!!.attributes
        // Anchors the window to the bottom edge at full screen width, with its height sized to the
        // content.
        lp.gravity = Gravity.BOTTOM
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        initView()
    }

    private fun initView() {
        my_time_picker_hours = findViewById(R.id.my_time_picker_hours)
        my_time_picker_minutes = findViewById(R.id.my_time_picker_minutes)



        val cancel: View = findViewById(R.id.iv_cancel)
        cancel.setOnClickListener(mClickListener())

        val sure: View = findViewById(R.id.iv_sure)
        sure.setOnClickListener(mClickListener())

        // Splits the total minutes. For 1530, the hours are 1530/60 = 25, wrapped by % 24 to 1,
        // and the minutes are 1530 % 60 = 30.
        my_time_picker_hours!!.setValue((initialMinutes / 60) % 24)
        my_time_picker_minutes!!.setValue(initialMinutes % 60)



    }

    interface OnSelectButtonListener {
        /**
         * 自定义选择时间
         *
         * @param minutes 总分钟
         */
        fun sure(minutes: Int)
    }

    var listener: OnSelectButtonListener? = null
    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }


    private inner class mClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            val id = v.id
            when (id) {
                // Cancel dismisses without calling the listener.
                R.id.iv_cancel -> dismiss()
                R.id.iv_sure -> {
                    if (listener != null) {
                        // This reverses the split in initView; for example, hour 7 and minute 45
                        // give 7*60+45 = 465.
                        listener!!.sure((my_time_picker_hours!!.value) * 60 + (my_time_picker_minutes!!.value))
                    }
                    dismiss()
                }
            }
        }
    }


}
