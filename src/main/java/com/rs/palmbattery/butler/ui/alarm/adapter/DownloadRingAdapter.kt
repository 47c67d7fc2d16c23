/*
 * Lists downloadable ringtones from ColumnListBean.Data with their title, singer, duration and
 * listen count. Taps on a row's set-ring button go to the single listener registered with
 * setSetListener.
 */
package com.rs.palmbattery.butler.ui.alarm.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rs.palmbattery.butler.R
import com.rs.palmbattery.butler.ui.alarm.bean.ColumnListBean
import com.rs.palmbattery.butler.ui.alarm.util.UnitUtils

class DownloadRingAdapter : BaseQuickAdapter<ColumnListBean.Data, BaseViewHolder>(R.layout.item_download_ring) {

    private var mLinstener: Linstener?=null

    override fun convert(holder: BaseViewHolder, item: ColumnListBean.Data) {
        holder.setText(R.id.tv_title,item.title)
        // The listen count is formatted by UnitUtils.getNumberWan and suffixed with 万, then joined
        // to the singer and the duration in seconds with " | ".
        holder.setText(R.id.tv_singer, item.singer+" | "+item.duration+"s | "+ UnitUtils.getNumberWan(item.listencount)+"万")
        holder.getView<TextView>(R.id.tv_set_ring).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // With no listener set, or after setSetListener(null), taps do nothing.
                if (mLinstener!=null){
                    mLinstener?.onClick(item)
                }
            }
        })
    }
    public interface Linstener{
        fun onClick(item: ColumnListBean.Data?)
    }
    public fun setSetListener(listener: Linstener?){
        mLinstener=listener
    }
}
