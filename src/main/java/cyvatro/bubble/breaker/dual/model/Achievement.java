/*
 * Defines eleven rank levels, numbered 0 to 10, each with a display name, a short title and a
 * medal colour. The shared list holds one entry per level in level order, so a level constant used
 * as an index returns its own entry. The display names carry score thresholds that rise by 100 per
 * level from an entry rank up to 2401+.
 */
package cyvatro.bubble.breaker.dual.model;

import android.graphics.Color;

import java.util.Arrays;
import java.util.List;

public class Achievement {

	public static final int LIEUTENANT = 0;
	public static final int LIEUTENANT2 = 1;
	public static final int CAPTAIN = 2;
	public static final int CAPTAIN2 = 3;
	public static final int MAJOR = 4;
	public static final int MAJOR2 = 5;
	public static final int COLONEL = 6;
	public static final int COLONEL2 = 7;
	public static final int GENERAL = 8;
	public static final int GENERAL2 = 9;
	public static final int COMMANDER = 10;

	/**
	 * Public and mutable; the constructor overwrites these defaults for every entry in the list.
	 */
	public int achievementLevel = LIEUTENANT;
	public String achievementName = "Lieutenant";
	public String title = "Lieutenant";
	public int medalColor = Color.WHITE;

	public Achievement(int achievementLevel, String achievementName,
			String title, int medalColor) {
		super();
		this.achievementLevel = achievementLevel;
		this.achievementName = achievementName;
		this.title = title;
		this.medalColor = medalColor;
	}

	/**
	 * Fixed-size list whose position equals achievementLevel, e.g. index 4 is Major at 1801+.
	 */
	public static final List<Achievement> list = Arrays.asList(new Achievement(
			LIEUTENANT, "Lieutenant - entry", "Lieutenant", Color.WHITE),
			new Achievement(LIEUTENANT2, "Lieutenant 2 - 1501+", "Lieutenant 2",
					Color.GREEN), new Achievement(CAPTAIN,
					"Captain - 1601+", "Captain", Color.parseColor("#80bfff")),
			new Achievement(CAPTAIN2, "Captain 2 - 1701+", "Captain 2",
					Color.parseColor("#0080ff")), new Achievement(MAJOR,
					"Major - 1801+", "Major", Color.parseColor("#bf80ff")),
			new Achievement(MAJOR2, "Major 2 - 1901+", "Major 2",
					Color.parseColor("#8000ff")), new Achievement(COLONEL,
					"Colonel - 2001+", "Colonel", Color.parseColor("#ffffcc")),
			new Achievement(COLONEL2, "Colonel 2 - 2101+", "Colonel 2",
					Color.parseColor("#ffff00")), new Achievement(GENERAL,
					"General - 2201+", "General", Color.parseColor("#ffcc00")),
			new Achievement(GENERAL2, "General 2 - 2301+", "General 2",
					Color.parseColor("#ff9933")), new Achievement(COMMANDER,
					"Commander - 2401+", "Commander", Color.parseColor("#ff0000")));

}
