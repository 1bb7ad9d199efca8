/*
 * Application subclass that keeps the process-wide on/off flag in a static int (0 off, 1 on). It
 * also maps the colour preference strings "1" to "9" to drawable ids for the main image and for
 * the status bar icon. The flag lives only in memory, so a new process starts with 0 whatever the
 * service was doing before.
 */
package com.fenrolio.BTmono;

import android.app.Application;
import android.widget.ImageView;

public class BTmonoVars extends Application {

	/**
	 * Starts at 0, so mono is off until something calls setState(1).
	 */
	private static int myState;
	
	ImageView bg;
	
	public static int getState() {
		return myState;
	}

	public static void setState(int state) {
		myState = state;
	}
	
	/**
	 * Maps the colour string to an image. State 0 gives the off drawable; state 1 gives the
	 * coloured one, for example "2" gives blue. Any other state, or a colour outside "1" to "9",
	 * gives 0.
	 */
	public static int getIdFromString(String strColor) {
		int state = getState();
		int idInt = 0;
		if (state == 0) {
			idInt = R.drawable.btandroid_off;
		} else if (state == 1) {
			if (strColor.equals("1")) {
			idInt = R.drawable.btandroid_black;
			} else if (strColor.equals("2")) {
			idInt = R.drawable.btandroid_blue;
			} else if (strColor.equals("3")) {
			idInt = R.drawable.btandroid_cyan;
			} else if (strColor.equals("4")) {
			idInt = R.drawable.btandroid_gray;
			} else if (strColor.equals("5")) {
			idInt = R.drawable.btandroid_green;
			} else if (strColor.equals("6")) {
			idInt = R.drawable.btandroid_pink;
			} else if (strColor.equals("7")) {
			idInt = R.drawable.btandroid_purple;
			} else if (strColor.equals("8")) {
			idInt = R.drawable.btandroid_red;
			} else if (strColor.equals("9")) {
			idInt = R.drawable.btandroid_yellow;
			}	
		}
		return idInt;
	}
	
	/**
	 * Only state 1 yields an icon; state 0 and unknown colours return 0. BTservice calls this just
	 * after setting state 1, so the colour branch is the one used.
	 */
	public static int getStatusBarIdFromString(String strColor) {
		int state = getState();
		int statusbarIdInt = 0;
		if (state == 1) {
			if (strColor.equals("1")) {
				statusbarIdInt = R.drawable.btandroid_black_statusbar;
			} else if (strColor.equals("2")) {
				statusbarIdInt = R.drawable.btandroid_blue_statusbar;
			} else if (strColor.equals("3")) {
				statusbarIdInt = R.drawable.btandroid_cyan_statusbar;
			} else if (strColor.equals("4")) {
				statusbarIdInt = R.drawable.btandroid_gray_statusbar;
			} else if (strColor.equals("5")) {
				statusbarIdInt = R.drawable.btandroid_green_statusbar;
			} else if (strColor.equals("6")) {
				statusbarIdInt = R.drawable.btandroid_pink_statusbar;
			} else if (strColor.equals("7")) {
				statusbarIdInt = R.drawable.btandroid_purple_statusbar;
			} else if (strColor.equals("8")) {
				statusbarIdInt = R.drawable.btandroid_red_statusbar;
			} else if (strColor.equals("9")) {
				statusbarIdInt = R.drawable.btandroid_yellow_statusbar;
			}
		}
		return statusbarIdInt;
	}
	
}
