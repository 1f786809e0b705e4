/*
 * Runs background work behind a non-cancelable progress dialog. Subclasses supply the work and the
 * handling of its Boolean result. The dialog is shown before the work starts and dismissed after
 * the result is handled.
 */
package cyvatro.bubble.breaker.dual.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

public abstract class AsyncWaitMessageTask<Params> extends AsyncTask<Params, Void, Boolean> {
	protected Activity activity = null;
	private ProgressDialog progressDialog = null;
	private String waitMessage = null;
	
	/**
	 * Call this rather than the inherited execute: it creates the dialog that onPreExecute shows,
	 * so skipping it leaves the dialog null.
	 */
	public void execute(Activity activity, String waitMessage, Params... params) {
        this.activity = activity;
        progressDialog = new ProgressDialog(this.activity);
		this.waitMessage = waitMessage;
        super.execute(params);
	}

	@Override
	protected void onPreExecute() {
        progressDialog.setMessage(waitMessage);
        progressDialog.setCancelable(false);
        progressDialog.show();
	}

	@Override
	protected Boolean doInBackground(Params... params) {
		return doInBackgroundAbs(params);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		try {
			onPostExecuteAbs(result);
		} finally {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	protected abstract Boolean doInBackgroundAbs(Params... params);
	
	protected abstract void onPostExecuteAbs(Boolean result);
}
