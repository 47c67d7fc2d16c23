/*
 * On each alarm broadcast, builds one reminder Intent carrying the alarm id and uses it twice:
 * started directly, and wrapped in a PendingIntent as the content and full-screen intent of a
 * high-importance notification titled with the alarm's label, or a default title.
 */
package com.rs.palmbattery.butler.ui.alarm.rec

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import com.rs.palmbattery.butler.ui.alarm.alarmclock.ReminderJkActivity
import com.rs.palmbattery.butler.ui.alarm.util.AlarmClockUtils
import com.rs.palmbattery.butler.ui.alarm.util.Config

/**
 * Fired by AlarmManager for a scheduled alarm: opens the reminder screen and shows the alarm
 * notification, whose full-screen intent opens it where a background start is not allowed.
 */
class AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // A missing extra gives 0, which no stored alarm has since ids start at 1, so the title
        // falls back.
        val id = intent.getIntExtra(Config.ALARM_ID, 0)
        val reminder = Intent(context, ReminderJkActivity::class.java)
            .putExtra(Config.ALARM_ID, id)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The alarm id as request code keeps one PendingIntent per alarm; FLAG_UPDATE_CURRENT
        // refreshes its extras.
        val pendingIntent = PendingIntent.getActivity(context, id, reminder, PendingIntent.FLAG_UPDATE_CURRENT)
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android 8; recreating an existing one leaves its importance
            // unchanged.
            manager.createNotificationChannel(NotificationChannel("alarm", "闹钟", NotificationManager.IMPORTANCE_HIGH))
            Notification.Builder(context, "alarm")
        } else {
            Notification.Builder(context)
        }
        val label = AlarmClockUtils.getAlarmWithId(id)?.label
        val notification = builder.setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
            .setContentTitle(if (label.isNullOrEmpty()) "闹钟" else label)
            .setContentText("闹钟响铃中")
            .setCategory(Notification.CATEGORY_ALARM)
            .setContentIntent(pendingIntent)
            .setFullScreenIntent(pendingIntent, true)
            .build()
        // A fixed id: each alarm's notification replaces the last.
        manager.notify(Config.ALARM_NOTIF_ID, notification)
        context.startActivity(reminder)
    }
}
