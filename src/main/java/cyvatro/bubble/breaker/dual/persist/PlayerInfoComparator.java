/*
 * Shared comparator, created on first use, that orders profiles by score, highest first. Comparing
 * 300 with 200 gives 200 - 300 = -100, so 300 comes first.
 */
package cyvatro.bubble.breaker.dual.persist;

import java.util.Comparator;

public class PlayerInfoComparator implements Comparator<PlayerInfo> {
  private static PlayerInfoComparator s_playerComparator;

  public static PlayerInfoComparator get() {
    if (s_playerComparator == null) {
      s_playerComparator = new PlayerInfoComparator();
    }
    return s_playerComparator;
  }

  @Override
  public int compare(PlayerInfo pi1, PlayerInfo pi2) {
    return pi2.getScore() - pi1.getScore();
  }
}
