/*
 * Checks LocalNotification under Robolectric. Init creates the default channel.
 * SetLocalNotification schedules one RTC_WAKEUP alarm per id whose intent carries the title,
 * message and id, and a second call with the same id replaces the first. CancelLocalNotification
 * removes only its own id. A fired alarm posts the notification even after the activity is gone.
 * setUp gives each test a fresh activity and reads both managers through Robolectric shadows.
 */
package com.example.local_notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import jp.lanvarel.cocorosekai.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own plugin.
     */
    private final LocalNotification plugin = new LocalNotification();
    private NotificationManager manager;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This must be set again before every test, because the static field outlives tests and
        // theFiredAlarmPostsTheNotificationAfterTheGameHasGone leaves it null.
        UnityPlayer.currentActivity = activity;
        manager = activity.getSystemService(NotificationManager.class);
        alarms = shadowOf(activity.getSystemService(AlarmManager.class));
    }

    /**
     * Robolectric records the Intent inside each alarm's PendingIntent, and this reads it back so
     * its extras can be checked.
     */
    private static Intent intentOf(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent();
    }

    @Test
    public void initCreatesTheDefaultChannel() {
        plugin.Init("GameObject");
        assertNotNull(manager.getNotificationChannel(LocalNotification.GetDefaultChannel()));
    }

    @Test
    public void setSchedulesAWakeupAlarmAndTheSameIdReplacesIt() {
        // The time is taken before the calls, and the clock is read again after them, to bound the
        // trigger time. With 3600 seconds it must fall between before + 3,600,000 ms and now +
        // 3,600,000 ms, which shows the delay is in seconds and counts from wall-clock time.
        long before = System.currentTimeMillis();
        plugin.SetLocalNotification(7, "old", "Old", 60);
        // This uses the same id 7 with new text. A single alarm afterwards, carrying the second
        // call's extras, shows the call replaced the first alarm instead of adding one.
        plugin.SetLocalNotification(7, "Come back", "Title", 3600);
        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        ScheduledAlarm alarm = scheduled.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= before + 3600_000L);
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + 3600_000L);
        Intent intent = intentOf(alarm);
        assertEquals("Title", intent.getStringExtra("TITLE"));
        assertEquals("Come back", intent.getStringExtra("MESSAGE"));
        // getIntExtra falls back to 0, so a missing extra fails here because 7 is not 0.
        assertEquals(7, intent.getIntExtra("NOTIFICATION_ID", 0));
    }

    @Test
    public void cancelRemovesOnlyThatId() {
        plugin.SetLocalNotification(1, "one", "One", 60);
        plugin.SetLocalNotification(2, "two", "Two", 60);
        plugin.CancelLocalNotification(1);
        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // The alarm that survives carries id 2, so cancel matched id 1 and did not just drop the
        // first or the latest alarm.
        assertEquals(2, intentOf(scheduled.get(0)).getIntExtra("NOTIFICATION_ID", 0));
    }

    @Test
    public void theFiredAlarmPostsTheNotificationAfterTheGameHasGone() {
        plugin.SetLocalNotification(5, "Your stamina is full", "Stamina", 10);
        // Clearing the activity before the alarm fires shows that posting relies only on the
        // receiver and not on the game's activity.
        UnityPlayer.currentActivity = null;
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        // The notification is looked up by the id given to SetLocalNotification, which is the id
        // it is posted under.
        Notification posted = shadowOf(manager).getNotification(5);
        assertEquals("Stamina", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your stamina is full", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(LocalNotification.GetDefaultChannel(), posted.getChannelId());
        assertEquals(R.drawable.notify_icon, posted.getSmallIcon().getResId());
        // The mask tests only the auto-cancel bit, because other flags may also be set.
        assertEquals(Notification.FLAG_AUTO_CANCEL, posted.flags & Notification.FLAG_AUTO_CANCEL);
    }
}
