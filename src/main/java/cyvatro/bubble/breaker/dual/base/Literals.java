/*
 * User-facing text: the version banner and the messages shown for player lookup, input length,
 * network errors, undo, failed deletion and bulletin download.
 */
package cyvatro.bubble.breaker.dual.base;

public class Literals {

	public static final String APP_VERSION = "Bubble Breaker Online Dual v4.3";

	public static final String PLAYER_NOT_FOUND = "Player not found";
	/**
	 * The 12 in both messages must match Constants.MAX_LEN.
	 */
	public static final String MESSAGE_NAME_TOO_LONG = "Name should not be longer than 12 letters";
	public static final String MESSAGE_PASS_TOO_LONG = "Password should not be longer than 12 letters";
	public static final String ERROR_NETWORK = "Error. Maybe you dont have internet connection?";
	public static final String NOT_YET_BACKUP = "Undo can only be applied to the last 'break' operation.";
	public static final String DOWNLOAD_BLT_WHILE_DISCONNECTED = "You are disconnected.\n\nWould you like to connect to the server?";
	public static final String FAILED_TO_DELETE = "Failed to delete the player profile";
	public static final String REQUEST_BLT = "Download bulletin ...";

}
