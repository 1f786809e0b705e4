/*
 * Draws a bubble-breaking board together with mode-specific info lines and ranking tables, and
 * turns touch, click and trackball input into selections and breaks. Input handlers write the
 * selected cell into the shared BubbleModel and set flags on the shared GameState (_checkCollaps,
 * _refreshOnly, _updateDuelGameTimer), then call invalidate. onDraw then decides whether the
 * selected group breaks, draws the board, selection, info line, tables and title, and finally
 * clears the collapse and timer flags. A break starts a countdown timer that posts add-point and
 * end-point messages to the activity's handler, while animateAddingScore and
 * cleanupUnfinishedBreakingBubbleAnimationIfAny compact or restore the board under
 * bubbleBreakingLock. The name tables record hit rectangles while they are drawn, and
 * tabOnPlayerActions reads them on the next tap, so a table must be drawn before taps on it can
 * resolve.
 */
package cyvatro.bubble.breaker.dual.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cyvatro.bubble.breaker.dual.R;
import cyvatro.bubble.breaker.dual.base.AppSettings;
import cyvatro.bubble.breaker.dual.base.Constants;
import cyvatro.bubble.breaker.dual.device.DeviceConfig;
import cyvatro.bubble.breaker.dual.model.Achievement;
import cyvatro.bubble.breaker.dual.model.BubbleModel;
import cyvatro.bubble.breaker.dual.model.LocInfo;
import cyvatro.bubble.breaker.dual.model.ModelConstants;
import cyvatro.bubble.breaker.dual.model.PlayerScore;
import cyvatro.bubble.breaker.dual.persist.DailyGameRecord;
import cyvatro.bubble.breaker.dual.persist.PersistData;
import cyvatro.bubble.breaker.dual.persist.PlayerDualScore;
import cyvatro.bubble.breaker.dual.persist.PlayerInfo;
import cyvatro.bubble.breaker.dual.persist.PlayerInfoComparator;
import cyvatro.bubble.breaker.dual.util.Formatter;
import cyvatro.bubble.breaker.dual.util.MessageUtil;
import cyvatro.bubble.breaker.dual.util.MiscUtil;
import cyvatro.bubble.breaker.dual.util.CyvaTroMediaPlayer;
import cyvatro.bubble.breaker.dual.util.MovePageAninimator;
import cyvatro.bubble.breaker.dual.util.PersistManager;

public class GameView extends View implements View.OnClickListener, View.OnFocusChangeListener {

	/**
	 * Held by animateAddingScore and cleanupUnfinishedBreakingBubbleAnimationIfAny, so an
	 * interrupted break cannot keep shifting bubbles after the board has been restored. Being
	 * static, it is shared by every GameView instance.
	 */
	public static Object bubbleBreakingLock = new Object();
	/**
	 * Count of yesterday's ranking entries whose score is drawn as a tappable button;
	 * drawYesterdayScores compares each entry's list index against it. It is static and initMisc
	 * only ever raises it, so once raised it stays raised for every later view.
	 */
	public static int ALLOW_VIEW_GAMES = 9;

	/**
	 * Bubble bitmaps indexed by color id, loaded on demand by initBitmaps the first time
	 * drawBubble runs.
	 */
	private Bitmap[] _drawingBmBubbles = null;
	private Bitmap _orangeStar = null;
	private Bitmap _greenStar = null;
	private Bitmap _purpleStar = null;

	/**
	 * Static and overwritten by refreshNewSizes from DeviceConfig, so every instance shares the
	 * latest size.
	 */
	public static int BUBBLE_SIZE = 50;
	/**
	 * Adjacent bubbles overlap by one pixel, so n bubbles take n * size - (n - 1) pixels; with 13
	 * rows of 50 this gives 650 - 12 = 638.
	 */
	private static int BOARD_HEIGHT = BUBBLE_SIZE * 13 - 12;
	private static int BOARD_WIDTH = BUBBLE_SIZE * 11 - 10;

	private BubbleModel _bubbleModel = null;
	private Paint _bubblePaint = null;
	private Paint _titlePaint = null;
	private Paint _titlePaintSmall = null;
	private Paint _subTitlePaint = null;
	private Paint _yellowTextPaint = null;
	private Paint _largePaint = null;
	private Paint _trackBallPaint = null;
	private Paint _pointsOnBubblePaint = null;
	private Paint _pointsOnBubblePaintBlack = null;
	private Paint _selectPaint = null;
	private Paint _textPaint = null;
	private Paint _textPaintBorder = null;
	private Paint _nameScoreBorderPaint = null;
	private Paint _textPaintSmall = null;
	private Paint _headingTextPaint = null;
	private Paint _animateScoreTextPaint = null;
	private Paint _gameOverPaint = null;
	private Paint _rowBackgroundPaint = null;
	private Paint _boardBorderPaint = null;
	private Paint _boardCheckerPaint = null;

	private Paint _buttonPaint = null;
	private Paint _buttonBorderPaint = null;

	private Paint _diamondPaint = null;

	/**
	 * Copied from the model once in initMisc; setBubbleModel does not refresh them, so a
	 * replacement model must have the same dimensions.
	 */
	private byte _rows = 0;
	private byte _cols = 0;

	/**
	 * Points of the group under the current selection, computed in onDrawHelper just before
	 * drawTrackBallPos writes them on the bubble; zero hides the number.
	 */
	private int _selectionPoints = 0;
	private int _maxDrawY = 0;

	/**
	 * Set by cleanupUnfinishedBreakingBubbleAnimationIfAny and cleared when a new break starts in
	 * onDrawHelper; while it is true animateAddingScore ignores every call.
	 */
	static boolean s_interruptedAnimation = false;

	private GameActivity _context = null;

	/**
	 * Time the last break animation finished; onDrawHelper refuses a new break until
	 * Constants.BREAK_TIME_MS has passed since then.
	 */
	private Date lastBreak = new Date();
	private boolean _newlyCentered = false;

	/**
	 * One-frame handoff: animateAddingScore stores the points and remaining time, and
	 * drawAddingScoreAnimation draws them once and zeroes both.
	 */
	private int _addPoints = 0;
	private long _addPointsAnimationTimeLeft = 0;

	/**
	 * Horizontal offsets of the side pages in the swipe layout: the score tables sit one device
	 * width plus a letter to the right of the board, the online players the same distance to the
	 * left.
	 */
	int _shiftRightBestInfoTableX = 0;
	int _shiftLeftOnlinePlayersTableX = 0;

	boolean _swipeUI = false;
	/**
	 * Recomputed every frame as half the gap between screen width and board width;
	 * getNameButtonInMapAtHit adds it to the stored rectangle x bounds before comparing them with
	 * the touch x.
	 */
	int _halfScreenBoardWidthDiff = 0;

	/**
	 * Alternated every second by secondUp once the score is submitted, and drawn under the
	 * game-over text while the duel is open.
	 */
	String duelWaitingMsg = "";

	/**
	 * These three y values are recorded during drawing and give the vertical bands
	 * tabOnPlayerActions uses to choose a hit map in the non-swipe layout.
	 */
	private int _startOnlinePlayerY = 0;
	private int _startYesterdayY = 0;
	private int _endYesterdayY = 0;
	/**
	 * Corner radius of the name buttons; onDrawHelper resets it to 1.1 letter widths each frame.
	 */
	private float _roundCornerVal = 4;

	private int _letterWidth = 0;
	private int _rowApart = 0;
	private int _rowApartOnline = 0;
	private int _right_x = BOARD_WIDTH;
	private int _middle_x = _right_x / 2;
	private int _strokeWidth = 3;
	private int _leftTextMargin = 0;
	private int _rightTextMargin = 0;
	private int _captionToBoardGap = 0;
	private int _titleY = 0;
	/**
	 * Padding around text inside a button rectangle, recalculated in onDraw from the row spacing
	 * and the height of a capital letter.
	 */
	private int _textOff = 10;

	/**
	 * Integer device width divided by 540, used as a stroke width: 1079 pixels gives 1, 1080 gives
	 * 2, and below 540 it is 0, which Android draws as a hairline.
	 */
	private int _multiple540 = 1;

	/**
	 * Baseline of the info line under the board, recomputed in onDraw.
	 */
	private static int GAME_INFO_Y = 0;

	private static final int STYLE_BUBBLE = 0;
	private static final int STYLE_SELECTED_BUBBLE = STYLE_BUBBLE + 1;

	private GameState _state = null;

	/**
	 * Starts at -1 so the first initBitmaps call sees a change for any real setting and loads a
	 * bitmap set.
	 */
	private int _uiPrefId = -1;

	/**
	 * Player name to button rectangle for the online list; cleared and refilled each time the list
	 * is drawn, and a duplicate name keeps only the last rectangle.
	 */
	private Map<String, RectF> playerCoordinateMap = new HashMap<String, RectF>();
	// for yesterday gameplay
	private Map<String, RectF> yesterdayPlayerCoordinateMap = new HashMap<String, RectF>();
	/**
	 * Same kind of map for the duel ranking, rebuilt by drawDuelScores on every draw.
	 */
	private Map<String, RectF> duelScorePlayerCoordinateMap = new HashMap<String, RectF>();
	/**
	 * Bounds of a capital letter in the text paint; its height feeds _textOff, GAME_INFO_Y and the
	 * button rectangles.
	 */
	private Rect _clipBounds1 = new Rect(); // W
	private Rect _clipBounds3 = new Rect(); // www
	private Rect _clipBounds4 = new Rect(); // wwww

	/**
	 * Only runs View's constructor; no model, state, paints or bitmaps are set.
	 */
	public GameView(Context context) {
		super(context);
	}

	/**
	 * The order matters: letter width, row spacing, model and state must be in place before
	 * initMisc, which reads the model's size and computes stroke width, and initMisc must run
	 * before initPaints, which uses that stroke width and _multiple540.
	 */
	public GameView(GameActivity context, BubbleModel bubbles, GameState state) {
		super(context);

		_context = context;

		_letterWidth = DeviceConfig.get().getLetterWidth();
		_rowApart = DeviceConfig.get().getRowApart();
		_rowApartOnline = DeviceConfig.get().getRowApartOnline();
		_shiftRightBestInfoTableX = DeviceConfig.get().getDeviceWidth() + _letterWidth;
		_shiftLeftOnlinePlayersTableX = -DeviceConfig.get().getDeviceWidth() - _letterWidth;

		_uiPrefId = -1;

		_bubbleModel = bubbles;
		_state = state;

		initMisc();
		initPaints();
	}

	public void setBubbleModel(BubbleModel bubbles) {
		_bubbleModel = bubbles;
	}

	/**
	 * Sets up board size, listeners, focus and star bitmaps; it reads the active player, rows and
	 * columns, so the model and letter width must already be set.
	 */
	private void initMisc() {
	
		if (AppSettings.get().getActivePlayerInfo() != null) {
			// these accounts may review more of yesterday's games
			String playerName = AppSettings.get().getActivePlayerInfo().getPlayerName();
			if ("player_one".equals(playerName) || "player_two".equals(playerName)) {
				// The limit is a static field, so raising it here affects every GameView created
				// afterwards.
				ALLOW_VIEW_GAMES = 99;
			}
		}

		// Rows and columns are needed before refreshNewSizes, which derives the board height and
		// width from them.
		_rows = _bubbleModel.getRows();
		_cols = _bubbleModel.getCols();

		refreshNewSizes();

		// The view is its own click and focus listener; onClick routes to onClickHelper and focus
		// changes only mark the next redraw as refresh-only.
		setOnClickListener(this);
		setOnFocusChangeListener(this);
		setFocusable(true);
		setFocusableInTouchMode(true);

		// Star images for ranking counts; drawStar uses orange for top counts, purple for second
		// and green for third places.
		_orangeStar = BitmapFactory.decodeResource(getResources(), R.drawable.orangestar);
		_greenStar = BitmapFactory.decodeResource(getResources(), R.drawable.greenstar);
		_purpleStar = BitmapFactory.decodeResource(getResources(), R.drawable.purplestar);

	}

	/**
	 * Recomputes every size from DeviceConfig and the cached rows and columns. Example with bubble
	 * size 50, 11 columns and edge 5: BOARD_WIDTH = 550 - 10 = 540, _right_x = 550 and _middle_x =
	 * 275. Paints built earlier keep their old stroke widths and text sizes.
	 */
	public void refreshNewSizes() {

		_multiple540 = DeviceConfig.get().getDeviceWidth() / 540;
		BUBBLE_SIZE = DeviceConfig.get().getBubbleSize();
		BOARD_HEIGHT = _rows * BUBBLE_SIZE - (_rows - 1);
		BOARD_WIDTH = _cols * BUBBLE_SIZE - (_cols - 1);

		_margin = DeviceConfig.get().getMargin();
		_edge = DeviceConfig.get().getEdge();

		_right_x = BOARD_WIDTH + 2 * _edge;
		_middle_x = BOARD_WIDTH / 2 + _edge;
		_leftTextMargin = _letterWidth;
		_rightTextMargin = _middle_x + _letterWidth;
		_captionToBoardGap = _letterWidth;
		// Stroke width is a fifth of a letter, forced odd: a letter of 10 gives 2, lowered to 1; a
		// letter of 15 gives 3 and stays.
		_strokeWidth = _letterWidth / 5;
		if (_strokeWidth % 2 == 0) {
			_strokeWidth--;
		}
	}

	/**
	 * Creates every Paint once; text sizes come from BUBBLE_SIZE or DeviceConfig at this moment,
	 * while most colors are overwritten at the start of each frame in onDrawHelper.
	 */
	private void initPaints() {

		_diamondPaint = new Paint();
		_diamondPaint.setAntiAlias(true);
		_diamondPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		_diamondPaint.setColor(Color.WHITE);

		_buttonPaint = new Paint();
		_buttonPaint.setAntiAlias(true);
		_buttonPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		_buttonPaint.setColor(Color.WHITE);

		_buttonBorderPaint = new Paint();
		_buttonBorderPaint.setAntiAlias(true);
		_buttonBorderPaint.setColor(Color.parseColor("#333333"));
		_buttonBorderPaint.setStrokeWidth(_multiple540);
		_buttonBorderPaint.setStyle(Paint.Style.STROKE);

		_titlePaint = new Paint();
		_titlePaint.setAntiAlias(true);
		_titlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		_titlePaint.setColor(Color.YELLOW);
		_titlePaint.setTextSize((int) (BUBBLE_SIZE * 0.5));
		_titlePaint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));

		_titlePaintSmall = new Paint();
		_titlePaintSmall.setAntiAlias(true);
		_titlePaintSmall.setStyle(Paint.Style.FILL_AND_STROKE);
		_titlePaintSmall.setColor(Color.YELLOW);
		_titlePaintSmall.setTextSize((int) (BUBBLE_SIZE * 0.4));
		_titlePaintSmall.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));

		_subTitlePaint = new Paint();
		_subTitlePaint.setAntiAlias(true);
		_subTitlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		_subTitlePaint.setColor(Color.YELLOW);
		_subTitlePaint.setTextSize((int) (BUBBLE_SIZE * .45));
		_subTitlePaint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));

		_largePaint = new Paint();
		_largePaint.setAntiAlias(true);
		_largePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		_largePaint.setColor(Color.YELLOW);
		_largePaint.setTextSize((int) (BUBBLE_SIZE * 0.66));
		_largePaint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));

		_bubblePaint = new Paint();
		_bubblePaint.setAntiAlias(true);
		_bubblePaint.setStyle(Paint.Style.FILL_AND_STROKE);

		_rowBackgroundPaint = new Paint();
		_rowBackgroundPaint.setAntiAlias(true);
		_rowBackgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		_pointsOnBubblePaint = new Paint();
		_pointsOnBubblePaint.setAntiAlias(true);
		_pointsOnBubblePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		_pointsOnBubblePaint.setColor(Color.WHITE);
		_pointsOnBubblePaint.setStrokeWidth(0);
		_pointsOnBubblePaint.setTextSize(DeviceConfig.get().getTextSize());

		_pointsOnBubblePaintBlack = new Paint();
		_pointsOnBubblePaintBlack.setAntiAlias(true);
		_pointsOnBubblePaintBlack.setStyle(Paint.Style.FILL_AND_STROKE);
		_pointsOnBubblePaintBlack.setColor(Color.BLACK);
		_pointsOnBubblePaintBlack.setStrokeWidth(0);
		_pointsOnBubblePaintBlack.setTextSize(DeviceConfig.get().getTextSize());

		_trackBallPaint = new Paint();
		_trackBallPaint.setAntiAlias(false);
		_trackBallPaint.setStyle(Paint.Style.STROKE);
		_trackBallPaint.setColor(Color.WHITE);
		_trackBallPaint.setStrokeWidth(_strokeWidth);

		_selectPaint = new Paint();
		_selectPaint.setAntiAlias(false);
		_selectPaint.setStyle(Paint.Style.STROKE);
		_selectPaint.setColor(Color.WHITE);
		_selectPaint.setStrokeWidth(_strokeWidth);

		_textPaint = new Paint();
		_textPaint.setAntiAlias(true);
		_textPaint.setColor(Color.WHITE);
		_textPaint.setTextSize(DeviceConfig.get().getTextSize());
		_textPaint.setTypeface(Typeface.MONOSPACE);

		_textPaintBorder = new Paint();
		_textPaintBorder.setAntiAlias(true);
		_textPaintBorder.setStyle(Paint.Style.STROKE);
		_textPaintBorder.setColor(Color.parseColor("#999999"));
		_textPaintBorder.setTextSize(DeviceConfig.get().getTextSize());
		_textPaintBorder.setTypeface(Typeface.MONOSPACE);

		_boardCheckerPaint = new Paint();
		_boardCheckerPaint.setAntiAlias(true);
		_boardCheckerPaint.setStyle(Paint.Style.STROKE);
		_boardCheckerPaint.setColor(Color.parseColor("#929292"));
		_boardCheckerPaint.setTextSize(DeviceConfig.get().getTextSize());
		_boardCheckerPaint.setTypeface(Typeface.MONOSPACE);

		_nameScoreBorderPaint = new Paint();
		_nameScoreBorderPaint.setAntiAlias(true);
		_nameScoreBorderPaint.setStyle(Paint.Style.STROKE);
		_nameScoreBorderPaint.setColor(Color.parseColor("#999999"));
		_nameScoreBorderPaint.setTextSize(DeviceConfig.get().getTextSize());
		_nameScoreBorderPaint.setStrokeWidth(_multiple540);
		_nameScoreBorderPaint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));

		_yellowTextPaint = new Paint();
		_yellowTextPaint.setAntiAlias(true);
		_yellowTextPaint.setColor(Color.YELLOW);
		_yellowTextPaint.setTextSize(DeviceConfig.get().getTextSize());
		_yellowTextPaint.setTypeface(Typeface.MONOSPACE);

		_textPaintSmall = new Paint();
		_textPaintSmall.setAntiAlias(true);
		_textPaintSmall.setColor(Color.WHITE);
		_textPaintSmall.setTextSize(DeviceConfig.get().getTextSize() * .66f);
		_textPaintSmall.setTypeface(Typeface.MONOSPACE);

		_headingTextPaint = new Paint();
		_headingTextPaint.setAntiAlias(true);
		_headingTextPaint.setColor(Color.WHITE);
		_headingTextPaint.setTextSize(DeviceConfig.get().getTextSize());
		_headingTextPaint.setTypeface(Typeface.MONOSPACE);

		_animateScoreTextPaint = new Paint();
		_animateScoreTextPaint.setAntiAlias(true);
		_animateScoreTextPaint.setColor(Color.WHITE);
		_animateScoreTextPaint.setTextSize(DeviceConfig.get().getTextSize());
		_animateScoreTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

		_gameOverPaint = new Paint();
		_gameOverPaint.setAntiAlias(true);
		_gameOverPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		_gameOverPaint.setColor(Color.YELLOW);
		_gameOverPaint.setTextSize(BUBBLE_SIZE);
		_gameOverPaint.setTypeface(Typeface.MONOSPACE);

		_boardBorderPaint = new Paint();
		_boardBorderPaint.setColor(Color.parseColor("#404040"));
		_boardBorderPaint.setStyle(Paint.Style.STROKE);
		_boardBorderPaint.setTextSize(DeviceConfig.get().getTextSize());
		_boardBorderPaint.setTypeface(Typeface.MONOSPACE);

	}

	/**
	 * Pairs a star bitmap with the number of times the player reached that placing, for
	 * drawStarHelper.
	 */
	class StarAndCount {

		public Bitmap star = null;
		int count = 0;

		public StarAndCount(Bitmap star, int count) {
			this.star = star;
			this.count = count;
		}
	}

	/**
	 * Always loads exactly five resources into slots 0 to 4 of an array sized COLOR_COUNT, so
	 * COLOR_COUNT must be at least five; any further slots stay null.
	 */
	private void selectBmBubbleConfig(int rid1, int rid2, int rid3, int rid4, int rid5) {
		_drawingBmBubbles = new Bitmap[ModelConstants.COLOR_COUNT];
		_drawingBmBubbles[0] = BitmapFactory.decodeResource(this.getResources(), rid1);
		_drawingBmBubbles[1] = BitmapFactory.decodeResource(this.getResources(), rid2);
		_drawingBmBubbles[2] = BitmapFactory.decodeResource(this.getResources(), rid3);
		_drawingBmBubbles[3] = BitmapFactory.decodeResource(this.getResources(), rid4);
		_drawingBmBubbles[4] = BitmapFactory.decodeResource(this.getResources(), rid5);
	}

	/**
	 * Reloads bitmaps only when the player's setting differs from the cached id, which keeps the
	 * per-bubble call cheap. An id with no case updates the cache but loads nothing, so the
	 * previous set stays; for example switching to 3 and then to 11 keeps set 3.
	 */
	private void initBitmaps() {
		int uiPrefId = AppSettings.get().getActivePlayerInfo().getUiPrefId();
		if (_uiPrefId != uiPrefId) {
			_uiPrefId = uiPrefId;
			switch (_uiPrefId) {

			case 1:
				selectBmBubbleConfig(R.drawable.r2128, R.drawable.g3128, R.drawable.b3128, R.drawable.w3128, R.drawable.o3128);
				break;
			case 2:
				selectBmBubbleConfig(R.drawable.r2128, R.drawable.g3128, R.drawable.b3128, R.drawable.w3128, R.drawable.o4128);
				break;
			case 3:
				selectBmBubbleConfig(R.drawable.r2, R.drawable.b2, R.drawable.y2, R.drawable.w2, R.drawable.g2);
				break;
			case 4:
				selectBmBubbleConfig(R.drawable.r1, R.drawable.y1, R.drawable.b1, R.drawable.g1, R.drawable.w1);
				break;
			case 5:
				selectBmBubbleConfig(R.drawable.r128, R.drawable.g128, R.drawable.b128, R.drawable.w3128, R.drawable.o128);
				break;
			case 6:
				selectBmBubbleConfig(R.drawable.r128, R.drawable.g128, R.drawable.b128, R.drawable.y1282, R.drawable.o128);
				break;
			case 7:
				selectBmBubbleConfig(R.drawable.rg128, R.drawable.bg128, R.drawable.og128, R.drawable.yg128, R.drawable.gg128);
				break;
			case 8:
				selectBmBubbleConfig(R.drawable.rg128, R.drawable.gg128, R.drawable.bg128, R.drawable.o1g128, R.drawable.wg128);
				break;
			case 9:
				selectBmBubbleConfig(R.drawable.r4g128, R.drawable.b4g128, R.drawable.p4g128, R.drawable.y4g128, R.drawable.g4g128);
				break;
			case 10:
				selectBmBubbleConfig(R.drawable.f3_128, R.drawable.f4_128, R.drawable.f4d_128, R.drawable.f5_128, R.drawable.fcir_128);
				break;
			}
		}

		// Without a matching case on the very first call no set exists yet, so the default set is
		// loaded.
		if (_drawingBmBubbles == null) {
			selectBmBubbleConfig(R.drawable.r128, R.drawable.g128, R.drawable.b128, R.drawable.y128, R.drawable.o128);
		}

	}

	/**
	 * Cleared by every ACTION_MOVE in onTouchEvent.
	 */
	public void setNewlyCentered(boolean b) {
		_newlyCentered = b;
	}

	public boolean isNewlyCentered() {
		return _newlyCentered;
	}

	/**
	 * Stores the highlighted group in the model; null forgets it.
	 * newSelectionIsSameAsPreviousSelection compares a later tap against this list, which is how a
	 * second tap on a group breaks it.
	 */
	private void setPreviousConnectedBubbles(ArrayList<LocInfo> alConnectedBubbles) {
		_bubbleModel._prevConnectedBubbles = alConnectedBubbles;
	}

	/**
	 * Plays the collapse sound for a group size, capped at Constants.MANY_BUBBLES; the sound index
	 * is size - 1, so a group of 2 plays index 1 and every group of MANY_BUBBLES or more plays the
	 * same last index. A size below 1 plays nothing.
	 */
	public void playCollapseBubbles(int size) {
		if (size < 1) {
			return;
		}
		if (size >= Constants.MANY_BUBBLES) {
			size = Constants.MANY_BUBBLES;
		}

		int soundId = size - 1;
		CyvaTroMediaPlayer.playSoundInAudioList(soundId, this.getContext());
	}

	/**
	 * Scales around the horizontal board center and half the board height, refreshes the per-frame
	 * layout values, then delegates to onDrawHelper.
	 */
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.scale(_scaleX, _scaleY, _middle_x, BOARD_HEIGHT / 2);
		_swipeUI = AppSettings.get().getActivePlayerInfo().isSwipeUI();
		_halfScreenBoardWidthDiff = (DeviceConfig.get().getWidth() - BOARD_WIDTH) / 2;
		_textPaint.getTextBounds("W", 0, 1, _clipBounds1);
		_textPaint.getTextBounds("www", 0, 3, _clipBounds3);
		_textPaint.getTextBounds("wwww", 0, 4, _clipBounds4);
		_titleY = GameApplication.getGameState()._srollDownYForBestView + (int) _titlePaint.getTextSize() + _letterWidth;
		// Centers a capital letter vertically in a row, less a fifth of a letter. Example: row
		// spacing 40, letter height 14, letter width 10 gives (40 - 14) / 2 - 2 = 11.
		_textOff = (_rowApart - _clipBounds1.height()) / 2 - _letterWidth / 5;
		// Example: board height 638, letter height 14, gap 10 gives a baseline of 662.
		GAME_INFO_Y = BOARD_HEIGHT + _clipBounds1.height() + _captionToBoardGap;
		onDrawHelper(canvas);
	}

	// game modes: 1 daily game, 2 duel game, 3 local game
	private synchronized void onDrawHelper(Canvas canvas) {
		_roundCornerVal = 1.1f * _letterWidth;
		// Duel mode uses its own, wider spacing for the online table; every other mode reuses the
		// normal row spacing.
		_rowApartOnline = _state._gameMode == GameState.DUEL_GAME ? DeviceConfig.get().getRowApartOnline() : _rowApart;
		// Colors are reset every frame, overriding initPaints, so each frame starts from the same
		// palette whatever earlier drawing changed.
		_textPaint.setColor(Color.WHITE);
		_textPaintBorder.setColor(Color.parseColor("#ffffff"));
		_textPaintSmall.setColor(Color.WHITE);
		_selectPaint.setColor(Color.WHITE);
		_trackBallPaint.setColor(Color.WHITE);
		_gameOverPaint.setColor(Color.WHITE);
		_largePaint.setColor(Color.WHITE);
		_headingTextPaint.setColor(Color.WHITE);
		_nameScoreBorderPaint.setColor(Color.WHITE);
		_titlePaint.setColor(Color.WHITE);
		_subTitlePaint.setColor(Color.WHITE);
		_boardBorderPaint.setColor(Color.parseColor("#999999"));

		_animateScoreTextPaint.setColor(Color.YELLOW);

		// Button borders depend on the theme setting, which is read again every frame.
		if (AppSettings.get().getActivePlayerInfo().isDarkTheme()) {
			_buttonBorderPaint.setColor(Color.parseColor("#333333"));
		} else {
			_buttonBorderPaint.setColor(Color.parseColor("#cccccc"));
		}
		// breaked stops the selection step below from re-highlighting a group that was just
		// destroyed; breakingScore reaches displayGameInfo, which starts the score animation.
		boolean breaked = false;
		int breakingScore = 0;
		// Timer-only redraws from secondUp never break; the selection must also lie inside the
		// board.
		if (!_state._updateDuelGameTimer && _bubbleModel._stateSelectRow < _rows && _bubbleModel._stateSelectCol < _cols
				&& _bubbleModel._stateSelectRow >= 0 && _bubbleModel._stateSelectCol >= 0) {

			// A break needs a real input (not refresh-only) asking for a collapse check, a
			// selected cell inside the previously highlighted group, and at least BREAK_TIME_MS
			// since the last break finished.
			if (!_state._refreshOnly && _state._checkCollaps && newSelectionIsSameAsPreviousSelection() && new Date().getTime() - lastBreak.getTime() > Constants.BREAK_TIME_MS) {
				// In duel mode bubbles break only while the duel is in progress.
				if (_state._gameMode != GameState.DUEL_GAME || _bubbleModel.isDuelInProgress()) {
					// The board is saved before destruction so undo, and cleanup of an interrupted
					// animation, can return to it.
					backup();
					// break bubbles by screen tap on selected and connected
					// bubbles
					playCollapseBubbles(_bubbleModel._prevConnectedBubbles.size());
					// Cleared so the ticks of the animation about to start are not ignored by
					// animateAddingScore.
					s_interruptedAnimation = false;
					breakingScore = _bubbleModel.desctroyTheConnectedBubbles(AppSettings.get().getActivePlayerInfo().isAnimateBubbleBreaking());
					breaked = true;
					// Clearing the stored group and selection keeps the next frame from breaking
					// again; a trackball row of -1 makes drawTrackBallPos draw nothing.
					setPreviousConnectedBubbles(null);
					_bubbleModel._stateSelectRow = -1;
					_bubbleModel._trackBallY = -1;
					_state._justUndo = false;
				}
			}
		}

		// The board goes first so the selection outlines and the track-ball rectangle are drawn
		// over it.
		drawCurrentBubbleBoard(canvas);

		try {
			// Reset so drawTrackBallPos shows no number when nothing is selected this frame.
			_selectionPoints = 0;
			if (_state._gameMode != GameState.DUEL_GAME || _bubbleModel.isDuelInProgress()) {
				if (!breaked && _bubbleModel._stateSelectRow < _rows && _bubbleModel._stateSelectCol < _cols
						&& _bubbleModel._stateSelectRow >= 0 && _bubbleModel._stateSelectCol >= 0) {
					// Select and calculate connected bubble before drawing the
					// screen
					ArrayList<LocInfo> alAfterSelectedBubbles = _bubbleModel.getConnectedBubble(_bubbleModel._stateSelectRow,
							_bubbleModel._stateSelectCol);
					// Points come from the group size alone through the model's calPoints.
					_selectionPoints = _bubbleModel.calPoints(alAfterSelectedBubbles.size());
					// A group of one bubble is neither stored nor highlighted, so a second tap on
					// a lone bubble never matches a stored group and cannot break it; the else
					// branch keeps the earlier group highlighted instead.
					if ((_state._refreshOnly || _state._checkCollaps) && alAfterSelectedBubbles.size() > 1) {
						setPreviousConnectedBubbles(alAfterSelectedBubbles);
						drawBubblesInCollection(canvas, alAfterSelectedBubbles);
						// break the selection right away with one-tap breaking
						// or while reviewing a game
						if (!_state._justUndo && AppSettings.get().getActivePlayerInfo().isOneTapBreakBubbles() || _state._review) {
							// After 300 ms a break message goes to the activity's handler instead
							// of breaking inside the draw call.
							CountDownTimer countDownTimer = new CountDownTimer(300, 300) {
								@Override
								public void onTick(long millisUntilFinished) {
								}

								@Override
								public void onFinish() {
									_context.getHandler().sendMessage(MessageUtil.createBreakBubbleMessage());
								}
							};
							countDownTimer.start();
						}
					} else {
						if (_bubbleModel._prevConnectedBubbles != null) {
							drawBubblesInCollection(canvas, _bubbleModel._prevConnectedBubbles);
						}
					}

				}
				// Draw track ball
				drawTrackBallPos(canvas);
			}
			// Game info is drawn after the board so the game-over and banner texts lie on top of
			// the bubbles.
			displayGameInfo(canvas, breakingScore);
			// Returns the bottom y of the first table, and the next table stacks below it.
			int startY = drawCurrentBests(canvas);
			if (_state._gameMode == GameState.GLOBAL_GAME) {
				startY = displayYesterdayRanking(canvas, startY);
				displayAbsRanking(canvas, startY);
				// The online list grows upward from just above the first non-empty row. Example: 3
				// empty rows of bubble size 50 give 147, minus a letter and DeviceConfig's
				// board-to-info distance.
				_startOnlinePlayerY = _bubbleModel.countTopEmptyRows() * (BUBBLE_SIZE - 1) - _letterWidth - DeviceConfig.get().getBoardToInfoDistance();
				// The title sits half an online row above the online table, or at the fixed title
				// row in the swipe layout.
				startY = displayOnlinePlayers(canvas, _startOnlinePlayerY) - (int) (_rowApartOnline * .5);
				startY = _swipeUI ? (_titleY + (_letterWidth / 2)) : startY;
				LinearGradient gradient;
				gradient = new LinearGradient(0, startY, 0, startY + _titlePaint.getTextSize(), Color.parseColor("#ffffff"), Color.parseColor("#cca300"),
						Shader.TileMode.MIRROR);
				_titlePaint.setShader(gradient);
				drawTitle(canvas, 0, startY, _textPaintBorder, _titlePaint);
			} else if (_state._gameMode == GameState.DUEL_GAME) {
				_startOnlinePlayerY = _bubbleModel.countTopEmptyRows() * (BUBBLE_SIZE - 1) - _letterWidth - DeviceConfig.get().getBoardToInfoDistance();
				startY = displayOnlinePlayers(canvas, _startOnlinePlayerY) - (int) (_rowApartOnline * .5);
				startY = _swipeUI ? (_titleY + (_letterWidth / 2)) : startY;
				LinearGradient gradient;
				gradient = new LinearGradient(0, startY, 0, startY + _titlePaint.getTextSize(), Color.parseColor("#ffffff"), Color.parseColor("#cca300"),
						Shader.TileMode.MIRROR);
				_titlePaint.setShader(gradient);
				drawTitle(canvas, 0, startY, _textPaintBorder, _titlePaint);
			} else { // local
				float localY = _titleY + (_letterWidth / 2);
				LinearGradient gradient = new LinearGradient(0, localY, 0, localY + _titlePaint.getTextSize(), Color.parseColor("#ffffff"),
						Color.parseColor("#cca300"), Shader.TileMode.MIRROR);
				_titlePaint.setShader(gradient);
				drawTitle(canvas, 0, localY, _textPaintBorder, _titlePaint);
			}

		} catch (Exception e) {
			// Any drawing failure is reported to the activity's handler as a message instead of
			// escaping onDraw.
			_context.getHandler().sendMessage(MessageUtil.createExceptionMessage(e.getMessage()));
		}
		// Cleared after every frame, so a later redraw without new input neither breaks nor counts
		// as a timer tick.
		_state._checkCollaps = false;
		_state._updateDuelGameTimer = false;
	}

	/**
	 * Draws a circle, then the letter twice: a dark gradient copy a quarter letter lower as a
	 * shadow, and a light gradient copy on top. The text paint keeps the light shader afterwards.
	 */
	private void drawLetterInCircle(Canvas canvas, float x, float y, float r, String letter, Paint strokePaint, Paint textPaint) {
		canvas.drawCircle(x, y, r, strokePaint);
		LinearGradient g;
		int[] c1 = { Color.parseColor("#ffffff"), Color.parseColor("#cca300"), };
		int[] c2 = { Color.parseColor("#444444"), Color.parseColor("#999999"), };
		g = new LinearGradient(0, y, 0, y - (int) textPaint.getTextSize(), c1, null, Shader.TileMode.MIRROR);
		textPaint.setShader(new LinearGradient(0, y, 0, y - (int) textPaint.getTextSize(), c2, null, Shader.TileMode.MIRROR));
		canvas.drawText(letter, x - (float) (textPaint.getTextSize() / 3.5), textPaint.getTextSize() / 3f + y + (_letterWidth / 4), textPaint);
		textPaint.setShader(g);
		canvas.drawText(letter, x - (float) (textPaint.getTextSize() / 3.5), textPaint.getTextSize() / 3f + y, textPaint);
	}

	/**
	 * Draws the heading text with a shadow, then seven lettered circles three radii apart.
	 * Example: device width 1080 and text size 30 give radius 20, first center 10 + (1080 - 400) /
	 * 2 = 350, last center 350 + 18 * 20 = 710. The heading always uses _titlePaint whatever
	 * textPaint is passed; only its size is read.
	 */
	private void drawTitle(Canvas canvas, float canvasTopX, float canvasTopY, Paint strokePaint, Paint textPaint) {
		float textSize = textPaint.getTextSize();
		// In the swipe layout the whole title moves down by a seventh of the text size.
		if (AppSettings.get().getActivePlayerInfo().isSwipeUI()) {
			canvasTopY += textSize / 7;
		}
		float radius = 2 * textSize / 3;
		float leftX = radius / 2 + ((DeviceConfig.get().getDeviceWidth() - 20 * radius) / 2);
		LinearGradient g;
		int[] c1 = { Color.parseColor("#ffffff"), Color.parseColor("#cca300"), };
		int[] c2 = { Color.parseColor("#444444"), Color.parseColor("#999999"), };
		g = new LinearGradient(0, canvasTopY - radius, 0, canvasTopY - radius - (int) _titlePaint.getTextSize(), c1, null, Shader.TileMode.MIRROR);
		LinearGradient g2 = new LinearGradient(0, canvasTopY - radius, 0, canvasTopY - radius - (int) _titlePaint.getTextSize(), c2, null,
				Shader.TileMode.MIRROR);
		_titlePaint.setShader(g2);
		// The dark shadow is drawn a quarter letter lower and the light heading over it.
		drawCenter(canvas, _titlePaint, " BUBBLE BREAKER", (_letterWidth / 4) + (canvasTopY - radius));
		_titlePaint.setShader(g);
		drawCenter(canvas, _titlePaint, "BUBBLE BREAKER", canvasTopY - radius);
		float centerX = leftX;
		float centerY = canvasTopY + 1f;
		float r = radius * 0.8f;

		drawLetterInCircle(canvas, centerX, centerY, r, "C", _textPaintBorder, _titlePaintSmall);
		drawLetterInCircle(canvas, centerX + 3 * radius, centerY, r, "O", _textPaintBorder, _titlePaintSmall);
		drawLetterInCircle(canvas, centerX + 6 * radius, centerY, r, "N", _textPaintBorder, _titlePaintSmall);
		drawLetterInCircle(canvas, centerX + 9 * radius, centerY, r, "T", _textPaintBorder, _titlePaintSmall);
		drawLetterInCircle(canvas, centerX + 12 * radius, centerY, r, "E", _textPaintBorder, _titlePaintSmall);
		drawLetterInCircle(canvas, centerX + 15 * radius, centerY, r, "S", _textPaintBorder, _titlePaintSmall);
		drawLetterInCircle(canvas, centerX + 18 * radius, centerY, r, "T", _textPaintBorder, _titlePaintSmall);
	}

	/**
	 * Copies the track-ball cell into the selection and asks for a collapse check; the break
	 * itself happens in onDrawHelper, and only if that cell lies in the stored group.
	 */
	public void breakBubble() {
		_bubbleModel._stateSelectCol = _bubbleModel._trackBallX;
		_bubbleModel._stateSelectRow = _bubbleModel._trackBallY;
		_state._checkCollaps = true;
		_state._refreshOnly = false;
		invalidate();

	}

	/**
	 * Moves only the track ball; the selection fields keep their values, so the collapse check in
	 * onDrawHelper uses the earlier selected cell.
	 */
	public void selectBubbles(byte row, byte col) {
		_bubbleModel._trackBallX = col;
		_bubbleModel._trackBallY = row;
		_state._checkCollaps = true;
		_state._refreshOnly = false;
		invalidate();
	}

	/**
	 * Clears the newly-initialized flag so the next redraw leaves out the ready or review banner.
	 */
	public void newlyInitializedBubbles() {
		_bubbleModel.setNewlyInitialized(false);
		invalidate();
	}

	/**
	 * Moves the "+points" text from the broken bubble's saved cell toward the score on the info
	 * line, shrinking it as time passes. Elapsed time is read against 1000 ms: 400 ms left gives
	 * scale 0.6, the text at 1.4 times normal size, 60% of the way.
	 */
	private void drawAddingScoreAnimation(Canvas canvas) {
		int selColBk = _bubbleModel.getSelectColBk();
		int selRowBk = _bubbleModel.getSelectRowBk();

		int oriLeftX = selColBk * BUBBLE_SIZE;
		int oriY = selRowBk * BUBBLE_SIZE;
		int destLeftX = BOARD_WIDTH - 3 * _letterWidth;
		int destTopY = GAME_INFO_Y;

		int timeLeft = 1000;
		int timeGone = (int) (timeLeft - _addPointsAnimationTimeLeft);
		// The break timer runs 700 ms, so the first tick starts at about scale 0.3 rather than at
		// the bubble itself.
		float scale = (float) ((double) timeGone / 1000);

		float left = oriLeftX + ((destLeftX - oriLeftX) * scale);
		float topY = oriY + ((destTopY - oriY) * scale);
		float textSize = DeviceConfig.get().getTextSize() * (2 - scale);

		// Near the end the text moves left for longer numbers: one letter for two digits and three
		// letters for three or more, since both checks pass; 150 moves 3 letter widths.
		if (left > destLeftX * .9) {
			if (_addPoints > 9) {
				left -= _letterWidth;
			}
			if (_addPoints > 99) {
				left -= _letterWidth * 2;
			}
		}

		_animateScoreTextPaint.setTextSize(textSize);
		canvas.drawText("+" + _addPoints, left, topY, _animateScoreTextPaint);

		// Zeroed after one draw, so the text shows only on the frame that follows each tick.
		_addPoints = 0;
		_addPointsAnimationTimeLeft = 0;

	}

	/**
	 * Each call either advances compaction by one step while points are pending or, with a score
	 * of zero or less, finishes it at once. One step drops bubbles one row into holes; only when
	 * nothing dropped are columns consolidated. Calls after an interruption are ignored until a
	 * new break starts.
	 */
	public void animateAddingScore(int score, long timeLeft) {
		synchronized (GameView.bubbleBreakingLock) {
			if (s_interruptedAnimation) {
				return;
			}

			if (score > 0) {
				_addPoints = score;
				_addPointsAnimationTimeLeft = timeLeft;
				if (!_bubbleModel.shiftBubblesDownBrokenHoleByOne()) {
					_bubbleModel.consolidateBubbleHorizontally();
				}
			} else {
				finishBreakingBubbleAnimation();
			}
			invalidate();
		}
	}

	/**
	 * Drops bubbles row by row until nothing moves, consolidates columns once, and stamps
	 * lastBreak, which starts the BREAK_TIME_MS wait in onDrawHelper.
	 */
	private void finishBreakingBubbleAnimation() {
		_addPoints = 0;
		while (_bubbleModel.shiftBubblesDownBrokenHoleByOne()) {
		}
		_bubbleModel.consolidateBubbleHorizontally();
		// On game over the activity updates its undo image.
		if (_bubbleModel.isGameOver()) {
			_context.justifyUndoImage();
		}

		lastBreak = new Date();

	}

	/**
	 * Marks the running animation as interrupted so its remaining calls are ignored. If a breaking
	 * score is still pending, the break timer has not finished, so the score is zeroed and the
	 * board saved before the break is restored.
	 */
	public void cleanupUnfinishedBreakingBubbleAnimationIfAny() {
		synchronized (GameView.bubbleBreakingLock) {
			s_interruptedAnimation = true;
			if (_bubbleModel.getBreakingScore() > 0) {
				_bubbleModel.setBreakingScore(0);
				restore();
				invalidate();
			}
		}
	}

	/**
	 * Draws the banners over the board and the info line under it; in local mode it also saves a
	 * new high score. Game-over text sits one row below the top empty rows: 4 empty rows of size
	 * 50 give (4 + 1) * 49 = 245.
	 */
	private synchronized void displayGameInfo(Canvas canvas, final int breakingScore) {
		String msg;
		if (_bubbleModel._reviewInterrupted) {
			msg = _context.getResources().getString(R.string.REVIEW_INTERRUPTED);
		} else {
			msg = _context.getResources().getString(R.string.GAME_OVER);
		}

		if (_bubbleModel.isGameOver()) {
			byte countTop = _bubbleModel.countTopEmptyRows();

			if (_state._gameMode == GameState.GLOBAL_GAME) {
				drawCenter(canvas, _gameOverPaint, msg, (countTop + 1) * (BUBBLE_SIZE - 1));
			} else if (_state._gameMode == GameState.DUEL_GAME) {
				// The game-over text is not drawn while the duel screen is in its initial state.
				if (_state._duelState != GameState.DUEL_GAME_STATE_INIT) {
					drawCenter(canvas, _gameOverPaint, msg, (countTop + 1) * (BUBBLE_SIZE - 1));
				}

				if (_state._duelState == GameState.DUEL_GAME_STATE_OPEN) {
					drawCenter(canvas, _headingTextPaint, duelWaitingMsg, (countTop + 2) * (BUBBLE_SIZE - 1));
					drawCenter(canvas, _headingTextPaint, _context.getResources().getString(R.string.TO_FINISH).toUpperCase(), (countTop + 3) * (BUBBLE_SIZE - 1));
				}

			} else if (_state._gameMode == GameState.LOCAL_GAME) {
				drawCenter(canvas, _gameOverPaint, _context.getResources().getString(R.string.GAME_OVER), (countTop + 1) * (BUBBLE_SIZE - 1));

				// Runs on every frame drawn after game over but writes only when the game beats
				// the stored score; the records are sorted before both files are saved.
				if (AppSettings.get().getActivePlayerInfo().getScore() < _bubbleModel.getGameScore()) {
					AppSettings.get().getActivePlayerInfo().setScore(_bubbleModel.getGameScore());
					AppSettings.get().getActivePlayerInfo().setPlayDate(Formatter.formatLocalDate(new Date()));
					PersistData.get().addUpdateGameRecord(AppSettings.get().getActivePlayerInfo());
					Collections.sort(PersistData.get().retrieveGameRecords(), PlayerInfoComparator.get());

					PersistManager.get().save("settings.ser", AppSettings.get().getActivePlayerInfo());
					PersistManager.get().save("ranking.ser", PersistData.get().retrieveGameRecords());
				}

			}

		} else if (_bubbleModel.isNewlyInitialized()) {
			// This banner is drawn once and the flag cleared at once, so the next redraw leaves it
			// out; after 2 seconds a message goes to the activity's handler.
			if (_state._review) {
				String reviewMsg = getResources().getString(R.string.PLAYED_YESTERDAY);
				if (_state._gameMode == GameState.DUEL_GAME) {
					reviewMsg = getResources().getString(R.string.PLAYED);
				}
				drawCenter(canvas, _gameOverPaint, reviewMsg, 5 * (BUBBLE_SIZE - 1));
				drawCenter(canvas, _gameOverPaint, getResources().getString(R.string.BY) + " " + _state._datedGameInfo.reviewGamePlayerName, 7
						* (BUBBLE_SIZE - 1));
			} else {
				drawCenter(canvas, _gameOverPaint, _context.getResources().getString(R.string.GAME_READY), 6 * (BUBBLE_SIZE - 1));
			}
			_bubbleModel.setNewlyInitialized(false);

			CountDownTimer newlyInitializedTimer = new CountDownTimer(2000, 2000) {
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					_context.getHandler().sendMessage(MessageUtil.createNewlyInitializedBubblesMessage());
				}
			};
			newlyInitializedTimer.start();
		}

		// display game info below the board
		if (_state._gameMode == GameState.LOCAL_GAME) {
			canvas.drawText(
					(AppSettings.get().getActivePlayerInfo().getPlayerName() + " " + AppSettings.get().getActivePlayerInfo().getScore()).toUpperCase(), _margin
							+ _edge, GAME_INFO_Y, _headingTextPaint);
		} else if (_state._gameMode == GameState.GLOBAL_GAME) {
			if (_state._review) {
				canvas.drawText(
						(getResources().getString(R.string.PLAYED_YESTERDAY) + " " + getResources().getString(R.string.BY) + " " + _state._datedGameInfo.reviewGamePlayerName)
								.toUpperCase(), _margin + _edge, GAME_INFO_Y, _headingTextPaint);
			} else {
				canvas.drawText(
						(AppSettings.get().getActivePlayerInfo().getPlayerName() + " " + AppSettings.get().getActivePlayerInfo().getDailyGameScore() + " - "
								+ AppSettings.get().getActivePlayerInfo().getDailyGameDate() + " GMT").toUpperCase(), _margin + _edge, GAME_INFO_Y,
						_headingTextPaint);
			}
		} else if (_state._gameMode == GameState.DUEL_GAME) {
			if (_bubbleModel.isDuelInProgress()) {
				if (_state._review) {
					canvas.drawText(
							(getResources().getString(R.string.PLAYED) + " " + getResources().getString(R.string.BY) + " " + _state._datedGameInfo.reviewGamePlayerName)
									.toUpperCase(), _margin + _edge, GAME_INFO_Y, _headingTextPaint);
				} else if (_bubbleModel.isGameOver() && _state._duelState == GameState.DUEL_GAME_STATE_CLOSED) {

					canvas.drawText((AppSettings.get().getActivePlayerInfo().getPlayerName() + " " + AppSettings.get().getActivePlayerInfo().getDuelScore()).toUpperCase(), _margin + _edge, GAME_INFO_Y, _headingTextPaint);

				} else {
					canvas.drawText(
							(AppSettings.get().getActivePlayerInfo().getPlayerName() + " " + AppSettings.get().getActivePlayerInfo().getDuelScore() + " <> "
									+ _state._duelInfo.opponentName + " " + _state._duelInfo.opponentScore + " " + _state._duelInfo.gameSecondsLeft)
									.toUpperCase(), _margin + _edge, GAME_INFO_Y, _headingTextPaint);

					if (_state._duelState == GameState.DUEL_GAME_INTERRUPTED_REVIEW) {
						drawCenter(canvas, _gameOverPaint, _context.getResources().getString(R.string.REVIEW_INTERRUPTED),
								(_bubbleModel.countTopEmptyRows() + 1) * (BUBBLE_SIZE - 1));
					}
				}
			} else {
				// Before a duel starts the line shows name, duel rating and label; in the swipe
				// layout only while the duel screen is in its initial state, centered.
				String intruction = AppSettings.get().getActivePlayerInfo().getPlayerName() + " " + AppSettings.get().getActivePlayerInfo().getDuelScore()
						+ " - " + _context.getResources().getString(R.string.DUEL_GAME);
				if (!_swipeUI) {
					canvas.drawText(intruction.toUpperCase(), _margin + _edge, GAME_INFO_Y, _headingTextPaint);
				} else if (_state._duelState == GameState.DUEL_GAME_STATE_INIT) {
					drawCenter(canvas, _headingTextPaint, intruction.toUpperCase(), GAME_INFO_Y);
				}
			}
		}

		// A break starts a 700 ms timer ticking every 100 ms; each tick posts the points and
		// remaining time, and finishing zeroes the model's breaking score before posting the end
		// message.
		if (breakingScore > 0) {
			CountDownTimer breakTimer = new CountDownTimer(700, 100) {
				@Override
				public void onTick(long millisUntilFinished) {
					_context.getHandler().sendMessage(MessageUtil.createAddPointMessage(breakingScore, millisUntilFinished));
				}

				@Override
				public void onFinish() {
					_bubbleModel.setBreakingScore(0);
					_context.getHandler().sendMessage(MessageUtil.createEndPointMessage(breakingScore));
				}
			};
			breakTimer.start();
		}

		if (_addPoints > 0) {
			drawAddingScoreAnimation(canvas);
		}
		// The pending breaking score is subtracted, so the score rises only when the animation
		// ends: a game score of 120 with 20 pending shows 100 until the timer finishes.
		if (_state._gameMode != GameState.DUEL_GAME || _bubbleModel.isDuelInProgress()) {
			canvas.drawText("" + (_bubbleModel.getGameScore() - _bubbleModel.getBreakingScore()), calGameScorePosX(), GAME_INFO_Y, _headingTextPaint);
		}
	}

	/**
	 * Called once a second for duel updates; it does not count the timer down, it only clamps a
	 * negative count to zero. While time remains the next redraw is marked refresh-only and
	 * timer-only, so onDrawHelper skips breaking, and after the score is submitted the waiting
	 * text alternates.
	 */
	public synchronized void secondUp() {
		if (_bubbleModel.isDuelInProgress()) {
			if (_state._duelInfo.gameSecondsLeft < 1) {
				_state._duelInfo.gameSecondsLeft = 0;
			} else {
				_state._refreshOnly = true;
				_state._updateDuelGameTimer = true;
				// alternate the waiting message every second
				if (_bubbleModel._submittedScore) {
					if (duelWaitingMsg.equals(_context.getResources().getString(R.string.WAIT_FOR_OPPONENT).toUpperCase())) {
						duelWaitingMsg = _context.getResources().getString(R.string.WAITING_FOR_OPPONENT).toUpperCase();
					} else {
						duelWaitingMsg = _context.getResources().getString(R.string.WAIT_FOR_OPPONENT).toUpperCase();
					}
				}
			}
		}
		invalidate();
	}

	/**
	 * Skipped during review. In the swipe layout the redraw is refresh-only, which prevents a
	 * break but still recomputes and highlights the selected group.
	 */
	public void updateOnlineList() {
		if (_state._review) {
			return;
		}
		if (!_swipeUI) {
			invalidate();
		} else {
			invalidateRefreshOnly();
		}
	}

	public void updateTodayBestList() {
		if (_state._review) {
			return;
		}
		if (!_swipeUI) {
			invalidate();
		} else {
			invalidateRefreshOnly();
		}
	}

	/**
	 * Same redraw choice as the list updates, but also applies during review.
	 */
	public void updateBubbleBoard() {
		if (!_swipeUI) {
			invalidate();
		} else {
			invalidateRefreshOnly();
		}
	}

	/**
	 * Centers text in the clip width, then shifts left by half the extra width beyond the board.
	 * Example: clip 1080, board 540, text 200 wide with bounds.left 0 gives 440 - 270 = 170, the
	 * same as (540 - 200) / 2.
	 */
	private void drawCenter(Canvas canvas, Paint paint, String text, float y) {
		Rect bounds = new Rect();
		canvas.getClipBounds(bounds);
		int cWidth = bounds.width();
		paint.setTextAlign(Paint.Align.LEFT);
		paint.getTextBounds(text, 0, text.length(), bounds);
		float x = cWidth / 2f - bounds.width() / 2f - bounds.left;
		// swipe and HD extra space, shift x to left edge for the blanks
		x -= (cWidth - BOARD_WIDTH) / 2;
		canvas.drawText(text, x, y, paint);
	}

	/**
	 * Same centering as drawCenter plus shiftX, which centers subheaders on the side pages.
	 */
	private void drawCenterShiftX(Canvas canvas, Paint paint, String text, float y, int shiftX) {
		Rect bounds = new Rect();
		canvas.getClipBounds(bounds);
		int cWidth = bounds.width();
		paint.setTextAlign(Paint.Align.LEFT);
		paint.getTextBounds(text, 0, text.length(), bounds);
		float x = cWidth / 2f - bounds.width() / 2f - bounds.left;
		// swipe and HD extra space, shift x to left edge for the blanks
		x -= (cWidth - BOARD_WIDTH) / 2;
		canvas.drawText(text, x + shiftX, y, paint);
	}

	/**
	 * Right-aligns the score in the monospace heading font by stepping one letter left per extra
	 * digit: 250 starts two letter widths left of the single-digit position.
	 */
	private int calGameScorePosX() {
		int posX = BOARD_WIDTH - _letterWidth + _edge;
		if (_bubbleModel.getGameScore() < 10) {
			return posX;
		} else if (_bubbleModel.getGameScore() < 100) {
			return posX - _letterWidth;
		} else if (_bubbleModel.getGameScore() < 1000) {
			return posX - _letterWidth * 2;
		} else {
			return posX - _letterWidth * 3;
		}
	}

	/**
	 * Set by refreshNewSizes from DeviceConfig; _edge is the horizontal inset of the board from x
	 * = 0.
	 */
	private int _margin = 5;
	private int _edge = 0;

	/**
	 * In the swipe layout the list is drawn on the left page downward from the board's first row,
	 * with a subheader and a center divider, and a fixed small negative value is returned.
	 * Otherwise the list grows upward from startY with its heading at the bottom next to the
	 * board, and the method returns the y just above the topmost row.
	 */
	public int displayOnlinePlayers(Canvas canvas, int startY) {
		if (_swipeUI) {
			int maxY = drawOnlinePlayer(canvas, _shiftLeftOnlinePlayersTableX, getSwipeUIContentInitY(_bubbleModel.countTopEmptyRows()),
					_rowApartOnline, true)
					+ DeviceConfig.get().getTextSize();
			startY = -(int) (_rowApartOnline * 1.25);
			drawSubheader(canvas, (_state._datedGameInfo.onlinePlayers.size() + " " + _context.getResources().getString(R.string.ONLINE_PLAYERS_HEADING))
					.toUpperCase(), _titleY, _shiftLeftOnlinePlayersTableX);
			canvas.drawLine(_middle_x + _shiftLeftOnlinePlayersTableX, getSwipeIUMiddleLineTopY(), _middle_x + _shiftLeftOnlinePlayersTableX, maxY,
					_textPaintBorder);
			return startY;
		}

		// Without a board border the table moves a further half bubble up: starting at 100 with
		// size 50, the heading sits at 50 instead of 75.
		if (!AppSettings.get().getActivePlayerInfo().isDrawBoardBorder()) {
			startY -= (int) (BUBBLE_SIZE * .5);
		}
		startY -= (int) (BUBBLE_SIZE * .5);
		int startYHeading = startY;
		startY -= _rowApartOnline;

		canvas.drawText(getResources().getString(R.string.ONLINE_PLAYERS_HEADING).toUpperCase() + "(" + _state._datedGameInfo.totalOnlinePlayers + ")",
				_margin, startYHeading, _headingTextPaint);
		int recordSize = drawOnlinePlayer(canvas, 0, startY, _rowApartOnline, false);
		recordSize -= _rowApartOnline;
		canvas.drawLine(0, startYHeading - _letterWidth, 0, recordSize, _textPaintBorder);
		canvas.drawLine(_middle_x, startYHeading - _rowApartOnline, _middle_x, recordSize + (int) (_rowApartOnline * .75), _textPaintBorder);
		canvas.drawLine(_right_x, startYHeading - _letterWidth, _right_x, recordSize, _textPaintBorder);
		canvas.drawLine(0, recordSize, _right_x, recordSize, _textPaintBorder);
		return recordSize - _letterWidth / 2;

	}

	/**
	 * Draws two players per row and returns the y of the last row drawn, or startY for an empty
	 * list. Rows grow downward on the swipe page and upward otherwise. Names are drawn as buttons,
	 * and recorded in playerCoordinateMap, only in duel mode.
	 */
	private int drawOnlinePlayer(Canvas canvas, int startX, int startY, int rowApart, boolean swipe) {
		playerCoordinateMap.clear();
		List<PlayerScore> onlinePlayers = _state._datedGameInfo.onlinePlayers;
		if (onlinePlayers.size() <= 0) {
			return startY;
		}

		int y = 0;
		int todayScore = 0;
		int starSize = (int) (_letterWidth * 1.3);
		int interval = _letterWidth / 2;
		boolean duelMode = (_state._gameMode == GameState.DUEL_GAME);
		String duelGameNumString = "    ";
		for (int i = 0; i < onlinePlayers.size(); i += 2) {
			PlayerScore leftScore = onlinePlayers.get(i);
			todayScore = leftScore.todayScore;
			duelGameNumString = "    ";
			// Duel mode shows the player's rating and, unless it is missing or "--", the duel game
			// number instead of today's score.
			if (_state._gameMode == GameState.DUEL_GAME) {
				todayScore = leftScore.score;
				if (leftScore.duelGameNum != null && !leftScore.duelGameNum.equals("--")) {
					duelGameNumString = leftScore.duelGameNum + "  ";
				}
			}

			// rows grow downward on the swipe page and upward above the board
			y = startY + (i / 2) * (swipe ? rowApart : -rowApart);
			drawTextAndRoundRectBackground(playerCoordinateMap, canvas, _letterWidth, y, leftScore.name,
					leftScore.name, 0, duelMode, _shiftLeftOnlinePlayersTableX);
			drawStar(canvas, leftScore.name, startX + _leftTextMargin + interval, y - starSize, starSize, leftScore);
			drawScoreAndAchievement(canvas, startX, y, todayScore, duelGameNumString, leftScore.getDuelAchievement(), _middle_x);

			if ((i + 1) < onlinePlayers.size()) {
				PlayerScore rightScore = onlinePlayers.get(i + 1);
				todayScore = rightScore.todayScore;
				duelGameNumString = "    ";

				if (_state._gameMode == GameState.DUEL_GAME) {
					todayScore = rightScore.score;
					if (rightScore.duelGameNum != null && !rightScore.duelGameNum.equals("--")) {
						duelGameNumString = rightScore.duelGameNum + "  ";
					}
				}

				drawTextAndRoundRectBackground(playerCoordinateMap, canvas, _middle_x + _letterWidth, y,
						rightScore.name, rightScore.name, 0, duelMode, _shiftLeftOnlinePlayersTableX);
				drawStar(canvas, rightScore.name, startX + _rightTextMargin + interval, y - starSize, starSize, rightScore);
				drawScoreAndAchievement(canvas, startX, y, todayScore, duelGameNumString, rightScore.getDuelAchievement(), _right_x);
			}
		}

		return y;
	}

	/**
	 * Score right-aligned against column edge x; in duel mode an achievement id above zero adds a
	 * star in its medal color, after which the paint color is restored.
	 */
	private void drawScoreAndAchievement(Canvas canvas, int startX, int y, int todayScore, String duelGameNumString, int achievementId,
			int x) {
		canvas.drawText(duelGameNumString + convertScore(todayScore), startX + x - getOnlineScoreOffset(todayScore), y, _textPaint);
		if (_state._gameMode == GameState.DUEL_GAME && achievementId > 0) {
			int orig = _textPaint.getColor();
			Achievement a = Achievement.list.get(achievementId);
			_textPaint.setColor(a.medalColor);
			canvas.drawText("*", startX + x - getOnlineScoreOffset(todayScore) + (_letterWidth * 3), y, _textPaint);
			_textPaint.setColor(orig);
		}
	}

	/**
	 * Only the daily game shows stars, placed after the name. Present kinds are packed in order of
	 * top, second and third counts, so a missing kind leaves no gap: with no second places the
	 * orange star is followed directly by the green one.
	 */
	private void drawStar(Canvas canvas, String name, int x, int y, int starSize, PlayerScore score) {
		if (_state._gameMode == GameState.GLOBAL_GAME) {
			x += (int) _textPaint.measureText(name);
			StarAndCount[] starAndTimes = new StarAndCount[3];
			int i = 0;
			if (score.topCount > 0) {
				starAndTimes[i++] = new StarAndCount(_orangeStar, score.topCount);
			}

			if (score.top2Count > 0) {
				starAndTimes[i++] = new StarAndCount(_purpleStar, score.top2Count);
			}

			if (score.top3Count > 0) {
				starAndTimes[i++] = new StarAndCount(_greenStar, score.top3Count);
			}

			drawStarHelper(canvas, x, y, starSize, starAndTimes);

		}
	}

	/**
	 * Each slot is drawn only if the one before it exists, matching how drawStar packs them.
	 * Counts are drawn centered over each star, moved left for two digits in the first two slots.
	 */
	private void drawStarHelper(Canvas canvas, int x, int y, int starSize, StarAndCount... sctAr) {

		if (sctAr[0] != null) {
			canvas.drawBitmap(sctAr[0].star, null, new Rect(x, y, x + starSize, y + starSize), null);
			int offset = sctAr[0].count > 9 ? -_letterWidth / 2 : 0;
			canvas.drawText("" + sctAr[0].count, x + .5f * starSize + offset, y, _textPaintSmall);
			if (sctAr[1] != null) {
				canvas.drawBitmap(sctAr[1].star, null, new Rect(x + starSize, y, x + starSize + starSize, y + starSize), null);
				offset = sctAr[1].count > 9 ? -_letterWidth / 3 : 0;
				canvas.drawText("" + sctAr[1].count, x + 1.5f * starSize + offset, y, _textPaintSmall);

				if (sctAr[2] != null) {
					canvas.drawBitmap(sctAr[2].star, null, new Rect(x + starSize * 2, y, x + starSize + starSize * 2, y + starSize), null);
					canvas.drawText("" + sctAr[2].count, x + 2.5f * starSize, y, _textPaintSmall);
				}
			}
		}
	}

	/**
	 * Negative scores show as an empty string.
	 */
	private String convertScore(int score) {
		if (score < 0) {
			return "";
		}
		return String.valueOf(score);
	}

	/**
	 * Offset from the column's right edge in letters, growing with digits: 950 gives 8 letters,
	 * 4500 gives 9.
	 */
	private int getOnlineScoreOffset(int todayScore) {
		if (todayScore < 1000) {
			return _letterWidth * 8;
		} else if (todayScore < 10000) {
			return _letterWidth * 9;
		}
		return _letterWidth * 10;
	}

	/**
	 * Starts 1.5 rows below the previous table; in the swipe layout the subheader takes an extra
	 * row before the entries.
	 */
	public void displayAbsRanking(Canvas canvas, int startY) {
		startY += (int) (_rowApart * 1.5);
		int startYHeading = startY;
		startY += _rowApart;

		if (!_swipeUI) {
			canvas.drawText(getResources().getString(R.string.ABS_SCORE_HEADING).toUpperCase(), _margin, startYHeading, _headingTextPaint);
		} else {
			drawSubheader(canvas, _context.getResources().getString(R.string.ABS_SCORE_HEADING).toUpperCase(), startYHeading, _shiftRightBestInfoTableX);
			startY += _rowApart;
		}
		drawAbsScores(canvas, BOARD_WIDTH - _letterWidth * 5, startY, _rowApart, startYHeading);

	}

	/**
	 * Two entries per row with rank, name and right-aligned score. A dot pads single-digit ranks:
	 * left ranks get it while i < 9 and right ranks while i < 8, so at i = 8 rank 9 gets a dot and
	 * rank 10 does not. An empty list leaves yOffset at startY.
	 */
	private void drawAbsScores(Canvas canvas, int startX, int startY, int rowApart, int startYHeading) {

		int x2 = _swipeUI ? _shiftRightBestInfoTableX : 0;

		List<PlayerScore> absScoreList = _state._datedGameInfo.todayAbs;

		int yOffset = absScoreList.size() <= 0 ? startY : 0, i = 0;
		for (i = 0; i < absScoreList.size(); i += 2) {
			PlayerScore leftScore = absScoreList.get(i);
			yOffset = startY + (i / 2) * rowApart;
			canvas.drawText((i < 9 ? "." : "") + (i + 1) + " " + leftScore.name, _leftTextMargin + x2, yOffset, _textPaint);
			canvas.drawText(String.valueOf(leftScore.todayScore), _middle_x + x2 - getScoreOffset(leftScore.todayScore) * _letterWidth, yOffset, _textPaint);

			if ((i + 1) < absScoreList.size()) {
				PlayerScore rightScore = absScoreList.get(i + 1);
				canvas.drawText((i < 8 ? "." : "") + (i + 2) + " " + rightScore.name, _middle_x + x2 + _letterWidth * 1, yOffset, _textPaint);
				canvas.drawText(String.valueOf(rightScore.todayScore), _right_x + x2 - getScoreOffset(rightScore.todayScore) * _letterWidth, yOffset,
						_textPaint);
			}
		}

		int recordSize = yOffset + rowApart / 2;

		if (!_swipeUI) {
			canvas.drawLine(0, startYHeading, 0, recordSize, _textPaintBorder);
		}

		canvas.drawLine(_middle_x + x2, startYHeading + _rowApart, _middle_x + x2, recordSize, _textPaintBorder);
		// With an odd count the last row has no right entry, so the bottom edge of the right half
		// is drawn one row higher.
		if (absScoreList.size() % 2 == 0) {
			if (!_swipeUI) {
				canvas.drawLine(0, recordSize, _right_x, recordSize, _textPaintBorder);
			}
			if (!_swipeUI) {
				canvas.drawLine(_right_x, startYHeading, _right_x, recordSize, _textPaintBorder);
			}
		} else {
			if (!_swipeUI) {
				canvas.drawLine(0, recordSize, _middle_x, recordSize, _textPaintBorder);
			}
			if (!_swipeUI) {
				canvas.drawLine(_middle_x, recordSize - _rowApart, _right_x, recordSize - _rowApart, _textPaintBorder);
			}
			if (!_swipeUI) {
				canvas.drawLine(_right_x, startYHeading, _right_x, recordSize - _rowApart, _textPaintBorder);
			}
		}
	}

	/**
	 * Places the table 1.5 rows plus half a letter below the info line, one more letter with a
	 * board border, and returns the table's bottom y.
	 */
	public int drawCurrentBests(Canvas canvas) {
		int startY = GAME_INFO_Y + (int) (_rowApart * 1.5) + (_letterWidth / 2);
		startY += AppSettings.get().getActivePlayerInfo().isDrawBoardBorder() ? _letterWidth : 0;
		int startYHeading = startY;
		startY += _rowApart;
		int recordSize = 0;
		if (_state._gameMode == GameState.LOCAL_GAME) {
			recordSize = drawLocalScores(canvas, BOARD_WIDTH - _letterWidth * 9, startY, _rowApart, startYHeading);
			recordSize += _rowApart / 2;
			canvas.drawLine(0, startYHeading, 0, recordSize, _textPaintBorder);
			canvas.drawLine(_right_x, startYHeading, _right_x, recordSize, _textPaintBorder);
			canvas.drawLine(0, recordSize, _right_x, recordSize, _textPaintBorder);
		} else if (_state._gameMode == GameState.GLOBAL_GAME) {
			recordSize = drawDailyScores(canvas, startY, _rowApart, startYHeading);
		} else {
			recordSize = drawDuelScores(canvas, startY, _rowApart, startYHeading);
		}
		return recordSize;
	}

	/**
	 * One local record per row with rank, name, score and date; returns the last row's y, or
	 * startY when there are no records.
	 */
	private int drawLocalScores(Canvas canvas, int startX, int startY, int rowApart, int startYHeading) {

		canvas.drawText(getResources().getString(R.string.LOCAL_SCORE_HEADING), _margin, startYHeading, _headingTextPaint);

		ArrayList<PlayerInfo> localRanking = PersistData.get().retrieveGameRecords();

		if (localRanking.size() <= 0) {
			return startY;
		}

		int yOffset = 0, i = 0;
		for (PlayerInfo localScore : localRanking) {
			yOffset = startY + (i) * rowApart;
			canvas.drawText((++i) + " " + localScore.getPlayerName(), _leftTextMargin, yOffset, _textPaint);
			canvas.drawText(String.valueOf(localScore.getScore()), _middle_x - (int) (_letterWidth * 1.5), yOffset, _textPaint);
			canvas.drawText(localScore.getPlayDate(), startX, yOffset, _textPaint);
		}

		return yOffset;
	}

	private int getSwipeIUMiddleLineTopY() {
		return (-2 * DeviceConfig.get().getTextSize());
	}

	/**
	 * Top of the first non-empty row less the caption gap: 3 empty rows of size 50 with a gap of
	 * 10 give 150 - 3 - 10 = 137.
	 */
	private int getSwipeUIContentInitY(int topEmpty) {
		return (BUBBLE_SIZE * topEmpty) - topEmpty - _captionToBoardGap;
	}

	/**
	 * Draws today's daily ranking two per row and returns its bottom y; in the swipe layout it
	 * starts at the board's first row on the right page.
	 */
	private int drawDailyScores(Canvas canvas, int startY, int rowApart, int startYHeading) {

		int x2 = _swipeUI ? _shiftRightBestInfoTableX : 0;
		startY = _swipeUI ? getSwipeUIContentInitY(_bubbleModel.countTopEmptyRows()) : startY;

		if (!_swipeUI) {
			canvas.drawText(getResources().getString(R.string.DAILY_SCORE_HEADING).toUpperCase(), _margin, startYHeading, _headingTextPaint);
		} else {
			drawSubheader(canvas, _context.getResources().getString(R.string.DAILY_SCORE_HEADING).toUpperCase(), _titleY, _shiftRightBestInfoTableX);
		}

		ArrayList<DailyGameRecord> todayBest = PersistData.get().getDailyGameRecords();

		int yOffset = todayBest.size() <= 0 ? startY : 0, i = 0;
		int starSize = (int) (_letterWidth * 1.3);
		// Star offset after the rank prefix; drawStar adds the name's width on top of it.
		int interval = _letterWidth * 7 / 2;

		for (i = 0; i < todayBest.size(); i += 2) {
			DailyGameRecord leftBest = todayBest.get(i);
			yOffset = startY + (i / 2) * rowApart;
			canvas.drawText((i < 9 ? "." : "") + (i + 1) + " " + leftBest.name, _leftTextMargin + x2, yOffset, _textPaint);
			// DailyGameRecord is passed where drawStar takes a PlayerScore, so it is a PlayerScore
			// subtype and carries the star counts.
			drawStar(canvas, leftBest.name, x2 + _leftTextMargin + interval, yOffset - starSize, starSize, leftBest);
			canvas.drawText(String.valueOf(leftBest.todayScore), _middle_x + x2 - getScoreOffset(leftBest.todayScore) * _letterWidth, yOffset, _textPaint);

			if ((i + 1) < todayBest.size()) {
				DailyGameRecord rightBest = todayBest.get(i + 1);
				canvas.drawText((i < 8 ? "." : "") + (i + 2) + " " + rightBest.name, x2 + _rightTextMargin, yOffset, _textPaint);
				drawStar(canvas, rightBest.name, x2 + _rightTextMargin + interval, yOffset - starSize, starSize, rightBest);
				canvas.drawText(String.valueOf(rightBest.todayScore), _right_x + x2 - getScoreOffset(rightBest.todayScore) * _letterWidth, yOffset,
						_textPaint);
			}
		}
		int recordSize = yOffset + rowApart / 2;

		if (!_swipeUI) {
			canvas.drawLine(0, startYHeading, 0, recordSize, _textPaintBorder);
		}

		if (todayBest.size() > 1) {
			canvas.drawLine(_middle_x + x2, _swipeUI ? getSwipeIUMiddleLineTopY() : startYHeading + _rowApart, _middle_x + x2, recordSize, _textPaintBorder);
		}
		if (todayBest.size() % 2 == 0) {
			if (!_swipeUI) {
				canvas.drawLine(0, recordSize, _right_x, recordSize, _textPaintBorder);
			}
			if (!_swipeUI) {
				canvas.drawLine(_right_x, startYHeading, _right_x, recordSize, _textPaintBorder);
			}
		} else {

			if (todayBest.size() > 1) {
				if (!_swipeUI) {
					canvas.drawLine(0, recordSize, _middle_x, recordSize, _textPaintBorder);
				}

				if (!_swipeUI) {
					canvas.drawLine(_middle_x, recordSize - _rowApart, _right_x, recordSize - _rowApart, _textPaintBorder);
				}

				if (!_swipeUI) {
					canvas.drawLine(_right_x, startYHeading, _right_x, recordSize - _rowApart, _textPaintBorder);
				}

			} else {
				if (!_swipeUI) {
					canvas.drawLine(0, recordSize, _right_x, recordSize, _textPaintBorder);
				}
				if (!_swipeUI) {
					canvas.drawLine(_right_x, startYHeading, _right_x, recordSize, _textPaintBorder);
				}
			}
			// With an odd count the right cell of the last row is empty; if the active player
			// scored above zero but below the last listed entry, they fill it as the next rank: 5
			// records show the player as rank 6.
			PlayerInfo activePlayer = AppSettings.get().getActivePlayerInfo();
			if (activePlayer.getDailyGameScore() < todayBest.get(todayBest.size() - 1).todayScore && activePlayer.getDailyGameScore() > 0) {
				canvas.drawText((todayBest.size() + 1) + " " + activePlayer.getPlayerName(), _middle_x + x2 + _letterWidth, recordSize, _textPaint);
				canvas.drawText(String.valueOf(activePlayer.getDailyGameScore()), x2 + _right_x - getScoreOffset(activePlayer.getDailyGameScore())
						* _letterWidth, recordSize, _textPaint);
			}
		}

		return recordSize;
	}

	/**
	 * Draws the duel ranking two per row, 1.2 rows apart, with names as buttons recorded in
	 * duelScorePlayerCoordinateMap, and returns its bottom y. With row spacing 40 the rows sit at
	 * 0, 48 and 96 below startY.
	 */
	private int drawDuelScores(Canvas canvas, int startY, int rowApart, int startYHeading) {

		int x2 = _swipeUI ? _shiftRightBestInfoTableX : 0;
		startY = _swipeUI ? getSwipeUIContentInitY(_bubbleModel.countTopEmptyRows()) : startY;

		duelScorePlayerCoordinateMap.clear();

		if (!_swipeUI) {
			canvas.drawText(getResources().getString(R.string.DUEL_SCORE_HEADING).toUpperCase(), _margin, startYHeading, _headingTextPaint);
		} else {
			drawSubheader(canvas, _context.getResources().getString(R.string.DUEL_SCORE_HEADING).toUpperCase(), _titleY, _shiftRightBestInfoTableX);
		}

		ArrayList<PlayerDualScore> todayBest = PersistData.get().getDuelGameRecords();

		int yOffset = todayBest.size() <= 0 ? startY : 0, i = 0;
		// Moves each button's left edge right by this much so the box covers the name rather than
		// the rank prefix in front of it.
		int duelOffset = (int) (_letterWidth * 3.3);

		for (i = 0; i < todayBest.size(); i += 2) {
			PlayerDualScore leftBest = todayBest.get(i);
			yOffset = (int) (startY + (i / 2) * 1.2 * rowApart);

			drawTextAndRoundRectBackground(duelScorePlayerCoordinateMap, canvas, _leftTextMargin, yOffset, (i < 9 ? "." : "") + (i + 1) + " "
					+ leftBest.name, leftBest.name, duelOffset, true, _shiftRightBestInfoTableX);
			canvas.drawText(String.valueOf(leftBest.score), _middle_x + x2 - getScoreOffset(leftBest.score) * _letterWidth, yOffset, _textPaint);

			if ((i + 1) < todayBest.size()) {
				PlayerDualScore rightBest = todayBest.get(i + 1);
				drawTextAndRoundRectBackground(duelScorePlayerCoordinateMap, canvas, _rightTextMargin, yOffset, (i < 8 ? "." : "") + (i + 2) + " "
						+ rightBest.name, rightBest.name, duelOffset, true, _shiftRightBestInfoTableX);

				canvas.drawText(String.valueOf(rightBest.score), _right_x + x2 - getScoreOffset(rightBest.score) * _letterWidth, yOffset, _textPaint);
			}
		}
		// A full row is added, unlike the other tables' half row, because of the wider duel row
		// spacing.
		int recordSize = yOffset + rowApart;

		if (!_swipeUI) {
			canvas.drawLine(0, startYHeading, 0, recordSize, _textPaintBorder);
		}

		if (todayBest.size() > 1) {
			canvas.drawLine(_middle_x + x2, _swipeUI ? getSwipeIUMiddleLineTopY() : startYHeading + _rowApart, _middle_x + x2, recordSize, _textPaintBorder);
		}

		// 1500 is the untouched duel score, not shown as a ranking entry
		PlayerInfo activePlayer = AppSettings.get().getActivePlayerInfo();
		if (todayBest.size() % 2 == 0) {
			if (!_swipeUI) {
				canvas.drawLine(0, recordSize, _right_x, recordSize, _textPaintBorder);
			}
			if (!_swipeUI) {
				canvas.drawLine(_right_x, startYHeading, _right_x, recordSize, _textPaintBorder);
			}
			// With an even count there is no empty cell, so the active player is added on a new
			// row below the table, labelled "100" instead of a computed rank.
			if (todayBest.size() > 0 && activePlayer.getDuelScore() < todayBest.get(todayBest.size() - 1).score && activePlayer.getDuelScore() != 1500) {
				canvas.drawText("100" + " " + activePlayer.getPlayerName(), _middle_x + x2 + _letterWidth, recordSize + rowApart, _textPaint);
				canvas.drawText(String.valueOf(activePlayer.getDuelScore()), x2 + _right_x - getScoreOffset(activePlayer.getDuelScore()) * _letterWidth, recordSize
						+ rowApart, _textPaint);
			}
		} else {
			if (todayBest.size() > 2) {
				if (!_swipeUI) {
					canvas.drawLine(0, recordSize, _middle_x, recordSize, _textPaintBorder);
				}

				if (!_swipeUI) {
					canvas.drawLine(_middle_x, recordSize - _rowApart, _right_x, recordSize - _rowApart, _textPaintBorder);
				}

				if (!_swipeUI) {
					canvas.drawLine(_right_x, startYHeading, _right_x, recordSize - _rowApart, _textPaintBorder);
				}
			} else {
				if (!_swipeUI) {
					canvas.drawLine(0, recordSize, _right_x, recordSize, _textPaintBorder);
				}
				if (!_swipeUI) {
					canvas.drawLine(_right_x, startYHeading, _right_x, recordSize, _textPaintBorder);
				}
			}

			// An odd count always has at least one entry, so reading the last one is in range
			// here.
			if (activePlayer.getDuelScore() < todayBest.get(todayBest.size() - 1).score && activePlayer.getDuelScore() != 1500) {
				canvas.drawText("100" + " " + activePlayer.getPlayerName(), _middle_x + x2 + _letterWidth, recordSize, _textPaint);
				canvas.drawText(String.valueOf(activePlayer.getDuelScore()), x2 + _right_x - getScoreOffset(activePlayer.getDuelScore()) * _letterWidth, recordSize, _textPaint);
			}
		}

		return recordSize;
	}

	/**
	 * Right-edge offset in letters for a score: 4 below 1000, 5 below 10000, else 6.
	 */
	private int getScoreOffset(int score) {
		if (score < 1000) {
			return 4;
		} else if (score < 10000) {
			return 5;
		} else {
			return 6;
		}
	}

	/**
	 * Records the yesterday table's top and bottom y, which tabOnPlayerActions uses as the
	 * vertical band for replay taps in the non-swipe layout.
	 */
	public int displayYesterdayRanking(Canvas canvas, int startY) {
		startY += (int) (_rowApart * 1.5);
		int startYHeading = startY;
		startY += _rowApart;
		if (!_swipeUI) {
			canvas.drawText(getResources().getString(R.string.YESTERDAY_SCORE_HEADING).toUpperCase(), _margin, startYHeading, _headingTextPaint);

		} else {
			drawSubheader(canvas, _context.getResources().getString(R.string.YESTERDAY_SCORE_HEADING).toUpperCase(), startYHeading, _shiftRightBestInfoTableX);
			startY += _rowApart;
		}

		_startYesterdayY = startYHeading;
		_endYesterdayY = drawYesterdayScores(canvas, startY, _rowApart, startYHeading);
		return _endYesterdayY;
	}

	/**
	 * Draws a dark gradient copy a quarter letter lower, then the light copy, both centered on the
	 * page shifted by x.
	 */
	private void drawSubheader(Canvas canvas, String textHeading, int startYHeader, int x) {
		LinearGradient g;
		int[] c1 = { Color.parseColor("#ffffff"), Color.parseColor("#cca300"), };
		int[] c2 = { Color.parseColor("#444444"), Color.parseColor("#999999"), };
		g = new LinearGradient(0, startYHeader, 0, startYHeader + (int) (_subTitlePaint.getTextSize() * 1.5), c2, null, Shader.TileMode.MIRROR);
		_subTitlePaint.setShader(g);
		drawCenterShiftX(canvas, _subTitlePaint, textHeading, startYHeader + (_letterWidth / 4), x);
		g = new LinearGradient(0, startYHeader, 0, startYHeader + (int) (_subTitlePaint.getTextSize() * 1.5), c1, null, Shader.TileMode.MIRROR);
		_subTitlePaint.setShader(g);
		drawCenterShiftX(canvas, _subTitlePaint, textHeading, startYHeader, x);
	}

	/**
	 * Scores are drawn as buttons only for early ranks: left entries need i < ALLOW_VIEW_GAMES and
	 * right entries i < ALLOW_VIEW_GAMES - 1. With 9 the left ranks 1, 3, 5, 7, 9 and the right
	 * ranks 2, 4, 6, 8 qualify, so ranks 1 to 9 are tappable.
	 */
	private int drawYesterdayScores(Canvas canvas, int startY, int rowApart, int startYHeading) {

		int x2 = _swipeUI ? _shiftRightBestInfoTableX : 0;
		yesterdayPlayerCoordinateMap.clear();

		ArrayList<DailyGameRecord> yesterdayRanking = PersistData.get().getYesterdayGameRecords();

		int yOffset = yesterdayRanking.size() <= 0 ? startY : 0, i = 0;
		for (i = 0; i < yesterdayRanking.size(); i += 2) {
			DailyGameRecord leftRcd = yesterdayRanking.get(i);
			yOffset = startY + (i / 2) * rowApart;
			canvas.drawText((i < 9 ? "." : "") + (i + 1) + " " + leftRcd.name, _leftTextMargin + x2, yOffset, _textPaint);
			int startX = _middle_x - getScoreOffset(leftRcd.todayScore) * _letterWidth;
			drawTextAndRoundRectBackground(yesterdayPlayerCoordinateMap, canvas, startX, yOffset, String.valueOf(leftRcd.todayScore), leftRcd.name, 0,
					i < ALLOW_VIEW_GAMES, _shiftRightBestInfoTableX);

			if ((i + 1) < yesterdayRanking.size()) {
				DailyGameRecord rightRcd = yesterdayRanking.get(i + 1);
				canvas.drawText((i < 8 ? "." : "") + (i + 2) + " " + rightRcd.name, _rightTextMargin + x2, yOffset, _textPaint);
				startX = _right_x - getScoreOffset(rightRcd.todayScore) * _letterWidth;
				drawTextAndRoundRectBackground(yesterdayPlayerCoordinateMap, canvas, startX, yOffset, String.valueOf(rightRcd.todayScore), rightRcd.name, 0,
						i < ALLOW_VIEW_GAMES - 1, _shiftRightBestInfoTableX);

			}
		}
		int recordSize = yOffset + rowApart / 2;

		if (!_swipeUI) {
			canvas.drawLine(0, startYHeading, 0, recordSize, _textPaintBorder);
		}

		if (yesterdayRanking.size() > 1) {
			canvas.drawLine(_middle_x + x2, startYHeading + _rowApart, _middle_x + x2, recordSize, _textPaintBorder);
		}

		if (yesterdayRanking.size() % 2 == 0) {
			if (!_swipeUI) {
				canvas.drawLine(0, recordSize, _right_x, recordSize, _textPaintBorder);
			}
			if (!_swipeUI) {
				canvas.drawLine(_right_x, startYHeading, _right_x, recordSize, _textPaintBorder);
			}
		} else if (yesterdayRanking.size() > 1) {
			if (!_swipeUI) {
				canvas.drawLine(0, recordSize, _middle_x, recordSize, _textPaintBorder);
			}
			if (!_swipeUI) {
				canvas.drawLine(_middle_x, recordSize - _rowApart, _right_x, recordSize - _rowApart, _textPaintBorder);
			}
			if (!_swipeUI) {
				canvas.drawLine(_right_x, startYHeading, _right_x, recordSize - _rowApart, _textPaintBorder);
			}
		} else {
			if (!_swipeUI) {
				canvas.drawLine(0, recordSize, _right_x, recordSize, _textPaintBorder);
			}
			if (!_swipeUI) {
				canvas.drawLine(_right_x, startYHeading, _right_x, recordSize, _textPaintBorder);
			}
		}

		return recordSize;
	}

	/**
	 * Always draws the text; when oneDuel is true it first draws a gradient rounded button around
	 * it and records the rectangle under key. The page shift x2 applies only in the swipe layout.
	 * Example: startX 100, padding 11, text width 60 and offset 0 give a rectangle from 89 to 171.
	 */
	private void drawTextAndRoundRectBackground(Map<String, RectF> map, Canvas canvas, int startX, int startY, String text, String key, int offset,
			boolean oneDuel, int x2) {
		if (!_swipeUI) {
			x2 = 0;
		}

		if (oneDuel) {
			RectF r = new RectF();
			Rect bounds = new Rect();
			_textPaint.getTextBounds(text, 0, text.length(), bounds);
			int width = (int) _textPaint.measureText(text);

			r.left = startX + x2 - _textOff + offset;
			r.top = startY - _clipBounds1.height() - _textOff;
			r.right = startX + x2 + width + _textOff;
			// In duel mode the button extends 2 * _multiple540 pixels lower.
			r.bottom = (int) (_textOff * 1.2) + startY + (_state._gameMode == GameState.DUEL_GAME ? 2 * _multiple540 : 0);
			int fillStart = Color.parseColor("#808080");
			int fillEnd = Color.parseColor("#595959");
			int borderStart = Color.parseColor("#a6a6a6");
			int borderEnd = Color.parseColor("#808080");

			// The dark theme uses darker fill and border gradients.
			if (AppSettings.get().getActivePlayerInfo().isDarkTheme()) {
				fillStart = Color.parseColor("#595959");
				fillEnd = Color.parseColor("#333333");
				borderStart = Color.parseColor("#808080");
				borderEnd = Color.parseColor("#4d4d4d");
			}
			LinearGradient g = new LinearGradient(r.left, r.top, r.left, r.bottom, fillStart, fillEnd, Shader.TileMode.MIRROR);

			_buttonPaint.setShader(g);

			canvas.drawRoundRect(r, _roundCornerVal, _roundCornerVal, _buttonPaint);

			g = new LinearGradient(r.left, r.top, r.left, r.bottom, borderStart, borderEnd, Shader.TileMode.MIRROR);
			_buttonBorderPaint.setShader(g);

			canvas.drawRoundRect(r, _roundCornerVal, _roundCornerVal, _buttonBorderPaint);

			// hit areas are kept in unshifted coordinates
			r.left -= x2;
			r.right -= x2;
			map.put(key, r);
		}

		canvas.drawText(text, startX + x2, startY, _textPaint);

	}

	/**
	 * Outlines each bubble of a group at its overlapped cell: column 3, size 50 and edge 5 give 3
	 * * 49 + 5 = 152.
	 */
	private void drawBubblesInCollection(Canvas canvas, ArrayList<LocInfo> bubbles) {
		int left = 0;
		int top = 0;
		for (int i = 0; i < bubbles.size(); i++) {
			LocInfo loc = bubbles.get(i);
			left = loc.c * BUBBLE_SIZE - loc.c + _edge;
			top = loc.r * BUBBLE_SIZE - loc.r;
			drawBubble(canvas, left, top, BUBBLE_SIZE, loc.color, STYLE_SELECTED_BUBBLE);
		}
	}

	/**
	 * A row of -1 hides the track ball. It is drawn only when the selected row is not above the
	 * top empty rows, with the group's points centered on the bubble in bold and the paint
	 * restored afterwards.
	 */
	private void drawTrackBallPos(Canvas canvas) {
		if (_bubbleModel._trackBallY == -1) {
			return;
		}
		int left = _bubbleModel._trackBallX * BUBBLE_SIZE - _bubbleModel._trackBallX;
		int top = _bubbleModel._trackBallY * BUBBLE_SIZE - _bubbleModel._trackBallY;
		if (_bubbleModel._stateSelectRow >= _bubbleModel.countTopEmptyRows()) {
			canvas.drawRect(left + _edge, top, left + _edge + BUBBLE_SIZE - 1, top + BUBBLE_SIZE - 1, _trackBallPaint);

			// Display connected bubble group points, in black on the light colors 3 and 4
			if (_selectionPoints > 0) {
				if (_bubbleModel.getColor(_bubbleModel._trackBallY, _bubbleModel._trackBallX) == 3
						|| _bubbleModel.getColor(_bubbleModel._trackBallY, _bubbleModel._trackBallX) == 4) {
					_pointsOnBubblePaintBlack.setTypeface(Typeface.DEFAULT_BOLD);
					_pointsOnBubblePaintBlack.setStrokeWidth(1);
					canvas.drawText(String.valueOf(_selectionPoints), left + _edge + calOnBubblePointsPosXOffet(), top + BUBBLE_SIZE / 2 + _letterWidth / 2,
							_pointsOnBubblePaintBlack);
					_pointsOnBubblePaintBlack.setTypeface(Typeface.DEFAULT);
					_pointsOnBubblePaintBlack.setStrokeWidth(0);
				} else {
					_pointsOnBubblePaint.setTypeface(Typeface.DEFAULT_BOLD);
					_pointsOnBubblePaint.setStrokeWidth(1);
					canvas.drawText(String.valueOf(_selectionPoints), left + _edge + calOnBubblePointsPosXOffet(), top + BUBBLE_SIZE / 2 + _letterWidth / 2,
							_pointsOnBubblePaint);
					_pointsOnBubblePaint.setTypeface(Typeface.DEFAULT);
					_pointsOnBubblePaint.setStrokeWidth(0);
				}
			}
		}
	}

	/**
	 * Centers the number by moving half a letter left per digit from the bubble's middle: 25
	 * points, size 50 and letter 10 give 25 - 10 = 15.
	 */
	private int calOnBubblePointsPosXOffet() {
		if (_selectionPoints < 10) {
			return (int) ((BUBBLE_SIZE / 2 - _letterWidth * .5));
		} else if (_selectionPoints < 100) {
			return BUBBLE_SIZE / 2 - _letterWidth;
		} else if (_selectionPoints < 1000) {
			return (int) (BUBBLE_SIZE / 2 - _letterWidth * 1.5);
		}
		return BUBBLE_SIZE / 2 - _letterWidth * 2;
	}

	/**
	 * Before a duel starts this draws the instructions and a diamond instead of the board;
	 * otherwise it draws the mode header, the timer, an optional border and every non-empty cell.
	 * The first bubble of each color in row order also shows that color's remaining count.
	 */
	private void drawCurrentBubbleBoard(Canvas canvas) {
		boolean[] drawned = new boolean[ModelConstants.COLOR_COUNT];
		for (int i = 0; i < ModelConstants.COLOR_COUNT; i++) {
			drawned[i] = false;
		}
		byte color = 0;
		int left = 0;
		int top = 0;
		int topMostInViewOfY = 0;
		int halfBubble = BUBBLE_SIZE / 2;
		int halfLetter = _letterWidth / 2;

		try {
			int halfBubblePlusHalfLetter = halfBubble + halfLetter;
			// The vertical anchor follows the top empty rows and moves two bubbles down in the
			// swipe layout, or a third of a bubble up otherwise.
			if (_state._gameMode == GameState.DUEL_GAME && !_bubbleModel.isDuelInProgress()) {
				topMostInViewOfY = _bubbleModel.countTopEmptyRows() * (BUBBLE_SIZE - 1);
				topMostInViewOfY -= BUBBLE_SIZE;
				if (_swipeUI) {
					topMostInViewOfY += BUBBLE_SIZE * 2;
				} else {
					topMostInViewOfY -= BUBBLE_SIZE / 3;
				}

				// duel instructions shown before the duel starts
				int y0 = topMostInViewOfY + halfBubblePlusHalfLetter;
				y0 += (AppSettings.get().getActivePlayerInfo().isDrawBoardBorder() ? -_letterWidth : _letterWidth);
				int y1 = y0 + _rowApartOnline;
				int y2 = y0 + _rowApartOnline * 2;
				int y3 = y0 + _rowApartOnline * 3;
				int y4 = y0 + _rowApartOnline * 4;

				y1 += (_swipeUI ? BUBBLE_SIZE : 0);
				y2 += (_swipeUI ? BUBBLE_SIZE : 0);
				y3 += (_swipeUI ? BUBBLE_SIZE : 0);
				y4 += (_swipeUI ? BUBBLE_SIZE : 0);

				int y = GAME_INFO_Y - BUBBLE_SIZE + (AppSettings.get().getActivePlayerInfo().isDrawBoardBorder() ? 0 : _letterWidth);
				y += _swipeUI ? (BUBBLE_SIZE * -3) : 0;
				drawDiamond(canvas, y1 - (int) (BUBBLE_SIZE * .75), y2 - BUBBLE_SIZE / 2, y);
				_headingTextPaint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
				drawCenter(canvas, _headingTextPaint, _context.getResources().getString(R.string.DUEL_INTRUCTION1), y1);
				drawCenter(canvas, _headingTextPaint, _context.getResources().getString(R.string.DUEL_INTRUCTION2), y2);
				drawCenter(canvas, _headingTextPaint, _context.getResources().getString(R.string.DUEL_INTRUCTION3), y3);
				drawCenter(canvas, _headingTextPaint, _context.getResources().getString(R.string.DUEL_INTRUCTION4), y4);
				_headingTextPaint.setTypeface(Typeface.MONOSPACE);
				// Drawing the pre-duel screen sets the duel state; displayGameInfo runs later in
				// the same frame and reads it.
				_state._duelState = GameState.DUEL_GAME_STATE_INIT;
			} else {
				if (_state._gameMode == GameState.GLOBAL_GAME) {
					canvas.drawText(_context.getResources().getString(R.string.MENU_DAILY_GAME).toUpperCase(), _margin + _edge, getSwipeUIContentInitY(_bubbleModel.countTopEmptyRows()), _headingTextPaint);
					// time left until the next GMT day
					Calendar cal = Calendar.getInstance(Formatter.s_gmtTimeZone);
					// Time left until the next GMT day. Example: at 10:15:30 GMT this shows
					// 13:44:30.
					int secondsToGo = 24 * 3600 - cal.get(Calendar.HOUR_OF_DAY) * 3600 - cal.get(Calendar.MINUTE) * 60 - cal.get(Calendar.SECOND);
					String timeToGo = MiscUtil.twoDigitString(secondsToGo / 3600) + ":" + MiscUtil.twoDigitString(secondsToGo / 60 % 60) + ":" + MiscUtil.twoDigitString(secondsToGo % 60);
					canvas.drawText(timeToGo, _right_x - _margin -  _edge * 2 -_letterWidth * 8, getSwipeUIContentInitY(_bubbleModel.countTopEmptyRows()),
							_headingTextPaint);
				} else if (_state._gameMode == GameState.DUEL_GAME) {
					canvas.drawText(_context.getResources().getString(R.string.DUEL_GAME).toUpperCase(), _margin + _edge, getSwipeUIContentInitY(_bubbleModel.countTopEmptyRows()), _headingTextPaint);						
					// Example: 125 seconds left shows 02:05; a closed duel or a review shows
					// 00:00.
					int min = (int) (_state._duelInfo.gameSecondsLeft / 60);
					int sec = (int) (_state._duelInfo.gameSecondsLeft  - (min * 60));
					String str = "00:00";
					if (_state._duelState != GameState.DUEL_GAME_STATE_CLOSED && !_state._review) {
						str = MiscUtil.twoDigitString(min) + ":" + MiscUtil.twoDigitString(sec);
					} 
					canvas.drawText(str, _right_x - _margin -  _edge * 2 -_letterWidth * 5, getSwipeUIContentInitY(_bubbleModel.countTopEmptyRows()), _headingTextPaint);

				} else {
					canvas.drawText(_context.getResources().getString(R.string.MENU_LOCAL_GAME).toUpperCase(), _margin + _edge, getSwipeUIContentInitY(_bubbleModel.countTopEmptyRows()), _headingTextPaint);
				}
				
				boolean drawBorder = AppSettings.get().getActivePlayerInfo().isDrawBoardBorder();
				if (drawBorder) {
					// The border runs from the first non-empty row to the board bottom, padded by
					// the edge: 3 empty rows, 13 rows of size 50 and edge 5 give y from 142 to
					// 642.
					int startY = BUBBLE_SIZE * _bubbleModel.countTopEmptyRows() - _bubbleModel.countTopEmptyRows() - _edge;
					int endY = BUBBLE_SIZE * _rows - _rows + _edge;
					int endX = 0 + _edge + BOARD_WIDTH + _edge;
					int startX = 0;
					canvas.drawLine(startX, startY, endX, startY, _boardBorderPaint);
					canvas.drawLine(startX, startY, startX, endY, _boardBorderPaint);
					canvas.drawLine(startX, endY, endX, endY, _boardBorderPaint);
					canvas.drawLine(endX, startY, endX, endY, _boardBorderPaint);
				}

				for (int i = 0; i < _rows; i++) {
					top = BUBBLE_SIZE * i - i;
					for (int k = 0; k < _cols; k++) {
						left = BUBBLE_SIZE * k - k;
						color = _bubbleModel.getColor((byte) i, (byte) k);
						if (color == ModelConstants.EMPTY_COLOR) {
							continue;
						}
						drawBubble(canvas, left + _edge, top, BUBBLE_SIZE, color, STYLE_BUBBLE);

						// show the remaining count of each color on its first bubble
						if (!drawned[color]) {
							drawned[color] = true;

							if (color == 3 || color == 4) {
								canvas.drawText("" + _bubbleModel.getBubblesCounter()[color], left + BUBBLE_SIZE / 4, top + halfBubblePlusHalfLetter,
										_pointsOnBubblePaintBlack);
							} else {
								canvas.drawText("" + _bubbleModel.getBubblesCounter()[color], left + BUBBLE_SIZE / 4, top + halfBubblePlusHalfLetter,
										_pointsOnBubblePaint);
							}

						}
					}
				}
			}

		} catch (Exception e) {
			_context.getHandler().sendMessage(MessageUtil.createExceptionMessage(e.getMessage()));
		}
	}

	private void drawCircleAndAnimation(Canvas canvas, float centerY) {
		canvas.drawCircle(BOARD_WIDTH / 2 + _edge + _margin, centerY, BOARD_WIDTH / 3, _boardBorderPaint);
	}

	private void drawBoardGrid(Canvas canvas, int topMostInViewOfY) {
		int towardRight = _edge + _cols * BUBBLE_SIZE - _cols;
		int fromTop = BUBBLE_SIZE * topMostInViewOfY - topMostInViewOfY;
		int towardBottom = BUBBLE_SIZE * _rows - _rows;
		for (int i = 0; i <= _rows; i++) {
			int y = BUBBLE_SIZE * i - i + fromTop;
			canvas.drawLine(0 + _edge, y, towardRight, y, _boardCheckerPaint);
		}

		for (int j = 0; j <= _cols; j++) {
			int x = BUBBLE_SIZE * j - j + 0 + _edge;
			canvas.drawLine(x, fromTop, x, towardBottom, _boardCheckerPaint);
		}

	}

	/**
	 * Outlines a five-point shape at 1/12, 3/12, 1/2, 9/12 and 11/12 of the device width: a flat
	 * top from x1 to x3 at yTop, sides down to yStartLeft, and a point at the bottom center at y.
	 * The dark theme fills it, the light theme only strokes it.
	 */
	private void drawDiamond(Canvas canvas, int yTop, int yStartLeft, int y) {
		int x0 = 0 + DeviceConfig.get().getDeviceWidth() / 12;
		int x1 = DeviceConfig.get().getDeviceWidth() * 3 / 12;
		int x2 = 0 + DeviceConfig.get().getDeviceWidth() / 2;
		int x3 = DeviceConfig.get().getDeviceWidth() * 9 / 12;
		int x4 = DeviceConfig.get().getDeviceWidth() * 11 / 12;

		Path diamond = new Path();
		diamond.moveTo(x0, yStartLeft);
		diamond.lineTo(x1, yTop);
		diamond.lineTo(x3, yTop);
		diamond.lineTo(x4, yStartLeft);
		diamond.lineTo(x2, y);
		diamond.lineTo(x0, yStartLeft);

		LinearGradient g;
		int color0 = Color.parseColor(AppSettings.get().getActivePlayerInfo().isDarkTheme() ? "#4d4d4d" : "#999999");
		int color1 = Color.parseColor(AppSettings.get().getActivePlayerInfo().isDarkTheme() ? "#1a1a1a" : "#666666");
		g = new LinearGradient(x2, yTop, x2, y, color0, color1, Shader.TileMode.MIRROR);
		_diamondPaint.setShader(g);

		_diamondPaint.setStyle(AppSettings.get().getActivePlayerInfo().isDarkTheme() ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
		canvas.drawPath(diamond, _diamondPaint);

	}

	/**
	 * True only when a collapse check is pending and the selected cell lies in the stored group
	 * with the same color as now, so a stored group whose cells have since changed color is not
	 * broken.
	 */
	private boolean newSelectionIsSameAsPreviousSelection() {
		if (_state._checkCollaps && _bubbleModel._prevConnectedBubbles != null) {
			for (int i = 0; i < _bubbleModel._prevConnectedBubbles.size(); i++) {
				LocInfo loc = _bubbleModel._prevConnectedBubbles.get(i);
				if (loc.r == _bubbleModel._stateSelectRow && loc.c == _bubbleModel._stateSelectCol
						&& loc.color == _bubbleModel.getColor(_bubbleModel._stateSelectRow, _bubbleModel._stateSelectCol)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (_state._review) {
			return true;
		}

		_state._checkCollaps = false;
		_state._refreshOnly = false;

		int x = (int) event.getX();
		int y = (int) event.getY();
		boolean move = false;

		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			_state._actionDownX = x;
			_state._actionDownY = y;
			_state._prevMoveX = _state._actionDownX;
			_state._prevMoveY = _state._actionDownY;
			_state._scrollYOnDown = getScrollY();
		}
			break;
		case MotionEvent.ACTION_MOVE:
			move = isMoveX(x, y);
			// A horizontal drag wider than one bubble also asks the activity to scroll to its best
			// position.
			if (move && Math.abs(x - _state._actionDownX) > BUBBLE_SIZE) {
				_context.scrollViewToBestPosition();
			}
			// Each move scrolls along one axis only, by the change since the previous event.
			scrollBy(move ? _state._prevMoveX - x : 0, move ? 0 : _state._prevMoveY - y);
			_state._prevMoveX = x;
			_state._prevMoveY = y;
			_newlyCentered = false;

			break;
		case MotionEvent.ACTION_UP:
			// cancel to handle tap on the board if moving from one page to
			// another
			if (attemptToMoveX(x, y)) {
				break;
			}

			// A tap is a release within one bubble of the press point on both axes.
			if (Math.abs(_state._actionDownY - y) < BUBBLE_SIZE && Math.abs(_state._actionDownX - x) < BUBBLE_SIZE) {
				_state._justUndo = false;

				// Rows are counted in steps of size - 1 because of the overlap. Integer division
				// truncates toward zero, so a content y of -10 gives row 0, and the decrement
				// makes it -1 so the bounds check rejects it.
				_bubbleModel._stateSelectRow = (byte) ((getScrollY() + y) / (BUBBLE_SIZE - 1));
				if (getScrollY() + y < 0) {
					_bubbleModel._stateSelectRow--;
				}
				_bubbleModel._stateSelectCol = (byte) ((getScrollX() + x) / (BUBBLE_SIZE - 1));
				if (getScrollX() + x < 0) {
					_bubbleModel._stateSelectCol--;
				}
				if (_bubbleModel._stateSelectRow < _rows && _bubbleModel._stateSelectCol < _cols && _bubbleModel._stateSelectRow >= 0
						&& _bubbleModel._stateSelectCol >= 0) {
					// Bubble selected
					_bubbleModel._trackBallX = _bubbleModel._stateSelectCol;
					_bubbleModel._trackBallY = _bubbleModel._stateSelectRow;
					_state._checkCollaps = true;
					invalidate();
				} else {
					// Bubble not selected
					setPreviousConnectedBubbles(null);
				}

				// Player buttons are hit-tested except on the board page of the swipe layout.
				if (!_swipeUI || _state._activePage != 1) {
					tabOnPlayerActions(x, y);
				}
			}
		}

		return true;
	}

	/**
	 * Converts y to content coordinates and picks a hit map: in the non-swipe layout by vertical
	 * band, in the swipe layout by active page. A hit invites the player to a duel, loads
	 * yesterday's game or shows duel history.
	 */
	private void tabOnPlayerActions(int x, int y) {
		String buttonName = null;
		y += getScrollY();
		if (!_swipeUI) {
			if (y < _startOnlinePlayerY) {
				buttonName = getNameButtonInMapAtHit(playerCoordinateMap, x, y);
				if (buttonName != null) {
					_context.invitePlayerDuelGame(buttonName);
				}
			} else if ((_state._gameMode == GameState.GLOBAL_GAME) && (y > _startYesterdayY && y < _endYesterdayY)) {
				buttonName = getNameButtonInMapAtHit(yesterdayPlayerCoordinateMap, x, y);
				if (buttonName != null) {
					_context.loadingYesterdayGameBestPlayBy(buttonName);
				}
			} else if ((_state._gameMode == GameState.DUEL_GAME)) {
				buttonName = getNameButtonInMapAtHit(duelScorePlayerCoordinateMap, x, y);
				if (buttonName != null) {
					_context.checkPlayerHistory(buttonName);
				}
			}
		} else {
			if (_state._activePage == 2 && _state._gameMode == GameState.DUEL_GAME) {
				buttonName = getNameButtonInMapAtHit(playerCoordinateMap, x, y);
				if (buttonName != null) {
					_context.invitePlayerDuelGame(buttonName);
				}
			} else if (_state._activePage == 0) {
				if (_state._gameMode == GameState.GLOBAL_GAME) {
					buttonName = getNameButtonInMapAtHit(yesterdayPlayerCoordinateMap, x, y);
					if (buttonName != null) {
						_context.loadingYesterdayGameBestPlayBy(buttonName);
					}
				} else if (_state._gameMode == GameState.DUEL_GAME) {
					buttonName = getNameButtonInMapAtHit(duelScorePlayerCoordinateMap, x, y);
					if (buttonName != null) {
						_context.checkPlayerHistory(buttonName);
					}
				}
			}
		}

	}

	/**
	 * Rectangles are stored without the page shift, so their x bounds are offset by half the
	 * screen-to-board width gap. Inequalities are strict, so edges miss, and HashMap order is
	 * unspecified when rectangles overlap. Returns null on no hit.
	 */
	private String getNameButtonInMapAtHit(Map<String, RectF> map, int x, int y) {
		Set<String> keySet = map.keySet();
		RectF r = null;
		for (String key : keySet) {
			r = map.get(key);
			if (y > r.top && r.bottom > y && x < _halfScreenBoardWidthDiff + r.right && x > _halfScreenBoardWidthDiff + r.left) {
				return key;
			}
		}
		return null;
	}

	/**
	 * Never moves in local games. A drag wider than half the board moves to the neighbouring page
	 * and returns true, which cancels the tap; otherwise the current page snaps back and false
	 * lets the tap go on. Example: board 540 gives a threshold of 270, and a 300 pixel drag to the
	 * right on page 1 goes to page 2.
	 */
	private boolean attemptToMoveX(int x, int y) {
		if (_state._gameMode == GameState.LOCAL_GAME) {
			return false;
		}
		int pageWidth = BOARD_WIDTH / 2;
		switch (_state._activePage) {
		case 0: {
			if (x - _state._actionDownX > pageWidth) {
				moveToPage1();
				return true;
			} else {
				moveToPage0();
			}
		}
			break;
		case 1: {
			if (x - _state._actionDownX > pageWidth) {
				moveToPage2();
				return true;
			} else if (x - _state._actionDownX < -pageWidth) {
				moveToPage0();
				return true;
			} else {
				moveToPage1();
			}
		}
			break;
		case 2: {
			if (x - _state._actionDownX < -pageWidth) {
				moveToPage1();
				return true;
			} else {
				moveToPage2();
			}
		}
			break;
		}
		return false;
	}

	/**
	 * In the swipe layout a drag counts as horizontal when y has not changed, or when the integer
	 * slope dx / dy is beyond ±1. Integer division means dx = 30, dy = 20 gives 1 (vertical),
	 * while dx = 40, dy = 20 gives 2. Page 0 only accepts rightward drags and page 2 only leftward
	 * ones.
	 */
	private boolean isMoveX(int x, int y) {
		if (!_swipeUI || _state._gameMode == GameState.LOCAL_GAME) {
			return false;
		}
		boolean horizontal = false;
		if (_state._actionDownY == y) {
			horizontal = true;
		} else if (_state._actionDownY != y) {
			int slope = (x - _state._actionDownX) / (y - _state._actionDownY);
			// a mostly horizontal drag counts only in a direction that leads
			// to another page
			if (slope < -1 || slope > 1) {
				switch (_state._activePage) {
				case 0: {
					if (x > _state._actionDownX) {
						horizontal = true;
					}
				}
					break;
				case 2: {
					if (x < _state._actionDownX) {
						horizontal = true;
					}
				}
					break;
				default: {
					horizontal = true;
				}
					break;
				}

			}
		}
		return horizontal;
	}

	/**
	 * The animator is given the scroll distance still needed to reach page 0, whose scroll x is
	 * device width plus a letter less the centering offset.
	 */
	private void moveToPage0() {
		if (!_swipeUI) {
			return;
		}
		int startX = -getScrollX() + DeviceConfig.get().getDeviceWidth() + _letterWidth - _state._scrollToCenterX;
		MovePageAninimator anim = new MovePageAninimator(startX, 150, 5, 0);
		anim.start();
	}

	/**
	 * Scrolls horizontally by the given amount.
	 */
	public void moveToPage(int startX) {
		scrollBy(startX, 0);
	}

	public void moveToPage1() {
		if (!_swipeUI) {
			return;
		}
		int startX = -getScrollX() - _state._scrollToCenterX;
		MovePageAninimator anim = new MovePageAninimator(startX, 150, 5, 1);
		anim.start();
	}

	private void moveToPage2() {
		if (!_swipeUI) {
			return;
		}
		// Page 2 sits at the negative of page 0's distance, less the same centering offset.
		int startX = -getScrollX() - DeviceConfig.get().getDeviceWidth() - _letterWidth - _state._scrollToCenterX;
		MovePageAninimator anim = new MovePageAninimator(startX, 150, 5, 2);
		anim.start();
	}

	/**
	 * Bubbles whose left or top is negative are skipped. The bitmap is inset one pixel at the top
	 * left and two at the bottom right: left 0 and size 50 give 1 to 48. initBitmaps runs for
	 * every bubble so a changed setting takes effect on the next frame.
	 */
	private void drawBubble(Canvas canvas, int left, int top, int size, int colorId, int style) {
		if (left < 0 || top < 0) {
			return;
		}

		_bubblePaint.setColor(Constants.COLORS[colorId]);
		Rect r = new Rect(left + 1, top + 1, left + BUBBLE_SIZE - 2, top + BUBBLE_SIZE - 2);

		final int uiPrefId = AppSettings.get().getActivePlayerInfo().getUiPrefId();
		initBitmaps();
		canvas.drawBitmap(_drawingBmBubbles[colorId], null, r, null);

		if (style == STYLE_SELECTED_BUBBLE) {
			canvas.drawRect(left, top, left + size - 1, top + size - 1, _selectPaint);
		}

	}

	@Override
	public void onClick(View v) {
		onClickHelper();
	}

	/**
	 * Same as breakBubble: selects the track-ball cell and asks for a collapse check.
	 */
	public void onClickHelper() {
		_bubbleModel._stateSelectCol = _bubbleModel._trackBallX;
		_bubbleModel._stateSelectRow = _bubbleModel._trackBallY;
		_state._checkCollaps = true;
		_state._refreshOnly = false;
		invalidate();
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		if (_state._review) {
			return true;
		}

		_state._checkCollaps = false;
		_state._refreshOnly = true;

		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
			break;
		default:
			if (event.getX() > 0) {
				_bubbleModel._trackBallX = _bubbleModel._trackBallX < _cols - 1 ? ++_bubbleModel._trackBallX : (byte) (_cols - 1);
			} else if (event.getX() < 0) {
				_bubbleModel._trackBallX = _bubbleModel._trackBallX > 0 ? --_bubbleModel._trackBallX : 0;
			}
			if (event.getY() > 0) {
				_bubbleModel._trackBallY = _bubbleModel._trackBallY < _rows - 1 ? ++_bubbleModel._trackBallY : (byte) (_rows - 1);
				scrollYDown();
			} else if (event.getY() < 0) {
				_bubbleModel._trackBallY = _bubbleModel._trackBallY > 0 ? --_bubbleModel._trackBallY : 0;
				scrollYUp();
			}
			_bubbleModel._stateSelectCol = _bubbleModel._trackBallX;
			_bubbleModel._stateSelectRow = _bubbleModel._trackBallY;
			invalidate();
			break;
		}

		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Focus changes only mark the next redraw as refresh-only, so a redraw they cause cannot
		// break bubbles.
		_state._refreshOnly = true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		_state._refreshOnly = true;

	}

	
	public void invalidateRefreshOnly() {
		_state._refreshOnly = true;
		invalidate();
	}

	/**
	 * Scale factors applied around the board center in onDraw.
	 */
	float _scaleX = 1;
	float _scaleY = 1;
	
	/**
	 * Sets absolute factors rather than multiplying the current ones, and redraws as refresh-only.
	 */
	public void scaleBy(float ex, float ey) {
		_scaleX = ex;
		_scaleY = ey;
		invalidateRefreshOnly();
	}
	
	/**
	 * Scrolls down one row when the trackball reaches the last row while more
	 * content lies below, or when the trackball bubble nears the bottom of the
	 * visible area.
	 */
	private void scrollYDown() {
		int trackballY = _bubbleModel._trackBallY;
		// Bottom of the track-ball row relative to the scroll top: row 10, size 50 and scroll 0
		// give 490 + 50 = 540.
		int yDiff = trackballY * (BUBBLE_SIZE - 1) + BUBBLE_SIZE - getScrollY();
		int deviceHeight = getLayoutParams().height;
		if (getLayoutParams().height > DeviceConfig.get().getHeight()) {
			deviceHeight = DeviceConfig.get().getHeight();
		}
		if (_bubbleModel._trackBallY == _rows - 1 && _maxDrawY > getScrollY() + DeviceConfig.get().getHeight() - 130) {
			scrollBy(0, BUBBLE_SIZE - 1);
		} else if ((deviceHeight - 27) - (BUBBLE_SIZE + 5) <= yDiff) {
			scrollBy(0, BUBBLE_SIZE - 1);
		}
	}

	/**
	 * Scrolls up one row when the trackball bubble moves above the top of the
	 * visible area.
	 */
	private void scrollYUp() {
		// Top of the track-ball row relative to the scroll top: row 2, size 50 and scroll 100 give
		// -2, so the view scrolls up a full row, while exactly -1 scrolls only 3 pixels.
		int yDiff = _bubbleModel._trackBallY * (BUBBLE_SIZE - 1) - getScrollY();

		if (yDiff < -1) {
			scrollBy(0, -(BUBBLE_SIZE - 1));
		} else if (yDiff == -1) {
			scrollBy(0, -3);
		}
	}

	/**
	 * Scrolls down past the empty rows on top: 4 empty rows of size 50 give 196 pixels.
	 */
	public void scrollOffTopEmptyRows() {
		int scrollOff = _bubbleModel.countTopEmptyRows() * (BUBBLE_SIZE - 1);
		scrollBy(0, scrollOff);
	}

	/**
	 * Saves the board and enables undo; the state stays refresh-only for later redraws until an
	 * input resets it.
	 */
	public void backup() {
		_bubbleModel.backup();
		_context.enableUndo();
		_state._refreshOnly = true;
	}

	/**
	 * When the model restores and the selection was cleared by a break, the saved cell is selected
	 * again so the restored group highlights. Undo is disabled after a restore, and _justUndo
	 * keeps one-tap mode from breaking the group again on the next draw.
	 */
	public boolean restore() {
		boolean restored = _bubbleModel.restore();
		if (restored) {
			if (_bubbleModel._stateSelectRow == -1) {
				_bubbleModel._stateSelectRow = _bubbleModel.getSelectRowBk();
				_bubbleModel._stateSelectCol = _bubbleModel.getSelectColBk();
				_bubbleModel._trackBallX = _bubbleModel._stateSelectCol;
				_bubbleModel._trackBallY = _bubbleModel._stateSelectRow;
			}
			_context.disableUndo();
			_state._justUndo = true;
			_state._refreshOnly = true;
		}
		return restored;
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		// Marks the next redraw as refresh-only before View's own focus handling runs.
		_state._refreshOnly = true;
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

}
