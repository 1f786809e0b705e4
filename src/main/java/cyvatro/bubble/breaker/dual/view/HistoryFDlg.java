/*
 * Shows a dialog listing history entries parsed from one message string, with OK and Cancel
 * buttons mapped to named game activity actions. The newInstance overloads store every setting in
 * the fragment arguments, and onCreate copies them into fields. onCreateView then parses the
 * message into HistoryItem rows for HistoryItemArrayAdapter and sizes the list from the device
 * height. Button handling matches the hint dialog: a recognised action name runs on the game
 * activity, and then the dialog closes.
 */
package cyvatro.bubble.breaker.dual.view;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import cyvatro.bubble.breaker.dual.R;
import cyvatro.bubble.breaker.dual.adapter.HistoryItemArrayAdapter;
import cyvatro.bubble.breaker.dual.device.DeviceConfig;
import cyvatro.bubble.breaker.dual.model.HistoryItem;

public class HistoryFDlg extends DialogFragment {
	private String title = null;
	private String message = null;
	private Button ok = null;
	private Button cancel = null;
	private boolean disabledCancel = false;
	private String okCallback = null;
	private String cancelCallback = null;
	public HistoryFDlg() {
	}
	public static HistoryFDlg newInstance(String title, String message) {
		return newInstance(title, message, null);
	}
	public static HistoryFDlg newInstance(String title, String message, String okCallback) {
		return newInstance(title, message, okCallback, null, false);
	}
	public static HistoryFDlg newInstance(String title, String message, String okCallback, String cancelCallback) {
		return newInstance(title, message, okCallback, cancelCallback, false);
	}

	/**
	 * Settings are kept in the arguments bundle so they survive recreation of the fragment through
	 * the empty constructor.
	 */
	public static HistoryFDlg newInstance(String title, String message, String okCallback, String cancelCallback, boolean disabledCancel) {
		HistoryFDlg f = new HistoryFDlg();

		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putString("okCallback", okCallback);
		args.putString("cancelCallback", cancelCallback);
		args.putBoolean("disabledCancel", disabledCancel);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.title = getArguments().getString("title");
		this.message = getArguments().getString("message");
		this.okCallback = getArguments().getString("okCallback");
		this.cancelCallback = getArguments().getString("cancelCallback");
		this.disabledCancel = getArguments().getBoolean("disabledCancel");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// The gradient runs bottom to top, from the first colour at the bottom to black at the
		// top.
		int[] colors = {Color.parseColor("#bfbfbf"), Color.BLACK};
		Drawable d = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
				colors);
		getDialog().getWindow().setBackgroundDrawable(d);

		View v = inflater.inflate(R.layout.history, container, false);
		this.ok = v.findViewById(R.id.ok);
		this.cancel = v.findViewById(R.id.cancel);
		ok.setOnClickListener(clickHandler);
		cancel.setOnClickListener(clickHandler);
		if (this.disabledCancel) {
			cancel.setEnabled(false);
			setCancelable(false);
		}
		// The dialog is not cancelable when a cancel action exists, so that action is reached only
		// through the Cancel button and not by back press or outside touch.
		if (this.cancelCallback != null) {
			setCancelable(false);
		}

		if (this.title != null) {
			((TextView) v.findViewById(R.id.titleText)).setText(title);
		}
		// 自訂的歷史記錄Adapter
		ListView historyList = (ListView) v.findViewById(R.id.historyList);
		ViewGroup.LayoutParams historyListLayoutParams = historyList.getLayoutParams();
		// A null or empty message leaves the list without an adapter and sets its height to a
		// tenth of the DeviceConfig height. A non-empty message gets a third of that height.
		if (this.message != null && !this.message.isEmpty()) {
			// Each double space becomes " <> ", so "a  b" turns into "a <> b" before splitting.
			this.message = this.message.replace("  ", " <> ");
			// Entries are separated by periods. The regex [.] matches a literal period rather than
			// any character.
			String[] items = this.message.split("[.]");
			List<HistoryItem> historyItems = new ArrayList<HistoryItem>();
			int lastSpace;
			String mainContent;
			String date;
			for (String item : items) {
				// Text before the last space is the entry content and the text after it is the
				// date. For example, "a b c" gives content "a b" and date "c".
				lastSpace = item.lastIndexOf(" ");
				mainContent = item.substring(0, lastSpace);
				date = item.substring(lastSpace+1);
				historyItems.add(new HistoryItem(mainContent, date));
			}
			if (historyItems.size() > 0) {
				HistoryItemArrayAdapter adapter = new HistoryItemArrayAdapter(getActivity(), historyItems);
				historyList.setAdapter(adapter);
			}
			historyListLayoutParams.height = DeviceConfig.get().getHeight() / 3;
		}
		else {
			historyListLayoutParams.height = DeviceConfig.get().getHeight() / 10;
		}


		return v;
	}

	private View.OnClickListener clickHandler = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			if (v == ok) {
				if (okCallback != null) {
					switch (okCallback) {
						case "duelInvitationOk":
							GameApplication.getGameActivity().duelInvitationOk();
							break;
						case "downloadNewClientOk":
							GameApplication.getGameActivity().downloadNewClientOk();
							break;
						case "downloadDailyGameOk":
							GameApplication.getGameActivity().downloadDailyGameOk();
							break;
						case "duelAcceptanceOk":
							GameApplication.getGameActivity().duelAcceptanceOk();
							break;
						case "duelGameEndRiewOpponentMovesOk":
							GameApplication.getGameActivity().duelGameEndRiewOpponentMovesOk();
							break;
					}
				}
			}
			else if (v == cancel) {
				if (cancelCallback != null) {
					switch (cancelCallback) {
						case "duelAcceptanceCancel":
							GameApplication.getGameActivity().duelAcceptanceCancel();
							break;
						case "duelGameEndRiewOpponentMovesCancel":
							GameApplication.getGameActivity().duelGameEndRiewOpponentMovesCancel();
							break;
					}
				}
			}
			// Every click closes the dialog, after the matching action if one ran.
			HistoryFDlg.this.dismiss();
		}
	};



}
