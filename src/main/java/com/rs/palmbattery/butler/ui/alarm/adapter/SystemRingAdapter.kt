/*
 * Lists system alarm sounds by title and gives the selected icon to the row whose uri matches the
 * one last passed to setSelectRing, while every other row gets the unselected icon.
 */
package com.rs.palmbattery.butler.ui.alarm.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rs.palmbattery.butler.R
import com.rs.palmbattery.butler.ui.alarm.alarmclock.bean.AlarmSound

class SystemRingAdapter : BaseQuickAdapter<AlarmSound, BaseViewHolder>(R.layout.item_system_ring) {

    private var currentUri:String=""
    
    override fun convert(holder: BaseViewHolder, item: AlarmSound) {
        holder.setText(R.id.tv_system_ring,item.title)
        if (item.uri == currentUri){
            holder.setImageResource(R.id.iv_select, R.mipmap.iv_mode_selected)
        }else{
            holder.setImageResource(R.id.iv_select, R.mipmap.iv_mode_unselected)
        }
    }

    /**
     * Rebinding every row is what clears the icon on the row selected before.
     */
    fun setSelectRing(uri: String) {
        currentUri=uri
        notifyDataSetChanged()
    }
}
