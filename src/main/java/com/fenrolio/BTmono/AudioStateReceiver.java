/*
 * Reacts to Bluetooth SCO audio state broadcasts while mono mode is on (shared state 1 in
 * BTmonoVars). When the SCO link reports disconnected, it stops BTservice. If the "Restart"
 * preference is set, it also shows a toast and starts the service again in the foreground two
 * seconds later.
 */
package com.fenrolio.BTmono;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

public class AudioStateReceiver extends BroadcastReceiver {
	/**
	 * Refreshed from BTmonoVars on every broadcast, so it holds nothing between calls.
	 */
	int state;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        state = BTmonoVars.getState();
		// With state 0 the user has turned mono off, so SCO disconnects are ignored and nothing is
		// restarted.
		if (state == 1 && AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED.equals(action)) {
			int extra = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
			if (extra == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
					// Stopping runs BTservice.onDestroy, which sets state to 0 and tears down SCO;
					// the later restart runs onCreate, which sets state back to 1.
					context.stopService(new Intent(context, BTservice.class));
					boolean boolRestart = prefs(context);
					if (boolRestart) {
						Toaster reconnectToast = new Toaster(context,"BTmono is reconnecting...", Toast.LENGTH_LONG);
			 			reconnectToast.start();
					
						// The runnable outlives onReceive, so it keeps the application context
						// rather than the receiver's short-lived one.
						final Context appContext = context.getApplicationContext();
						new Handler().postDelayed(new Runnable() {
							public void run() {
								ContextCompat.startForegroundService(appContext, new Intent(appContext, BTservice.class));
							}
						}, 2000); /* wait before starting service, without holding the main thread */
					}
			}
		}
	}

	public void registerAudioFocusListener(AudioManager.OnAudioFocusChangeListener afChangeListener) {

	}
	
	public boolean prefs(Context ctx) {
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		// A missing key reads as false, so restart stays off until the user enables it.
		boolean boolRestart = prefs.getBoolean("Restart", false);
		if (boolRestart)
			return true;
		else
			return false;
	}
	
}
