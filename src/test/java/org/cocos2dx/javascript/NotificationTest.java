/*
 * Checks that Notification schedules one JobScheduler job per tag and can cancel and reschedule
 * it. It also checks that running the job through AlarmService posts the notice, and that tapping
 * the notice reopens AppActivity with the tag. runJob takes the scheduler's place: it builds
 * JobParameters carrying the pending job's id and calls onStartJob directly.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NotificationTest extends GameTestBase {

    private JobScheduler scheduler() {
        return activity.getSystemService(JobScheduler.class);
    }

    /** Runs the scheduled job of this tag as JobScheduler would; the notification it shows. */
    private android.app.Notification runJob(int tag) {
        // Only the job id is filled in; the job is looked up by the tag, so the tag serves as the
        // job id.
        JobParameters params = new JobParameters(null, null, scheduler().getPendingJob(tag).getId(),
                null, null, null, 0, false, false, false, null, null, null);
        // false means the job finished inside onStartJob and left no work running.
        assertFalse(Robolectric.setupService(AlarmService.class).onStartJob(params));
        // The notice is read back under notification id 0.
        return shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(0);
    }

    @Test
    public void setNoticeSchedulesOneJobPerTagThatCanBeCancelledAndReset() {
        // Delays are in seconds. The second call for tag 1 replaces the first, leaving one job
        // with 120 × 1000 = 120000 ms minimum latency.
        Notification.setNotice("60", "1");
        Notification.setNotice("120", "1");
        assertEquals(1, scheduler().getAllPendingJobs().size());
        assertEquals(120000, scheduler().getPendingJob(1).getMinLatencyMillis());

        Notification.closeNotic("1");
        assertNull(scheduler().getPendingJob(1));

        Notification.resetNotic(activity, "30", "1");
        assertEquals(30000, scheduler().getPendingJob(1).getMinLatencyMillis());
    }

    @Test
    public void theJobShowsTheNoticeThatOpensTheGameWithItsTag() {
        Notification.setNotice("60", "1");
        android.app.Notification shown = runJob(1);

        assertEquals(activity.getString(R.string.app_name), shown.extras.getCharSequence("android.title").toString());
        assertEquals(activity.getString(R.string.notification_content),
                shown.extras.getCharSequence("android.text").toString());
        android.content.Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), open.getComponent().getClassName());
        launch(open);
        assertEquals("1", Notification.getPushOpenValue());

        Notification.setNotice("60", "2");
        // Only tag 1 gets the notification_content text; tag 2 shows an empty text.
        assertEquals("", runJob(2).extras.getCharSequence("android.text").toString());
    }
}
