/*
 * Shared constants: the default 13x11 board size, the empty-cell marker, separators, a set of
 * short string tokens and a date pattern. BubbleModel reads the board size, EMPTY_COLOR and SEP_2.
 */
package cyvatro.bubble.breaker.dual.model;

public class ModelConstants {

	// the default number of rows in the game
	public static final byte BOARD_ROWS = 13;
	// the default number of columns in the game
	public static final byte BOARD_COLS = 11;
	/**
	 * getColor returns this for a null cell.
	 */
	public static final byte EMPTY_COLOR = -1;
	/**
	 * Matches the five slots of BubbleModel's color counter array.
	 */
	public static final byte COLOR_COUNT = 5;
	public static final byte INVALID_VALUE = -1;
	public static final String SEP_1 = " ";
	/**
	 * Follows both the row and the column of each move in BubbleModel's selection sequence string.
	 */
	public static final String SEP_2 = ".";
	
	public static final String STR_WLC_MSG = "wlc_msg";
	public static final String STR_MSC_MSG = "msc_msg";
	public static final String STR_SCR = "scr";
	public static final String STR_QUI = "qui";
	public static final String STR_BSC = "bsc";
	public static final String STR_BST = "bst";
	public static final String STR_INVLD_PASS = "invld_pass";	
	public static final String STR_DBS = "dbs";
	public static final String STR_SDC = "sdc";
	public static final String STR_HIS = "his";
	public static final String STR_WHO = "who";
	public static final String STR_ABS = "abs";
	public static final String STR_DUB = "dub";
	public static final String STR_DUS = "dus";
	public static final String STR_DUL = "dul";
	public static final String STR_ALV = "@@@";
	public static final String STR_BLT = "blt";
	public static final String STR_YBO = "ybo";
	public static final String STR_YBS = "ybs";
	public static final String STR_DUO = "duo";
	public static final String STR_DUE = "due";
	public static final String STR_DGM = "dgm";
	public static final String STR_DUD = "dud";
	public static final String STR_DBU = "dbu";
	public static final String STR_DUU = "duu";
	
	/**
	 * Pattern letters for a two-digit year, then month and day, joined by slashes.
	 */
	public static final String DATE_FORMAT = "yy/MM/dd";
}
