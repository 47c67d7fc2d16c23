/*
 * Robolectric tests for the alarm dialogs and the ring-list adapters, hosted on a
 * ManageSpaceActivity. Each dialog factory wires its listener to append to the shared `log`
 * string, so a case can compare `log` after a click to see which callback fired. dialogButtons
 * clicks one button per case, checks the log text and that the dialog closed, then checks the time
 * dialog's starting pickers, the ring status texts and the name editor's counter. ringAdapters
 * lays out real RecyclerView rows to check the selected-ring icon and the download row's text and
 * click callback.
 */
package com.rs.palmbattery.butler

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.rs.palmbattery.butler.ui.ManageSpaceActivity
import com.rs.palmbattery.butler.ui.alarm.adapter.DownloadRingAdapter
import com.rs.palmbattery.butler.ui.alarm.adapter.SystemRingAdapter
import com.rs.palmbattery.butler.ui.alarm.alarmclock.bean.AlarmSound
import com.rs.palmbattery.butler.ui.alarm.bean.ColumnListBean
import com.rs.palmbattery.butler.ui.alarm.dialog.*
import com.shawnlin.numberpicker.NumberPicker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AlarmDialogsTest {
    /**
     * JUnit creates a new instance for each test method, so every test gets a freshly set-up
     * activity.
     */
    private val act = Robolectric.buildActivity(ManageSpaceActivity::class.java).setup().get()
    /**
     * Every listener appends here. Each case resets it to empty first, so an expected value of ""
     * means the click fired no callback.
     */
    private var log = ""

    @After
    fun tearDown() = stopKoin()

    private fun cancel() = CancelReminderDialog(act, "").apply {
        setOpenListen(object : CancelReminderDialog.Linsten {
            override fun cancel() { log += "cancel" }
            override fun open() { log += "open" }
        })
    }
    private fun delete() = DeleteReminderDialog(act, "").apply {
        setSuListen(object : DeleteReminderDialog.Linsten { override fun onClick() { log += "ok" } })
    }
    private fun edit() = EditAlarmNameDialog(act, "").apply {
        setOnSelectButtonListener(object : EditAlarmNameDialog.OnSelectButtonListener {
            override fun sure(text: String) { log += "[$text]" }
        })
    }
    private fun ring(status: Int) = SetRingShowDialog(act, status).apply {
        setSureListener(object : SetRingShowDialog.Linstener { override fun onClick() { log += "ok" } })
    }
    /**
     * Starts at 450 minutes. The test expects the pickers to show 7 and 30 (450 = 7 × 60 + 30),
     * and sure to report 450 back.
     */
    private fun time() = TimeSelectHourDialog(act, 450).apply {
        setOnSelectButtonListener(object : TimeSelectHourDialog.OnSelectButtonListener {
            override fun sure(minutes: Int) { log += minutes }
        })
    }
    private fun toShow() = ToShowDialog(act).apply {
        setSureListener(object : ToShowDialog.Linstener { override fun onClick() { log += "ok" } })
    }

    @Test
    fun dialogButtons() {
        // Each case holds a dialog factory, the id of the view to click and the exact expected
        // log. An empty expected log means the button only closes the dialog.
        val cases = listOf<Triple<() -> Dialog, Int, String>>(
            Triple(::cancel, R.id.tv_open, "open"), Triple(::cancel, R.id.tv_cancel, "cancel"),
            Triple(::cancel, R.id.iv_dialog_cancel, "cancel"), Triple(::delete, R.id.tv_sure_city, "ok"),
            Triple(::delete, R.id.tv_cancel_city, ""), Triple(::edit, R.id.tv_cancel, ""),
            Triple({ ring(1) }, R.id.tv_kown, "ok"), Triple(::time, R.id.iv_sure, "450"),
            Triple(::time, R.id.iv_cancel, ""), Triple(::toShow, R.id.bt_look, "ok"), Triple(::toShow, R.id.bt_fq, "")
        )
        for ((make, id, want) in cases) {
            log = ""
            val d = make().apply { show() }
            d.findViewById<View>(id).performClick()
            // The button's resource entry name is the assertion message, so a failing case names
            // the button it clicked.
            assertEquals(act.resources.getResourceEntryName(id), want, log)
            // Every button tested here must dismiss its dialog, whether or not it fires a
            // listener.
            assertFalse(d.isShowing)
        }
        val t = time().apply { show() }
        assertEquals(7 to 30, t.findViewById<NumberPicker>(R.id.my_time_picker_hours).value to
            t.findViewById<NumberPicker>(R.id.my_time_picker_minutes).value)
        // Status 0 shows the success text and status 1 shows the text saying setting failed
        // because the permission is not granted.
        assertEquals(listOf("设置成功", "未开通相应权限，设置失败"),
            listOf(0, 1).map { ring(it).apply { show() }.findViewById<TextView>(R.id.tv_status).text.toString() })
        log = ""
        edit().apply {
            show()
            findViewById<EditText>(R.id.et_name).setText("早起")
            // The counter shows the typed length over a limit of 10; the two characters typed give
            // 2/10.
            assertEquals("2/10", findViewById<TextView>(R.id.tv_size).text.toString())
            findViewById<View>(R.id.tv_complete).performClick()
        }
        // tv_complete passes the typed text to sure, and the test listener wraps it in brackets.
        assertEquals("[早起]", log)
    }

    /**
     * Sets the adapter on a RecyclerView as the activity's content and forces a 1080x1920 measure
     * and layout, because view holders exist only after layout. Returns the bound row view at pos.
     */
    private fun row(adapter: BaseQuickAdapter<*, *>, pos: Int): View {
        val rv = RecyclerView(act).apply { layoutManager = LinearLayoutManager(act); this.adapter = adapter }
        act.setContentView(rv)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    @Test
    fun ringAdapters() {
        val system = SystemRingAdapter().apply { setList(listOf(AlarmSound(1, "a", "u1"), AlarmSound(2, "b", "u2"))) }
        // Selection is matched on the sound's third constructor value, so "u2" marks the second
        // row.
        system.setSelectRing("u2")
        // Robolectric's drawable shadow reveals which mipmap each row's icon came from: unselected
        // for row 0, selected for row 1.
        assertEquals(listOf(R.mipmap.iv_mode_unselected, R.mipmap.iv_mode_selected), (0..1).map {
            shadowOf(row(system, it).findViewById<ImageView>(R.id.iv_select).drawable).createdFromResId
        })
        // In the singer line, the value 30 shows as "30s" and 12345 shows as "1.2万".
        val item = ColumnListBean.Data("t", "singer", 30, 12345)
        var clicked: ColumnListBean.Data? = null
        val download = DownloadRingAdapter().apply {
            setList(listOf(item))
            setSetListener(object : DownloadRingAdapter.Linstener {
                override fun onClick(item: ColumnListBean.Data?) { clicked = item }
            })
        }
        val r = row(download, 0)
        assertEquals("singer | 30s | 1.2万", r.findViewById<TextView>(R.id.tv_singer).text.toString())
        r.findViewById<View>(R.id.tv_set_ring).performClick()
        // The set-ring button hands the row's own data item to the listener.
        assertEquals(item, clicked)
    }
}
