/*
 * Keeps the context, text and duration given at construction; each start() call builds and shows a
 * new Toast from them.
 */
package com.fenrolio.BTmono;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a text as a Toast once started.
 */
public class Toaster {
	private Context context;
	private String text;
	private int duration;

	public Toaster(Context context, String text, int duration) {
		this.context = context;
		this.text = text;
		this.duration = duration;
	}

	public void start() {
		Toast.makeText(context, text, duration).show();
	}
}
