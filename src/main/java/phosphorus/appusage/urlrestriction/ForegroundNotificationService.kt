/*
 * Runs as a foreground service whose only work is to keep a notification up, and so keep the
 * process in the foreground, while it is started. Its companion holds process-wide per-package
 * limit states set by updateAppLimit, which isLimitEnabled prefers over the stored value.
 */
package phosphorus.appusage.urlrestriction

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Color
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat
import java.util.concurrent.ConcurrentHashMap

import phosphorus.appusage.R
import phosphorus.appusage.model.AppLimit

class ForegroundNotificationService : Service() {
    /**
     * IMPORTANCE_NONE keeps the notification out of sight. Creating the channel on every start
     * reuses the same id, so no second channel appears.
     */
    private fun createNotificationChannel(channelId: String, channelName: String): String{
        val channel = NotificationChannel(channelId,
            channelName, NotificationManager.IMPORTANCE_NONE)
        channel.lightColor = Color.BLUE
        channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
        return channelId
    }

    private fun startForegroundNotification() {
        val channelId = createNotificationChannel("my_service", "My Background Service")
        val builder = NotificationCompat.Builder(this, channelId)
        val notification = builder.setContentTitle("Digitox")
            .setContentText("Digitox is Calculating your Usage.").setSmallIcon(R.mipmap.ic_launcher)
            .build()
        // From API 34 a foreground service type must be given, and this one declares special use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE)
        } else {
            // Notification id 1 is shared by both paths, so a restart replaces the notification
            // instead of adding one.
            startForeground(1, notification)
        }
    }

    /**
     * The service cannot be bound; it is only used through start requests.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForegroundNotification()
        // If the system kills the service, it is not recreated until something starts it again.
        return START_NOT_STICKY
    }

    companion object {
        /** The enabled state the limit screens last gave each limit, by its package name. */
        private val appLimits = ConcurrentHashMap<String, Boolean>()

        /**
         * Last write wins, and since the map is private and nothing here removes entries, an
         * override lasts for the life of the process.
         */
        fun updateAppLimit(packageName: String, enabled: Boolean) {
            appLimits[packageName] = enabled
        }

        /** A limit counts as enabled as the limit screens last said, else as it is stored. */
        fun isLimitEnabled(appLimit: AppLimit): Boolean = appLimits[appLimit.packageName] ?: appLimit.isEnabled
    }
}
