package com.rs.palmbattery.butler.util

import android.content.Context
import android.content.pm.PackageManager

object ChannelUtil {
    /** The channel that the manifest's "CHANNEL" meta-data names. */
    fun getChannel(context: Context): String {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.getString("CHANNEL") ?: ""
    }
}
