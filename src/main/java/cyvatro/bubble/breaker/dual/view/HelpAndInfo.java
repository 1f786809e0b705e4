/*
 * Dialog showing help text together with the duel achievement ranks: each of ten medal views gets
 * its achievement's medal color, and each description view gets its name. The title comes from the
 * arguments set by newInstance. Both buttons only dismiss the dialog, and the scroll area is set
 * to half the device height when that succeeds.
 */
package cyvatro.bubble.breaker.dual.view;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cyvatro.bubble.breaker.dual.R;
import cyvatro.bubble.breaker.dual.device.DeviceConfig;
import cyvatro.bubble.breaker.dual.model.Achievement;

public class HelpAndInfo extends DialogFragment {

	private String title = null;
	private String message = null;
	private Button ok = null;
	private Button cancel = null;

	/**
	 * Shared callback whose ok does nothing, usable wherever a HintFdlgCallback is required but no
	 * action is wanted.
	 */
	public static HintFdlgCallback donothingOk = new HintFdlgCallback() {
		@Override
		public void ok() {
		}
	};

	/**
	 * Title and message travel in the arguments bundle, so onCreate can read them again after the
	 * fragment is recreated.
	 */
	public static HelpAndInfo newInstance(String title, String message) {
		HelpAndInfo helpAndInfo = new HelpAndInfo();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		helpAndInfo.setArguments(args);

		return helpAndInfo;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.title = getArguments().getString("title");
		this.message = getArguments().getString("message");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		int colors[] = { Color.parseColor("#bfbfbf"), Color.BLACK };
		GradientDrawable gradient = new GradientDrawable(
				GradientDrawable.Orientation.BOTTOM_TOP,
				colors);

		Window win = getDialog().getWindow();
		win.setBackgroundDrawable(gradient);

		View view = inflater.inflate(R.layout.help_and_info, container, false);
		try {
			ScrollView scrollView = (ScrollView) view
					.findViewById(R.id.scrollViewLayout);
			// Example: with a device height of 1920 the scroll area becomes 960; if this throws,
			// the catch leaves the height as inflated.
			scrollView.getLayoutParams().height = DeviceConfig.get().getHeight() / 2;
		} catch (Exception e) {
			// Just in case, if failed, do not change.
		}
		
		// Ten layout rows are bound in rank order from LIEUTENANT2 to COMMANDER, each to one entry
		// of Achievement.list.
		setDuelAchievementInfo(view, R.id.duelAchievement1, R.id.duelAchievement1Desc, Achievement.list.get(Achievement.LIEUTENANT2));
		setDuelAchievementInfo(view, R.id.duelAchievement2, R.id.duelAchievement2Desc, Achievement.list.get(Achievement.CAPTAIN));
		setDuelAchievementInfo(view, R.id.duelAchievement3, R.id.duelAchievement3Desc, Achievement.list.get(Achievement.CAPTAIN2));
		setDuelAchievementInfo(view, R.id.duelAchievement4, R.id.duelAchievement4Desc, Achievement.list.get(Achievement.MAJOR));
		setDuelAchievementInfo(view, R.id.duelAchievement5, R.id.duelAchievement5Desc, Achievement.list.get(Achievement.MAJOR2));
		setDuelAchievementInfo(view, R.id.duelAchievement6, R.id.duelAchievement6Desc, Achievement.list.get(Achievement.COLONEL));
		setDuelAchievementInfo(view, R.id.duelAchievement7, R.id.duelAchievement7Desc, Achievement.list.get(Achievement.COLONEL2));
		setDuelAchievementInfo(view, R.id.duelAchievement8, R.id.duelAchievement8Desc, Achievement.list.get(Achievement.GENERAL));
		setDuelAchievementInfo(view, R.id.duelAchievement9, R.id.duelAchievement9Desc, Achievement.list.get(Achievement.GENERAL2));
		setDuelAchievementInfo(view, R.id.duelAchievement10, R.id.duelAchievement10Desc, Achievement.list.get(Achievement.COMMANDER));

		ok = (Button) view.findViewById(R.id.ok);
		cancel = (Button) view.findViewById(R.id.cancel);

		// Both buttons share one handler, so OK and Cancel behave the same.
		ok.setOnClickListener(clickHandler);
		cancel.setOnClickListener(clickHandler);

		// Without a title, the text already in the layout stays.
		if (title != null) {
			TextView titleText = (TextView) view.findViewById(R.id.titleText);
			titleText.setText(this.title);
		}

		return view;
	}

	private View.OnClickListener clickHandler = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			dismiss();
		}
	};

	public interface HintFdlgCallback {
		public void ok();
	}
	
	/**
	 * Colors the medal view with the achievement's medal color and writes its name into the
	 * matching description view; both ids must exist in rootView.
	 */
	private void setDuelAchievementInfo(View rootView, int medalId, int descriptionId, Achievement achievement) {
		TextView textView = (TextView) rootView.findViewById(medalId);
		textView.setTextColor(achievement.medalColor);
		textView = (TextView) rootView.findViewById(descriptionId);
		textView.setText(achievement.achievementName);
	}
}
