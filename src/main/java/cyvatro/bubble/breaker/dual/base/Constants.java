/*
 * Fixed shared values: the bubble color palette and paint colors, animation timings, server
 * connection settings, serialized file names, main menu indexes and the string keys used in
 * messages.
 */
package cyvatro.bubble.breaker.dual.base;

import android.graphics.Color;

/**
 * <pre>
 * Constants that are not going to be changed during the app life cycle.
 * </pre>
 * 
 */
public class Constants {
	/**
	 * Six entries, so any index into this palette must lie in 0 to 5.
	 */
	public static final int[] COLORS = new int[] { 
			Color.RED, 
			Color.GREEN,
			Color.BLUE,
			Color.YELLOW,
			Color.CYAN,
			Color.MAGENTA 
			};
	
	public static final int TRACK_BALL_COLOR = Color.WHITE;

	public static final int SELECTED_BUBBLE_COLOR = Color.WHITE;
	
	public static final int WHITE_TEXT_PAINT_COLOR = Color.WHITE;
	
	public static final int DARK_TEXT_PAINT_COLOR = Color.BLACK;
	
	public static final int MANY_BUBBLES = 12;

	public static final long SCROLL_TIME_MS = 400;
	public static final long BREAK_TIME_MS = 400;
	public static final long TIMER_PERIOD = 100000;

	public static final int POINTS_ON_BUBBLE_COLOR = Color.WHITE;
	public static final int MAX_PLAYERS = 5;
	public static final String MORE_PLAYER = "...";
	
	public static final String MSG_DUPLICATE_SCORE_SAME_PHONE = "MSG_DUPLICATE_SCORE_SAME_PHONE";
	public static final String NEED_NEW_CLIENT = "Please download a new client to play. Thanks.";
	
	public static final String ADMIN = "sample_admin1";
	public static final String ADMIN2 = "sample_admin2";
	public static final String ADMIN3 = "sample_admin3";

	public static final String RANKING_FILE = "ranking.ser";
	public static final String SETTINGS_FILE = "settings.ser";
	
	public static final byte GAME_INFO_Y_OFFSET_FROM_BOARD = 27;

	public static final String NO_GAME_STRING = "--";
	public static final int PLAYER_INIT_SCORE = 100;
	/**
	 * Matches the 12-letter limit stated in the name and password messages in Literals; change
	 * them together.
	 */
	public static final int MAX_LEN = 12;
	
	// user selected main menu selection
	public static final int MENU_CONNECT_DISCONNECT = 0;
	/**
	 * Menu indexes run 0 to 4 in order, starting with MENU_CONNECT_DISCONNECT.
	 */
	public static final int MENU_DAILY_GAME = 1;
	public static final int MENU_LOCAL_GAME = 2;
	public static final int MENU_DOWNLOAD = 3;
	public static final int MENU_SETTINGS = 4;

	public static final String SERVER_HOST = "203.0.113.10";
	public static final int SERVER_PORT = 7271;
	public static final int SOCKET_TIMEOUT = 2 * 60 * 1000;		// 2 minutes
	
	/**
	 * These keys are not final, so code can reassign them at run time; senders and receivers must
	 * read the same field.
	 */
	public static String MOVE_X_1 = "MoveX1";
	public static String MOVE_X_2 = "MoveX2";
	public static String SCALE_CANVAS = "ScaleCanvas";
	public static String NEWLY_INITAILIZED_BUBBLES = "NewlyInit";
	public static String BREAK_BUBBLE = "BreakBubbles";
	public static String ADD_POINTS = "AddPoints";
	public static String ADD_POINTS_COUNT_NUM = "CountNum";
	public static String END_ADD_POINTS = "EndAddPoints";
	public static String DISMISS_KEY = "DisMsg";
	public static String EXCEPTION_KEY = "ExMsg";
	public static String SECOND_TICK = "dut";
	public static String INVITE_DUEL_GAME = "InviteDuelGame";

	public static final String DUELINFO_FILE = "duelinfo.ser";
	
} // Constants
