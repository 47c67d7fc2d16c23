/*
 * Data is one list row: title, singer, duration and listen count.
 */
package com.rs.palmbattery.butler.ui.alarm.bean

class ColumnListBean {
    data class Data(val title: String, val singer: String, val duration: Int, val listencount: Int)
}
