/*
 * Handles the alarm broadcast from LocalNotification and posts the notification it describes. It
 * reads the title, message and id extras, builds a tap action that opens the Unity activity, picks
 * a small icon from the app's meta-data or its launcher icon, and posts on the default channel.
 */
package com.example.local_notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class LocalNotificationReceiver extends BroadcastReceiver {
    private static final String TAG = LocalNotificationReceiver.class.getSimpleName();
    
    @Override
    public void onReceive(Context context, Intent intent) {
    	Log.d(TAG,"onReceive");
        final String TITLE = intent.getStringExtra("TITLE");
        final String MESSAGE = intent.getStringExtra("MESSAGE");
        // A missing id falls back to 0.
        final int ID = intent.getIntExtra("NOTIFICATION_ID", 0);
        
        PendingIntent contentIntent;
        
		try {
			// The activity is loaded by name; if it is absent, tapping opens the app's launch activity
			// instead.
			final ClassLoader classLoader = context.getClassLoader();
			Class<?> activity = classLoader.loadClass("com.calralix.cloud.mb.ncmbgcmplugin.UnityPlayerActivity");
			if (activity == null) {
				activity = classLoader.loadClass("com.calralix.cloud.mb.ncmbgcmplugin.UnityPlayerActivity");
			}

			Intent notificationIntent = new Intent(context, activity);
			// If the activity is already running, activities above it are closed rather than
			// stacking a new copy.
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		} catch (ClassNotFoundException e) {
			// Used when the class cannot be loaded: the package's launch intent.
			contentIntent = PendingIntent.getActivity(context, 0, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT);
		}
        
        // アイコンの取得処理
    	PackageManager pkgMgr = context.getPackageManager();
    	int smallIconResId;
    	try {
	    	ApplicationInfo appInfo = pkgMgr.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	    	int id = appInfo.icon;
	    	// Bundle.getInt gives 0 when the key is absent, so 0 keeps the app icon and any other
	    	// value replaces it.
	    	int userSmallIcon = appInfo.metaData.getInt(SMALL_ICON_KEY);
	    	if( userSmallIcon != 0 ) {
	    		id = userSmallIcon;
	    	}
	    	smallIconResId = id;
    	} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
    		// If the package cannot be resolved, nothing is posted.
    		return;
    	}

		// This channel must already exist on API 26 and later, so LocalNotification.Init has to
		// run first.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context,LocalNotification.GetDefaultChannel());

        mBuilder.setContentIntent(contentIntent);
        mBuilder.setTicker(TITLE);
        mBuilder.setSmallIcon(smallIconResId);
        mBuilder.setContentTitle(TITLE);
        mBuilder.setContentText(MESSAGE);
        mBuilder.setWhen(System.currentTimeMillis());
        // Tapping dismisses the notification as well as firing contentIntent.
        mBuilder.setAutoCancel(true);

        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting again with the same id replaces the earlier notification.
		manager.notify(ID, mBuilder.build());
		Log.d(TAG,"LocalNotification");
    }

    /**
     * Name of the application-level meta-data entry read above.
     */
    static final String SMALL_ICON_KEY = "smallIcon";
}
