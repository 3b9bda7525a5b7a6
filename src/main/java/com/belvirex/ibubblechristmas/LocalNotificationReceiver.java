/*
 * Turns an alarm broadcast into a posted notification. The id extra becomes the notification id,
 * and iBubbleChristmas uses the same id as the alarm's request code, so a later alarm with an
 * equal id replaces the notification already shown.
 */
package com.belvirex.ibubblechristmas;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Posts a local notification that iBubbleChristmas scheduled through AlarmManager: the app's name
 * as its title and the scheduled message as its text.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
    static final String EXTRA_ID = "id";
    static final String EXTRA_MESSAGE = "message";
    private static final String CHANNEL_ID = "local_notifications";

    @Override
    public void onReceive(Context context, Intent intent) {
        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a channel must exist before posting. Creating one that already exists
            // leaves it in place, so repeating this on each broadcast changes nothing.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(appName)
                .setContentText(intent.getStringExtra(EXTRA_MESSAGE))
                .setAutoCancel(true);
        // A missing id extra falls back to 0.
        manager.notify(intent.getIntExtra(EXTRA_ID, 0), builder.build());
    }
}
