/*
 * Posts a notification with a fixed app title, large and small icons, an accent colour, a ticker
 * text and auto-cancel, opening contentIntent when tapped. The builder calls are the same in both
 * branches. Below Android 8.0 it builds without a channel. From 8.0 on, it first registers a
 * high-importance channel and builds against that channel's id.
 */
package com.elmetia.pp.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.elmetia.pp.R;

public class NotificationHelper {
    public static void showNotification(Context context,String contentText,int id,PendingIntent contentIntent) {
        // Notification channels exist only from API 26 (O), so older devices use the channel-less
        // builder.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle("示例应用");
            builder.setContentText(contentText);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.pp_icon));
            builder.setSmallIcon(R.drawable.pp_icon_t);
            builder.setColor(context.getResources().getColor(R.color.color_00BF70));
            builder.setWhen(System.currentTimeMillis());
            builder.setAutoCancel(true);
            // Priority 0 is the default priority. It only matters in this branch, because from API
            // 26 the channel's importance decides how the notification is shown.
            builder.setPriority(0);
            builder.setTicker("您收到一条来自示例应用的消息");
            builder.setDefaults(1);
            builder.setContentIntent(contentIntent);
            Notification n = builder.build();
            mgr.notify(id, n);
        } else {
            String id2 = "channel_id";
            String name = "notification channel";
            NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel = new NotificationChannel(id2, name, NotificationManager.IMPORTANCE_HIGH);
            // Re-creating a channel with an existing id makes no duplicate, and the system keeps
            // any importance the user has changed, so IMPORTANCE_HIGH applies only on first
            // creation.
            mgr.createNotificationChannel(mChannel);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, id2);
            builder.setContentTitle("示例应用");
            builder.setContentText(contentText);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.pp_icon));
            builder.setSmallIcon(R.drawable.pp_icon_t);
            builder.setColor(context.getResources().getColor(R.color.color_00BF70));
            builder.setWhen(System.currentTimeMillis());
            builder.setAutoCancel(true);
            builder.setTicker("您收到一条来自示例应用的消息");
            builder.setDefaults(1);
            builder.setPriority(0);
            builder.setContentIntent(contentIntent);
            Notification n = builder.build();

            // The caller's id keys the notification, so posting again with the same id replaces
            // the one already shown instead of adding another.
            mgr.notify(id, n);
        }

    }
}
