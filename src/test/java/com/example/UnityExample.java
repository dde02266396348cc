/*
 * Drives both plugins as a game script would, under Robolectric, and prints the results instead of
 * asserting them. First it makes an activity and publishes it through UnityPlayer. It then
 * schedules two notifications, cancels one, fires the alarm that remains and lets the main looper
 * run so the notification is posted. Last, it starts a SafetyNet check and prints its state before
 * and after the queued listeners run.
 */
package com.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.example.local_notification.LocalNotification;
import com.example.safetynet.SaftyNet;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;

/** Does Unity's part: calls each job as a game script would and prints what comes back. */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The plugin methods below take no Context, so the activity is placed in this static field
        // before any of them is called.
        UnityPlayer.currentActivity = activity;
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));

        LocalNotification localNotification = new LocalNotification();
        localNotification.Init("LocalNotification");
        // Init has to come first: it creates the channel whose id is printed here. Without that
        // channel, getNotificationChannel gives null and getId throws.
        System.out.println("channel: " + manager.getNotificationChannel(LocalNotification.GetDefaultChannel()).getId());
        localNotification.SetLocalNotification(1, "Your stamina is full", "Stamina", 3600);
        localNotification.SetLocalNotification(2, "A new event has begun", "Event", 60);
        // After id 1 is cancelled, only the 60-second alarm for id 2 is left, and the loop prints
        // its extras.
        localNotification.CancelLocalNotification(1);
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            System.out.println("alarm left: " + shadowOf(alarm.operation).getSavedIntent().getExtras());
        }
        // Android fires the alarm, and the receiver declared in the manifest posts the notification.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Robolectric delivers the fired broadcast through the main looper, so idling lets the
        // receiver post before the active notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            Notification notification = posted.getNotification();
            System.out.println("posted: id " + posted.getId() + " " + notification.extras + " " + notification.getSmallIcon());
        }

        SaftyNet saftyNet = new SaftyNet();
        saftyNet.StartSaftyNet();
        // This prints before any idling, while the attestation listeners are still queued, so the
        // check still shows as active.
        System.out.println("IsActive: " + saftyNet.IsActive());
        // Running the queued listeners finishes the check, so the values printed next are the
        // final ones and IsActive is false.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("IsActive: " + saftyNet.IsActive() + ", IsCrack: " + saftyNet.IsCrack()
                + ", IsError: " + saftyNet.IsError() + ", PackageName: " + saftyNet.PackageName());
        System.out.println("ResponseString: " + saftyNet.ResponseString());
        System.out.println("ApkCDSha256: " + Arrays.toString(saftyNet.ApkCDSha256()));
    }
}
