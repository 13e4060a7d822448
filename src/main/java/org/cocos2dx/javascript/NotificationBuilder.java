/*
 * Wraps one of two notification builders chosen by SDK level: on O and later a platform
 * Notification.Builder with a NotificationChannel whose id is the tag as text, below O a
 * NotificationCompat.Builder. Each setter applies to whichever builder exists and returns this for
 * chaining, and showNotification attaches an activity PendingIntent and posts. Tag 0 gets a
 * low-importance silent channel; other tags get default importance with the default notification
 * sound.
 */
package org.cocos2dx.javascript;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

public class NotificationBuilder {
    /**
     * Exactly one of mBuilder and mCompatBuilder is non-null, depending on SDK level; mChannel is
     * set only on O and later.
     */
    private android.app.Notification.Builder mBuilder = null;
    private NotificationCompat.Builder mCompatBuilder = null;
    private NotificationChannel mChannel = null;
    private Context mContext;
    public NotificationBuilder(Context context, int tag){
        mContext = context;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // The channel id is the tag as text, for example 5 becomes "5", matching the channel
            // created below.
            mBuilder = new android.app.Notification.Builder(context , tag + "");
            mBuilder.setAutoCancel(true);

        }else {
            mCompatBuilder = new NotificationCompat.Builder(context);
            mCompatBuilder.setAutoCancel(true);
        }

        // Below O, tag 0 sets no defaults, so only the other tags get the default sound there.
        if(tag == 0){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                mBuilder.setDefaults(android.app.Notification.DEFAULT_SOUND);
                mChannel = new NotificationChannel(tag + "","notice", NotificationManager.IMPORTANCE_LOW);
                mChannel.enableLights(true);
                mChannel.setShowBadge(true);
                // On O and later the channel's settings decide the sound, so a null sound makes
                // this channel silent whatever the builder defaults say.
                mChannel.setSound(null,null);
            }
        }else{
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                mBuilder.setDefaults(android.app.Notification.DEFAULT_SOUND);
                mChannel = new NotificationChannel(tag + "","notice",NotificationManager.IMPORTANCE_DEFAULT);
                mChannel.enableLights(true);
                mChannel.setShowBadge(true);
                mChannel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, android.app.Notification.AUDIO_ATTRIBUTES_DEFAULT);
            }else{
                mCompatBuilder.setDefaults(android.app.Notification.DEFAULT_SOUND);
            }
        }
    }

    public NotificationBuilder setIcon(int smallIcon){
        if(mCompatBuilder != null){
            mCompatBuilder.setSmallIcon(smallIcon);
        }
        if(mBuilder != null){
            mBuilder.setSmallIcon(smallIcon);
        }
        return this;
    }

    /**
     * Only one builder exists, so the bitmap is decoded once per call.
     */
    public NotificationBuilder setLargeIcon(Context context, int resId){
        if(mCompatBuilder != null){
            mCompatBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),resId));
        }
        if(mBuilder != null){
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),resId));
        }
        return this;
    }

    /**
     * Color.parseColor throws IllegalArgumentException for unknown text; "#FF8800" is valid.
     */
    public NotificationBuilder setColor(String color){
        if(mCompatBuilder != null){
            mCompatBuilder.setColor(Color.parseColor(color));
        }
        if(mBuilder != null){
            mBuilder.setColor(Color.parseColor(color));
        }
        return this;
    }

    public NotificationBuilder setContentTitle(String title){
        if(mCompatBuilder != null){
            mCompatBuilder.setContentTitle(title);
        }
        if(mBuilder != null){
            mBuilder.setContentTitle(title);
        }
        return this;
    }

    public NotificationBuilder setContentText(String content){
        if(mCompatBuilder != null){
            mCompatBuilder.setContentText(content);
        }
        if(mBuilder != null){
            mBuilder.setContentText(content);
        }
        return this;
    }

    /**
     * A null intent returns without posting anything.
     */
    public void showNotification(Intent intent, int tag){
        if(intent == null){
            return;
        }
        intent.putExtra("tag", tag);
        PendingIntent pendingIntent;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            // Request code 0 with FLAG_UPDATE_CURRENT makes each call update the extras of an
            // earlier matching PendingIntent.
            pendingIntent = PendingIntent.getActivity(mContext,0,intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        }else{
            pendingIntent = PendingIntent.getActivity(mContext,0,intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        }
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager == null){
            return;
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            mBuilder.setContentIntent(pendingIntent);
            // The channel must exist before notify on O and later; creating it again with the same
            // id keeps the user's existing settings.
            notificationManager.createNotificationChannel(mChannel);
            // The notification id is always 0, so each new notification replaces the one currently
            // shown, whatever its tag.
            notificationManager.notify(0, mBuilder.build());
        }else{
            mCompatBuilder.setContentIntent(pendingIntent);
            notificationManager.notify(0, mCompatBuilder.build());
        }
    }
}
