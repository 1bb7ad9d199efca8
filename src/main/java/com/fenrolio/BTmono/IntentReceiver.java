/*
 * Lets other apps turn mono mode on or off with the BT_ON and BT_OFF broadcasts. It sets the
 * shared state, starts or stops BTservice and refreshes the widgets; any other action is ignored.
 */
package com.fenrolio.BTmono;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;

public class IntentReceiver extends BroadcastReceiver {
	private static final String ACTION_ON = "com.fenrolio.BTmono.BT_ON";
	private static final String ACTION_OFF = "com.fenrolio.BTmono.BT_OFF";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(ACTION_ON)) {
			BTmonoVars.setState(1);
			// The foreground start is matched by BTservice calling startForeground in onCreate.
			ContextCompat.startForegroundService(context, new Intent(context, BTservice.class)); 
			BTmonoWidget.UpdateImagesReceiver(context);
		} else if (intent.getAction().equals(ACTION_OFF)) {
			BTmonoVars.setState(0);
			// Widgets are redrawn before the stop; BTservice.onDestroy redraws them again.
			BTmonoWidget.UpdateImagesReceiver(context);
			context.stopService(new Intent(context, BTservice.class));
		}
	}
}
