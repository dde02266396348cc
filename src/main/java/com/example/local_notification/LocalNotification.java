/*
 * Schedules and cancels local notifications for a Unity game on Android. Init creates the default
 * channel on API 26 and later, where notifications need a channel to appear. SetLocalNotification
 * sets an AlarmManager alarm whose broadcast reaches LocalNotificationReceiver with the title,
 * message and id, and the receiver posts on the channel id from GetDefaultChannel.
 * CancelLocalNotification removes a pending alarm by the same id.
 */
package com.example.local_notification;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class LocalNotification {
    private static final String TAG = LocalNotification.class.getSimpleName();
    /**
     * The receiver posts on this id too, so the created channel and the posted notifications must
     * agree.
     */
    private static final String channelId = "com.example.local_notification.intent.action.LOCALPUSH";
    private static final String channelName = "Default";
    private static final String channelDes = "Default";

    //NotificationManagerを保持
    private NotificationManager mManager = null;

    /**
     * Static so the receiver can read the channel id without an instance.
     */
    public static String GetDefaultChannel() {
        return LocalNotification.channelId;
    }

    /**
     * The game object name is only logged; below API 26 nothing else happens.
     */
    public void Init(String gameObjectName) {
        Log.d(TAG, "Init:" + gameObjectName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android端末がOreo(API level 26)以上ならデフォルトとなるChannelを作成
            SettingDefaultChannels();
        }
    }

    /**
     * NotificationChannel exists only from API 26, so callers must guard with an SDK check as Init
     * does.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public void SettingDefaultChannels() {
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel androidChannel = new NotificationChannel(channelId, channelName, importance);

        // Configure the notification channel.
        androidChannel.setDescription(channelDes);


        // Sets whether notifications posted to this channel should display notification lights, on devices that support that feature.
        androidChannel.enableLights(true);
        androidChannel.enableVibration(true);
        androidChannel.setLightColor(Color.GREEN);
        androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager notificationManager = GetManager();

        notificationManager.createNotificationChannel(androidChannel);
        Log.d(TAG, "SettingDefaultChannels:");

    }


    public void SetLocalNotification(int id,String message,
                            String title,int secAfter) {
        Log.i(TAG, "sendNotification notificationId:" + String.valueOf(id) + " secAfter:" + String.valueOf(secAfter));
        Context activity = getContext();
        Intent notificationIntent = new Intent(activity, LocalNotificationReceiver.class);
        notificationIntent.putExtra("TITLE", title);
        notificationIntent.putExtra("MESSAGE", message);
        notificationIntent.putExtra("NOTIFICATION_ID", id);
        // The notification id doubles as the request code, so each id has its own alarm and
        // rescheduling an id replaces its earlier alarm.
        PendingIntent contentIntent = PendingIntent.getBroadcast(activity, id, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar alarm = Calendar.getInstance();
        alarm.setTimeInMillis(System.currentTimeMillis());
        // Delay counts from now, e.g. secAfter 3600 fires about one hour later.
        alarm.add(Calendar.SECOND, secAfter);
		Log.i(TAG, "alarm:" + alarm.toString());
		AlarmManager am = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes a sleeping device.
        am.set(AlarmManager.RTC_WAKEUP, alarm.getTimeInMillis(), contentIntent);
    }

	public void CancelLocalNotification(int id ) {
		Log.i(TAG, "CancelLocalNotification:" + String.valueOf(id ));

		Context context = UnityPlayer.currentActivity.getApplicationContext();
		Intent notificationIntent = new Intent(context, LocalNotificationReceiver.class);
		// Pending intents match on component and request code, not extras, so this bare intent
		// finds the alarm set for the same id.
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, id, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(contentIntent);
	}

    private static Context getContext() {
        return UnityPlayer.currentActivity.getApplicationContext();
    }

    //NotificationManagerを取得
    public NotificationManager GetManager(){
        // Fetched on first use and reused afterwards.
        if(mManager == null) {
            mManager = (NotificationManager)getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }

}
