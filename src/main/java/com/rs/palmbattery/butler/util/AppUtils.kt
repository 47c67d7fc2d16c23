/*
 * Returns the installed version name, or empty if none, using ZSDCGJMyApplication.context.
 */
package com.rs.palmbattery.butler.util

import com.rs.palmbattery.butler.app.ZSDCGJMyApplication

object AppUtils {
    fun getAppVersionName(): String {
        val context = ZSDCGJMyApplication.context
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
