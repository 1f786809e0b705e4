package cyvatro.bubble.breaker.dual.model;

/**
 * One row of a player's duel history: the row's text and its date.
 */
public class HistoryItem {
	private String mainContent;
	private String date;

	public HistoryItem(String mainContent, String date) {
		this.mainContent = mainContent;
		this.date = date;
	}

	public String getMainContent() {
		return mainContent;
	}

	public String getDate() {
		return date;
	}
}
