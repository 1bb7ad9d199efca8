/*
 * Foreground service whose lifetime is mono mode. onCreate sets state 1, refreshes widgets, routes
 * audio over Bluetooth SCO in a communication or call mode and posts an ongoing notification.
 * onDestroy reverses this: state 0, normal mode, SCO off, notifications cleared, and on Froyo or
 * older it may kill the process. It cannot be bound; START_STICKY lets the system recreate it
 * after a kill, which runs onCreate again.
 */
package com.fenrolio.BTmono;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

public class BTservice extends Service
{
	/**
	 * Read once when the class loads and used to pick the audio mode, the icon and the Froyo kill
	 * path.
	 */
	private static int currentapiVersion = android.os.Build.VERSION.SDK_INT;
	
	private static final String CHANNEL_ID = "Channel_1";
	
	/**
	 * Notification id for startForeground, which does not accept 0.
	 */
	private static final int BTmono_ID = 1;
	SharedPreferences preferences;
	
	private void createNotificationChannel() {
	    // Create the NotificationChannel, but only on API 26+ because
	    // the NotificationChannel class is new and not in the support library
		
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

	      // Calling this on every onCreate is harmless; creating a channel whose id already exists
	      // does not add a second one.
	      NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "BTmono Enabled", NotificationManager.IMPORTANCE_DEFAULT);
	      NotificationManager notificationManager = getSystemService(NotificationManager.class);
	      notificationManager.createNotificationChannel(channel);
	    }
	  }
	
	public class LocalBinder extends Binder {
			BTservice getService() {
				return BTservice.this;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}
	
	@Override
	public int onStartCommand(Intent startIntent, int flags, int startId) {
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		// State and widgets are updated first so the UI shows off even while audio teardown runs.
		BTmonoVars.setState(0);
		BTmonoWidget.UpdateImagesReceiver(this.getApplicationContext());
		AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);		
		// Undoes onCreate's audio setup: normal mode first, then the SCO link is stopped and
		// routing switched off.
		am.setMode(AudioManager.MODE_NORMAL);
		am.stopBluetoothSco();
		am.setBluetoothScoOn(false);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes all of this app's notifications, including the foreground one.
		mNotificationManager.cancelAll();
		
		// On API 8 or lower the process kills itself unless the "AndroidVersion" preference is
		// true; this also resets the static state to 0.
		if (currentapiVersion <= android.os.Build.VERSION_CODES.FROYO) {
		    preferences = PreferenceManager.getDefaultSharedPreferences(this);  
	        boolean boolAndroidVersion = preferences.getBoolean("AndroidVersion", false);
	        
	        if (!boolAndroidVersion) { 
			 android.os.Process.killProcess(android.os.Process.myPid());
	        }
	     } 
	}
		
		@Override
		public void onCreate() {
		BTmonoVars.setState(1);
		BTmonoWidget.UpdateImagesReceiver(this.getApplicationContext());
		AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// Starting SCO is what produces the SCO state broadcasts that AudioStateReceiver watches.
		am.setBluetoothScoOn(true);
		am.startBluetoothSco();
		
		// MODE_IN_COMMUNICATION exists from API 11; older devices fall back to MODE_IN_CALL.
		if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) { 
			am.setMode(AudioManager.MODE_IN_COMMUNICATION);
		} else {
			am.setMode(AudioManager.MODE_IN_CALL);
		}
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String strColor = preferences.getString("AndroidColor", "5");
		
		int statusbarIdInt = 0;
		// API 11 and up get the smaller status bar drawable; older devices use the full image.
		// Because state is already 1, both return the coloured drawable, or 0 for an unknown
		// colour.
		if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) { 
			statusbarIdInt = BTmonoVars.getStatusBarIdFromString(strColor);
		} else {
			statusbarIdInt = BTmonoVars.getIdFromString(strColor);
		}
		
		createNotificationChannel();
		
		Intent notificationIntent = new Intent(getBaseContext(), BTmono.class);
		PendingIntent pintent = PendingIntent.getActivity(getBaseContext(), 0, notificationIntent, 0);
				
		Notification notification = new NotificationCompat.Builder(this,CHANNEL_ID)
		.setSmallIcon(statusbarIdInt)
		.setContentTitle("BTmono")
		.setContentText("BTmono is running")
		.setPriority(NotificationCompat.PRIORITY_DEFAULT)
		.setContentIntent(pintent)
		.setAutoCancel(false)
		.build();
		
		// Must run promptly, because the widget and the receivers start this service with
		// startForegroundService.
		startForeground(BTmono_ID,notification);	
		}

	}
