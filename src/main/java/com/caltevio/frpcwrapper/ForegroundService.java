package com.caltevio.frpcwrapper;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.ServiceCompat;

/**
 * Runs in the foreground with its notification on ACTION_START_FOREGROUND, as a service started
 * through startForegroundService must, and leaves the foreground and stops on
 * ACTION_STOP_FOREGROUND.
 */
public class ForegroundService extends Service {

    private static final String CHANNEL_ID = "Channel_id";
    private static final int NOTIFICATION_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (CRConnection.ACTION_START_FOREGROUND.equals(intent.getAction())) {
            NotificationManagerCompat.from(this).createNotificationChannel(
                    new NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                            .setName("Sharing")
                            .build());
            startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_cashravenlogo_small)
                    .setContentTitle("Sharing is on")
                    .setOngoing(true)
                    .build());
        } else if (CRConnection.ACTION_STOP_FOREGROUND.equals(intent.getAction())) {
            ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE);
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
