package com.belmeno;

import android.app.Activity;

import java.util.Timer;
import java.util.TimerTask;

public class MyTimer {
	/**
	 * Repeats the callback every duration ms on the UI thread, starting at once, until the
	 * returned timer is cancelled.
	 */
	public static Timer onTimeout(final Activity ctx,final int duration,final Runnable callback){
		
		Timer myTimer = new Timer();

		myTimer.schedule(new TimerTask() {

			@Override
			public void run() {
						ctx.runOnUiThread(callback);
			}
		}, 0,duration);
		return myTimer;
	}
	
}
