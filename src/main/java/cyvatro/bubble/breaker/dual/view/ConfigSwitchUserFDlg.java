/*
 * Dialog that lets the user pick one of the stored player profiles, set sound and display options,
 * and then switch to or delete that profile. onCreateView fills the check boxes from the active
 * player held by AppSettings and fills the spinner from the records in PersistData, preselecting
 * the active player's name. The spinner listener keeps userName in step with the selection. The
 * Save and Delete buttons lead to onConfigSave and onConfigDelete, which both read userName,
 * update the active player and the stored records, write settings.ser and ranking.ser through
 * PersistManager, refresh the game view, dismiss the dialog and restart background music.
 */
package cyvatro.bubble.breaker.dual.view;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Collections;

import cyvatro.bubble.breaker.dual.R;
import cyvatro.bubble.breaker.dual.base.AppSettings;
import cyvatro.bubble.breaker.dual.device.DeviceConfig;
import cyvatro.bubble.breaker.dual.persist.PersistData;
import cyvatro.bubble.breaker.dual.persist.PlayerInfo;
import cyvatro.bubble.breaker.dual.persist.PlayerInfoComparator;
import cyvatro.bubble.breaker.dual.util.CyvaTroMediaPlayer;
import cyvatro.bubble.breaker.dual.util.PersistManager;

public class ConfigSwitchUserFDlg extends DialogFragment {
	/**
	 * Name of the entry the spinner last reported; it stays null until the spinner's listener
	 * runs, and both onConfigSave and onConfigDelete look the profile up by it.
	 */
	private String userName = null;
	private Spinner userNameSpinner = null;

	private CheckBox soundOn = null;
	private CheckBox threeD = null;
	private CheckBox oneTabBreakBubble = null;
	private CheckBox darkTheme = null;
	private CheckBox backgroundMusic = null;
	private CheckBox showBubbleBoardBorder = null;

	/**
	 * Overwritten from the "mode" argument in onCreate; INIT_INSTALL is only the value held before
	 * that.
	 */
	private Integer mode = INIT_INSTALL;
	public static final String s_serverDomain = "203.0.113.10";

	public static final int INIT_INSTALL = 1;

	/**
	 * Stores mode in the fragment arguments rather than in a constructor, so the value is
	 * available again in onCreate when the system recreates the fragment.
	 */
	public static ConfigSwitchUserFDlg newInstance(Integer mode) {
		ConfigSwitchUserFDlg configSwitchUserFDlg = new ConfigSwitchUserFDlg();
		Bundle args = new Bundle();
		args.putInt("mode", mode);
		configSwitchUserFDlg.setArguments(args);

		return configSwitchUserFDlg;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Relies on newInstance having set the arguments bundle.
		this.mode = getArguments().getInt("mode");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The no-title feature has to be requested before the dialog content is set, which is why
		// this is the first step of onCreateView.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// The first color is drawn at the bottom with BOTTOM_TOP, so the background runs from
		// light grey at the bottom to black at the top; HelpAndInfo uses the same pair.
		int colors[] = { Color.parseColor("#bfbfbf"), Color.BLACK };
		GradientDrawable gradient = new GradientDrawable(
				GradientDrawable.Orientation.BOTTOM_TOP,
				colors);

		Window win = getDialog().getWindow();
		win.setBackgroundDrawable(gradient);
		View view = inflater.inflate(R.layout.config_switch_user, container, false);

		soundOn = (CheckBox) view.findViewById(R.id.soundOn);
		// Each check box starts from the active player's current settings; soundOn is the inverse
		// of the stored soundOff flag.
		soundOn.setChecked(!AppSettings.get().getActivePlayerInfo()
				.isSoundOff());
		threeD = (CheckBox) view.findViewById(R.id.threeD);
		threeD.setChecked(AppSettings.get().getActivePlayerInfo().is3DBubbles());

		oneTabBreakBubble = (CheckBox) view
				.findViewById(R.id.oneTabBreakBubble);
		oneTabBreakBubble.setChecked(AppSettings.get()
				.getActivePlayerInfo().isOneTapBreakBubbles());

		darkTheme = (CheckBox) view.findViewById(R.id.darkTheme);
		darkTheme.setChecked(AppSettings.get().getActivePlayerInfo()
				.isDarkTheme());

		backgroundMusic = (CheckBox) view.findViewById(R.id.backgroundMusic);
		backgroundMusic.setChecked(AppSettings.get().getActivePlayerInfo()
				.isBackgroundMusic());

		showBubbleBoardBorder = (CheckBox) view
				.findViewById(R.id.showBubbleBoardBorder);
		showBubbleBoardBorder.setChecked(AppSettings.get()
				.getActivePlayerInfo().isDrawBoardBorder());
		
		userNameSpinner = (Spinner) view.findViewById(R.id.userName);
		// Spinner entries keep the order of the stored records, and the active player's position
		// becomes the first selection. For example, with records alpha, beta and gamma and beta
		// active, the index is 1; an unknown name gives 0.
		CharSequence[] userNameList = getPlayerName();
		int selectionIndex = findPlayerNameIndex(userNameList, AppSettings.get().getActivePlayerInfo().getPlayerName());
		
		// The adapter uses the game activity as its context and the spinner_text layout for each
		// row.
		ArrayAdapter userNameAA = new ArrayAdapter (GameApplication.getGameActivity(),
		        R.layout.spinner_text, userNameList);
		userNameSpinner.setAdapter(userNameAA);
		userNameSpinner.setSelection(selectionIndex);
		
		// userName is only filled through this listener, so save and delete act on whichever entry
		// the spinner last reported.
		userNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
	        @Override
	        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
	        	userName = parentView.getItemAtPosition(position).toString();
	        }

	        @Override
	        public void onNothingSelected(AdapterView<?> parentView) {
	        }

	    });

		TextView message = (TextView) view.findViewById(R.id.message);
		view.findViewById(R.id.messageLayout);
		message.setText(GameApplication.getGameActivity().getResources().getString(R.string.SELECT_TO_SWITCH_DELETE));

		Button save = (Button) view.findViewById(R.id.save);
		save.setOnClickListener(saveHandler);

		Button delete = (Button) view.findViewById(R.id.delete);
		delete.setOnClickListener(deleteHandler);

		return view;
	}

	/**
	 * Copies the names of all stored records into an array of the same length and order; an empty
	 * record list gives an empty array.
	 */
	private CharSequence[] getPlayerName() {
		ArrayList<PlayerInfo> records = PersistData.get().retrieveGameRecords();

		CharSequence[] seqList = new CharSequence[records.size()];
		for (int i = 0; i < records.size(); ++i) {
			seqList[i] = records.get(i).getPlayerName();
		}

		return seqList;
	}
	
	/**
	 * Linear search by equals; when names repeat, the first matching position wins.
	 */
	private int findPlayerNameIndex(CharSequence[] seqList, String playerName) {
		for (int i = 0; i < seqList.length; ++i) {
			if (seqList[i].equals(playerName)) {
				return i;
			}
		}
		
		// Fall back to the first entry when the name is not in the list.
		return 0;
	}

	/**
	 * Field initializers, so both handlers exist before onCreateView attaches them to the buttons.
	 */
	private View.OnClickListener saveHandler = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			onConfigSave();
		}
	};

	private View.OnClickListener deleteHandler = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			onConfigDelete();
		}
	};

	/**
	 * When a record with the chosen name exists, copies its score, daily-game values and UI
	 * preference id into the active player, and applies the check boxes to both the active player
	 * and the record. Both files are written in every case. Only when the name differs from the
	 * active one does it re-sort the ranking, disconnect and start a new local game.
	 */
	public void onConfigSave() {
		boolean userNameChanged = false;
		// Compared before anything changes, because the active player's name is overwritten a few
		// lines below.
		if (!this.userName.equals(AppSettings.get().getActivePlayerInfo().getPlayerName())) {
			userNameChanged = true;
		}
		
		// 0. determine already exist or not
		PlayerInfo playerInfo = PersistData.get().retrievePlayerInfo(this.userName);
		// If no record has this name, the whole block is skipped and the active player is saved
		// unchanged.
		if (playerInfo != null) {
			// Switch user
			
			// Active game player
			AppSettings.get().getActivePlayerInfo().setPlayerName(this.userName);			
			
			// The password is taken over only on a real switch, and the server validity flag is
			// cleared at the same time.
			if (userNameChanged) {
				// Take over the password of the selected player
				AppSettings.get().getActivePlayerInfo().setPlayerPass(playerInfo.getPlayerPass());
				AppSettings.get().getActivePlayerInfo().setValidServerPlayer(false);	
			}
			
			AppSettings.get().getActivePlayerInfo().setScore(playerInfo.getScore());
			AppSettings.get().getActivePlayerInfo().setDailyGameDate(playerInfo.getDailyGameDate());
			AppSettings.get().getActivePlayerInfo().setDailyGameScore(playerInfo.getDailyGameScore());
			AppSettings.get().getActivePlayerInfo().setDailyGameMaxScore(playerInfo.getDailyGameMaxScore());

			AppSettings.get().getActivePlayerInfo()
					.setSoundOff(!soundOn.isChecked());
			AppSettings.get().getActivePlayerInfo()
					.set3DBubbles(threeD.isChecked());
			AppSettings.get().getActivePlayerInfo()
					.setOneTapBreakBubbles(oneTabBreakBubble.isChecked());
			AppSettings.get().getActivePlayerInfo()
					.setDarkTheme(darkTheme.isChecked());
			AppSettings.get().getActivePlayerInfo()
					.setBackgroundMusic(backgroundMusic.isChecked());
			AppSettings.get().getActivePlayerInfo()
					.setDrawBoardBorder(showBubbleBoardBorder.isChecked());
			// The UI preference id has no check box, so it only flows from the record to the
			// active player.
			AppSettings.get().getActivePlayerInfo()
					.setUiPrefId(playerInfo.getUiPrefId());
			
			
			// In ranking.ser
			playerInfo.setSoundOff(!soundOn.isChecked());
			playerInfo.set3DBubbles(threeD.isChecked());
			playerInfo.setOneTapBreakBubbles(oneTabBreakBubble.isChecked());
			playerInfo.setBackgroundMusic(backgroundMusic.isChecked());
			playerInfo.setDarkTheme(darkTheme.isChecked());
			playerInfo.setDrawBoardBorder(showBubbleBoardBorder.isChecked());
			
			// Passes the changed record back to PersistData before the record list is saved below.
			PersistData.get().addUpdateGameRecord(playerInfo);
		}

		// 1. Persist Active user (AppSettings.get().getActivePlayerInfo()) in settings.ser
		PersistManager.get().save("settings.ser", AppSettings.get().getActivePlayerInfo());
		// 2. Persist All playerInfo into ranking.ser
		PersistManager.get().save("ranking.ser",
				PersistData.get().retrieveGameRecords());
		
		// The in-memory record list is sorted with PlayerInfoComparator after both files have been
		// written above.
		if (userNameChanged) {
			// Re-sort the ranking list
			Collections.sort(PersistData.get().retrieveGameRecords(), PlayerInfoComparator.get());
			if (!GameApplication.getGameActivity().isDisonnected()) {
				GameApplication.getGameActivity().disconnectFromServer();
			}
			// On an actual switch a new local game is started and then the duel game is cleared.
			GameApplication.getGameActivity().newLocalGame();
			GameApplication.getGameActivity().clearDuelGame();
		}
		
		DeviceConfig.get().adjustMargin();
		GameApplication.getGameActivity().getGameView().invalidateRefreshOnly();

		// Dismiss and the music restart run on every save, whether or not a record was found.
		dismiss();
		CyvaTroMediaPlayer.stopThenPlayBackgroundMusic(GameApplication.getGameActivity());
	}

	/**
	 * Refuses to delete when the name is not found or when only one record remains, and shows an
	 * error through HintFDlg in those cases and when the delete reports failure. If the deleted
	 * record was the active player, the active player takes every setting from the first remaining
	 * profile. After any successful delete, both files are saved, the view is refreshed, a live
	 * server connection is dropped and the dialog closes.
	 */
	public void onConfigDelete() {
		PlayerInfo playerInfo = PersistData.get().retrievePlayerInfo(this.userName);
		if (playerInfo != null) {
			// Example: with a single stored record the delete is refused, so this dialog never
			// removes the last profile and a first profile remains for the switch below.
			if (PersistData.get().retrieveGameRecords().size() == 1) {
				HintFDlg.newInstance(GameApplication.getGameActivity().getResources().getString(R.string.ERROR), GameApplication.getGameActivity().getResources().getString(R.string.DELETE_LAST_NOT_ALLOW), null).show(getFragmentManager(), "error");
			} else {
				if (PersistData.get().deleteGameRecord(playerInfo)) {
					// The active name is still unchanged at this point, so this branch runs only
					// when the deleted record was the active player.
					if (this.userName.equals(AppSettings.get().getActivePlayerInfo().getPlayerName())) {
						// Switch to the first record and save the settings.ser
						PlayerInfo first = PersistData.get().getFirstPlayerProfile();
						
						// Port data to Active data in settings.ser
						AppSettings.get().getActivePlayerInfo().setScore(first.getScore());	
						AppSettings.get().getActivePlayerInfo().setSoundOff(first.isSoundOff());
						AppSettings.get().getActivePlayerInfo().setOneTapBreakBubbles(first.isOneTapBreakBubbles());
						AppSettings.get().getActivePlayerInfo().setDarkTheme(first.isDarkTheme());
						AppSettings.get().getActivePlayerInfo().setBackgroundMusic(first.isBackgroundMusic());
						AppSettings.get().getActivePlayerInfo().setPlayerName(first.getPlayerName());				
						AppSettings.get().getActivePlayerInfo().setPlayerPass(first.getPlayerPass());	
						AppSettings.get().getActivePlayerInfo().setPlayDate(first.getPlayDate());	
						AppSettings.get().getActivePlayerInfo().setDailyGameDate(first.getDailyGameDate());	
						AppSettings.get().getActivePlayerInfo().setDailyGameScore(first.getDailyGameScore());	
						AppSettings.get().getActivePlayerInfo().setDailyGameMaxScore(first.getDailyGameMaxScore());
						AppSettings.get().getActivePlayerInfo().set3DBubbles(first.is3DBubbles());
						AppSettings.get().getActivePlayerInfo().setUiPrefId(first.getUiPrefId());
						AppSettings.get().getActivePlayerInfo().setDrawBoardBorder(first.isDrawBoardBorder());
					}
					
					// 1. Persist Active user (AppSettings.get().getActivePlayerInfo()) in settings.ser
					PersistManager.get().save("settings.ser", AppSettings.get().getActivePlayerInfo());
					// 2. Persist All playerInfo into ranking.ser
					PersistManager.get().save("ranking.ser",
							PersistData.get().retrieveGameRecords());
					
					// Refresh and disconnect happen after the files are written, whether or not
					// the deleted record was the active one.
					GameApplication.getGameActivity().getGameView().invalidateRefreshOnly();
					if (!GameApplication.getGameActivity().isDisonnected()) {
						GameApplication.getGameActivity().disconnectFromServer();
					}
					
					dismiss();
					CyvaTroMediaPlayer.stopThenPlayBackgroundMusic(GameApplication.getGameActivity());
				} else {
					// Shown when PersistData reports that the record could not be removed.
					HintFDlg.newInstance(GameApplication.getGameActivity().getResources().getString(R.string.ERROR),	"Failed to delete the player profile", null).show(getFragmentManager(), "error");
				}
			}
		} else {
			HintFDlg.newInstance(GameApplication.getGameActivity().getResources().getString(R.string.ERROR),	"Player not found", null).show(getFragmentManager(), "error");
		}
	}
}
