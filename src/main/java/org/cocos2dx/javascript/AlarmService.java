package org.cocos2dx.javascript;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

/**
 * The job that Notification.openNotice schedules; its job id is the notice tag. It shows the
 * notice, which opens AppActivity with the tag when tapped.
 */
public class AlarmService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        // Notification.openNotice schedules the job with the notice tag as its id.
        int tag = params.getJobId();
        new NotificationBuilder(this, tag)
                .setIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(new NoticeReceiver().getContentText(this, tag))
                .showNotification(new Intent(this, AppActivity.class), tag);
        // false: the work is done by the time this returns, so jobFinished is never needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false: a stopped job is not rescheduled.
        return false;
    }
}
