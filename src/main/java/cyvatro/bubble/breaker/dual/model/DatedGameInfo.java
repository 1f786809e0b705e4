/*
 * Plain mutable holder with public fields. The constructor stores only the two strings; all other
 * fields keep their defaults (empty lists, zero counters, playback index 0, a playback value of
 * 1000, selection true) until callers set them.
 */
package cyvatro.bubble.breaker.dual.model;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class DatedGameInfo {
	public String dateAsString = "";
	public String bubblesInfo = "";
	public int todaysBest = 0;
	public int totalOnlinePlayers = 0;
	public List<PlayerScore> todayAbs = new ArrayList<PlayerScore>();
	public List<PlayerScore> onlinePlayers = new ArrayList<PlayerScore>();
	public int reviewGameScore = 0;
	public String reviewGamePlayerName = "";
	public List<Point> reviewGameMoves = new ArrayList<Point>();
	public long playbackSpeed = 1000L;
	public int playIndex = 0;
	public boolean selection = true;
	
	public DatedGameInfo(String date, String info) {
		dateAsString = date;
		bubblesInfo = info;
	}
	
}
