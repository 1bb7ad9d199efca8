/*
 * Home-screen widget that toggles mono mode. Each widget's image gets a click PendingIntent that
 * broadcasts ACTION_WIDGET_RECEIVER back to this class. onReceive starts or stops BTservice, flips
 * the BTmonoVars state and redraws all widget instances. The activity, the service and
 * IntentReceiver call the static update methods so the widgets follow state changes made
 * elsewhere. One static RemoteViews is reused for every update.
 */
package com.fenrolio.BTmono;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.widget.RemoteViews;

public class BTmonoWidget extends AppWidgetProvider {
	/**
	 * The click intent and the onReceive check must use this same string, or taps are ignored.
	 */
	private static final String ACTION_WIDGET_RECEIVER = "ActionRecieverWidget";
	private static int state;
	private static SharedPreferences preferences;
	/**
	 * Shared by every widget and every update; the package string must match the app package for
	 * the layout to load.
	 */
	private static RemoteViews views = new RemoteViews("com.fenrolio.BTmono", R.layout.widgetlayout);
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) {
		final int N = appWidgetIds.length;    
    	for (int i=0; i<N; i++) {
        int appWidgetId = appWidgetIds[i];
        Intent intent = new Intent(context, BTmonoWidget.class);
        intent.setAction(ACTION_WIDGET_RECEIVER);
        // The same request code and intent give one shared PendingIntent for all widget instances.
        PendingIntent  pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.widgetImage, pendingIntent);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    	}
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
	    state = BTmonoVars.getState();
		// Other actions, such as the system's widget update broadcast, skip the toggle and reach
		// super.onReceive, which dispatches them to onUpdate.
		if (intent.getAction().equals(ACTION_WIDGET_RECEIVER)) {
			if (state == 0) {
				// Uses the foreground start, which BTservice satisfies by calling startForeground
				// in onCreate.
				ContextCompat.startForegroundService(context, new Intent(context, BTservice.class)); 
				BTmonoVars.setState(1);
				updateImages(context, intent);
			} else {
				context.stopService(new Intent(context, BTservice.class));
				BTmonoVars.setState(0);
				updateImages(context, intent);
			}
		}
		super.onReceive(context, intent);
	}

	/**
	 * Sets the click intent again on each redraw so taps keep working. Updating by ComponentName
	 * redraws every instance of this widget at once.
	 */
	static public void updateImages(Context context, Intent intent) {		
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String strColor = preferences.getString("AndroidColor", "5");
		state = BTmonoVars.getState();		
		ComponentName cn = new ComponentName(context, BTmonoWidget.class);
		PendingIntent  pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.widgetImage, pendingIntent);
        int idInt = BTmonoVars.getIdFromString(strColor);
        views.setImageViewResource(R.id.widgetImage, idInt);
        AppWidgetManager.getInstance(context).updateAppWidget(cn, views);	
	}

	/**
	 * Builds the same toggle intent as onUpdate, so callers outside the widget keep the click
	 * behaviour intact.
	 */
	static public void UpdateImagesReceiver (Context context) {
		 Intent intent = new Intent(context, BTmonoWidget.class);
		 intent.setAction(ACTION_WIDGET_RECEIVER);
		 updateImages(context, intent);	
	}

}
