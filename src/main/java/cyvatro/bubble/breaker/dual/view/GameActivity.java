/*
 * Runs the bubble game screen and its client side of a line-based game server. It builds a view
 * tree around a GameView and switches among local, daily (global) and duel games, plus a replay
 * mode that plays back a stored move list. Network work runs on short-lived threads that write
 * commands through SocketUtil.ps(). Replies and engine events arrive as Messages on _handler,
 * which dispatches them on the main thread to the handle* methods. Game data lives in
 * GameApplication's shared model and state; leaving a mode stores a copy of the model that is
 * consumed when that mode is entered again. onStart decides which game to resume and starts a
 * keep-alive timer and a one-second tick timer, and onStop cancels both, stores the model copy and
 * drops the socket unless the activity is only being recreated.
 */
package cyvatro.bubble.breaker.dual.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import cyvatro.bubble.breaker.dual.R;
import cyvatro.bubble.breaker.dual.base.AppSettings;
import cyvatro.bubble.breaker.dual.base.AyncSleep;
import cyvatro.bubble.breaker.dual.base.Constants;
import cyvatro.bubble.breaker.dual.comm.BBInputActionHandler;
import cyvatro.bubble.breaker.dual.device.DeviceConfig;
import cyvatro.bubble.breaker.dual.model.Achievement;
import cyvatro.bubble.breaker.dual.model.BubbleModel;
import cyvatro.bubble.breaker.dual.model.DatedGameInfo;
import cyvatro.bubble.breaker.dual.model.DuelInfo;
import cyvatro.bubble.breaker.dual.model.ModelConstants;
import cyvatro.bubble.breaker.dual.model.PlayerScore;
import cyvatro.bubble.breaker.dual.persist.PersistData;
import cyvatro.bubble.breaker.dual.persist.PlayerInfo;
import cyvatro.bubble.breaker.dual.util.Formatter;
import cyvatro.bubble.breaker.dual.util.MessageUtil;
import cyvatro.bubble.breaker.dual.util.MiscUtil;
import cyvatro.bubble.breaker.dual.util.CyvaTroMediaPlayer;
import cyvatro.bubble.breaker.dual.util.PersistManager;
import cyvatro.bubble.breaker.dual.util.ProgressDialogUtil;
import cyvatro.bubble.breaker.dual.util.ScaleCanvasAnimator;
import cyvatro.bubble.breaker.dual.util.SocketUtil;

/**
 * Acts as the click listener for all five bottom image buttons; onClick tells them apart by
 * comparing the clicked view against the current button fields, which createView replaces on every
 * rebuild.
 */
public class GameActivity extends FragmentActivity implements View.OnClickListener {
    private static final int KEEP_ALIVE_INTERVAL = 10*1000;
    /**
     * Part of every login line: it follows the password and a dot, and android_id is appended
     * directly after it with no separator.
     */
    private static final String LATEST_VERSION = "a";
    private static boolean EASY;
    /**
     * Holds only the most recently started network thread; each connect or send call overwrites
     * it.
     */
    private static Thread s_pdThread;
    /**
     * Set true in onStart and false in onStop.
     */
    private static boolean s_appActive;
    /**
     * Static, so the secure device id is looked up only once per process, on the first onCreate.
     */
    private static String android_id;
    /**
     * Caches the four-field "ybo" replies by player name so a repeated replay request skips the
     * server; handleDailyGame clears it whenever a new daily game arrives.
     */
    private static Map<String, String[]> yesterdayGameMap = new HashMap<String, String[]>();

    /**
     * Kept between invitePlayerDuelGame, which opens the confirmation dialog, and
     * duelInvitationOk, which sends the invitation once the dialog is confirmed.
     */
    private static String tmpDuelInviteeName = null;
    /**
     * Set from an incoming duel request and read later by the accept or deny dialog callbacks,
     * which send it back to the server.
     */
    private static String tmpStrDuelInvitorName = null;
    private static int tmpIntDuelGameTime = 0;
    /**
     * Set by handleDuelGameEnd and used when the opponent's moves are replayed or named in the
     * end-of-duel dialog.
     */
    private static String tmOpponentName = null;
    /**
     * Dot-separated move list of the opponent; an empty string means none were received, which
     * changes both the end dialog text and what its OK button does.
     */
    private static String tmpOpponentMoves = null;
    /**
     * Board string of the current duel; redeemTheMoveSequence always replays from it, and
     * handleDuelGameEnd falls back to the persisted duel info when it is null.
     */
    private static String tmpDuelBubbleInfo = null;
    private static int tmpInvitorScore = 0;

    /**
     * Last replay input in the [player name, board, moves, score] layout; static so onStart can
     * restart the same replay when the activity comes back while the review flag is still set.
     */
    private static String tmGameAndMovesInfo[] = null;

    /**
     * These views are all recreated by createView, so any reference taken earlier goes stale after
     * a mode switch.
     */
    private View _bg = null;
    private GameView _gameView = null;
    private ImageButton _ibHeart = null;
    private ImageButton _ibUndo = null;
    private ImageButton _ibConnectToggle = null;
    private ImageButton _ibMenu = null;
    private ImageButton _ibUpDown = null;

    /**
     * True only when no settings file existed at launch; onStart then opens the initial player
     * dialog, and a successful server account creation clears it.
     */
    private boolean _firstTime = false;
    /**
     * Non-null only while a new server account is being created; the welcome and invalid-password
     * replies then go to the account success or failure handler instead of their normal path.
     * onStart clears both.
     */
    private String tmUserName = null;
    private String tmUserPass = null;
    /**
     * Title source for the history dialog built in handleHistory, set just before the "his"
     * request goes out.
     */
    private String tmHistoryName = null;

    private Handler _handler = null;
    /**
     * Horizontal pixels taken away from the usable width when centering the board; non-zero only
     * in landscape (see calcNavigationBarHeight).
     */
    private int _navBarHeight = 0;
    /**
     * Two timers are needed because onStop cancels both, and a cancelled java.util.Timer cannot
     * schedule again, so onStart creates fresh ones each time.
     */
    private Timer _timer = null;
    private Timer _duelTimer = null;
    /**
     * While true, two-field duel invitations are ignored in handleDuelRequest. Set when a duel
     * starts or a replay begins, cleared when the duel closes, the replay ends, or the daily or
     * local game is picked from the popup.
     */
    private volatile boolean busy = false;

    /**
     * Dialog listener that sends the "blt" command on the positive button and shows a numbered
     * error dialog on the negative button.
     */
    private DialogInterface.OnClickListener _downloadBltGameHandler = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                HintFDlg.newInstance(getResources().getString(R.string.ERROR) + " 11", "Bubble Breaker Online Dual v4.3", null).show(getSupportFragmentManager(), "error");
            } else if (which == DialogInterface.BUTTON_POSITIVE) {
                connectToServer("blt", null);
            }
        }
    };

    public GameView getGameView() {
        return _gameView;
    }

    /**
     * Order matters: PersistManager must be initialized before loadRanking and loadSettings read
     * files. setScreenFeature requests the no-title feature, which must precede the setContentView
     * inside createView, and it stores the screen size that createView's layout math reads. The
     * second updateBackground call is needed because the one inside createView runs before
     * loadSettings has set an active player, when it does nothing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static field, so only the first activity instance in the process queries the secure
        // settings.
        if (GameActivity.android_id == null) {
            GameActivity.android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        PersistManager.initialize(this);
        GameApplication.setGameActivity(this);
        setScreenFeature();
        createView();
        justifyUndoImage();
        loadRanking();
        loadSettings();
        DeviceConfig.get().adjustMargin();
        ProgressDialogUtil.recover();
        createHandler();
        updateBackground();
    }

    /**
     * getRealSize measures the whole display including the system bar areas, and DeviceConfig
     * keeps those dimensions for later layout and scroll calculations.
     */
    private void setScreenFeature() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);

        DeviceConfig.get().saveConfig(size.x, size.y);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(Color.BLACK);
    }

    /**
     * The Handler is created on the main thread without a Looper argument, so every handle* method
     * and every GameView call below runs on the UI thread even when the message was posted from a
     * socket or timer thread. Messages carrying a method key go to the server dispatch; the others
     * are checked in a fixed order of engine keys, and only the first key found is handled.
     */
    private void createHandler() {
        _handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                if (bundle.containsKey(BBInputActionHandler.METHOD_KEY)) {
                    String method = (String) bundle.get(BBInputActionHandler.METHOD_KEY);
                    // Each code matches a command word the client sends or a server push; an
                    // unknown code falls through the switch and is dropped silently. All branches
                    // except "sdc" call toString on the input value, so the sender must always
                    // include it.
                    switch (method) {
                        case "wlc_msg": // welcome message
                            handleWelcomeMessage(bundle.get(BBInputActionHandler.INPUT_KEY).toString());
                            break;
                        case "dgm": // daily game
                            handleDailyGame(bundle.get(BBInputActionHandler.INPUT_KEY).toString());
                            break;
                        case "who": // refresh on-line list
                            handleWho(bundle.get(BBInputActionHandler.INPUT_KEY).toString());
                            break;
                        case "dbs":
                            handleTodayGameBests(bundle.get(BBInputActionHandler.INPUT_KEY).toString());
                            break;
                        case "dub":
                            handleDuelGameBests(bundle.get(BBInputActionHandler.INPUT_KEY).toString());
                            break;
                        case "dud":
                            handleDuelDeny(bundle.get(BBInputActionHandler.INPUT_KEY).toString());
                            break;
                        case "dus":
                            handleDuelScoreConfirmation(bundle.get(BBInputActionHandler.INPUT_KEY).toString());
                            break;
                        case "dbu":
                            handleDuelBestUpdate(bundle.get(BBInputActionHandler.INPUT_KEY).toString());
                            break;
                        case "dul":
                            handleDuelRequest(bundle.get(BBInputActionHandler.INPUT_KEY).toString());
                            break;
                        case "duo":
                            handleDuelOnGoing(bundle.get(BBInputActionHandler.INPUT_KEY).toString());
                            break;
                        case "duu":
                            handleDuelPlayerUnavailable(bundle.get(BBInputActionHandler.INPUT_KEY).toString());
                            break;
                        case "due":
                            handleDuelGameEnd(bundle.get(BBInputActionHandler.INPUT_KEY).toString());
                            break;
                        case "abs":
                            handleAllTimeBests(bundle.get(BBInputActionHandler.INPUT_KEY).toString());
                            break;
                        case "scr":
                            handleScoreConfirmation(bundle.get(BBInputActionHandler.INPUT_KEY).toString());
                            break;
                        case "blt":
                            handleDownloadBltConfirmation(bundle.get(BBInputActionHandler.INPUT_KEY).toString());
                            break;
                        case "bsc":
                            handleBetterScore(bundle.get(BBInputActionHandler.INPUT_KEY).toString());
                            break;
                        case "ybs":
                            handleYesterdayBests(bundle.get(BBInputActionHandler.INPUT_KEY).toString());
                            break;
                        case "ybo":
                            handleYesterdayBestOf(bundle.get(BBInputActionHandler.INPUT_KEY).toString());
                            break;
                        case "his":
                            handleHistory(bundle.get(BBInputActionHandler.INPUT_KEY).toString());
                            break;
                        case "sdc":
                            handleSocketDisconnected();
                            break;
                        case "invld_pass":
                            handleInvalidPassword(bundle.get(BBInputActionHandler.INPUT_KEY).toString());
                            break;
                        case "msc_msg":
                            handleMscMessage(bundle.get(BBInputActionHandler.INPUT_KEY).toString());
                            break;
                    }
                } else if (bundle.containsKey(Constants.SECOND_TICK)) {
                    _gameView.secondUp();
                } else if (bundle.containsKey(Constants.ADD_POINTS)) {
                    _gameView.animateAddingScore(bundle.getInt(Constants.ADD_POINTS), bundle.getLong(Constants.ADD_POINTS_COUNT_NUM));
                } else if (bundle.containsKey(Constants.MOVE_X_1)) {
                    _gameView.moveToPage(bundle.getInt(Constants.MOVE_X_1));
                } else if (bundle.containsKey(Constants.END_ADD_POINTS)) {
                    _gameView.animateAddingScore(0, 0);
                } else if (bundle.containsKey(Constants.BREAK_BUBBLE)) {
                    _gameView.breakBubble();
                } else if (bundle.containsKey(Constants.NEWLY_INITAILIZED_BUBBLES)) {
                    _gameView.newlyInitializedBubbles();
                } else if (bundle.containsKey(Constants.SCALE_CANVAS)) {
                    // The same factor is applied on both axes for each animation step; the step
                    // that posts exactly 1.0f also starts the daily game download, which is how
                    // the welcome animation after account creation ends in a fresh daily board.
                    float v = bundle.getFloat(Constants.SCALE_CANVAS);
                    _gameView.scaleBy(v, v);
                    if (v == 1.0f)
                        connectToServer("dgm", getResources().getString(R.string.DAILY_GAME_DOWNLOAD));
                } else if (bundle.containsKey(Constants.EXCEPTION_KEY)) {
                    // The generic text is the fallback: if deriving the message, dismissing the
                    // progress dialog or showing the error dialog throws (for example when the
                    // fragment manager can no longer show dialogs), a toast shows whatever text
                    // was reached, and if that fails too the error is only logged.
                    String errorMessage = getResources().getString(R.string.ERROR);
                    try {
                        errorMessage = deriveExceptionMessage(bundle.get(Constants.EXCEPTION_KEY).toString());
                        ProgressDialogUtil.dismiss();
                        HintFDlg.newInstance(getResources().getString(R.string.ERROR) + " 8", errorMessage, null).show(getSupportFragmentManager(), "error");
                    } catch (Exception e) {
                        try {
                            Toast toast = Toast.makeText(GameActivity.this, errorMessage, Toast.LENGTH_LONG);
                            toast.show();
                        } catch (Exception ee) {
                            android.util.Log.d("BubbleBreaker", "GameActivity.handleMessage() exceptioned. " + ee.getMessage());
                        }
                    }
                } else if (bundle.containsKey(Constants.DISMISS_KEY)) {
                    try {
                        ProgressDialogUtil.dismiss();
                    } catch (Exception e) {
                    }
                }
            }
        };
    }

    /**
     * Switches the game view to its first page and then re-centers the board on it.
     */
    public void moveToPage1() {
        _gameView.moveToPage1();
        scrollViewToBestPosition();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * busy and any pending account credentials are reset on every start. A first run opens the
     * initial player dialog. A global game resumes a duel that still has time left, else downloads
     * the daily game if the stored date is not today, else rebuilds today's game locally. A duel
     * game whose saved time has run out is marked over and closed. A pending replay restarts from
     * the static replay input.
     */
    @Override
    protected void onStart() {
        super.onStart();
        busy = false;
        tmUserName = tmUserPass = null;
        s_appActive = true;
        if (_firstTime) {
            addPlayer(ConfigFDlg.INIT_INSTALL);
        } else if (!GameApplication.getGameState()._review) {
            if (GameApplication.getGameState()._gameMode == GameState.GLOBAL_GAME) {
                if (!recoverCurrentDuelGameIfAny()) { // no duel game in progress
                    // check if the daily game date is the same as today
                    if (!GameApplication.getGameState()._datedGameInfo.dateAsString.equals(Formatter.formatDate(new Date()))) {
                        // daily game and dateAsString are different, connect to the server
                        connectToServer("dgm", getResources().getString(R.string.DAILY_GAME_DOWNLOAD));
                    } else {
                        newDailyGame();
                    }
                }
            } else if (GameApplication.getGameState()._gameMode == GameState.DUEL_GAME) {
                try {
                    DuelInfo duelInfo = (DuelInfo) PersistManager.get().retrieve("duelinfo.ser");
                    // All four conditions must hold: the saved duel belongs to the active player,
                    // its time left is zero or less, and a stored duel model exists. Any exception
                    // in this block is swallowed so onStart still starts the music and timers.
                    if (duelInfo != null && duelInfo.playerName.equals(AppSettings.get().getActivePlayerInfo().getPlayerName()) && MiscUtil.calculateDuelGameTimeLeft(duelInfo.startTime, duelInfo.gameMinutes) <= 0 && GameApplication.getDuelGameBubbleModelBaos() != null) {
                        // the saved duel game has run out of time
                        GameApplication.getBubbleModel()._submittedScore = true;
                        GameApplication.getBubbleModel().setGameOver();
                        closeDuelGameAndRefresh();
                    }
                } catch (Exception e) {
                }
            }
            // Only on non-replay paths; a replay is rebuilt from scratch by newReviewGame instead.
            _gameView.cleanupUnfinishedBreakingBubbleAnimationIfAny();
        } else {
            newReviewGame(tmGameAndMovesInfo, GameApplication.getGameState()._gameMode);
        }
        CyvaTroMediaPlayer.playBackgroundMusic(this);
        _timer = new Timer();
        // The first keep-alive goes out after 60 s and then every 240 s for as long as the
        // activity stays started.
        _timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                keepAlive();
            }
        }, 60 * 1000, 240 * 1000);
        _duelTimer = new Timer();
        // Ticks once per second after a one-second delay; each tick updates the duel countdown and
        // posts SECOND_TICK to _handler.
        _duelTimer.schedule(getGameTimerTask(), 1000, 1000);
    }

    /**
     * Stops replay playback and both timers first, so no step or tick runs against the model being
     * stored. The current model is copied into the slot for its mode (global or duel; local games
     * are not kept), so the next onStart or mode switch can restore it. The socket is dropped only
     * for a real stop, so a rotation keeps the connection.
     */
    @Override
    protected void onStop() {
        reviewHandler.removeCallbacks(reviewRunnable);
        if (_timer != null)
            _timer.cancel();
        if (_duelTimer != null)
            _duelTimer.cancel();

        if (GameApplication.getGameState()._gameMode == GameState.GLOBAL_GAME) {
            GameApplication.setGlobalGameBubbleModelBaos(BubbleModel.cloneModel(GameApplication.getBubbleModel()));
        } else if (GameApplication.getGameState()._gameMode == GameState.DUEL_GAME) {
            GameApplication.setDuelGameBubbleModelBaos(BubbleModel.cloneModel(GameApplication.getBubbleModel()));
        }
        s_appActive = false;
        CyvaTroMediaPlayer.stopPlayBackgroundMusic();
        if (!isChangingConfigurations()) {
            _ibConnectToggle.setImageResource(R.drawable.btndisconnect);
            SocketUtil.nullifySocket();
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The unchecked cast assumes the ranking file holds the ArrayList of PlayerInfo that
     * loadSettings and the account handlers save under the same name.
     */
    private void loadRanking() {
        @SuppressWarnings("unchecked")
        ArrayList<PlayerInfo> playerList = (ArrayList<PlayerInfo>) PersistManager.get().retrieve("ranking.ser");
        PersistData.get().setGameRecords(playerList);
        _gameView.invalidate();
    }

    /**
     * With no settings file this is treated as a first install: a random name is generated and
     * passed as both of the first two PlayerInfo arguments, one object becomes the active settings
     * and a second one (differing only in its fifth argument) goes into the ranking list, and both
     * files are written at once so the next launch skips this path.
     */
    private void loadSettings() {
        PlayerInfo playerInfo = (PlayerInfo) PersistManager.get().retrieve("settings.ser");
        if (playerInfo == null) {
            _firstTime = true;
            String initPlayerName = getInitialPlayer();
            playerInfo = new PlayerInfo(initPlayerName, initPlayerName, Constants.PLAYER_INIT_SCORE, false, false, new Date(), 0, 0, true);
            PersistData.get().addUpdateGameRecord(new PlayerInfo(initPlayerName, initPlayerName, Constants.PLAYER_INIT_SCORE, false, true, new Date(), 0, 0, true));
            PersistManager.get().save("settings.ser", playerInfo);
            PersistManager.get().save("ranking.ser", PersistData.get().retrieveGameRecords());
        }
        AppSettings.get().setActivePlayerInfo(playerInfo);
    }

    /**
     * Builds the first player's name from a random list entry plus a number from 0 to 999 without
     * zero padding. Example: Math.random() = 0.5123 gives 512.3; 512.3 % 72 (the list length) =
     * 8.3, so idx 8 is "LightRed", and 512.3 % 1000 gives pin 512, for "LightRed512".
     */
    private String getInitialPlayer() {
        final String[] plyrArray = {
                "Blue", "Aqua", "Azure", "Beige", "Bisque", "Black", "DarkBlue", "DarkRed", "LightRed", "Brown", "Coral", "Crimson",
                "Gold", "Gray", "Grey", "Green", "HoneyDew", "HotPink", "Indigo", "Ivory", "Khaki", "Lavender", "Lime", "Linen",
                "Magenta", "Maroon", "Moccasin", "Navy", "OldLace", "Olive", "Orange", "Orchid", "Peru", "Pink", "Plum", "Purple",
                "Red", "LightRed", "DarkRed", "Salmon", "SeaGreen", "SeaShell", "Sienna", "Silver", "SkyBlue", "Tan", "Teal", "Thistle",
                "Tomato", "Violet", "Wheat", "White", "Yellow",
                "Apple", "Banana", "Grape", "Cherry", "Cantalop", "Durian", "Pine", "Olive", "Lemon", "Parsimon", "Apricot", "Oak", "Mangos", "Pear", "Peach", "Date", "Pecan", "Almond", "Raisin"
        };

        int idx = (int) (Math.random() * 1000 % plyrArray.length);
        int pin = (int) (Math.random() * 1000 % 1000);

        return plyrArray[idx] + pin;
    }

    /**
     * Builds a new RelativeLayout every time and installs it with setContentView, replacing the
     * previous tree, so each mode switch gets fresh buttons. The background sits at the top, the
     * GameView is centered horizontally at the top, and the bottom row holds heart, up-down and
     * undo from the left and menu with the connect toggle to its left from the right.
     */
    private void createView() {
        _gameView = new GameView(this, GameApplication.getBubbleModel(), GameApplication.getGameState());

        RelativeLayout.LayoutParams bgLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        bgLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        _bg = new View(this);
        updateBackground();

        RelativeLayout layout = new RelativeLayout(this);
        layout.addView(_bg, bgLp);

        RelativeLayout.LayoutParams rlGvp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlGvp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlGvp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layout.addView(_gameView, rlGvp);

        RelativeLayout.LayoutParams heartLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        heartLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        heartLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        _ibMenu = new ImageButton(this);
        _ibMenu.setPadding(0, 0, 0, 0);
        // The id must be set before other buttons' LEFT_OF or RIGHT_OF rules refer to it through
        // getId().
        _ibMenu.setId(R.id.menu_id);
        _ibMenu.setImageResource(R.drawable.menu);
        _ibMenu.setBackgroundColor(Color.TRANSPARENT);
        _ibMenu.setFocusableInTouchMode(true);
        // Calling setFocusable(false) after setFocusableInTouchMode(true) also clears focus in
        // touch mode, so these buttons never take focus.
        _ibMenu.setFocusable(false);
        _ibMenu.setOnClickListener(this);
        RelativeLayout.LayoutParams menuLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        menuLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        menuLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layout.addView(_ibMenu, menuLp);

        RelativeLayout.LayoutParams connectToggleLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        _ibConnectToggle = new ImageButton(this);
        _ibConnectToggle.setPadding(0, 0, 0, 0);
        _ibConnectToggle.setId(R.id.connect_toggle_id);
        if (isDisonnected()) {
            _ibConnectToggle.setImageResource(R.drawable.btndisconnect);
        } else {
            _ibConnectToggle.setImageResource(R.drawable.btnconnect);
        }
        // The rules below are added after addView; this still works because the view keeps this
        // same LayoutParams object and reads its rules when it is laid out.
        layout.addView(_ibConnectToggle, connectToggleLp);
        _ibConnectToggle.setBackgroundColor(Color.TRANSPARENT);
        connectToggleLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        connectToggleLp.addRule(RelativeLayout.LEFT_OF, _ibMenu.getId());
        _ibConnectToggle.setOnClickListener(this);
        _ibConnectToggle.setFocusableInTouchMode(true);
        _ibConnectToggle.setFocusable(false);

        _ibHeart = new ImageButton(this);
        _ibHeart.setId(R.id.heart_id);
        _ibHeart.setPadding(0, 0, 0, 0);
        _ibHeart.setImageResource(R.drawable.heart);
        _ibHeart.setBackgroundColor(Color.TRANSPARENT);
        layout.addView(_ibHeart, heartLp);
        _ibHeart.setFocusableInTouchMode(true);
        _ibHeart.setFocusable(false);
        _ibHeart.setOnClickListener(this);

        RelativeLayout.LayoutParams upDownLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        upDownLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        upDownLp.addRule(RelativeLayout.RIGHT_OF, _ibHeart.getId());
        _ibUpDown = new ImageButton(this);
        _ibUpDown.setId(R.id.updown_id);
        _ibUpDown.setPadding(0, 0, 0, 0);
        _ibUpDown.setImageResource(R.drawable.updown);
        _ibUpDown.setBackgroundColor(Color.TRANSPARENT);
        layout.addView(_ibUpDown, upDownLp);
        _ibUpDown.setOnClickListener(this);
        _ibUpDown.setFocusableInTouchMode(true);
        _ibUpDown.setFocusable(false);

        RelativeLayout.LayoutParams undoLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        undoLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        undoLp.addRule(RelativeLayout.RIGHT_OF, _ibUpDown.getId());
        _ibUndo = new ImageButton(this);
        _ibUndo.setPadding(0, 0, 0, 0);
        _ibUndo.setImageResource(R.drawable.undo);
        _ibUndo.setBackgroundColor(Color.TRANSPARENT);
        layout.addView(_ibUndo, undoLp);
        _ibUndo.setFocusableInTouchMode(true);
        _ibUndo.setFocusable(false);
        _ibUndo.setOnClickListener(this);

        // The undo button starts hidden when the model has no restorable step; a finished daily
        // game whose score is not yet submitted instead flashes it, because the button doubles as
        // the submit button (see justifyUndoImage).
        if (!GameApplication.getBubbleModel().isRestorable()) {
            disableUndo();
        } else if (GameApplication.getBubbleModel().isGameOver() && GameApplication.getGameState()._gameMode == GameState.GLOBAL_GAME && !GameApplication.getBubbleModel()._submittedScore) {
            _ibUndo.clearAnimation();
            flash(_ibUndo, 10);
        }

        setContentView(layout);
        // The vertical offset must be computed before scrolling. Example of the X centering: width
        // 1080, no navigation bar, 10 columns of 100 px gives (1080 - 0 - 1000 - 1) / 2 = 39, and
        // scrolling by -39 shifts the board 39 px right.
        calcScrollDownYForBestView(false);
        _navBarHeight = calcNavigationBarHeight();
        GameApplication.getGameState()._scrollToCenterX = (DeviceConfig.get().getWidth() - _navBarHeight - GameApplication.getBubbleModel().getCols() * GameView.BUBBLE_SIZE - 1) / 2;
        _gameView.scrollBy(-1 * GameApplication.getGameState()._scrollToCenterX, GameApplication.getGameState()._srollDownYForBestView);
        _gameView.scrollOffTopEmptyRows();
    }

    /**
     * Only in landscape does it read the system "navigation_bar_height" dimension, minus
     * DeviceConfig's letter width; portrait, a missing resource or any exception gives 0.
     */
    private int calcNavigationBarHeight() {
        try {
            if (DeviceConfig.get().isLandscapeOriented()) {
                Resources resources = getResources();
                int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    int navigation_bar_height = resources.getDimensionPixelSize(resourceId);
                    return navigation_bar_height - DeviceConfig.get().getLetterWidth();
                }
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * A negative Y scroll leaves empty space above the board, so the board sits lower: width/6, or
     * width/5 for the swipe UI or local games. Example: device width 1080 gives -180, or -216.
     * With no active player yet only the default applies. Passing true also applies the new offset
     * and redraws at once.
     */
    public void calcScrollDownYForBestView(boolean computeBestPosition) {
        GameApplication.getGameState()._srollDownYForBestView = -1 * DeviceConfig.get().getDeviceWidth() / 6;

        // swipe UI and local games are moved down a little further
        if (AppSettings.get().getActivePlayerInfo() != null && (AppSettings.get().getActivePlayerInfo().isSwipeUI() || GameApplication.getGameState()._gameMode == GameState.LOCAL_GAME)) {
            GameApplication.getGameState()._srollDownYForBestView = -1 * DeviceConfig.get().getDeviceWidth() / 5;
        }

        if (computeBestPosition) {
            scrollViewToBestPosition();
            _gameView.invalidateRefreshOnly();
        }
    }

    /**
     * Does nothing until an active player exists, which is why onCreate calls it again after
     * loadSettings.
     */
    public void updateBackground() {
        if (AppSettings.get().getActivePlayerInfo() != null) {
            if (AppSettings.get().getActivePlayerInfo().isDarkTheme()) {
                _bg.setBackgroundColor(Color.BLACK);
            } else {
                _bg.setBackgroundResource(R.drawable.landscape2);
            }
        }
    }

    /**
     * reset() clears the whole state, so the game mode and the dated daily-game info are saved
     * first and written back; callers therefore set the new mode before calling this.
     */
    private void newGameViewState() {
        int gameMode = GameApplication.getGameState()._gameMode;
        DatedGameInfo datedGameInfo = GameApplication.getGameState()._datedGameInfo;
        GameApplication.getGameState().reset();
        GameApplication.getGameState()._gameMode = gameMode;
        GameApplication.getGameState()._datedGameInfo = datedGameInfo;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The order values give the display order connect, daily, local, download, settings, which
        // is why the connect item is the one onPrepareOptionsMenu finds at index 0.
        menu.add(0, Constants.MENU_CONNECT_DISCONNECT, 0, R.string.MENU_CONNECT).setIcon(R.drawable.discnt);
        menu.add(0, Constants.MENU_DAILY_GAME, 1, R.string.MENU_DAILY_GAME).setIcon(R.drawable.dailygm);
        menu.add(0, Constants.MENU_DOWNLOAD, 3, R.string.MENU_DOWNLOAD).setIcon(R.drawable.download);
        menu.add(0, Constants.MENU_LOCAL_GAME, 2, R.string.MENU_LOCAL_GAME).setIcon(R.drawable.bbicon48);
        menu.add(0, Constants.MENU_SETTINGS, 4, R.string.MENU_SETTINGS).setIcon(R.drawable.setting);

        return true;
    }

    /**
     * Runs each time the menu is about to show, so the connect item's icon and title follow the
     * live socket state.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item0 = menu.getItem(0);
        if (isDisonnected()) {
            item0.setIcon(R.drawable.discnt);
            item0.setTitle(R.string.MENU_CONNECT);
        } else {
            item0.setIcon(R.drawable.connect);
            item0.setTitle(R.string.MENU_DISCONNECT);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case Constants.MENU_CONNECT_DISCONNECT:
                connectOrDisconnect(item);
                return true;
            case Constants.MENU_DAILY_GAME:
                dailyGame();
                return true;
            case Constants.MENU_LOCAL_GAME:
                newLocalGame();
                return true;
            case Constants.MENU_DOWNLOAD:
                HintFDlg.newInstance(getResources().getString(R.string.ABOUT), getResources().getString(R.string.ABOUT_TEXT), null).show(getSupportFragmentManager(), "about");
                return true;
            case Constants.MENU_SETTINGS:
                showConfigDialog();
                return true;
        }
        return false;
    }

    /**
     * The model of the mode being left is stored first (global) or handed to
     * navigateAwayFromDuelGame (duel). Local games are never stored, so every call generates a new
     * board. The server connection is closed at the end.
     */
    public void newLocalGame() {
        if (GameApplication.getGameState()._gameMode == GameState.GLOBAL_GAME) {
            GameApplication.setGlobalGameBubbleModelBaos(BubbleModel.cloneModel(GameApplication.getBubbleModel()));
        } else if (GameApplication.getGameState()._gameMode == GameState.DUEL_GAME) {
            navigateAwayFromDuelGame();
        }
        GameApplication.getGameState()._gameMode = GameState.LOCAL_GAME;
        GameApplication.getGameState()._review = false;
        newGameViewState();
        getLocalGame();

        createView();
        justifyUndoImage();

        disconnectFromServer();
    }

    /**
     * Stores the duel model only when an opponent is set. Leaving during a replay marks the duel
     * as an interrupted review, which submitDuelGameScore later treats as already submitted
     * instead of sending a score.
     */
    private void navigateAwayFromDuelGame() {
        if (GameApplication.getGameState()._duelInfo.opponentName != null && !GameApplication.getGameState()._duelInfo.opponentName.isEmpty()) {
            if (GameApplication.getGameState()._review) {
                GameApplication.getGameState()._duelState = GameState.DUEL_GAME_INTERRUPTED_REVIEW;
            }
            GameApplication.setDuelGameBubbleModelBaos(BubbleModel.cloneModel(GameApplication.getBubbleModel()));
        }
    }

    /**
     * _review is cleared first so a replay step that still fires finds review off and does
     * nothing. When a replay was running its callbacks are removed and the rebuild waits 1000 ms;
     * any exception on that path rebuilds at once.
     */
    private void newDailyGame() {
        boolean oldReview = GameApplication.getGameState()._review;
        GameApplication.getGameState()._review = false;
        try {
            if (oldReview && reviewHandler != null && reviewRunnable != null) {
                reviewHandler.removeCallbacks(reviewRunnable);

                // start the new game a second later, after the stopped review
                new AyncSleep<Void>() {
                    @Override
                    public void absPostExecute(Boolean ok, Activity activity) {
                        newDailyGameMain();
                    }
                }.execute(this, 1000L);
            } else {
                newDailyGameMain();
            }
        } catch (Exception e) {
            newDailyGameMain();
        }
    }

    /**
     * The mode is set before newGameViewState, which keeps the mode across its reset.
     */
    private void newDailyGameMain() {
        GameApplication.getGameState()._gameMode = GameState.GLOBAL_GAME;
        newGameViewState();
        getDailyGame();

        createView();
        justifyUndoImage();
    }

    /**
     * Any running replay is ended first so two replays never share the board. The input is kept
     * statically for onStart, and the first playback step runs 2000 ms after the view is rebuilt.
     */
    private void newReviewGame(String[] gameAndMovesInfo, int gameMode) {
        endReview(); // ensure no pending review in process
        tmGameAndMovesInfo = gameAndMovesInfo;
        GameApplication.getGameState()._gameMode = gameMode;
        GameApplication.getGameState()._duelState = GameState.DUEL_GAME_STATE_OPEN;
        GameApplication.getGameState()._review = true;

        newGameViewState();
        getReviewGame(gameAndMovesInfo);

        createView();
        justifyUndoImage();
        reviewHandler.postDelayed(reviewRunnable, 2000);
    }

    /**
     * Synchronized on the activity, as are handleDuelGameEnd and the duel-closing block in
     * handleWho. Coming from another mode it stores the daily model and requests the duel bests.
     * setDuelInProgress(true) makes the one-second timer task start counting down this duel.
     */
    private synchronized void newDuelGame(String opponentName, int opponentScore, String bubbleInfo, int gameMinutes, Long startTime) {
        if (GameApplication.getGameState()._gameMode != GameState.DUEL_GAME) {
            if (GameApplication.getGameState()._gameMode == GameState.GLOBAL_GAME) {
                GameApplication.setGlobalGameBubbleModelBaos(BubbleModel.cloneModel(GameApplication.getBubbleModel()));
            }
            sendCommandToServer("dub", null);
        }

        GameApplication.getBubbleModel()._reviewInterrupted = false;
        GameApplication.getGameState()._gameMode = GameState.DUEL_GAME;
        GameApplication.getGameState()._duelState = GameState.DUEL_GAME_STATE_OPEN;
        GameApplication.getGameState()._review = false;

        // create the view
        newGameViewState();
        getDuelGame(opponentName, opponentScore, bubbleInfo, gameMinutes, startTime);
        GameApplication.getBubbleModel().setDuelInProgress(true);
        createView();
        justifyUndoImage();
    }

    /**
     * Called on the keep-alive Timer thread; the write happens on yet another thread and is
     * skipped while disconnected, and any failure is swallowed so the timer keeps running.
     */
    private void keepAlive() {
        // keep the socket alive
        new Thread() {
            public void run() {
                try {
                    if (!isDisonnected()) {
                        SocketUtil.ps().println("@@@");
                    }
                } catch (Throwable tr) {
                }
            }
        }.start();
    }

    private void getReviewGame(String[] gameAndMovesInfo) {
        String[] movesStr = gameAndMovesInfo[2].split("[.]");
        List<Point> moves = new ArrayList<Point>();
        for (int i = 0; i + 1 < movesStr.length; i += 2) {
            int row = Integer.parseInt(movesStr[i]);
            int col = Integer.parseInt(movesStr[i + 1]);
            moves.add(new Point(row, col));
        }

        GameApplication.getBubbleModel().setBoard(gameAndMovesInfo[1]);
        if (GameApplication.getGameState()._gameMode == GameState.DUEL_GAME) {
            GameApplication.getBubbleModel().setDuelInProgress(true);
        }
        // entries are the player name, the board, the moves and the score
        GameApplication.getGameState()._datedGameInfo.reviewGamePlayerName = gameAndMovesInfo[0];
        GameApplication.getGameState()._datedGameInfo.reviewGameMoves = moves;
        GameApplication.getGameState()._datedGameInfo.reviewGameScore = Integer.parseInt(gameAndMovesInfo[3]);
        GameApplication.getGameState()._datedGameInfo.playIndex = 0;
        GameApplication.getGameState()._datedGameInfo.selection = true;
    }

    /**
     * A stored duel model is restored and consumed (set to null) so it is used only once, and undo
     * visibility follows it; otherwise the board is built from bubbleInfo. The duel info is saved
     * to disk so onStart and recoverCurrentDuelGameIfAny can resume the countdown; a null
     * startTime means the duel starts now, in milliseconds.
     */
    private void getDuelGame(String opponentName, int opponentScore, String bubbleInfo, int gameMinutes, Long startTime) {
        if (GameApplication.getDuelGameBubbleModelBaos() != null) {
            GameApplication.setBubbleModel(BubbleModel.restoreCloneModel(GameApplication.getDuelGameBubbleModelBaos()));
            GameApplication.setDuelGameBubbleModelBaos(null);

            if (GameApplication.getBubbleModel().isRestorable()) {
                enableUndo();
            } else {
                disableUndo();
            }
        } else {
            GameApplication.getBubbleModel().setBoard(bubbleInfo);
        }

        GameApplication.getGameState()._duelInfo.playerName = AppSettings.get().getActivePlayerInfo().getPlayerName();
        GameApplication.getGameState()._duelInfo.opponentName = opponentName;
        GameApplication.getGameState()._duelInfo.opponentScore = opponentScore;
        GameApplication.getGameState()._duelInfo.bubbleInfo = bubbleInfo;
        GameApplication.getGameState()._duelInfo.gameMinutes = gameMinutes;
        GameApplication.getGameState()._duelInfo.startTime = startTime == null ? new Date().getTime() : startTime;

        PersistManager.get().save("duelinfo.ser", GameApplication.getGameState()._duelInfo);
    }

    private void getLocalGame() {
        GameApplication.getBubbleModel().generateBoard();
    }

    /**
     * A stored daily model is restored and consumed; otherwise today's board string is used. A
     * daily date that differs from the player's stored one resets the stored score to 0 and
     * persists it. A player with no score today who is not yet confirmed by the server gets a
     * fresh socket and a plain connect, with no progress dialog because of the NO_MESSAGE text.
     */
    private void getDailyGame() {
        // restore daily board
        if (GameApplication.getGlobalGameBubbleModelBaos() != null) {
            GameApplication.setBubbleModel(BubbleModel.restoreCloneModel(GameApplication.getGlobalGameBubbleModelBaos()));
            GameApplication.setGlobalGameBubbleModelBaos(null);
        } else {
            GameApplication.getBubbleModel().setBoard(GameApplication.getGameState()._datedGameInfo.bubblesInfo);
        }

        AppSettings.get().getActivePlayerInfo().setDailyGameMaxScore(GameApplication.getGameState()._datedGameInfo.todaysBest);
        if (!AppSettings.get().getActivePlayerInfo().getDailyGameDate().equals(GameApplication.getGameState()._datedGameInfo.dateAsString)) {
            // clean state
            AppSettings.get().getActivePlayerInfo().setDailyGameDate(GameApplication.getGameState()._datedGameInfo.dateAsString);
            AppSettings.get().getActivePlayerInfo().setDailyGameScore(0);
            AppSettings.get().getActivePlayerInfo().setDailyGameMaxScore(GameApplication.getGameState()._datedGameInfo.todaysBest);
            PersistManager.get().saveSettingsAndRanking();
        }

        if (AppSettings.get().getActivePlayerInfo().getDailyGameScore() == 0 && !AppSettings.get().getActivePlayerInfo().isValidServerPlayer()) {
            SocketUtil.nullifySocket();
            connectToServer("", "NO_MESSAGE");
        }
    }

    private void showConfigDialog() {
        DialogFragment newFragment = ConfigFDlg.newInstance(ConfigFDlg.NORMAL);
        newFragment.show(getSupportFragmentManager(), "configFdlg");
    }

    private void selectMusic() {
        DialogFragment newFragment = SelectMusicFDlg.newInstance(SelectMusicFDlg.NORMAL);
        newFragment.show(getSupportFragmentManager(), "selectMusicFDlg");
    }

    /**
     * Fades the button from invisible to opaque in 250 ms steps, reversing each time; repeatCount
     * 10 means 11 passes, about 2.75 s. Nothing flashes during a replay.
     */
    private void flash(ImageButton button, int repeatCount) {
        if (!GameApplication.getGameState()._review) {
            AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
            fadeInAnimation.setDuration(250);
            fadeInAnimation.setStartOffset(20);
            fadeInAnimation.setRepeatMode(Animation.REVERSE);
            fadeInAnimation.setRepeatCount(repeatCount);
            button.startAnimation(fadeInAnimation);
        }
    }

    /**
     * Only acts while reviewing. The replayed model is marked game over with its score marked
     * submitted so justifyUndoImage never submits a replay; a board that was not yet finished is
     * also flagged as interrupted. Review is turned off before setGameOver, as the existing note
     * requires, and a duel replay closes the duel.
     */
    private void endReview() {
        if (GameApplication.getGameState()._review) {
            if (reviewHandler != null && reviewRunnable != null) {
                reviewHandler.removeCallbacks(reviewRunnable);
                GameApplication.getGameState()._review = false; // set to false before the game is set over
                GameApplication.getBubbleModel()._submittedScore = true; // pretend the game is over with the score submitted
                if (!GameApplication.getBubbleModel().isGameOver()) {
                    GameApplication.getBubbleModel()._reviewInterrupted = true;
                }
                GameApplication.getBubbleModel().setGameOver();
                if (GameApplication.getGameState()._gameMode == GameState.DUEL_GAME) {
                    GameApplication.getGameState()._duelState = GameState.DUEL_GAME_STATE_CLOSED;
                }
                _gameView.updateBubbleBoard();
            }
        }
    }

    /**
     * One handler for all bottom buttons. Undo doubles as the submit button: once the game is
     * over, the press submits the daily or duel score and returns, and in local mode a finished
     * game makes the press do nothing. Errors from submission or the whole handler are shown as
     * numbered error dialogs.
     */
    @Override
    public void onClick(View v) {
        try {
            if (v == _ibMenu) {
                // Any replay is stopped before the popup opens, so a menu choice never runs
                // against a board that is still being played back.
                endReview();

                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View popupView = layoutInflater.inflate(R.layout.popup_menu, null);

                // 6-hex digits in RRGGBB format
                // 8-hex digits in AARRGGBB format. eg AA=00 -> transparent
                int[] colors2 = {Color.parseColor("#333333"), Color.parseColor("#bfbfbf")};
                final GradientDrawable gradient2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        colors2);

                popupView.setBackgroundColor(Color.TRANSPARENT);
                final PopupWindow pw = new PopupWindow(popupView, RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT, true);
                // Anchored to the bottom-right corner of the game view, offset by a fifteenth of
                // the menu button's width and by its full height, so the popup opens just above
                // the menu button.
                pw.showAtLocation(_gameView, Gravity.BOTTOM | Gravity.RIGHT, _ibMenu.getWidth() / 15, _ibMenu.getHeight());


                View dailyGameButton = popupView.findViewById(R.id.dailyGame);
                dailyGameButton.setBackground(gradient2);
                dailyGameButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v_) {
                        busy = false;
                        dailyGame();
                        pw.dismiss();
                    }
                });

                View duelGameButton = popupView.findViewById(R.id.duelGame);
                duelGameButton.setBackground(gradient2);
                duelGameButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v_) {
                        duelGame();
                        pw.dismiss();
                    }
                });

                View localGameButton = popupView.findViewById(R.id.localGame);
                localGameButton.setBackground(gradient2);
                localGameButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v_) {
                        busy = false;
                        newLocalGame();
                        pw.dismiss();
                    }
                });

                View helpInfoButton = popupView.findViewById(R.id.helpInfo);
                helpInfoButton.setBackground(gradient2);
                helpInfoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v_) {
                        HelpAndInfo.newInstance(getResources().getString(R.string.MENU_DOWNLOAD), getResources().getString(R.string.ABOUT_TEXT)).show(getSupportFragmentManager(), "about");
                        pw.dismiss();
                    }
                });
                View settingsButton = popupView.findViewById(R.id.settings);
                settingsButton.setBackground(gradient2);
                settingsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v_) {
                        showConfigDialog();
                        pw.dismiss();
                    }
                });

                View selectMusicButton = popupView.findViewById(R.id.selectMusic);
                selectMusicButton.setBackground(gradient2);
                selectMusicButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v_) {
                        selectMusic();
                        pw.dismiss();
                    }
                });

                View switchPlayerButton = popupView.findViewById(R.id.switchPlayer);
                switchPlayerButton.setBackground(gradient2);
                switchPlayerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v_) {
                        DialogFragment df = ConfigSwitchUserFDlg.newInstance(3);
                        df.show(getSupportFragmentManager(), "configSwitchUserFdlg");
                        pw.dismiss();
                    }
                });
                View addPlayerButton = popupView.findViewById(R.id.addPlayer);
                // The add-player entry is hidden once the stored player list reaches
                // Constants.MAX_PLAYERS.
                if (PersistData.get().retrieveGameRecords().size() >= Constants.MAX_PLAYERS) {
                    addPlayerButton.setVisibility(View.GONE);
                }
                addPlayerButton.setBackground(gradient2);
                addPlayerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v_) {
                        addPlayer(ConfigFDlg.ADD_NEW);
                        pw.dismiss();
                    }
                });
            } else if (v == _ibConnectToggle) {
                if (isDisonnected()) {
                    connectToServer("", null);
                } else {
                    disconnectFromServer();
                }
            } else if (v == _ibHeart) {
                // Steps to the player's next UI preference, saves it and redraws the board with
                // it.
                AppSettings.get().getActivePlayerInfo().nextUiPrefId();
                PersistManager.get().saveSettingsAndRanking();
                GameApplication.getGameActivity().getGameView().updateBubbleBoard();
            } else if (v == _ibUpDown) {
                // A first press centers the board and marks it centered; a second press on a
                // finished game starts a new local game or reloads the daily game. In duel mode
                // that second press does nothing.
                if (_gameView.isNewlyCentered() && GameApplication.getBubbleModel().isGameOver()) {
                    if (GameApplication.getGameState()._gameMode == GameState.LOCAL_GAME) {
                        // this will be a trigger that restart a new Game
                        newLocalGame();
                    } else if (GameApplication.getGameState()._gameMode == GameState.GLOBAL_GAME) {
                        dailyGame();
                    }
                } else {
                    scrollViewToBestPosition();
                    _gameView.setNewlyCentered(true);
                }
            } else if (v == _ibUndo) {
                try {
                    if (GameApplication.getBubbleModel().isGameOver()) {
                        try {
                            if (GameApplication.getGameState()._gameMode == GameState.GLOBAL_GAME) {
                                try {
                                    submitDailyGameScore();
                                } catch (Exception e) {
                                    HintFDlg.newInstance(getResources().getString(R.string.ERROR) + " 1", deriveExceptionMessage("Error. Maybe you dont have internet connection?"), null).show(getSupportFragmentManager(), "error");
                                }
                            } else if (GameApplication.getGameState()._gameMode == GameState.DUEL_GAME) {
                                try {
                                    submitDuelGameScore();
                                } catch (Exception e) {
                                    HintFDlg.newInstance(getResources().getString(R.string.ERROR) + " 1", deriveExceptionMessage("Error. Maybe you dont have internet connection?"), null).show(getSupportFragmentManager(), "error");
                                }
                            }
                            return;
                        } catch (Exception e) {
                            HintFDlg.newInstance(getResources().getString(R.string.ERROR) + " 2", deriveExceptionMessage("Error. Maybe you dont have internet connection?"), null).show(getSupportFragmentManager(), "error");
                        }
                    }
                } catch (Exception ee) {
                    HintFDlg.newInstance(getResources().getString(R.string.ERROR) + " 3", deriveExceptionMessage("Error. Maybe you dont have internet connection?"), null).show(getSupportFragmentManager(), "error");
                }
                // reached when the game is not over or the score submission failed
                if (!_gameView.restore()) {
                    HintFDlg.newInstance(getResources().getString(R.string.ERROR) + " 4", "Undo can only be applied to the last 'break' operation.", null).show(getSupportFragmentManager(), "error");
                } else {
                    _gameView.updateBubbleBoard();
                }
            }
        } catch (Exception e) {
            HintFDlg.newInstance(getResources().getString(R.string.ERROR) + " 5", deriveExceptionMessage("Error. Maybe you dont have internet connection?"), null).show(getSupportFragmentManager(), "error");
        }
    }

    private void addPlayer(int id) {
        DialogFragment newFragment = ConfigFDlg.newInstance(id);
        newFragment.show(getSupportFragmentManager(), "configFdlg");
    }

    /**
     * Always starts from the duel board in tmpDuelBubbleInfo, not from the model's current board,
     * then replays each (row, column) move by selecting and destroying its connected group,
     * leaving out the last tailingMovesSkipped moves. Example: "1.2.3.4.5.6" with 1 skipped
     * replays (1,2) and (3,4). Row and column are cast to byte. Returns the model's score
     * afterwards.
     */
    private int redeemTheMoveSequence(BubbleModel bubbleModel, String moves, int tailingMovesSkipped) {
        // redeem the board
        bubbleModel.setBoard(tmpDuelBubbleInfo);
        String[] movesStr = moves.split("[.]");
        List<Point> duelInvitorMoves = new ArrayList<Point>();
        for (int i = 0; i + 1 < movesStr.length; i += 2) {
            int row = Integer.parseInt(movesStr[i]);
            int col = Integer.parseInt(movesStr[i + 1]);
            duelInvitorMoves.add(new Point(row, col));
        }
        for (int i = 0; i < duelInvitorMoves.size() - tailingMovesSkipped; i++) {
            Point point = duelInvitorMoves.get(i);
            bubbleModel.getConnectedBubble((byte) point.x, (byte) point.y);
            bubbleModel.desctroyTheConnectedBubbles(false);
        }
        return bubbleModel.getGameScore();
    }

    /**
     * Turns known connection-failure texts into the localized failed-to-connect message; any other
     * text, and null, is returned unchanged.
     */
    private String deriveExceptionMessage(String msg) {
        if (msg != null && (msg.contains("failed to connect to") || msg.contains("203.0.113.10"))) {
            msg = getResources().getString(R.string.ERROR_FAILED_TO_CONNECT);
        }
        return msg;
    }

    /**
     * A replay never sends "scr"; the review flag is cleared in either case.
     */
    private void submitDailyGameScore() {
        if (!GameApplication.getGameState()._review) {
            connectToServer("scr", null);
        }
        GameApplication.getGameState()._review = false;
    }

    /**
     * An interrupted duel replay is only marked submitted, with undo hidden. Otherwise "dus" is
     * sent only for a live, not yet submitted game.
     */
    private void submitDuelGameScore() {
        if (GameApplication.getGameState()._duelState == GameState.DUEL_GAME_INTERRUPTED_REVIEW) {
            GameApplication.getBubbleModel()._submittedScore = true;
            disableUndo();
        } else if (!GameApplication.getGameState()._review && !GameApplication.getBubbleModel()._submittedScore && GameApplication.getGameState()._duelState != GameState.DUEL_GAME_INTERRUPTED_REVIEW) {
            connectToServer("dus", null);
        }
        GameApplication.getGameState()._review = false;
    }

    /**
     * Sets the undo/submit button after each move. Game not over: plain undo icon. Replay
     * finished: clear review, mark submitted. Daily game beating the stored daily score (e.g.
     * stored 1200, game 1500): flash the submit icon and submit once, guarded by
     * _autoSubmittingInProgress. Daily game not beating it (including a tie): toast, mark
     * submitted, hide the button. Duel game: flash and submit once unless already submitted. Local
     * game over: hide.
     */
    public void justifyUndoImage() {
        if (GameApplication.getBubbleModel().isGameOver()) {
            if (GameApplication.getGameState()._review) {
                GameApplication.getGameState()._review = false;
                GameApplication.getBubbleModel()._submittedScore = true;
            } else {
                if (GameApplication.getGameState()._gameMode == GameState.GLOBAL_GAME && AppSettings.get().getActivePlayerInfo().getDailyGameScore() < GameApplication.getBubbleModel().getGameScore()) {
                    _ibUndo.clearAnimation();
                    flash(_ibUndo, 10);
                    _ibUndo.setImageResource(R.drawable.submit);
                    if (GameApplication.getBubbleModel()._submittedScore) {
                        _ibUndo.setImageResource(R.drawable.undo);
                        disableUndo();
                    } else if (!GameApplication.getGameState()._autoSubmittingInProgress) {
                        GameApplication.getGameState()._autoSubmittingInProgress = true;
                        submitDailyGameScore();
                    }
                } else if (GameApplication.getGameState()._gameMode == GameState.GLOBAL_GAME && !GameApplication.getBubbleModel()._submittedScore) {
                    toastMessage(getResources().getString(R.string.LOWER_SCORE), Toast.LENGTH_SHORT);
                    GameApplication.getBubbleModel()._submittedScore = true;
                    disableUndo();
                } else if (GameApplication.getGameState()._gameMode == GameState.DUEL_GAME) {
                    _ibUndo.clearAnimation();
                    flash(_ibUndo, 10);
                    _ibUndo.setImageResource(R.drawable.submit);

                    if (GameApplication.getBubbleModel()._submittedScore) {
                        disableUndo();
                    } else if (!GameApplication.getGameState()._autoSubmittingInProgress) {
                        GameApplication.getGameState()._autoSubmittingInProgress = true;
                        submitDuelGameScore();
                    }
                } else {
                    disableUndo();
                }
            }
        } else {
            _ibUndo.setImageResource(R.drawable.undo);
        }
    }

    /**
     * Never shows the button during a replay.
     */
    public void enableUndo() {
        if (!GameApplication.getGameState()._review) {
            _ibUndo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so the button keeps its place in the bottom row.
     */
    public void disableUndo() {
        _ibUndo.clearAnimation();
        _ibUndo.setVisibility(View.INVISIBLE);
    }

    public boolean isDisonnected() {
        return SocketUtil.isDisonnected();
    }

    private void handleSocketDisconnected() {
        _ibConnectToggle.setImageResource(R.drawable.btndisconnect);
    }

    /**
     * During account creation this reopens the account dialog in recreate mode. Otherwise it shows
     * an error naming the active player; if that dialog cannot be shown, it shows a toast and
     * finishes the activity.
     */
    public void handleInvalidPassword(String server_data) {
        disconnectFromServer();
        ProgressDialogUtil.dismiss();
        if (tmUserName != null) {
            createNewServerUserFailureHandler(tmUserName, tmUserPass);
        } else {
            String message = String.format(getResources().getString(R.string.SERVER_INVALID_PASS), AppSettings.get().getActivePlayerInfo().getPlayerName());
            try {
                HintFDlg.newInstance(getResources().getString(R.string.ERROR), message, null).show(getSupportFragmentManager(), "error");
            } catch (Exception e) {
                try {
                    toastMessage(getResources().getString(R.string.APP_STATUS_CORRUPTED), Toast.LENGTH_LONG);
                    finish();
                } catch (Exception ee) {
                    android.util.Log.d("BubbleBreaker", "GameActivity.handleInvalidPassword. " + ee.getMessage());
                }
            }
        }
    }

    /**
     * A welcome reply confirms the player on the server. With no duel time left and no replay
     * running, the duel is closed (unless it is an interrupted review) and busy is cleared, so new
     * invitations are accepted again.
     */
    public void handleWelcomeMessage(String server_data) {
        ProgressDialogUtil.dismiss();
        AppSettings.get().getActivePlayerInfo().setValidServerPlayer(true);
        _ibConnectToggle.setImageResource(R.drawable.btnconnect);

        if (GameApplication.getGameState()._duelInfo.gameSecondsLeft <= 0 && !GameApplication.getGameState()._review) {
            if (GameApplication.getGameState()._duelState != GameState.DUEL_GAME_INTERRUPTED_REVIEW) {
                GameApplication.getGameState()._duelState = GameState.DUEL_GAME_STATE_CLOSED;
            }
            busy = false;
        }
        if (tmUserName != null) {
            createNewServerUserSuccessHandler(tmUserName, tmUserPass);
        }
    }

    /**
     * One exact server text opens the new-client dialog whose OK button runs downloadNewClientOk
     * by name. Known message codes are translated to localized text; any other text is shown as it
     * arrives, and a toast is the fallback if the dialog cannot be shown.
     */
    public void handleMscMessage(String server_data) {
        ProgressDialogUtil.dismiss();
        if (server_data == null) {
            server_data = "";
        }
        if (server_data.equals("Please download a new client to play. Thanks.")) {
            String needNewClient = getResources().getString(R.string.NEED_NEW_CLIENT);
            try {
                HintFDlg.newInstance(getResources().getString(R.string.ERROR), needNewClient, "downloadNewClientOk", null, true).show(getSupportFragmentManager(), "error");
            } catch (Exception e) {
                try {
                    toastMessage(needNewClient, Toast.LENGTH_LONG);
                } catch (Exception ee) {
                    android.util.Log.d("BubbleBreaker", "GameActivity.handleMscMessage(needNewClient) exceptioned. " + ee.getMessage());
                }
            }
        } else {
            try {
                switch (server_data) {
                    case "MSG_DUPLICATE_SCORE_SAME_PHONE":
                        server_data = getResources().getString(R.string.MSG_DUPLICATE_SCORE_SAME_PHONE);
                        break;
                }
                HintFDlg.newInstance(getResources().getString(R.string.SERVER_MESSAGE), server_data, null, null, true).show(getSupportFragmentManager(), "message");
            } catch (Exception e) {
                try {
                    toastMessage(server_data, Toast.LENGTH_LONG);
                } catch (Exception ee) {
                    android.util.Log.d("BubbleBreaker", "GameActivity.handleMscMessage(needNewClient) exceptioned. " + ee.getMessage());
                }
            }
        }
    }

    public void toastMessage(String message, int length) {
        Toast toast = Toast.makeText(this, message, length);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Expects exactly four dot-separated fields: date, board, today's best, this player's score;
     * any other count is ignored. The server score is set first and then reset to 0 when the date
     * differs from the stored one, so a new day always starts at 0. Example: ".b.2400.1800" on the
     * stored date keeps 1800 and the best 2400.
     */
    public void handleDailyGame(String server_data) {
        ProgressDialogUtil.dismiss();
        yesterdayGameMap.clear();

        String[] daily = server_data.split("[.]");
        if (daily != null && daily.length == 4) {
            GameApplication.getGameState()._datedGameInfo.dateAsString = daily[0];
            GameApplication.getGameState()._datedGameInfo.bubblesInfo = daily[1];
            GameApplication.getGameState()._datedGameInfo.todaysBest = Integer.parseInt(daily[2]);
            AppSettings.get().getActivePlayerInfo().setDailyGameScore(Integer.parseInt(daily[3]));
            if (!AppSettings.get().getActivePlayerInfo().getDailyGameDate().equals(daily[0])) {
                AppSettings.get().getActivePlayerInfo().setDailyGameDate(daily[0]);
                AppSettings.get().getActivePlayerInfo().setDailyGameScore(0);
            }
            AppSettings.get().getActivePlayerInfo().setDailyGameMaxScore(Integer.parseInt(daily[2]));
            PersistManager.get().saveSettingsAndRanking();
            newDailyGame();
        }
    }

    /**
     * split never returns null; an empty reply gives a single empty element, which is still passed
     * to the loader.
     */
    public void handleTodayGameBests(String server_data) {
        if (server_data == null)
            return;
        String[] ranking = server_data.split("[.]");
        if (ranking != null && ranking.length > 0) {
            PersistData.get().loadDailyGameRecords(ranking);
            _gameView.updateTodayBestList();
        }
    }

    /**
     * The list is redrawn even when nothing was loaded, and the progress dialog is dismissed even
     * for a null reply.
     */
    public void handleDuelGameBests(String server_data) {
        ProgressDialogUtil.dismiss();
        if (server_data == null)
            return;
        String[] ranking = server_data.split("[.]");
        if (ranking != null && ranking.length > 0) {
            PersistData.get().loadDuelGameRecords(ranking);
        }
        _gameView.updateTodayBestList();
    }

    /**
     * Returns at once if already in a duel. The daily model is stored. With no stored duel model
     * the view waits in INIT state for an invitation; otherwise the stored duel is restored and
     * consumed, and undo is shown only if a step can be restored and the score is not yet
     * submitted. Duel bests are always requested, connecting first when needed.
     */
    public void duelGame() {
        if (GameApplication.getGameState()._gameMode == GameState.DUEL_GAME) { // already in duel mode
            return;
        }
        if (GameApplication.getGameState()._gameMode == GameState.GLOBAL_GAME) {
            GameApplication.setGlobalGameBubbleModelBaos(BubbleModel.cloneModel(GameApplication.getBubbleModel()));
        }
        GameApplication.getGameState()._gameMode = GameState.DUEL_GAME;

        // create the view
        if (GameApplication.getDuelGameBubbleModelBaos() == null) {
            GameApplication.getBubbleModel().setDuelInProgress(false);
            GameApplication.getGameState()._duelState = GameState.DUEL_GAME_STATE_INIT;

            if (AppSettings.get().getActivePlayerInfo().isSwipeUI()) {
                scrollViewToBestPosition();
            } else {
                // Resets the vertical scroll, then moves down by rows: 6 empty top rows give 6/2 -
                // 1 = 2 rows of getRowApartOnline, while 0 or 1 empty rows give -1 row because of
                // integer division.
                _gameView.scrollBy(0, -_gameView.getScrollY() + DeviceConfig.get().getRowApartOnline() * (GameApplication.getBubbleModel().countTopEmptyRows() / 2 - 1));
            }
        } else {
            GameApplication.getGameState().resetSelection();
            GameApplication.setBubbleModel(BubbleModel.restoreCloneModel(GameApplication.getDuelGameBubbleModelBaos()));
            _gameView.setBubbleModel(GameApplication.getBubbleModel());

            GameApplication.setDuelGameBubbleModelBaos(null);
            scrollViewToBestPosition();
            if (GameApplication.getBubbleModel().isRestorable() && !GameApplication.getBubbleModel()._submittedScore) {
                enableUndo();
            } else {
                disableUndo();
            }
        }

        if (isDisonnected()) {
            connectToServer("dub", getResources().getString(R.string.PLEASE_WAIT));
        } else {
            sendCommandToServer("dub", null);
        }
        _gameView.invalidateRefreshOnly();

        if (AppSettings.get().getActivePlayerInfo().isSwipeUI()) {
            moveToPage1();
        }
    }

    /**
     * Drops any stored duel model and returns to INIT, then resumes a duel from disk if one still
     * has time left.
     */
    public void clearDuelGame() {
        GameApplication.getGameState()._duelState = GameState.DUEL_GAME_STATE_INIT;
        GameApplication.setDuelGameBubbleModelBaos(null);
        recoverCurrentDuelGameIfAny();
    }

    /**
     * Only a saved duel of the active player counts. With time left it restarts the duel with the
     * persisted start time, so the countdown continues rather than restarting. Returns true only
     * in that case.
     */
    private boolean recoverCurrentDuelGameIfAny() {
        DuelInfo duelInfo = (DuelInfo) PersistManager.get().retrieve("duelinfo.ser");
        long duelGameSecondsLeft = 0;
        if (duelInfo != null && duelInfo.playerName.equals(AppSettings.get().getActivePlayerInfo().getPlayerName())) {
            duelGameSecondsLeft = MiscUtil.calculateDuelGameTimeLeft(duelInfo.startTime, duelInfo.gameMinutes);
        }
        if (duelGameSecondsLeft > 0) { // duel game in progress
            GameApplication.getGameState()._duelInfo.gameSecondsLeft = duelGameSecondsLeft;
            newDuelGame(duelInfo.opponentName, duelInfo.opponentScore, duelInfo.bubbleInfo, duelInfo.gameMinutes, duelInfo.startTime);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Recomputes the centering X, since the navigation bar width or screen width may have changed,
     * and scrolls by the old value minus the new one: old 39, new 19 scrolls by 20. The Y part
     * first cancels the current scroll and then applies the best-view offset.
     */
    public void scrollViewToBestPosition() {
        int scrollToCenterX = (DeviceConfig.get().getWidth() - _navBarHeight - GameApplication.getBubbleModel().getCols() * GameView.BUBBLE_SIZE - 1) / 2;
        int toScrollBy = 0;
        if (scrollToCenterX != GameApplication.getGameState()._scrollToCenterX) {
            toScrollBy = GameApplication.getGameState()._scrollToCenterX - scrollToCenterX;
            GameApplication.getGameState()._scrollToCenterX = scrollToCenterX;
        }
        _gameView.scrollBy(toScrollBy, -_gameView.getScrollY() + GameApplication.getGameState()._srollDownYForBestView);
        _gameView.scrollOffTopEmptyRows();
    }

    /**
     * Landscape only: scrolls so the replayed row sits five rows below the top of the visible
     * board. Example: row 12 with 2 empty top rows scrolls 5 bubble heights down from the top.
     */
    private void scrollViewToBestLandscapeObserveGame(int row) {
        if (DeviceConfig.get().isLandscapeOriented()) {
            _gameView.scrollBy(0, -_gameView.getScrollY() + (row - 5 - GameApplication.getBubbleModel().countTopEmptyRows()) * GameView.BUBBLE_SIZE);
            _gameView.scrollOffTopEmptyRows();
        }
    }

    /**
     * Ignores invitations to yourself. The dialog shows the invitee's achievement title and calls
     * duelInvitationOk by name when confirmed.
     */
    public void invitePlayerDuelGame(String name) {
        if (isDisonnected()) {
            HintFDlg.newInstance(getResources().getString(R.string.USAGE), getResources().getString(R.string.USAGE_DUEL), null).show(getSupportFragmentManager(), "usage");
        } else {
            if (!name.equals(AppSettings.get().getActivePlayerInfo().getPlayerName())) {
                tmpDuelInviteeName = name;
                String achievement = Achievement.list.get(GameApplication.getGameState().getPlayerAchievement(name)).title;
                HintFDlg.newInstance(getResources().getString(R.string.DUEL_INVITATION), getResources().getString(R.string.OPPONENT_NAME) + ": [" + achievement + "] " + name, "duelInvitationOk").show(getSupportFragmentManager(), "duelInvitation");
            }
        }
    }

    public void duelInvitationOk() {
        if (isDisonnected()) {
            HintFDlg.newInstance(getResources().getString(R.string.USAGE), getResources().getString(R.string.USAGE_DUEL), null).show(getSupportFragmentManager(), "usage");
        } else {
            // A length of 0 is Toast.LENGTH_SHORT.
            toastMessage(getResources().getString(R.string.SENDING_DUEL_REQUEST) + " " + tmpDuelInviteeName, 0);
            sendCommandToServer("dul", tmpDuelInviteeName);
        }
    }

    public void checkPlayerHistory(String name) {
        tmHistoryName = name; // cache playerName
        connectToServer("his", null, name);
    }

    public void handleDuelDeny(String server_data) {
        if (server_data == null)
            return;
        toastMessage(server_data + " " + getResources().getString(R.string.DUEL_DENY), 0);
    }

    /**
     * Any non-null reply counts as success: undo is hidden and the score is marked submitted so it
     * is not sent again.
     */
    public void handleDuelScoreConfirmation(String server_data) {
        ProgressDialogUtil.dismiss();
        if (server_data == null)
            return;
        disableUndo();
        GameApplication.getBubbleModel()._submittedScore = true;
        toastMessage(getResources().getString(R.string.SUBMITTED_SCORE), 0);
    }

    /**
     * Expects four space-separated fields: name, best score, game count and best chain, the same
     * order handleDuelGameEnd passes to updateDuelGameRecords.
     */
    public void handleDuelBestUpdate(String server_data) {
        if (server_data == null)
            return;
        String[] prm = server_data.split("[ ]");
        if (prm != null && prm.length == 4) {
            PersistData.get().updateDuelGameRecords(prm[0], Integer.parseInt(prm[1]), Integer.parseInt(prm[2]), Integer.parseInt(prm[3]));
            _gameView.updateTodayBestList();
        }
    }

    /**
     * Two fields ("name minutes") are an invitation: it is handled only when not busy and no duel
     * is open, and it is auto-denied while a daily game is on screen. Four fields (name, score,
     * minutes, board) start the duel, so any stored duel model is dropped and the board comes from
     * the reply.
     */
    public void handleDuelRequest(String server_data) {
        if (server_data == null)
            return;
        String[] prm = server_data.split("[ ]");
        if (prm != null) {
            if (prm.length == 2 && !busy && GameApplication.getGameState()._duelState != GameState.DUEL_GAME_STATE_OPEN) {
                tmpStrDuelInvitorName = prm[0];
                tmpIntDuelGameTime = Integer.parseInt(prm[1]);
                if (GameApplication.getGameState()._gameMode != GameState.GLOBAL_GAME) {
                    busy = true;
                    HintFDlg.newInstance(getResources().getString(R.string.DUEL_ACCEPTANCE), findPlayerAchievement(tmpStrDuelInvitorName) + tmpStrDuelInvitorName + " " + getResources().getString(R.string.DUEL_REQUEST), "duelAcceptanceOk", "duelAcceptanceCancel").show(getSupportFragmentManager(), "duelRequest");
                } else {
                    GameApplication.getGameActivity().sendCommandToServer("dud", tmpStrDuelInvitorName); // auto-denied
                }
                return;
            } else if (prm.length == 4) { // playerName, opponentScore, gameTimeLimitInMinutes, [bubble board]
                busy = true;
                tmpStrDuelInvitorName = prm[0];
                tmpInvitorScore = Integer.parseInt(prm[1]);
                tmpIntDuelGameTime = Integer.parseInt(prm[2]);
                tmpDuelBubbleInfo = prm[3];

                // start the duel game on the invitee side
                GameApplication.setDuelGameBubbleModelBaos(null);
                newDuelGame(tmpStrDuelInvitorName, tmpInvitorScore, tmpDuelBubbleInfo, tmpIntDuelGameTime, null);
            }
        }
    }

    /**
     * Returns "" when the player is not in the online list; otherwise the achievement title in
     * brackets plus a space, ready to prefix the name.
     */
    private String findPlayerAchievement(String name) {
        String achievement = "";
        List<PlayerScore> list = GameApplication.getGameState()._datedGameInfo.onlinePlayers;
        for (int i = 0; i < list.size(); i++) {
            PlayerScore playerScore = list.get(i);
            if (playerScore.name.equals(name)) {
                achievement = "[" + Achievement.list.get(playerScore.getDuelAchievement()).title + "] ";
                break;
            }
        }
        return achievement;
    }

    /**
     * Needs the duel board, taken from memory or the saved duel info; with neither it returns
     * before changing anything. Your own score counts only if it was submitted; the model (live,
     * or the stored copy when another mode is on screen) is then marked over and submitted. A
     * reply of ten or more fields gives the winner first, then the other player, plus optional
     * moves; a shorter reply names only the opponent and means a draw.
     */
    synchronized public void handleDuelGameEnd(String server_data) {
        if (tmpDuelBubbleInfo == null) {
            DuelInfo duelInfo = (DuelInfo) PersistManager.get().retrieve("duelinfo.ser");
            if (duelInfo != null)
                tmpDuelBubbleInfo = duelInfo.bubbleInfo;
            else
                return;
        }
        // The saved duel is cleared and the countdown set to 0 before parsing, so even a null
        // reply ends the duel locally.
        PersistManager.get().save("duelinfo.ser", null);
        GameApplication.getGameState()._duelInfo.gameSecondsLeft = 0;
        int myScore = 0;
        if (GameApplication.getGameState()._gameMode != GameState.DUEL_GAME) {
            BubbleModel restoredModel = BubbleModel.restoreCloneModel(GameApplication.getDuelGameBubbleModelBaos());
            if (restoredModel._submittedScore) {
                myScore = restoredModel.getGameScore();
            }
            restoredModel.setGameOver();
            restoredModel._submittedScore = true;
            GameApplication.setDuelGameBubbleModelBaos(BubbleModel.cloneModel(restoredModel));
        } else {
            if (GameApplication.getBubbleModel()._submittedScore) {
                myScore = GameApplication.getBubbleModel().getGameScore();
            }
            GameApplication.getBubbleModel()._submittedScore = true;
            GameApplication.getBubbleModel().setGameOver();
        }
        if (server_data == null)
            return;

        String[] prm = server_data.split("[ ]");
        int gameNumber1 = 0;
        int maxScore1 = 0;
        int maxChain1 = 0;
        int gameNumber2 = 0;
        int maxScore2 = 0;
        int maxChain2 = 0;
        String player1 = null;
        String player2 = null;
        tmpOpponentMoves = "";
        if (prm != null && prm.length >= 10) {
            player1 = prm[0];
            gameNumber1 = Integer.parseInt(prm[2]);
            maxScore1 = Integer.parseInt(prm[3]);
            maxChain1 = Integer.parseInt(prm[4]);
            player2 = prm[5];
            gameNumber2 = Integer.parseInt(prm[7]);
            maxScore2 = Integer.parseInt(prm[8]);
            maxChain2 = Integer.parseInt(prm[9]);
            tmOpponentName = AppSettings.get().getActivePlayerInfo().getPlayerName().equals(player1) ? player2 : player1;
            if (prm.length >= 11) {
                tmpOpponentMoves = prm[10];
            }
        } else if (prm != null && prm.length >= 1) { // opponent name, optionally followed by the opponent's moves
            tmOpponentName = prm[0];
            if (prm.length == 2) {
                tmpOpponentMoves = prm[1];
            }
        }

        int opponentMovesScore = 0;
        if (!tmpOpponentMoves.isEmpty()) {
            // redeem the board
            BubbleModel opponentModel = new BubbleModel(ModelConstants.BOARD_ROWS, ModelConstants.BOARD_COLS);
            opponentMovesScore = redeemTheMoveSequence(opponentModel, tmpOpponentMoves, 0);
        }

        // Written as winner/loser: if you are player1 with 1500 against a replayed 900 it reads
        // "1500/900"; if you are player2 it becomes "900/1500".
        String score = myScore + "/" + opponentMovesScore;
        if (AppSettings.get().getActivePlayerInfo().getPlayerName().equals(player1)) {
            // I won
            AppSettings.get().getActivePlayerInfo().setDuelScore(maxScore1);
            GameApplication.getGameState()._duelInfo.opponentScore = maxScore2;
        } else if (player1 != null) {
            // I lost
            score = opponentMovesScore + "/" + myScore;
            AppSettings.get().getActivePlayerInfo().setDuelScore(maxScore2);
            GameApplication.getGameState()._duelInfo.opponentScore = maxScore1;
        }

        if (player1 != null) {
            PersistData.get().updateOnlinePlayerList(player1, maxScore1, GameState.DUEL_GAME);
            PersistData.get().updateOnlinePlayerList(player2, maxScore2, GameState.DUEL_GAME);
            PersistData.get().updateDuelGameRecords(player1, maxScore1, gameNumber1, maxChain1);
            PersistData.get().updateDuelGameRecords(player2, maxScore2, gameNumber2, maxChain2);
        } else {
            PersistData.get().updateOnlinePlayerList(AppSettings.get().getActivePlayerInfo().getPlayerName(), 0, GameState.DUEL_GAME);
            PersistData.get().updateOnlinePlayerList(tmOpponentName, 0, GameState.DUEL_GAME);
        }
        _gameView.updateOnlineList();
        _gameView.updateTodayBestList();

        HintFDlg.newInstance((player1 == null ? getResources().getString(R.string.DUEL_GAME_DRAW) : player1 + " " + getResources().getString(R.string.WIN) + " " + score), tmpOpponentMoves.isEmpty() ? tmOpponentName + " " + getResources().getString(R.string.DID_NOT_SUBMIT_GAME_MOVES) : getResources().getString(R.string.VIEW_DUEL_OPPONENT_MOVES), "duelGameEndRiewOpponentMovesOk", "duelGameEndRiewOpponentMovesCancel").show(getSupportFragmentManager(), "duelGameEnd");
    }

    /**
     * With opponent moves, it replays them as a duel review from the duel board with score "0",
     * storing the daily model first when coming from the daily game. Without the board it shows an
     * error and closes the duel. With no moves it only closes the duel.
     */
    public void duelGameEndRiewOpponentMovesOk() {
        if (!tmpOpponentMoves.isEmpty()) {
            busy = true;
            int g_mode_1_daily = (GameApplication.getGameState()._gameMode == GameState.GLOBAL_GAME) ? 1 : 0;

            GameApplication.getGameState()._gameMode = GameState.DUEL_GAME;

            if (tmpDuelBubbleInfo != null) {
                String[] prm = new String[4];
                prm[0] = tmOpponentName;
                prm[1] = tmpDuelBubbleInfo;
                prm[2] = tmpOpponentMoves;
                prm[3] = "0";
                if (g_mode_1_daily != 0) {
                    GameApplication.setGlobalGameBubbleModelBaos(BubbleModel.cloneModel(GameApplication.getBubbleModel()));
                }
                newReviewGame(prm, GameState.DUEL_GAME);
            } else {
                HintFDlg.newInstance(getResources().getString(R.string.ERROR), getResources().getString(R.string.DUEL_GAME_NOT_AVAILABLE), null).show(getSupportFragmentManager(), "error");

                GameApplication.getGameState()._duelState = GameState.DUEL_GAME_STATE_CLOSED;
                busy = false;
            }
        } else {
            closeDuelGameAndRefresh();
        }
    }

    /**
     * The board is redrawn only when the duel is on screen; busy is cleared so new invitations are
     * accepted.
     */
    private void closeDuelGameAndRefresh() {
        GameApplication.getGameState()._duelState = GameState.DUEL_GAME_STATE_CLOSED;
        if (GameApplication.getGameState()._gameMode == GameState.DUEL_GAME) {
            _gameView.updateBubbleBoard(); // refresh the view
        }
        busy = false;
    }

    public void duelGameEndRiewOpponentMovesCancel() {
        closeDuelGameAndRefresh();
    }

    /**
     * Acceptance reuses the "dul" command with the invitor's name; cancel answers with "dud".
     */
    public void duelAcceptanceOk() {
        GameApplication.getGameActivity().setBusyNess();
        GameApplication.getGameActivity().sendCommandToServer("dul", tmpStrDuelInvitorName);
    }

    public void duelAcceptanceCancel() {
        GameApplication.getGameActivity().setBusyNess();
        GameApplication.getGameActivity().sendCommandToServer("dud", tmpStrDuelInvitorName);
    }

    /**
     * busy is left true only when a duel is already open, so a second invitation cannot open
     * another dialog.
     */
    private void setBusyNess() {
        if (GameApplication.getGameState()._duelState == GameState.DUEL_GAME_STATE_OPEN) {
            busy = true;
        } else {
            busy = false;
        }
    }

    /**
     * If your own duel is open, the toast names you; otherwise it names the player from the reply.
     */
    public void handleDuelOnGoing(String server_data) {
        if (server_data == null)
            return;
        if (GameApplication.getGameState()._duelState == GameState.DUEL_GAME_STATE_OPEN) {
            toastMessage(AppSettings.get().getActivePlayerInfo().getPlayerName() + " " + getResources().getString(R.string.DUEL_GAMING), 0);
        } else {
            toastMessage(server_data + " " + getResources().getString(R.string.DUEL_GAMING), 0);
        }
    }

    public void handleDuelPlayerUnavailable(String server_data) {
        if (server_data == null)
            return;
        toastMessage(server_data + " " + getResources().getString(R.string.DUEL_PLAYER_UNAVAILABLE), 0);
    }

    public void handleYesterdayBests(String server_data) {
        if (server_data == null)
            return;
        String[] yesterdayBests = server_data.split("[.]");
        if (yesterdayBests != null && yesterdayBests.length > 0) {
            PersistData.get().loadYesterdayGameRecords(yesterdayBests);
            _gameView.invalidateRefreshOnly();
        }
    }

    /**
     * Expects the four space-separated replay fields [name, board, moves, score]; any other count
     * is ignored. The reply is cached under the player name and then played back.
     */
    public void handleYesterdayBestOf(String server_data) {
        ProgressDialogUtil.dismiss();
        if (server_data == null)
            return;
        String[] bestOfPrm = server_data.split("[ ]");
        if (bestOfPrm.length != 4) {
            return;
        }
        yesterdayGameMap.put(bestOfPrm[0], bestOfPrm);
        newReviewGame(bestOfPrm, GameState.GLOBAL_GAME);
    }

    public void handleHistory(String server_data) {
        ProgressDialogUtil.dismiss();
        DialogFragment df = HistoryFDlg.newInstance(tmHistoryName + " " + getResources().getString(R.string.DUEL_HISTORY), server_data);
        df.show(getSupportFragmentManager(), "historyFDlg");
    }

    public void handleAllTimeBests(String server_data) {
        if (server_data == null)
            return;
        String[] ranking = server_data.split("[.]");
        if (ranking != null && ranking.length > 0) {
            PersistData.get().loadAbsRecords(ranking);
            _gameView.invalidateRefreshOnly();
        }
    }

    /**
     * Expects five space-separated fields: a name followed by four integers. The first integer
     * also becomes that player's online-list score.
     */
    public void handleBetterScore(String server_data) {
        if (server_data == null)
            return;
        String[] prm = server_data.split("[ ]");
        if (prm != null && prm.length == 5) {
            PersistData.get().updateDailyGameRecords(prm[0], Integer.parseInt(prm[1]), Integer.parseInt(prm[2]), Integer.parseInt(prm[3]), Integer.parseInt(prm[4]));
            _gameView.updateTodayBestList();
            PersistData.get().updateOnlinePlayerList(prm[0], Integer.parseInt(prm[1]), GameState.GLOBAL_GAME);
            _gameView.updateOnlineList();
        }
    }

    /**
     * A "who" reply proves the socket is up, so the icon switches to connected. If the active
     * player's session is not found while duel time remains and no replay runs, the duel is
     * closed, under the same monitor as newDuelGame and handleDuelGameEnd.
     */
    public void handleWho(String server_data) {
        if (server_data == null)
            return;
        _ibConnectToggle.setImageResource(R.drawable.btnconnect);
        String[] ranking = server_data.split("[.]");
        if (ranking != null && ranking.length > 0) {
            boolean playerSessionChannelFound = PersistData.get().loadOnlinePlayers(ranking);
            _gameView.updateOnlineList();
            if (!playerSessionChannelFound && GameApplication.getGameState()._duelInfo.gameSecondsLeft > 0 && !GameApplication.getGameState()._review) {
                // player session not found while a duel is running: end the duel
                synchronized (this) {
                    GameApplication.getGameState()._duelState = GameState.DUEL_GAME_STATE_CLOSED;
                    busy = false;
                }
            }
        }
    }

    /**
     * OK callback of the invalid-score dialog: downloads the daily game again.
     */
    public void downloadDailyGameOk() {
        connectToServer("dgm", getResources().getString(R.string.DAILY_GAME_DOWNLOAD));
    }

    /**
     * Drops the socket and closes the activity.
     */
    public void downloadNewClientOk() {
        SocketUtil.nullifySocket();
        finish();
    }

    /**
     * server_data must not be null. An empty reply means the score was rejected. Otherwise the
     * reply is "serverScore.maxScore": the stored score takes the server's value when the stored
     * date is not today or the server's is higher (stored 1200, server 1500 gives 1500; server
     * 1000 keeps 1200). The date always becomes today, undo is hidden and today's best can only
     * rise.
     */
    public void handleScoreConfirmation(String server_data) {
        ProgressDialogUtil.dismiss();
        if (server_data.equals("")) {
            HintFDlg.newInstance(getResources().getString(R.string.ERROR), getResources().getString(R.string.INVALID_SCORE_DATA), "downloadDailyGameOk").show(getSupportFragmentManager(), "error");
            return;
        }
        String[] prm = server_data.split("[.]");
        if (prm != null && prm.length == 2) {
            String todayStr = Formatter.formatDate(new Date());
            int score = AppSettings.get().getActivePlayerInfo().getDailyGameScore();
            int serverScore = Integer.parseInt(prm[0]);

            if (!todayStr.equals(AppSettings.get().getActivePlayerInfo().getDailyGameDate()) || (todayStr.equals(AppSettings.get().getActivePlayerInfo().getDailyGameDate()) && score < serverScore)) {

                AppSettings.get().getActivePlayerInfo().setDailyGameScore(serverScore);
                AppSettings.get().getActivePlayerInfo().setDailyGameMaxScore(Integer.parseInt(prm[1]));
            }
            AppSettings.get().getActivePlayerInfo().setDailyGameDate(todayStr);
            PersistManager.get().saveSettingsAndRanking();
            disableUndo();
            GameApplication.getBubbleModel()._submittedScore = true;

            if (GameApplication.getGameState()._datedGameInfo.todaysBest < serverScore) {
                GameApplication.getGameState()._datedGameInfo.todaysBest = serverScore;
            }
            PersistData.get().updatePlayerScoreInOnlineMemberList(serverScore);
            _gameView.invalidateRefreshOnly();

            toastMessage(getResources().getString(R.string.SUBMITTED_SCORE), 0);
        }
    }

    public void handleDownloadBltConfirmation(String server_data) {
        ProgressDialogUtil.dismiss();
        HintFDlg.newInstance(getResources().getString(R.string.ERROR), "Bubble Breaker Online Dual v4.3", null).show(getSupportFragmentManager(), "error");
    }

    public Handler getHandler() {
        return _handler;
    }

    // **************************************************************
    // PROGRAM REVIEW
    // **************************************************************
    private Handler reviewHandler = new Handler();
    /**
     * Alternates two steps per call: while selection is true it selects the bubbles of move
     * playIndex, and on the next call it breaks them and advances playIndex. It reschedules itself
     * at playbackSpeed until the game is over or the moves run out, then closes the duel and
     * clears busy. Example: 3 moves take 6 calls. A call made after review is turned off does
     * nothing.
     */
    private Runnable reviewRunnable = new Runnable() {
        public void run() {
            if (GameApplication.getGameState()._review && !GameApplication.getBubbleModel().isGameOver()) {
                // this is selecting
                if (GameApplication.getGameState()._datedGameInfo.selection) {
                    if (GameApplication.getGameState()._datedGameInfo.playIndex < GameApplication.getGameState()._datedGameInfo.reviewGameMoves.size()) {
                        Point point = GameApplication.getGameState()._datedGameInfo.reviewGameMoves.get(GameApplication.getGameState()._datedGameInfo.playIndex);
                        android.util.Log.d("CyvaTro", "index = " + GameApplication.getGameState()._datedGameInfo.playIndex + ". x, y = " + point.x + "." + point.y);
                        scrollViewToBestLandscapeObserveGame(point.x);
                        _gameView.selectBubbles((byte) point.x, (byte) point.y);
                    }
                } else {
                    _gameView.breakBubble();
                    android.util.Log.d("CyvaTro", "_gameView.breakBubble index = " + GameApplication.getGameState()._datedGameInfo.playIndex);
                    GameApplication.getGameState()._datedGameInfo.playIndex += 1;
                }
                GameApplication.getGameState()._datedGameInfo.selection = !GameApplication.getGameState()._datedGameInfo.selection;
                if (!GameApplication.getBubbleModel().isGameOver() && GameApplication.getGameState()._datedGameInfo.playIndex < GameApplication.getGameState()._datedGameInfo.reviewGameMoves.size()) {
                    reviewHandler.postDelayed(this, GameApplication.getGameState()._datedGameInfo.playbackSpeed);
                } else {
                    GameApplication.getGameState()._duelState = GameState.DUEL_GAME_STATE_CLOSED;
                    busy = false;
                }
            }
        }
    };
    // **************************************************************
    // PROGRAM REVIEW
    // **************************************************************

    public void createNewServerUser(String tmUserName_, String tmUserPass_) {
        // Storing the credentials routes the next welcome or invalid-password reply to the account
        // success or failure handler.
        tmUserName = tmUserName_;
        tmUserPass = tmUserPass_;
        validateNewPlayerNameOnServer();
    }

    /**
     * Clears the pending credentials and reopens the account dialog in recreate mode.
     */
    private void createNewServerUserFailureHandler(String userName, String userPass) {
        tmUserName = null;
        tmUserPass = null;
        DialogFragment newFragment = ConfigFDlg.newInstance(ConfigFDlg.RECREATE_USER);
        newFragment.show(getSupportFragmentManager(), "configFdlg");
    }

    /**
     * Separate PlayerInfo objects are built for the active settings and for the ranking list. On a
     * first install deleteOthers is called with the new name, so the generated starter entry does
     * not stay beside the new account. Both files are saved before the mode turns global. The
     * scale animation that follows ends with the 1.0 factor that makes _handler download the daily
     * game.
     */
    private void createNewServerUserSuccessHandler(String userName, String userPass) {
        tmUserName = null;
        tmUserPass = null;
        PlayerInfo playerInfo = new PlayerInfo(userName, userPass, Constants.PLAYER_INIT_SCORE, false, false, new Date(), 0, 0, true);
        playerInfo.setValidServerPlayer(true);

        PlayerInfo playerInfoOnGameRank = new PlayerInfo(userName, userPass, Constants.PLAYER_INIT_SCORE, false, false, new Date(), 0, 0, true);
        playerInfoOnGameRank.setValidServerPlayer(true);
        PersistData.get().addUpdateGameRecord(playerInfoOnGameRank);
        AppSettings.get().setActivePlayerInfo(playerInfo);
        if (_firstTime) {
            PersistData.get().deleteOthers(userName);
        }
        PersistManager.get().save("settings.ser", AppSettings.get().getActivePlayerInfo());
        PersistManager.get().save("ranking.ser", PersistData.get().retrieveGameRecords());
        _firstTime = false;
        GameApplication.getGameState()._gameMode = GameState.GLOBAL_GAME;
        moveToPage1();

        new ScaleCanvasAnimator(5 * 1000, 100).start();
    }

    /**
     * A stale daily date drops the stored daily model so the fresh download is not replaced by
     * yesterday's board; otherwise today's game is rebuilt locally.
     */
    public void dailyGame() {
        if (GameApplication.getGameState()._gameMode == GameState.DUEL_GAME) {
            navigateAwayFromDuelGame();
        }
        // check if the daily game date is the same as today
        if (!GameApplication.getGameState()._datedGameInfo.dateAsString.equals(Formatter.formatDate(new Date()))) {
            // daily game and dateAsString are different, connect to the server
            GameApplication.setGlobalGameBubbleModelBaos(null); // don't re-enter the previous visited state
            connectToServer("dgm", getResources().getString(R.string.DAILY_GAME_DOWNLOAD));
        } else {
            newDailyGame();
        }
    }

    private void connectOrDisconnect(MenuItem item) {
        if (isDisonnected()) {
            try {
                connectToServer("", null);
            } catch (Exception e) {
                HintFDlg.newInstance(getResources().getString(R.string.ERROR) + " 6", deriveExceptionMessage("Error. Maybe you dont have internet connection?"), null).show(getSupportFragmentManager(), "error");
            }
        } else {
            disconnectFromServer();
        }
    }

    /**
     * Always drops the socket before reconnecting, so the login uses the new account's
     * credentials. Any failure goes to _handler as an exception message and ends up in the error
     * dialog.
     */
    private void validateNewPlayerNameOnServer() {
        ProgressDialogUtil.show(getResources().getString(R.string.CONNECTING_TO_SERVER));
        Date date = new Date();
        s_pdThread = new Thread(String.valueOf(date.getTime())) {
            public void run() {
                try {
                    SocketUtil.nullifySocket(); // de-authenticate then re-authenticate
                    SocketUtil.connectToServer();
                    SocketUtil.ps().println(tmUserName + "." + tmUserPass + "." + LATEST_VERSION + android_id);
                } catch (Throwable tr) {
                    _handler.sendMessage(MessageUtil.createExceptionMessage(tr.getMessage()));
                }
            }
        };
        s_pdThread.start();
    }

    public void connectToServer(String commandWord, String message) {
        connectToServer(commandWord, message, null);
    }

    /**
     * The thread name is the command word plus a timestamp, and run() picks the command by name
     * prefix. A closed socket is reopened and logged in with the active player before the command
     * is written. "dul" carries the player name and a fixed suffix; "dud" carries the invitor
     * name.
     */
    public void sendCommandToServer(final String commandWord, final String data) {
        Date date = new Date();
        s_pdThread = new Thread(commandWord + date.getTime()) {
            public void run() {
                try {
                    if (isDisonnected()) { // auto-connect
                        SocketUtil.connectToServer();
                        SocketUtil.ps().println(AppSettings.get().getActivePlayerInfo().getPlayerName() + "." + AppSettings.get().getActivePlayerInfo().getPlayerPass() + "." + LATEST_VERSION + android_id);
                    }

                    if (getName().startsWith("dul")) { // data here is the invited player name
                        SocketUtil.ps().println("dul." + data + ".5"); // duel request
                    } else if (getName().startsWith("dud")) { // data here is the duel game invitor name
                        SocketUtil.ps().println("dud." + data); // duel denial
                    } else if (getName().startsWith("dub")) {
                        SocketUtil.ps().println("dub"); // duel bests
                    }
                } catch (Throwable tr) {
                    _handler.sendMessage(MessageUtil.createExceptionMessage(tr.getMessage()));
                }
            }
        };
        s_pdThread.start();
    }

    /**
     * A null message shows the default connecting text, and "NO_MESSAGE" shows no progress dialog.
     * The empty command is a plain connect: its thread name begins with timestamp digits, so it
     * matches no prefix below and only the after-connect requests are sent.
     */
    public void connectToServer(String commandWord, String message, final String name) {
        if (!"NO_MESSAGE".equals(message)) {
            ProgressDialogUtil.show(message == null ? getResources().getString(R.string.CONNECTING_TO_SERVER) : message);
        }
        Date date = new Date();
        s_pdThread = new Thread(commandWord + date.getTime()) {
            public void run() {
                try {
                    if (isDisonnected()) {
                        SocketUtil.connectToServer();
                        SocketUtil.ps().println(AppSettings.get().getActivePlayerInfo().getPlayerName() + "." + AppSettings.get().getActivePlayerInfo().getPlayerPass() + "." + LATEST_VERSION + android_id);
                    }

                    if (commandWord.equals("")) { // plain connect
                        afterConnectedToServerActions();
                    }

                    // Daily bests and the online list are always requested; yesterday's bests and
                    // the all-time bests only when the stored daily date is not today. The stored
                    // daily model is dropped before "dgm", so the downloaded board is the one that
                    // gets used.
                    if (getName().startsWith("dgm")) {
                        // daily best, who, daily game
                        SocketUtil.ps().println("dbs"); // daily best
                        SocketUtil.ps().println("who"); // refresh on-line list
                        if (!GameApplication.getGameState()._datedGameInfo.dateAsString.equals(Formatter.formatDate(new Date()))) {
                            SocketUtil.ps().println("ybs"); // yesterday best
                            SocketUtil.ps().println("abs"); // all-time bests
                        }
                        GameApplication.setGlobalGameBubbleModelBaos(null); // don't re-enter the previous visited state
                        SocketUtil.ps().println("dgm"); // get daily date + board
                    } else if (getName().startsWith("dub")) {
                        SocketUtil.ps().println("dub"); // duel bests
                    } else if (getName().startsWith("scr")) { // empty data, we retrieve from the model, this is simpler
                        SocketUtil.ps().println("scr." + GameApplication.getBubbleModel().getSelectionSequence());
                        // As today score is changed, the board need to be updated immediately
                        SocketUtil.ps().println("dbs"); // get the daily bests now that the user has submitted new score
                    } else if (getName().startsWith("dus")) {
                        SocketUtil.ps().println("dus." + GameApplication.getBubbleModel().getSelectionSequence()); // duel score submission
                    } else if (getName().startsWith("ybo")) {
                        SocketUtil.ps().println("ybo." + name); // yesterday's best game of the player
                    } else if (getName().startsWith("his")) {
                        SocketUtil.ps().println("his." + name); // duel history
                    } else if (getName().startsWith("abs")) {
                        SocketUtil.ps().println("abs"); // retrieve Hall of fame
                    } else if (getName().startsWith("qui")) {
                        SocketUtil.ps().println("qui"); // quit
                        SocketUtil.nullifySocket();
                        _handler.sendMessage(MessageUtil.createDismissMessage());
                    } else if (getName().startsWith("blt")) {
                        SocketUtil.ps().println("blt"); // download blt
                    }
                } catch (Throwable tr) {
                    _handler.sendMessage(MessageUtil.createExceptionMessage(tr.getMessage()));
                }
            }

            // Runs only for a plain connect. It requests daily and duel bests and the online list,
            // adds yesterday's and all-time bests when the stored daily date is not today, and
            // fetches the daily board only when a local game is on screen.
            private void afterConnectedToServerActions() {
                // daily best, who, daily game
                SocketUtil.ps().println("dbs"); // daily best
                SocketUtil.ps().println("dub"); // duel best
                SocketUtil.ps().println("who"); // refresh on-line list
                if (!GameApplication.getGameState()._datedGameInfo.dateAsString.equals(Formatter.formatDate(new Date()))) {
                    SocketUtil.ps().println("ybs"); // yesterday best
                    SocketUtil.ps().println("abs"); // all-time bests
                }
                if (GameApplication.getGameState()._gameMode == GameState.LOCAL_GAME) { // local game: also fetch the daily game
                    GameApplication.setGlobalGameBubbleModelBaos(null); // don't re-enter the previous visited state
                    SocketUtil.ps().println("dgm"); // get daily date + board
                }
            }
        };
        s_pdThread.start();
    }

    /**
     * A cached reply replays at once; otherwise "ybo" fetches it, and handleYesterdayBestOf caches
     * it and starts the replay.
     */
    public void loadingYesterdayGameBestPlayBy(String admiree) {
        String[] score = yesterdayGameMap.get(admiree);
        if (score == null) {
            connectToServer("ybo", null, admiree);
        } else {
            newReviewGame(score, GameState.GLOBAL_GAME);
        }
    }

    /**
     * Does nothing when already disconnected. The icon switches before the quit thread has run,
     * without waiting for the socket to close.
     */
    public void disconnectFromServer() {
        if (isDisonnected()) return;

        connectToServer("qui", "NO_MESSAGE"); // no progress message
        _ibConnectToggle.setImageResource(R.drawable.btndisconnect);
    }

    /**
     * Runs on the Timer thread: during a duel it recomputes the seconds left from the start time
     * and length, floored at 0, then posts SECOND_TICK so GameView.secondUp runs on the main
     * thread.
     */
    private TimerTask getGameTimerTask() {

        return new TimerTask() {
            @Override
            public void run() {
                if (GameApplication.getBubbleModel().isDuelInProgress()) {
                    GameApplication.getGameState()._duelInfo.gameSecondsLeft = MiscUtil.calculateDuelGameTimeLeft(GameApplication.getGameState()._duelInfo.startTime, GameApplication.getGameState()._duelInfo.gameMinutes);
                    if (GameApplication.getGameState()._duelInfo.gameSecondsLeft < 0) {
                        GameApplication.getGameState()._duelInfo.gameSecondsLeft = 0;
                    }
                }
                getHandler().sendMessage(MessageUtil.createStringMessage(Constants.SECOND_TICK, null));
            }
        };
    }
}
