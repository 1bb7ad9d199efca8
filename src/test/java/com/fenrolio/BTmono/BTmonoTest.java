/*
 * Robolectric tests drive the app's main screen, preferences screen, service, widget and broadcast
 * receivers, then check the BTmonoVars state, AudioManager settings, drawable ids and the service
 * intents that were started or stopped. setUp resets the state and the widget's static views and
 * registers one widget before every test. Helpers build the main screen, read drawable resource
 * ids back from views, take the next started or stopped service intent, and deliver broadcasts by
 * idling the main looper. Each intent read through these helpers is consumed, so a test checks
 * them in the order they occurred.
 */
package com.fenrolio.BTmono;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/** Tests of the app, run as the manifest joins it. */
@RunWith(RobolectricTestRunner.class)
public class BTmonoTest {
	private Application app;
	/**
	 * Used to set and check the music stream volume, the SCO flag and the audio mode.
	 */
	private AudioManager am;
	private ShadowAppWidgetManager widgets;
	/**
	 * The widget the tap test clicks; its own view is not redrawn after updates, so the tests
	 * check the image through widgetImage instead.
	 */
	private int widgetId;

	@Before
	public void setUp() throws Exception {
		// Each test starts as a new process would: state 0 and fresh widget views.
		BTmonoVars.setState(0);
		// getDeclaredField with setAccessible reaches the field whatever its access, and set(null,
		// ...) works because the field is static.
		Field views = BTmonoWidget.class.getDeclaredField("views");
		views.setAccessible(true);
		app = RuntimeEnvironment.getApplication();
		views.set(null, new RemoteViews(app.getPackageName(), R.layout.widgetlayout));
		am = (AudioManager) app.getSystemService(Application.AUDIO_SERVICE);
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		widgetId = widgets.createWidget(BTmonoWidget.class, R.layout.widgetlayout);
	}

	/**
	 * Reads the background drawable's source resource id, while widgetImage reads the ImageView's
	 * foreground drawable.
	 */
	static int imageOf(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** Robolectric redraws no widget on updateAppWidget(ComponentName), so a new one shows the shared views. */
	int widgetImage() {
		// Each call adds another widget and leaves widgetId untouched.
		int id = widgets.createWidget(BTmonoWidget.class, R.layout.widgetlayout);
		ImageView image = widgets.getViewFor(id).findViewById(R.id.widgetImage);
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	static BTmono mainScreen() {
		// setup() runs create, start and resume, so launch-time behaviour such as autoOn, the
		// What's new dialog and the Bluetooth request happens on every call.
		return Robolectric.buildActivity(BTmono.class).setup().get();
	}

	Intent nextStarted() {
		// Returns null when no service start is queued; the tests rely on this with assertNull.
		return shadowOf(app).getNextStartedService();
	}

	Intent nextStopped() {
		return shadowOf(app).getNextStoppedService();
	}

	static void assertService(Intent intent) {
		// Only the target class is compared; the action and extras are not checked.
		assertEquals(BTservice.class.getName(), intent.getComponent().getClassName());
	}

	void click(Activity activity, String word) {
		ArrayList<View> found = new ArrayList<>();
		// Finds views whose text contains the word, ignoring case; the first view in traversal
		// order gets the click, and the call throws if nothing matches.
		activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	@Test
	public void mainScreenOpensWithStateVolumeWhatsNewAndBluetoothRequest() {
		// With Bluetooth disabled, the screen must ask to enable it, which is checked on the last
		// line.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		// A volume that differs from both 0 and the maximum shows that the bar's progress comes
		// from the stream volume.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
		BTmono activity = mainScreen();

		assertEquals(R.drawable.btandroid_off, imageOf(activity.findViewById(R.id.imageView1)));
		SeekBar bar = activity.findViewById(R.id.seek);
		assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
		assertEquals(4, bar.getProgress());
		// Preferences are fresh in each test, so the dialog appears on this first launch.
		assertEquals("What's new", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void onAndOffButtonsSwitchServiceStateAndImages() {
		BTmono activity = mainScreen();
		View image = activity.findViewById(R.id.imageView1);

		click(activity, "On");
		assertService(nextStarted());
		assertEquals(1, BTmonoVars.getState());
		assertEquals(R.drawable.btandroid_green, imageOf(image));
		assertEquals(R.drawable.btandroid_green, widgetImage());

		click(activity, "Off");
		assertService(nextStopped());
		assertEquals(0, BTmonoVars.getState());
		assertEquals(R.drawable.btandroid_off, imageOf(image));
		assertEquals(R.drawable.btandroid_off, widgetImage());
	}

	@Test
	public void volumeBarSetsMusicVolume() {
		BTmono activity = mainScreen();
		((SeekBar) activity.findViewById(R.id.seek)).setProgress(2);
		// Moving the bar to 2 from code must set the music stream volume to 2.
		assertEquals(2, am.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void autoOnStartsServiceWhenScreenStarts() {
		// commit() writes synchronously, so the flag is stored before the activity reads it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("autoOn", true).commit();
		mainScreen();
		assertService(nextStarted());
		assertEquals(1, BTmonoVars.getState());
	}

	@Test
	public void menuOpensBluetoothSettingsAndPreferences() {
		BTmono activity = mainScreen();
		// Drops the Bluetooth enable request and anything else started during launch, so the next
		// read returns the menu's intent.
		shadowOf(activity).clearNextStartedActivities();

		shadowOf(activity).clickMenuItem(R.id.itemDeviceSettings);
		assertEquals("android.settings.BLUETOOTH_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
		shadowOf(activity).clickMenuItem(R.id.itemPrefs);
		assertEquals(Preferences.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void preferencesStoreColorAndSwitchesThatTheAppReads() {
		Preferences prefs = Robolectric.buildActivity(Preferences.class).setup().get();
		ListPreference color = (ListPreference) prefs.findPreference("AndroidColor");
		// The default stored value is "5"; the entry at index 7 is labelled Red.
		assertEquals("5", color.getValue());
		assertEquals("Red", color.getEntries()[7]);
		((CheckBoxPreference) prefs.findPreference("autoOn")).setChecked(true);
		((CheckBoxPreference) prefs.findPreference("Restart")).setChecked(true);
		// Setting "8" is expected to select the red images on the screen, on the widget and in the
		// status bar.
		color.setValue("8");

		// Checking a CheckBoxPreference stores the value in the default shared preferences that
		// the rest of the app reads.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("Restart", false));
		BTmono activity = mainScreen();
		assertService(nextStarted());
		assertEquals(R.drawable.btandroid_red, imageOf(activity.findViewById(R.id.imageView1)));
		assertEquals(R.drawable.btandroid_red, widgetImage());
		// A new service is created after the colour change, so its foreground notification picks
		// up the red status bar icon.
		BTservice service = Robolectric.buildService(BTservice.class).create().get();
		assertEquals(R.drawable.btandroid_red_statusbar,
				shadowOf(service).getLastForegroundNotification().getSmallIcon().getResId());
	}

	@Test
	public void serviceHoldsScoWithNotificationUntilStopped() {
		// Only create() runs; no start command is needed for SCO and the notification to be
		// active.
		ServiceController<BTservice> controller = Robolectric.buildService(BTservice.class).create();
		assertTrue(am.isBluetoothScoOn());
		assertEquals(AudioManager.MODE_IN_COMMUNICATION, am.getMode());
		assertEquals(1, BTmonoVars.getState());
		Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
		// The notification must use this channel id.
		assertEquals("Channel_1", notification.getChannelId());
		assertEquals("BTmono is running", shadowOf(notification).getContentText());
		assertEquals(R.drawable.btandroid_green_statusbar, notification.getSmallIcon().getResId());
		// Tapping the notification must open the main screen.
		assertEquals(BTmono.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// destroy() must undo everything create() set up: SCO off, normal mode, no notification,
		// state 0 and the off image.
		controller.destroy();
		assertFalse(am.isBluetoothScoOn());
		assertEquals(AudioManager.MODE_NORMAL, am.getMode());
		NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(manager).size());
		assertEquals(0, BTmonoVars.getState());
		assertEquals(R.drawable.btandroid_off, widgetImage());
	}

	@Test
	public void outsideBroadcastsSwitchOnAndOff() {
		// Plain broadcasts with these actions must reach the app's receiver without any activity
		// being open.
		broadcast(new Intent("com.fenrolio.BTmono.BT_ON"));
		assertService(nextStarted());
		assertEquals(1, BTmonoVars.getState());

		broadcast(new Intent("com.fenrolio.BTmono.BT_OFF"));
		assertService(nextStopped());
		assertEquals(0, BTmonoVars.getState());
	}

	@Test
	public void widgetTapTogglesServiceAndImage() {
		View image = widgets.getViewFor(widgetId).findViewById(R.id.widgetImage);
		// Clicking fires the widget's pending intent, and idling the looper delivers it before the
		// checks.
		image.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertService(nextStarted());
		assertEquals(1, BTmonoVars.getState());
		assertEquals(R.drawable.btandroid_green, widgetImage());

		// The view is fetched again so that the second tap goes through the same widget.
		widgets.getViewFor(widgetId).findViewById(R.id.widgetImage).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertService(nextStopped());
		assertEquals(0, BTmonoVars.getState());
		assertEquals(R.drawable.btandroid_off, widgetImage());
	}

	void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		// sendBroadcast only queues delivery; idling the main looper runs the receivers before the
		// caller continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	Intent linkDrop(int state) {
		// Builds the SCO state change broadcast that the app treats as a dropped link when it
		// carries the DISCONNECTED state.
		return new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED).putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, state);
	}

	@Test
	public void linkDropRestartsOnlyWithRestartSet() {
		// State 1 marks the service as running; without Restart set, a dropped link only stops the
		// service, with no restart and no toast.
		BTmonoVars.setState(1);
		broadcast(linkDrop(AudioManager.SCO_AUDIO_STATE_DISCONNECTED));
		assertService(nextStopped());
		assertNull(nextStarted());
		assertNull(ShadowToast.getLatestToast());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("Restart", true).commit();
		BTmonoVars.setState(1);
		broadcast(linkDrop(AudioManager.SCO_AUDIO_STATE_DISCONNECTED));
		assertService(nextStopped());
		// The two-second wait must not hold the main thread: nothing starts until it has passed.
		assertNull(nextStarted());
		// Moving the clock forward by two seconds lets the delayed restart run, and it shows its
		// toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertService(nextStarted());
		assertEquals("BTmono is reconnecting...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void linkDropIgnoresOtherStatesMissingExtraAndStateOff() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("Restart", true).commit();
		BTmonoVars.setState(1);
		// A CONNECTED state and an intent with no state extra must both leave state 1 unchanged.
		broadcast(linkDrop(AudioManager.SCO_AUDIO_STATE_CONNECTED));
		broadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED));
		assertEquals(1, BTmonoVars.getState());
		BTmonoVars.setState(0);
		// With state 0, even a DISCONNECTED drop must be ignored although Restart is set.
		broadcast(linkDrop(AudioManager.SCO_AUDIO_STATE_DISCONNECTED));
		assertNull(nextStopped());
		assertNull(nextStarted());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void whatsNewShowsOncePerVersion() {
		mainScreen();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		// Clears the recorded dialog, so any dialog shown on the second launch would be detected.
		ShadowAlertDialog.reset();
		mainScreen();
		// The first launch records that the dialog was shown, so the second launch shows none.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void imageRulesFollowState() {
		// In state 0, colour "8" gives the off image and status bar id 0.
		assertEquals(R.drawable.btandroid_off, BTmonoVars.getIdFromString("8"));
		assertEquals(0, BTmonoVars.getStatusBarIdFromString("8"));
		BTmonoVars.setState(1);
		// In state 1, an unknown colour string gives 0.
		assertEquals(0, BTmonoVars.getIdFromString("x"));
	}
}
