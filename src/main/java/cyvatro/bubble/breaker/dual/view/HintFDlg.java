/*
 * Shows a hint dialog with a title, a message and OK and Cancel buttons, and maps each button
 * press to a game activity action named by a string. The newInstance overloads pack every setting
 * into the fragment arguments, onCreate copies them into fields, and onCreateView builds the view
 * from those fields. Each button click runs the matching action, if any, and then closes the
 * dialog.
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
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cyvatro.bubble.breaker.dual.R;

public class HintFDlg extends DialogFragment {
	private String title = null;
	private String message = null;
	private Button ok = null;
	private Button cancel = null;
	private boolean disabledCancel = false;
	private String okCallback = null;
	private String cancelCallback = null;
	public HintFDlg() {
	}
	/**
	 * Passes a null OK action, so OK only closes the dialog.
	 */
	public static HintFDlg newInstance(String title, String message) {
		return newInstance(title, message, null);
	}
	public static HintFDlg newInstance(String title, String message, String okCallback) {
		return newInstance(title, message, okCallback, null, false);
	}
	public static HintFDlg newInstance(String title, String message, String okCallback, String cancelCallback) {
		return newInstance(title, message, okCallback, cancelCallback, false);
	}

	/**
	 * All overloads end here. Values go into the arguments bundle rather than straight into
	 * fields, so they are restored when the system recreates the fragment through the empty
	 * constructor. Null strings are stored as null and read back as null.
	 */
	public static HintFDlg newInstance(String title, String message, String okCallback, String cancelCallback, boolean disabledCancel) {
		HintFDlg f = new HintFDlg();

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
		// The window title bar is removed, so the layout's own title text is the only heading. The
		// feature is requested before the view is returned and set as the dialog's content.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// The gradient runs bottom to top: white at the bottom, fading to black at the top.
		Drawable d = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
				new int[]{Color.WHITE, Color.BLACK});
		getDialog().getWindow().setBackgroundDrawable(d);

		View v = inflater.inflate(R.layout.hint_ok_cancel, container, false);
		this.ok = v.findViewById(R.id.ok);
		this.cancel = v.findViewById(R.id.cancel);
		ok.setOnClickListener(clickHandler);
		cancel.setOnClickListener(clickHandler);
		// A disabled Cancel also blocks back press and outside touch, so OK is the only way out.
		if (this.disabledCancel) {
			cancel.setEnabled(false);
			setCancelable(false);
		}
		// With a cancel action set, back press and outside touch cannot close the dialog, so the
		// user cannot leave without pressing a button and skip that action.
		if (this.cancelCallback != null) {
			setCancelable(false);
		}

		if (this.title != null) {
			((TextView) v.findViewById(R.id.titleText)).setText(title);
		}
		if (this.message != null) {
			TextView message = v.findViewById(R.id.hint1);
			message.setText(this.message);
		}


		return v;
	}

	private View.OnClickListener clickHandler = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Only the exact names below trigger an action. Any other name runs nothing.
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
			// Runs after any click, whether or not an action matched, so every button press closes
			// the dialog.
			HintFDlg.this.dismiss();
		}
	};



}
