/*
 * Broadcast receiver that the pre-O alarms in Notification target; onReceive does nothing, and
 * getContentText maps a notice tag to its text.
 */
package org.cocos2dx.javascript;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NoticeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    /**
     * Tags 0, 1, 3 and 7 all return the same string resource; any other tag returns "".
     */
    public String getContentText(Context context, int tag){
        if(tag == 0){
            return context.getString(R.string.notification_content);
        } else if(tag == 1){
            return context.getString(R.string.notification_content);
        }else if(tag == 3){
            return context.getString(R.string.notification_content);
        }
        else if(tag == 7){
            return context.getString(R.string.notification_content);
        }else {
            return "";
        }
    }
}
