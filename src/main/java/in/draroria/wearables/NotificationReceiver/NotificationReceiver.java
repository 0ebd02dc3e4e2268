/*
 * On each broadcast it builds one reminder notification and posts it; tapping the notification
 * opens SplashActivity in a new task. The channel is registered first so that the notification has
 * a channel to post under on Android O and later. It also sets the content intent, then
 * auto-cancel, so one tap both opens the app and dismisses the reminder.
 */
package in.draroria.wearables.NotificationReceiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import in.draroria.wearables.R;
import in.draroria.wearables.activities.SplashActivity;

/**
 * Receives the daily alarm set by DashboardActivity and posts a reminder that opens the app.
 */
public class NotificationReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "daily_reminder";
    /**
     * A fixed id means each day's post replaces the earlier reminder rather than adding another
     * one.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On O and later, a notification under an unregistered channel id is not shown. Creating a
        // channel that already exists on every broadcast does no harm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent openApp = new Intent(context, SplashActivity.class);
        // NEW_TASK is needed to start an activity from a receiver's context, which is not an
        // activity. CLEAR_TASK drops any screens already in the app's task, so the app starts
        // again from splash.
        openApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on every broadcast
        // and refreshes its intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, openApp, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.notification_title))
                .setContentText(context.getString(R.string.notification_text))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
