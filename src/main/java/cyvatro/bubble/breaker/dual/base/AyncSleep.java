/*
 * Waits off the UI thread for the first given number of milliseconds. It then hands absPostExecute
 * the activity passed to execute, with true, or false if the sleep was interrupted.
 */
package cyvatro.bubble.breaker.dual.base;

import android.app.Activity;
import android.os.AsyncTask;

public abstract class AyncSleep<Progress> extends AsyncTask<Long, Progress, Boolean> {
	protected Activity _activity = null;

	public void execute(Activity activity, Long... sleepMs) {
		_activity = activity;
		super.execute(sleepMs);
	};
	
	@Override
	protected Boolean doInBackground(Long... sleepMs) {
		try {
			Thread.currentThread().sleep(sleepMs[0]);
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		absPostExecute(result, _activity);
	}

	public abstract void absPostExecute(Boolean result, Activity updateActivity); 
}
