/*
 * Serializable record of one duel. The constructor turns the minutes into seconds left (5 gives
 * 300) and stamps the start time as milliseconds since the epoch, read from the current clock.
 */
package cyvatro.bubble.breaker.dual.model;

import java.io.Serializable;
import java.util.Date;

public class DuelInfo implements Serializable {
	public String playerName;
	public String opponentName;
	public int opponentScore;
	public String bubbleInfo;
	public int gameMinutes = 0;
	public long gameSecondsLeft = 0;
	public long startTime = 0;
	
	public DuelInfo(String player, String opponent, int score, String bubbleInfo, int minutes) {
		this.playerName = player;
		this.opponentName = opponent;
		this.opponentScore = score;
		this.bubbleInfo = bubbleInfo;
		this.gameMinutes = minutes;
		gameSecondsLeft = minutes * 60; // convert to seconds
		startTime = (new Date()).getTime(); // get the time in millisecond
	}

}
