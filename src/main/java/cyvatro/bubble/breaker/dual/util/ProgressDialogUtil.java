/*
 * Shows one modal, non-cancelable progress dialog at a time over the game activity. A 119-second
 * timer dismisses the dialog and posts a timeout error to the activity's handler if nothing
 * dismisses it first. Each show call first dismisses any current dialog and timer. The saved
 * message lets recover reopen the dialog later.
 */
package cyvatro.bubble.breaker.dual.util;

import android.app.ProgressDialog;
import android.util.Log;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import cyvatro.bubble.breaker.dual.R;
import cyvatro.bubble.breaker.dual.view.GameApplication;

public class ProgressDialogUtil {
	private static ProgressDialog 	s_pd;
	private static Timer			s_cleanupTimer;
	/**
	 * Set by show and cleared by dismiss, so recover only reopens a dialog that was never
	 * dismissed. It also stays set when showing failed and a toast was used instead.
	 */
	private static String			s_message = null;
	
	public static void recover() {
		if (s_message != null) {
			show(s_message);
		}
	}
	
	public static synchronized void show(String message) { 
		dismiss();

		// The timer is also kept in a local, so the task can check whether it is still the current
		// timer when it fires.
		final Timer timer = s_cleanupTimer = new Timer();
		s_cleanupTimer.schedule(new TimerTask(){

			@Override
			public void run() {
				timerUp(timer);
			}
			
		}, 119 * 1000);
		
		s_message = message;
		try { 
			s_pd = ProgressDialog.show(GameApplication.getGameActivity(), 
					GameApplication.getGameActivity().getResources().getString(R.string.PLEASE_WAIT), s_message, true, false);
		} catch (Exception e) {
			// When the dialog can't be shown, the message appears as a toast and no timeout runs.
			s_pd = null;
			cancelTimer();
			Toast toast = Toast.makeText(GameApplication.getGameActivity(), message, Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
	private static synchronized void timerUp(Timer timer) {
		if (timer != s_cleanupTimer) { // a later show or a dismiss has replaced this timer
			return;
		}
		cancelTimer();
		dismiss();
		GameApplication.getGameActivity().getHandler().sendMessage(MessageUtil.createExceptionMessage(GameApplication.getGameActivity().getResources().getString(R.string.TIME_OUT)));
	}
	
	public static synchronized void dismiss() {
		try {
			if (s_pd != null) {
				s_pd.dismiss();
			}
		} catch (Exception e) { 
			Log.d("CyvaTro", "dismiss() exceptioned: " + e.getMessage());
		} finally {
			s_message = null;
			s_pd = null;
			cancelTimer();
		}
		
	}
	
	private static void cancelTimer() {
		try {
			if (s_cleanupTimer != null) {
				s_cleanupTimer.cancel();
				s_cleanupTimer = null;
			}
		} catch (Exception ex) {
			Log.d("CyvaTro", "cancelTimer() exceptioned: " + ex.getMessage());
		}
		
	}
}
