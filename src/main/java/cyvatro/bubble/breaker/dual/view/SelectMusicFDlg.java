/*
 * Lets the active player pick which of five background tracks play, storing the choice as a
 * five-character string of 1s and 0s. onCreateView reads the player's play list into the
 * checkboxes. Save writes the checkboxes back in the same order, persists the settings and game
 * records, and restarts the music. Cancel just closes the dialog.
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
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;

import cyvatro.bubble.breaker.dual.R;
import cyvatro.bubble.breaker.dual.base.AppSettings;
import cyvatro.bubble.breaker.dual.persist.PersistData;
import cyvatro.bubble.breaker.dual.util.CyvaTroMediaPlayer;
import cyvatro.bubble.breaker.dual.util.PersistManager;

public class SelectMusicFDlg extends DialogFragment {
	public static final int INIT_INSTALL = 1;
	public static final int NORMAL = 2;

	private CheckBox tarregaArabe = null;
	private CheckBox tringCongSonHaTrang = null;
	private CheckBox granadoDance5 = null;
	private CheckBox peterForChau = null;
	private CheckBox romance = null;

	/**
	 * This is the default until onCreate replaces it with the argument value. An argument bundle
	 * without "mode" makes getInt return 0.
	 */
	private Integer mode = INIT_INSTALL;

	public SelectMusicFDlg() {
	}
	public static SelectMusicFDlg newInstance(Integer mode) {
		SelectMusicFDlg f = new SelectMusicFDlg();
		Bundle args = new Bundle();
		args.putInt("mode", mode);
		f.setArguments(args);
		return f;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mode = getArguments().getInt("mode");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		int[] colors = {Color.parseColor("#bfbfbf"), Color.BLACK};
		Drawable d = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
				colors);
		getDialog().getWindow().setBackgroundDrawable(d);

		View v = inflater.inflate(R.layout.select_music, container, false);
		String playList = AppSettings.get().getActivePlayerInfo().getPlayList();
		// A missing or too-short play list falls back to "11111", which turns all tracks on.
		// Characters after the fifth are ignored.
		if (playList == null || playList.length() < 5) {
			playList = "11111";
		}

		// Character order is romance, peterForChau, tarregaArabe, tringCongSonHaTrang,
		// granadoDance5. onConfigSave must write in the same order.
		this.romance = (CheckBox)v.findViewById(R.id.romance);
		this.romance.setChecked((playList.charAt(0) == '1') ? true: false);

		this.peterForChau = (CheckBox)v.findViewById(R.id.peterForChau);
		this.peterForChau.setChecked((playList.charAt(1) == '1') ? true: false);

		this.tarregaArabe = (CheckBox)v.findViewById(R.id.tarregaArabe);
		this.tarregaArabe.setChecked((playList.charAt(2) == '1') ? true: false);

		this.tringCongSonHaTrang = (CheckBox)v.findViewById(R.id.tringCongSonHaTrang);
		this.tringCongSonHaTrang.setChecked((playList.charAt(3) == '1') ? true: false);

		this.granadoDance5 = (CheckBox)v.findViewById(R.id.granadoDance5);
		this.granadoDance5.setChecked((playList.charAt(4) == '1') ? true: false);
		Button save = (Button)v.findViewById(R.id.save);
		save.setOnClickListener(saveHandler);
		Button cancel = (Button)v.findViewById(R.id.cancel);
		cancel.setOnClickListener(cancelHandler);

		return v;
	}


	private View.OnClickListener saveHandler = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			onConfigSave();
		}
	};

	private View.OnClickListener cancelHandler = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			onCancel();
		}
	};

	/**
	 * Builds the play list in the same order the view reads it. For example, only romance and
	 * granadoDance5 checked gives "10001".
	 */
	public void onConfigSave() {
		String playList = "";
		playList += this.romance.isChecked() ? "1" : "0";
		playList += this.peterForChau.isChecked() ? "1" : "0";
		playList += this.tarregaArabe.isChecked() ? "1" : "0";
		playList += this.tringCongSonHaTrang.isChecked() ? "1" : "0";
		playList += this.granadoDance5.isChecked() ? "1" : "0";
		// The play list is set on the player info before saving, so the written settings file
		// holds the new selection.
		AppSettings.get().getActivePlayerInfo().setPlayList(playList);

		// Each Save press writes both the player info and the game records from PersistData to
		// their files.
		PersistManager.get().save("settings.ser", AppSettings.get().getActivePlayerInfo());
		PersistManager.get().save("ranking.ser", PersistData.get().retrieveGameRecords());
		dismiss();

		// The music restarts after the dialog is dismissed: the current track stops first and then
		// plays again with the game activity.
		CyvaTroMediaPlayer.stopThenPlayBackgroundMusic(GameApplication.getGameActivity());
	}
	

	
	/**
	 * Closes without writing anything, so checkbox changes made in the dialog are dropped and the
	 * stored play list stays as it was.
	 */
	public void onCancel() {
		dismiss();
	}
}
