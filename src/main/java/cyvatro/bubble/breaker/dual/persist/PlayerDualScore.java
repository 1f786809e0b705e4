/*
 * One duel leaderboard row holding name, score, wins and losses. Equality and hashing use the name
 * alone, so PersistData's list removal finds a row by its name.
 */
package cyvatro.bubble.breaker.dual.persist;

public class PlayerDualScore {
  public String name = "";
  public int score = 0;
  public int won = 0;
  public int lost = 0;

  public PlayerDualScore(String playerName,
                         int score,
                         int won,
                         int lost) {
    this.name = playerName;
    this.score = score;
    this.won = won;
    this.lost = lost;
  }

  @Override
  public boolean equals(Object o) {
    PlayerDualScore record = (PlayerDualScore) o;
    if (this.name.equals(record.name)) {
      return true;
    }
    return false;
  }

  @Override
  public int hashCode() {
    return this.name.hashCode();
  }
}
