/*
 * Main screen with an on/off status image and a seek bar bound to the music stream volume. The
 * on/off buttons write the shared state in BTmonoVars and start or stop BTservice. After an app
 * update raises the versionCode, it shows a what's-new dialog once. updateImages runs at each
 * lifecycle step so the image and any home widgets match the current state and the "AndroidColor"
 * preference.
 */
package com.fenrolio.BTmono;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

public class BTmono extends Activity {

  /**
   * Request code passed with the enable-Bluetooth prompt.
   */
  private final static int REQUEST_ENABLE_BT = 0;

  private ImageView bg;
  private SeekBar seekbar;
  private AudioManager am;

  int state;
  SharedPreferences preferences;
  int volume;
  
private SeekBar.OnSeekBarChangeListener VolumeChange = new SeekBar.OnSeekBarChangeListener(){	
		
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Reads the field rather than the parameter; both are the same widget because this
		// listener is only attached to it.
		progress = seekbar.getProgress();
		// Sets the system music volume directly; FLAG_SHOW_UI also shows the system volume panel.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_SHOW_UI);		
	}	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {		
    }	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {		
    }	
};

/**
 * Returns the installed versionCode, or 0 if the package lookup fails, in which case the
 * what's-new dialog never shows.
 */
private int getVersion()
{
    int v = 0;
    try 
    {
        v = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
        Log.e(this.getClass().getSimpleName(), "Name not found", e);
    }
    return v;
}

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main);
    
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    // Defaults to 0, so a fresh install with versionCode 1 or more shows the dialog. For example,
    // stored 5 and current 6 shows it once and stores 6.
    int lastVersionNo = prefs.getInt("versionNo", 0);

    int currentVersionNo = getVersion();

    if (lastVersionNo < currentVersionNo) {
      SharedPreferences.Editor editor = prefs.edit();
      editor.putInt("versionNo", currentVersionNo);
      // The new version number is written synchronously before the dialog, so the dialog is not
      // repeated on the next launch.
      editor.commit();
      //Show message on latest changes:     
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle( "What's new" );
      builder.setMessage("v1.3.3\n\n-Support newer versions of Android. Minor bug fixes.\n\n1.3.1\n\n-Minor Update - add link to device bluetooth settings under menu options.");
      builder.setPositiveButton("cool", null);
      builder.show();
    }
    updateImages(); //Check preferences, through settings option, may have set different image that needs set on start.
    seekbar=(SeekBar)findViewById(R.id.seek);
    am = (AudioManager)getSystemService(this.AUDIO_SERVICE);
    volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
    // The max is set before the progress so the current volume is not clamped to the default
    // range. The listener is attached only afterwards, so this initial setProgress does not write
    // the volume back.
    seekbar.setMax(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
    seekbar.setProgress(volume);
    seekbar.setOnSeekBarChangeListener(VolumeChange);

    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    if (!mBluetoothAdapter.isEnabled()) {
      startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
    }
  }
  
  @Override
	public void onStart() {
	  super.onStart();
  	  // preferences
	  preferences = PreferenceManager.getDefaultSharedPreferences(this);
	  // With autoOn set, every onStart turns mono on, including when the user returns from
	  // Preferences or another app.
	  boolean boolAutoOn = preferences.getBoolean("autoOn", false); //Application Preferences
	  if (boolAutoOn) {
		  On();
	  }
	  // On already redraws; this call covers the autoOn-off case.
	  updateImages();	  
  }

  @Override
  public void onRestart() {
      super.onRestart();
      updateImages();
      
  }
  
  @Override
  public void onResume() {
      super.onResume();
      updateImages();  
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
	  	  case R.id.itemDeviceSettings:
		      Intent intent = new Intent();
		      intent.setAction("android.settings.BLUETOOTH_SETTINGS");
		      this.startActivity(intent);
		      break;
	  	  case R.id.itemPrefs:
		  	  Intent intent2 = new Intent(BTmono.this, Preferences.class);
		  	  BTmono.this.startActivity(intent2);
			  break;
	  }
	  // Returns true for every item, matched or not.
	  return true;
  }
  
  public void updateImages() {	  
	  bg = (ImageView)findViewById(R.id.imageView1);

	  // preferences
	  preferences = PreferenceManager.getDefaultSharedPreferences(this);
	  // "5" is the default colour, which maps to the green image.
	  String strColor = preferences.getString("AndroidColor", "5");
	  
	  // The colour is used only while state is 1; state 0 always gives the off image.
	  int idInt = BTmonoVars.getIdFromString(strColor);	
	  bg.setBackgroundResource(idInt);
	  
	  // Global Vars
	  Context context = getApplicationContext();
	  // Update any widgets on screen with new image:
	  BTmonoWidget.UpdateImagesReceiver(context); 
	}
    
  /**
   * The View-taking signature fits an XML onClick handler; the view itself is unused.
   */
  public void ViewBTon(View view) {
	  On();
  }

  public void ViewBToff(View view) {
	  Off();
  }
  
  public void On(){
	  // State is set before starting the service so updateImages shows the on image at once;
	  // BTservice.onCreate sets 1 again when it runs.
	  BTmonoVars.setState(1);
	  Intent startIntent = new Intent(this, BTservice.class);
	  startService(startIntent);
	  updateImages();
  }
  
  public void Off() {
	  // Setting 0 first makes the redraw below show the off image even before the service's
	  // onDestroy runs.
	  BTmonoVars.setState(0);
	  Intent stopIntent = new Intent(this, BTservice.class);
	  stopService(stopIntent);
	  updateImages();
  }
  
}
