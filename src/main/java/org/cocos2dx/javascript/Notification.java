/*
 * Schedules and cancels delayed local notices keyed by an integer tag. On Android O and later it
 * schedules a JobScheduler job for AlarmService with the tag as job id; below O it sets an
 * RTC_WAKEUP alarm that broadcasts to NoticeReceiver. setNotice and closeNotic use ctxt, so init
 * must be called before them. pushOpenValue is a plain string that can be set and read through its
 * accessors.
 */
package org.cocos2dx.javascript;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class Notification {
    public static Context ctxt;
    public static String pushOpenValue = "-1";
    /**
     * 24*60*60*1000 = 86,400,000 ms, one day.
     */
    public static final long NOTICE_DELAY = 24*60*60*1000;

    public static void init(Context context){
        ctxt = context;
    }

    /**
     * Clears any pending notice for the tag, then schedules the new one; a non-numeric tag throws
     * NumberFormatException, and ctxt must already be set by init.
     */
    public static void setNotice(String delaySeconds, String tag){
        int id = Integer.parseInt(tag);
        clear(ctxt, id);
        openNotice(ctxt , delaySeconds , tag);
    }

    /**
     * Takes its own Context and skips clear; on O and later openNotice still cancels a job with
     * the same id.
     */
    public static void resetNotic(Context context,String delaySeconds, String tag){
        openNotice(context , delaySeconds , tag);
    }

    public static void closeNotic(String tag){
        int id = Integer.parseInt(tag);
        clear(ctxt , id);
    }

    public static void openNotice(Context context, String delaySeconds, String tag){
        if(context == null){
            return;
        }
        // The int is widened to long before multiplying, so "3600" becomes 3,600,000 ms without
        // int overflow.
        long delay = Integer.parseInt(delaySeconds);
        delay = delay * 1000;
        int id = Integer.parseInt(tag);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if(jobScheduler == null){
                return;
            }
            // Cancelling first makes the new job replace any pending job with the same id.
            jobScheduler.cancel(id);
            JobInfo.Builder jobInfoBuilder = new JobInfo.Builder(id, new ComponentName( context.getPackageName() ,
                    AlarmService.class.getName()));
            // Minimum latency and override deadline are equal, so the job is due exactly at the
            // delay; "0" runs it as soon as possible.
            jobInfoBuilder.setMinimumLatency(delay);
            jobInfoBuilder.setOverrideDeadline(delay);
            jobScheduler.schedule(jobInfoBuilder.build());
        }else{
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if(alarmManager == null){
                return;
            }
            // PendingIntent matching ignores extras, so the request code id is what keeps each
            // tag's alarm separate.
            Intent intent = new Intent(context , NoticeReceiver.class);
            intent.putExtra("tag",id);
            PendingIntent pendingIntent;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                pendingIntent = PendingIntent.getBroadcast(context,id,intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            }else{
                pendingIntent = PendingIntent.getBroadcast(context,id,intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            }
            alarmManager.set(AlarmManager.RTC_WAKEUP ,System.currentTimeMillis() + delay,pendingIntent);
        }
    }

    /**
     * Rebuilds the same Intent and request code as openNotice so the PendingIntent matches and
     * alarmManager.cancel removes that tag's alarm.
     */
    private static void clear(Context context, int tag) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if(jobScheduler != null){
                jobScheduler.cancel(tag);
            }
        }else{
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if(alarmManager == null){
                return;
            }
            Intent intent = new Intent(context , NoticeReceiver.class);
            intent.putExtra("tag", tag);
            PendingIntent pendingIntent;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                pendingIntent = PendingIntent.getBroadcast(context,tag,intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            }else{
                pendingIntent = PendingIntent.getBroadcast(context,tag,intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            }
            if(pendingIntent != null){
                alarmManager.cancel(pendingIntent);
            }
        }
    }

    public static String getPushOpenValue() {
        return pushOpenValue;
    }

    public static void setPushOpenValue(String pushOpenValue) {
        Notification.pushOpenValue = pushOpenValue;
    }
}
