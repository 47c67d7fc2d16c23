/*
 * Sets the status bar's font shade through ImmersionBar and shifts a view down by the status bar
 * height, which is read from the system's `status_bar_height` dimen resource.
 */
package com.rs.palmbattery.butler.util

import android.app.Activity
import android.content.Context
import android.view.View
import com.gyf.immersionbar.ImmersionBar

object StatusBarUtil {

    fun darkMode(activity: Activity, dark: Boolean) {
        ImmersionBar.with(activity).statusBarDarkFont(dark).init()
    }

    /**
     * Adds to the current top padding, so each repeated call on the same view pads it again; a
     * height of 0 leaves it unchanged.
     */
    fun setPddingSmart(context: Context, view: View) {
        view.setPadding(view.paddingLeft, view.paddingTop + getStatusBarHeight(context), view.paddingRight, view.paddingBottom)
    }

    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
