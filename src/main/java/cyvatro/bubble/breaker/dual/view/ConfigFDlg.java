/*
 * Shows the active player's preferences from AppSettings in a dialog and, depending on a mode
 * passed at creation, either edits those preferences or asks for a name and password. The mode
 * travels through the fragment arguments: newInstance stores it, onCreate reads it back, and
 * onCreateView and the two button handlers branch on it, so creation must go through newInstance.
 * Save runs onConfigSave, which validates the name and password when needed. It then either hands
 * them to the game activity to create a server user, or updates both the active player in
 * AppSettings and the stored records in PersistData, writes both to disk and refreshes the game
 * screen. The second button either just closes the dialog or runs onConfigDelete, which removes a
 * stored player and moves the active settings to the first remaining player when the removed one
 * was active.
 */
package cyvatro.bubble.breaker.dual.view;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.Collections;
import java.util.Date;

import cyvatro.bubble.breaker.dual.R;
import cyvatro.bubble.breaker.dual.base.AppSettings;
import cyvatro.bubble.breaker.dual.base.Constants;
import cyvatro.bubble.breaker.dual.device.DeviceConfig;
import cyvatro.bubble.breaker.dual.persist.PersistData;
import cyvatro.bubble.breaker.dual.persist.PlayerInfo;
import cyvatro.bubble.breaker.dual.persist.PlayerInfoComparator;
import cyvatro.bubble.breaker.dual.util.CyvaTroMediaPlayer;
import cyvatro.bubble.breaker.dual.util.PersistManager;

public class ConfigFDlg extends DialogFragment {
    /**
     * View references are filled in onCreateView and read later by the save and delete paths, so
     * those paths assume the view has been created.
     */
    private EditText userName = null;
    private EditText userPassword = null;
    private CheckBox soundOn = null;
    private CheckBox threeD = null;
    private CheckBox oneTabBreakBubble = null;
    private CheckBox darkTheme = null;
    private CheckBox backgroundMusic = null;
    private CheckBox showBubbleBoardBorder = null;
    private CheckBox swipeUI = null;
    private CheckBox animateBubbleBreaking = null;

    public static final String s_serverDomain = "203.0.113.10";
    /**
     * INIT_INSTALL, RECREATE_USER and ADD_NEW are the modes that show the name and password fields
     * and hide most preferences; NORMAL shows only the preferences.
     */
    public static final int INIT_INSTALL = 1;
    public static final int RECREATE_USER = 2;
    public static final int NORMAL = 3;
    public static final int ADD_NEW = 4;

    /**
     * Holds INIT_INSTALL only until onCreate replaces it with the value from the arguments.
     */
    private Integer mode = INIT_INSTALL;

    /**
     * The mode goes into the argument bundle rather than a field because Android rebuilds
     * fragments with the no-argument constructor and restores only their arguments.
     */
    public static ConfigFDlg newInstance (Integer mode) {
        ConfigFDlg dlg = new ConfigFDlg();

        // Supply mode input as an argument.
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        dlg.setArguments(args);
        return dlg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        // If the fragment was made without newInstance, getArguments() returns null here; a bundle
        // without the key yields 0, which matches no mode and falls into the preferences-only
        // branch.
        mode = getArguments().getInt("mode");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature has to be requested before content is added to the dialog, which is why
        // this comes before the view is inflated and returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // With BOTTOM_TOP the first color sits at the bottom, so the background fades from light
        // gray at the bottom to black at the top.
        int[] colors = {Color.parseColor("#bfbfbf"), Color.BLACK};
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);

        getDialog().getWindow().setBackgroundDrawable(gradient);

        View view = inflater.inflate(R.layout.configfdlg, container, false);

        soundOn = (CheckBox) view.findViewById(R.id.soundOn);
        // The player stores a sound-off flag, so the box is checked when that flag is false; the
        // other boxes copy their flags directly.
        soundOn.setChecked(!AppSettings.get().getActivePlayerInfo().isSoundOff());
        threeD = (CheckBox) view.findViewById(R.id.threeD);
        threeD.setChecked(AppSettings.get().getActivePlayerInfo().is3DBubbles());
        oneTabBreakBubble = (CheckBox) view.findViewById(R.id.oneTabBreakBubble);
        oneTabBreakBubble.setChecked(AppSettings.get().getActivePlayerInfo().isOneTapBreakBubbles());
        darkTheme = (CheckBox) view.findViewById(R.id.darkTheme);
        darkTheme.setChecked(AppSettings.get().getActivePlayerInfo().isDarkTheme());
        backgroundMusic = (CheckBox) view.findViewById(R.id.backgroundMusic);
        backgroundMusic.setChecked(AppSettings.get().getActivePlayerInfo().isBackgroundMusic());
        showBubbleBoardBorder = (CheckBox) view.findViewById(R.id.showBubbleBoardBorder);
        showBubbleBoardBorder.setChecked(AppSettings.get().getActivePlayerInfo().isDrawBoardBorder());
        swipeUI = (CheckBox) view.findViewById(R.id.swipeUI);
        swipeUI.setChecked(AppSettings.get().getActivePlayerInfo().isSwipeUI());
        animateBubbleBreaking = (CheckBox) view.findViewById(R.id.animateBubbleBreak);
        animateBubbleBreaking.setChecked(AppSettings.get().getActivePlayerInfo().isAnimateBubbleBreaking());

        userName = (EditText) view.findViewById(R.id.userName);
        userName.setText(AppSettings.get().getActivePlayerInfo().getPlayerName());
        // Selecting the whole name means typing replaces it; the focus listener below later moves
        // the cursor to the end instead.
        userName.setSelection(0, userName.getText().length());
        userPassword = (EditText) view.findViewById(R.id.userPassword);
        userPassword.setTransformationMethod(new PasswordTransformationMethod());
        TextView message = (TextView) view.findViewById(R.id.message);

        // NORMAL, and any other value, gets the preferences-only layout with the credentials group
        // hidden.
        if (mode != INIT_INSTALL && mode != RECREATE_USER && mode != ADD_NEW) {
            view.findViewById(R.id.credentials).setVisibility(View.GONE);
            message.setText(GameApplication.getGameActivity().getResources().getString(R.string.SETTING_MESSAGE));
        } else {
            // INIT_INSTALL and ADD_NEW get the add-player title; RECREATE_USER keeps the layout's
            // title but gets its own message.
            if (mode == INIT_INSTALL || mode == ADD_NEW) {
                TextView titleText = (TextView) view.findViewById(R.id.titleText);
                titleText.setText(GameApplication.getGameActivity().getResources().getString(R.string.ADD_PLAYER));
            }

            if (mode == RECREATE_USER) {
                message.setText(GameApplication.getGameActivity().getResources().getString(R.string.RECREATE_USER_NOW));
            } else {
                message.setText(GameApplication.getGameActivity().getResources().getString(R.string.CREATE_NAME_PASS_NOW));
            }

            // The fields are emptied so the active player's name is not offered as the new
            // account's name.
            userName.setText("");
            userPassword.setText("");

            // The dialog cannot be dismissed by back or outside touch, and every preference box
            // except 3D is hidden, leaving name, password and 3D to fill in.
            setCancelable(false);
            soundOn.setVisibility(View.GONE);
            oneTabBreakBubble.setVisibility(View.GONE);
            backgroundMusic.setVisibility(View.GONE);
            showBubbleBoardBorder.setVisibility(View.GONE);
            swipeUI.setVisibility(View.GONE);
            animateBubbleBreaking.setVisibility(View.GONE);
            darkTheme.setVisibility(View.GONE);

            // Only ADD_NEW keeps the second button enabled among the credential modes.
            if (mode != ADD_NEW) {
                view.findViewById(R.id.delete).setEnabled(false);
            }
        }

        Button save = (Button) view.findViewById(R.id.save);
        save.setOnClickListener(saveHandler);
        Button delete = (Button) view.findViewById(R.id.delete);
        delete.setOnClickListener(deleteHandler);
        // The second button reads Cancel for ADD_NEW, NORMAL and INIT_INSTALL; RECREATE_USER keeps
        // the layout's label.
        if (mode == ADD_NEW || mode == NORMAL || mode == INIT_INSTALL) {
            delete.setText(GameApplication.getGameActivity().getResources().getString(R.string.CANCEL));
        }

        userName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Puts the cursor at the end of the name on focus, replacing the full-text
                // selection made above.
                if (hasFocus) {
                    userName.setSelection(userName.getText().length());
                }
            }
        });

        return view;
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, showing an error dialog
     * and, except for the last check, focusing the offending field. The order is empty name, name
     * length, dot or space in the name, password length, empty password, then password mismatch
     * for a stored player. For example, name "a.b" with an empty password reports only the dot. A
     * name not yet stored passes with any non-empty password within the length limit.
     */
    private boolean credentialValidation(String userName, String userPassword) {
        if (userName.equals("")) {
            HintFDlg.newInstance(GameApplication.getGameActivity().getResources().getString(R.string.ERROR),
                    GameApplication.getGameActivity().getResources().getString(R.string.MESSAGE_INVALID_NAME), null).show(getFragmentManager(), "error");
            this.userName.requestFocus();
            return false;
        }

        if (userName.length() > Constants.MAX_LEN) {
            HintFDlg.newInstance(GameApplication.getGameActivity().getResources().getString(R.string.ERROR),
                    "Name should not be longer than 12 letters", null).show(getFragmentManager(), "error");
            this.userName.requestFocus();
            return false;
        }

        if (userName.indexOf('.') >= 0 || userName.indexOf(' ') >= 0) {
            HintFDlg.newInstance(GameApplication.getGameActivity().getResources().getString(R.string.ERROR),
                    GameApplication.getGameActivity().getResources().getString(R.string.MESSAGE_CONTAIN_DOT_OR_BLANK), null).show(getFragmentManager(), "error");
            this.userName.requestFocus();
            return false;
        }

        if (userPassword.length() > Constants.MAX_LEN) {
            HintFDlg.newInstance(GameApplication.getGameActivity().getResources().getString(R.string.ERROR),
                    "Password should not be longer than 12 letters", null).show(getFragmentManager(), "error");
            this.userPassword.requestFocus();
            return false;
        }

        if (userPassword.equals("")) {
            HintFDlg.newInstance(GameApplication.getGameActivity().getResources().getString(R.string.ERROR),
                    GameApplication.getGameActivity().getResources().getString(R.string.MESSAGE_INVALID_PASS), null).show(getFragmentManager(), "error");
            this.userPassword.requestFocus();
            return false;
        }

        // An existing player must be given with its stored password
        PlayerInfo existingInfo = PersistData.get().retrievePlayerInfo(userName);
        // A null result means the name is new, so no stored password has to match.
        if (existingInfo != null && !userPassword.equals(existingInfo.getPlayerPass())) {
            HintFDlg.newInstance(GameApplication.getGameActivity().getResources().getString(R.string.ERROR),
                    GameApplication.getGameActivity().getResources().getString(R.string.INCORRECT_PASSWORD), null).show(getFragmentManager(), "error");
            return false;
        }

        return true;
    }

    /**
     * The activity receives the name and password for server user creation, and the dialog closes
     * once that call returns.
     */
    public void createdFirstUser(String userName, String userPassword) {
        GameApplication.getGameActivity().createNewServerUser(userName, userPassword);
        dismiss();
    }

    public void onConfigSave() {
        // Both values are trimmed, so " bob " is validated and compared as "bob".
        String username = userName.getText().toString().trim();
        String password = userPassword.getText().toString().trim();
        boolean nameChanged = !username.equals(AppSettings.get().getActivePlayerInfo().getPlayerName());

        // In NORMAL mode with the name unchanged, validation is skipped, so changing only a
        // preference such as dark theme saves without any password.
        if (nameChanged || mode != NORMAL) {
            if (!credentialValidation(username, password)) {
                return;
            }
        }

        // Credential modes end here; nothing is written locally by this method for them.
        if (mode == INIT_INSTALL || mode == RECREATE_USER || mode == ADD_NEW) {
            createdFirstUser(username, password);
            return;
        }

        // Three outcomes follow: the name matches a stored player, the store is full, or a new
        // player is created.
        PlayerInfo foundInfo = PersistData.get().retrievePlayerInfo(username);
        PlayerInfo newPassInfo = null;
        // The active player takes the stored player's name, score and daily game data, and the
        // checkbox values go to both the active player and the stored record. The password is
        // replaced and server validity cleared only when the name changed; in that case validation
        // has already required the typed password to match the stored one.
        if (foundInfo != null) {
            AppSettings.get().getActivePlayerInfo().setPlayerName(username);
            if (nameChanged) {
                AppSettings.get().getActivePlayerInfo().setPlayerPass(password);
                AppSettings.get().getActivePlayerInfo().setValidServerPlayer(false);
            }
            AppSettings.get().getActivePlayerInfo().setScore(foundInfo.getScore());

            AppSettings.get().getActivePlayerInfo().setDailyGameDate(foundInfo.getDailyGameDate());
            AppSettings.get().getActivePlayerInfo().setDailyGameScore(foundInfo.getDailyGameScore());
            AppSettings.get().getActivePlayerInfo().setDailyGameMaxScore(foundInfo.getDailyGameMaxScore());

            AppSettings.get().getActivePlayerInfo().setSoundOff(!soundOn.isChecked());
            AppSettings.get().getActivePlayerInfo().set3DBubbles(threeD.isChecked());
            AppSettings.get().getActivePlayerInfo().setOneTapBreakBubbles(oneTabBreakBubble.isChecked());
            AppSettings.get().getActivePlayerInfo().setDarkTheme(darkTheme.isChecked());
            AppSettings.get().getActivePlayerInfo().setBackgroundMusic(backgroundMusic.isChecked());
            AppSettings.get().getActivePlayerInfo().setDrawBoardBorder(showBubbleBoardBorder.isChecked());
            AppSettings.get().getActivePlayerInfo().setSwipeUI(swipeUI.isChecked());
            AppSettings.get().getActivePlayerInfo().setAnimateBubbleBreaking(animateBubbleBreaking.isChecked());

            // keep the UI preference id of the stored player
            AppSettings.get().getActivePlayerInfo().setUiPrefId(foundInfo.getUiPrefId());
            foundInfo.setSoundOff(!soundOn.isChecked());
            foundInfo.set3DBubbles(threeD.isChecked());
            foundInfo.setOneTapBreakBubbles(oneTabBreakBubble.isChecked());
            foundInfo.setBackgroundMusic(backgroundMusic.isChecked());
            foundInfo.setDarkTheme(darkTheme.isChecked());
            foundInfo.setDrawBoardBorder(showBubbleBoardBorder.isChecked());
            foundInfo.setSwipeUI(swipeUI.isChecked());
            foundInfo.setAnimateBubbleBreaking(animateBubbleBreaking.isChecked());

            // The stored record, now holding the new preferences, is written back into the
            // in-memory record list.
            PersistData.get().addUpdateGameRecord(foundInfo);
        } else if (PersistData.get().retrieveGameRecords().size() >= Constants.MAX_PLAYERS){
            HintFDlg.newInstance(getResources().getString(R.string.ERROR),
                    getResources().getString(R.string.MAX_PLAYER_COUNT_REACHED), null).show(getFragmentManager(), "error");
            return;
        } else {
            // Two separate objects are built with the same values: one becomes the active
            // settings, the other is stored in the records, so later edits to the active settings
            // do not change the stored object.
            newPassInfo = new PlayerInfo(username, password, Constants.PLAYER_INIT_SCORE, !soundOn.isChecked(), oneTabBreakBubble.isChecked(),
                    new Date(), 0, 0, threeD.isChecked());
            newPassInfo.setDrawBoardBorder(showBubbleBoardBorder.isChecked());
            newPassInfo.setSwipeUI(swipeUI.isChecked());
            newPassInfo.setAnimateBubbleBreaking(animateBubbleBreaking.isChecked());

            foundInfo = new PlayerInfo(username, password, Constants.PLAYER_INIT_SCORE, !soundOn.isChecked(), oneTabBreakBubble.isChecked(),
                    new Date(), 0, 0, threeD.isChecked());
            foundInfo.setDrawBoardBorder(showBubbleBoardBorder.isChecked());
            foundInfo.setSwipeUI(swipeUI.isChecked());
            foundInfo.setAnimateBubbleBreaking(animateBubbleBreaking.isChecked());
            PersistData.get().addUpdateGameRecord(foundInfo);

            AppSettings.get().setActivePlayerInfo(newPassInfo);
        }

        // Active player and the full record list are written to disk after every successful
        // non-credential save.
        PersistManager.get().save("settings.ser", AppSettings.get().getActivePlayerInfo());
        PersistManager.get().save("ranking.ser", PersistData.get().retrieveGameRecords());
        if (nameChanged) { // rearrange table
            // A new name can change the ranking order, so the in-memory records are re-sorted with
            // PlayerInfoComparator.
            Collections.sort(PersistData.get().retrieveGameRecords(), PlayerInfoComparator.get());

            // After a name change, any server connection is dropped and a fresh local game started
            // with the duel cleared, so play does not continue under the previous player.
            if (!GameApplication.getGameActivity().isDisonnected()) {
                GameApplication.getGameActivity().disconnectFromServer();
            }
            GameApplication.getGameActivity().newLocalGame();
            GameApplication.getGameActivity().clearDuelGame();
        }

        // Margins, scroll position, background and music are refreshed on every save, so changed
        // preferences take effect at once.
        DeviceConfig.get().adjustMargin();
        GameApplication.getGameActivity().calcScrollDownYForBestView(true);
        GameApplication.getGameActivity().updateBackground();

        GameApplication.getGameActivity().getGameView().invalidateRefreshOnly();
        CyvaTroMediaPlayer.stopThenPlayBackgroundMusic(GameApplication.getGameActivity());
        // With swipe turned off, the activity is moved to its first page.
        if (!swipeUI.isChecked()) {
            GameApplication.getGameActivity().moveToPage1();
        }
        dismiss();
    }

    /**
     * Unlike save, the name and password are used as typed, without trimming.
     */
    public void onConfigDelete() {
        String username = userName.getText().toString();
        String password = userPassword.getText().toString();

        if (!credentialValidation(username, password)) {
            return;
        }

        PlayerInfo foundInfo = PersistData.get().retrievePlayerInfo(username);

        // Because validation accepts unknown names, a missing player is reported at the end of
        // this method instead.
        if (foundInfo != null) {
            // Deleting the last record is refused, which guarantees getFirstPlayerProfile has a
            // record to return after a deletion.
            if (PersistData.get().retrieveGameRecords().size() == 1) {
                HintFDlg.newInstance(GameApplication.getGameActivity().getResources().getString(R.string.ERROR),
                        GameApplication.getGameActivity().getResources().getString(R.string.DELETE_LAST_NOT_ALLOW),
                        null).show(getFragmentManager(), "error");
            } else if (PersistData.get().deleteGameRecord(foundInfo)) {
                // switch config to the first stored player if the deleted one is currently in use
                if (username.equals(AppSettings.get().getActivePlayerInfo().getPlayerName())) {
                    // The active settings object is kept and updated field by field from the first
                    // remaining profile rather than replaced.
                    foundInfo = PersistData.get().getFirstPlayerProfile();
                    AppSettings.get().getActivePlayerInfo().setScore(foundInfo.getScore());
                    AppSettings.get().getActivePlayerInfo().setSoundOff(foundInfo.isSoundOff());
                    AppSettings.get().getActivePlayerInfo().setOneTapBreakBubbles(foundInfo.isOneTapBreakBubbles());
                    AppSettings.get().getActivePlayerInfo().setDarkTheme(foundInfo.isDarkTheme());
                    AppSettings.get().getActivePlayerInfo().setBackgroundMusic(foundInfo.isBackgroundMusic());

                    AppSettings.get().getActivePlayerInfo().setPlayerName(foundInfo.getPlayerName());
                    AppSettings.get().getActivePlayerInfo().setPlayerPass(foundInfo.getPlayerPass());
                    AppSettings.get().getActivePlayerInfo().setPlayDate(foundInfo.getPlayDate());

                    AppSettings.get().getActivePlayerInfo().setDailyGameDate(foundInfo.getDailyGameDate());
                    AppSettings.get().getActivePlayerInfo().setDailyGameScore(foundInfo.getDailyGameScore());
                    AppSettings.get().getActivePlayerInfo().setDrawBoardBorder(foundInfo.isDrawBoardBorder());
                    AppSettings.get().getActivePlayerInfo().setSwipeUI(foundInfo.isSwipeUI());
                    AppSettings.get().getActivePlayerInfo().setAnimateBubbleBreaking(foundInfo.isAnimateBubbleBreaking());
                }

                // Both files are saved, the screen redrawn and any server connection dropped
                // before the dialog closes; music and scroll position are refreshed after that.
                PersistManager.get().save("settings.ser", AppSettings.get().getActivePlayerInfo());
                PersistManager.get().save("ranking.ser", PersistData.get().retrieveGameRecords());
                GameApplication.getGameActivity().getGameView().invalidateRefreshOnly();
                if (!GameApplication.getGameActivity().isDisonnected()) {
                    GameApplication.getGameActivity().disconnectFromServer();
                }
                dismiss();
                CyvaTroMediaPlayer.stopThenPlayBackgroundMusic(GameApplication.getGameActivity());
                GameApplication.getGameActivity().calcScrollDownYForBestView(true);
            } else {
                HintFDlg.newInstance(GameApplication.getGameActivity().getResources().getString(R.string.ERROR),
                        "Failed to delete the player profile", null).show(getFragmentManager(), "error");
            }
        } else {
            HintFDlg.newInstance(GameApplication.getGameActivity().getResources().getString(R.string.ERROR),
                    "Player not found", null).show(getFragmentManager(), "error");
        }
    }

    /**
     * Save always goes through onConfigSave, whatever the mode.
     */
    private View.OnClickListener saveHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onConfigSave();
        }
    };

    private View.OnClickListener deleteHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // ADD_NEW and NORMAL only close the dialog; INIT_INSTALL and RECREATE_USER route to
            // onConfigDelete.
            if (mode == ADD_NEW || mode == NORMAL) {
                dismiss();
            } else {
                onConfigDelete();
            }
        }
    };
}
