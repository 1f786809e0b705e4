/*
 * Holds one player's leaderboard row in public mutable fields: total and today's scores, top-1/2/3
 * counts and a duel game marker. It also keeps a duel achievement level that can only be read
 * through a getter clamped at Achievement.COMMANDER.
 */
package cyvatro.bubble.breaker.dual.model;

public class PlayerScore {
    public String name = "";
    public int score = 0;
    public int todayScore = 0;
    public int topCount = 0;
    public int top2Count = 0;
    public int top3Count = 0;
    /**
     * Defaults to null. PersistData writes "--" here in updateOnlinePlayerList, and
     * loadOnlinePlayers returns true when the active player's value is anything other than "--".
     */
    public String duelGameNum = null;
	/**
	 * Private unlike the other fields, so every read goes through getDuelAchievement. The
	 * constructor stores the raw value without clamping it.
	 */
	private int duelAchievement = 0;

    public PlayerScore(String playerName,
                       int score,
                       int todayScore,
                       int topCount,
                       int top2Count,
                       int top3Count,
                       String gameNum,
                       int duelAchievement) {
        this.name = playerName;
        this.score = score;
        this.todayScore = todayScore;
        this.topCount = topCount;
        this.top2Count = top2Count;
        this.top3Count = top3Count;
        this.duelGameNum = gameNum;
        this.duelAchievement = duelAchievement;
    }
    
    // Achievement level is capped at 10
    public int getDuelAchievement() {
    	return duelAchievement > Achievement.COMMANDER ? Achievement.COMMANDER : duelAchievement;
	}
}
