/*
 * Daily-game leaderboard row: a PlayerScore whose total score, game number and achievement are
 * fixed at 0, null and 0, plus a date string for that day.
 */
package cyvatro.bubble.breaker.dual.persist;

import cyvatro.bubble.breaker.dual.model.PlayerScore;

public class DailyGameRecord extends PlayerScore {
  public String dateAsString = "";

  public DailyGameRecord(String playerName,
      int todayScore,
      int topCount,
      int top2Count,
      int top3Count,
      String date) {
    super(playerName, 0, todayScore, topCount, top2Count, top3Count, null, 0);
    this.name = playerName;
    this.todayScore = todayScore;
    this.topCount = topCount;
    this.top2Count = top2Count;
    this.top3Count = top3Count;
    this.dateAsString = date;
  }
}
