/*
 * Lets the user type a new alarm name and hands it to OnSelectButtonListener when they tap
 * complete. onCreate inflates the layout, then initView looks up the views and attaches one click
 * handler to each button. It also installs a text watcher that keeps a character counter current.
 * The old name is shown only as a hint, so the field starts empty.
 */
package com.rs.palmbattery.butler.ui.alarm.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.rs.palmbattery.butler.R

class EditAlarmNameDialog(context: Context?, val name: String?) :
    Dialog(context!!, R.style.UpdateDialog) {
    private var etName: EditText? = null
    private var tvSize: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_edit_alarm_name)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val window = this.window
        val lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        initView()
    }

    private fun initView() {
        etName = findViewById(R.id.et_name)
        tvSize = findViewById(R.id.tv_size)
        val ivClose: ImageView = findViewById(R.id.iv_dialog_cancel)
        ivClose.setOnClickListener(mClickListener())

        val tvCancel: View = findViewById(R.id.tv_cancel)
        tvCancel.setOnClickListener(mClickListener())

        val tvComplete: View = findViewById(R.id.tv_complete)
        tvComplete.setOnClickListener(mClickListener())
        // The name is used as a hint, not as text, so tapping complete without typing passes an
        // empty string to sure.
        etName!!.hint = name
        initWatch()
    }

    private fun initWatch() {
        etName!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // Shows the current length over 10; for example, typing Wake displays 4/10. The
                // watcher itself does not limit input.
                tvSize!!.text = etName!!.text.length.toString() + "/10"
            }

            override fun afterTextChanged(editable: Editable) {

            }
        })
    }

    interface OnSelectButtonListener {
        /**
         * 确认输入的名称
         */
        fun sure(text: String)
    }

    /**
     * Public and nullable; the complete button dismisses the dialog even when no listener is
     * registered.
     */
    var listener: OnSelectButtonListener? = null
    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }


    private inner class mClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            val id = v.id
            when (id) {
                R.id.tv_complete -> {
                    if (listener != null) {
                        // The text is read at click time and sent as it is, without trimming.
                        listener!!.sure(etName!!.text.toString())
                    }
                    dismiss()
                }

                R.id.tv_cancel -> dismiss()
                R.id.iv_dialog_cancel -> dismiss()
            }

        }
    }


}
