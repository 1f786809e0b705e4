/*
 * Keeps the game's in-memory score tables in one lazily created shared instance: local player
 * profiles, the daily, yesterday's and duel leaderboards, and the online player list held in
 * GameApplication's game state. Load methods rebuild a table from text lines of space-separated
 * fields and skip lines that are too short. Update methods patch one player's row, then sort
 * highest first and trim the daily and duel boards to 99 rows. Online-list sorting uses todayScore
 * in the global game mode and score otherwise, reading the mode from the game state at sort time.
 */
package cyvatro.bubble.breaker.dual.persist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import cyvatro.bubble.breaker.dual.base.AppSettings;
import cyvatro.bubble.breaker.dual.model.PlayerScore;
import cyvatro.bubble.breaker.dual.view.GameApplication;
import cyvatro.bubble.breaker.dual.view.GameState;

public class PersistData {
  private static final int MAX_DUB_SHOWN = 99;
  private static final int MAX_DBS_SHOWN = 99;
  /**
   * Duel baseline: a duel record stays on the board only while its score is strictly above this
   * value.
   */
  private static final int INIT_DUEL_SCORE = 1500;
  private static PersistData s_persistData;
  /**
   * Local player profiles; after setGameRecords with a non-null list, this field is that caller's
   * list.
   */
  private ArrayList<PlayerInfo> _gameRecords = new ArrayList<PlayerInfo>();
  private ArrayList<DailyGameRecord> _dailyGameRecords = new ArrayList<DailyGameRecord>();
  private ArrayList<PlayerDualScore> _duelGameRecords = new ArrayList<PlayerDualScore>();
  private ArrayList<DailyGameRecord> _yesterdayGameRecords = new ArrayList<DailyGameRecord>();

  /**
   * Creates the instance on the first call and returns the same one afterwards.
   */
  public static PersistData get() {
    if (s_persistData == null) {
      s_persistData = new PersistData();
    }
    return s_persistData;
  }

  public void loadDailyGameRecords(String[] scoreList) {
    _dailyGameRecords.clear();
    for (String s : scoreList) {
      // Splits on single spaces, so a doubled space yields an empty token. A non-numeric field
      // throws NumberFormatException and leaves the list holding only the lines parsed so far.
      String[] tokens = s.split("[ ]");
      if (tokens == null || tokens.length < 5) {
        continue;
      }
      // Layout is name todayScore top1 top2 top3. The date stays null here; only rows added by
      // updateDailyGameRecords carry a date.
      DailyGameRecord record = new DailyGameRecord(tokens[0], Integer.parseInt(tokens[1]),
          Integer.parseInt(tokens[2]), Integer.parseInt(tokens[3]), Integer.parseInt(tokens[4]),
          null);
      _dailyGameRecords.add(record);
    }
  }

  public void loadDuelGameRecords(String[] scoreList) {
    _duelGameRecords.clear();
    for (String s : scoreList) {
      String[] tokens = s.split("[ ]");
      // Layout is name score won lost; shorter lines are skipped.
      if (tokens == null || tokens.length < 4) {
        continue;
      }
      PlayerDualScore record = new PlayerDualScore(tokens[0], Integer.parseInt(tokens[1]),
          Integer.parseInt(tokens[2]), Integer.parseInt(tokens[3]));
      _duelGameRecords.add(record);
    }
  }

  public void loadYesterdayGameRecords(String[] scoreList) {
    _yesterdayGameRecords.clear();
    for (String s : scoreList) {
      String[] tokens = s.split("[ ]");
      // Only name and todayScore are read; the top counts stay zero.
      if (tokens == null || tokens.length < 2) {
        continue;
      }
      DailyGameRecord record = new DailyGameRecord(tokens[0], Integer.parseInt(tokens[1]), 0, 0, 0,
          null);
      _yesterdayGameRecords.add(record);
    }
  }

  public void updateDailyGameRecords(String name,
      int todayScore,
      int top1Count,
      int top2Count,
      int top3Count) {
    boolean newRecord = true;
    // For an existing name only todayScore changes. The top counts passed in are used only for a
    // new player, whose row takes the active player's daily game date.
    for (DailyGameRecord record : _dailyGameRecords) {
      if (record.name.equals(name)) {
        newRecord = false;
        record.todayScore = todayScore;
        break;
      }
    }
    if (newRecord == true) {
      _dailyGameRecords.add(new DailyGameRecord(name,
          todayScore,
          top1Count,
          top2Count,
          top3Count,
          AppSettings.get().getActivePlayerInfo().getDailyGameDate()));
    }

    // Highest todayScore first: comparing a 70 row with a 40 row gives 40 - 70 = -30, so the 70
    // row sorts ahead.
    Collections.sort(_dailyGameRecords, new Comparator<DailyGameRecord>() {
      @Override
      public int compare(DailyGameRecord pi1, DailyGameRecord pi2) {
        return pi2.todayScore - pi1.todayScore;
      }
    });
    // Keeps the first 99 rows after sorting; clearing the subList view removes the tail from the
    // backing list.
    if (_dailyGameRecords.size() > MAX_DBS_SHOWN) {
      _dailyGameRecords.subList(MAX_DBS_SHOWN, _dailyGameRecords.size()).clear();
    }
  }

  /**
   * Linear search by exact name; returns null when the name is absent.
   */
  private PlayerDualScore findDuelPlayerInBestList(String name) {
    for (PlayerDualScore record : _duelGameRecords) {
      if (record.name.equals(name)) {
        return record;
      }
    }
    return null;
  }

  public void updateDuelGameRecords(String name, int score, int won, int lost) {
    PlayerDualScore record = this.findDuelPlayerInBestList(name);
    if (record != null) {
      record.score = score;
      record.won = won;
      record.lost = lost;
      // A known player at or below 1500 is dropped, e.g. a new score of 1490 removes the row. The
      // method returns before re-sorting, because removing a row leaves the rest in order.
      if (record.score <= INIT_DUEL_SCORE) {
        _duelGameRecords.remove(record);
        return;
      }
    }
    // A new player enters only above the baseline: 1501 is added, 1500 is not. An existing player
    // updated to, say, 1620 skips this and goes straight to the re-sort.
    if (record == null && score > INIT_DUEL_SCORE) {
      _duelGameRecords.add(new PlayerDualScore(name, score, won, lost));
    }

    Collections.sort(_duelGameRecords, new Comparator<PlayerDualScore>() {
      @Override
      public int compare(PlayerDualScore pi1, PlayerDualScore pi2) {
        return pi2.score - pi1.score;
      }
    });
    if (_duelGameRecords.size() > MAX_DUB_SHOWN) {
      _duelGameRecords.subList(MAX_DUB_SHOWN, _duelGameRecords.size()).clear();
    }
  }

  /**
   * Patches the named online player's row. The gameMode argument picks which field changes, while
   * the sort below uses the game state's current mode.
   */
  public void updateOnlinePlayerList(String name, int score, int gameMode) {
    for (PlayerScore player : GameApplication.getGameState()._datedGameInfo.onlinePlayers) {
      if (name.equals(player.name)) {
        if (gameMode == GameState.GLOBAL_GAME) {
          player.todayScore = score;
        } else {
          // Outside the global game the duel marker is set to "--". A score of 0 or less leaves
          // the stored score unchanged.
          player.duelGameNum = "--";
          if (score > 0) {
            player.score = score;
          }
        }
        break;
      }
    }

    Collections.sort(GameApplication.getGameState()._datedGameInfo.onlinePlayers,
        new Comparator<PlayerScore>() {
          @Override
          public int compare(PlayerScore pi1, PlayerScore pi2) {
            int score1 = 0;
            int score2 = 0;
            if (GameApplication.getGameState()._gameMode == GameState.GLOBAL_GAME) {
              score1 = pi2.todayScore;
              score2 = pi1.todayScore;
            }
            else {
              score1 = pi2.score;
              score2 = pi1.score;
            }
            return score1 - score2;
          }
        });
  }

  /**
   * Rebuilds the game state's todayAbs list from name todayScore lines, keeping input order
   * without sorting.
   */
  public void loadAbsRecords(String[] scoreList) {
    GameApplication.getGameState()._datedGameInfo.todayAbs.clear();
    for (String s : scoreList) {
      String[] tokens = s.split("[ ]");
      if (tokens == null || tokens.length < 2) {
        continue;
      }
      PlayerScore record = new PlayerScore(tokens[0], 0, Integer.parseInt(tokens[1]),
          0, 0, 0, null, 0);
      GameApplication.getGameState()._datedGameInfo.todayAbs.add(record);
    }
  }

  /**
   * Entry 0 of the array is the total online count and the rest are eight-field rows. Returns true
   * only when the active player's row has a game number other than "--".
   */
  public boolean loadOnlinePlayers(String[] scoreList) {
    GameApplication.getGameState()._datedGameInfo.onlinePlayers.clear();
    String myPlayerName = AppSettings.get().getActivePlayerInfo().getPlayerName();
    boolean res = false;
    for (int i = 0; i < scoreList.length; i++) {
      String s = scoreList[i];
      if (i == 0) {
        // Entry 0 must parse as an integer. An empty array leaves the previous total unchanged.
        GameApplication.getGameState()._datedGameInfo.totalOnlinePlayers = Integer.parseInt(s);
        continue;
      }
      String[] tokens = s.split("[ ]");
      if (tokens == null || tokens.length < 8) {
        continue;
      }
      // name score todayScore top1Count top2Count top3Count gameNum achievement
      String playerName = tokens[0];
      int score = Integer.parseInt(tokens[1]);
      String gameNum = tokens[6];
      int achievement = Integer.parseInt(tokens[7]);
      PlayerScore record = new PlayerScore(playerName,
          score,
          Integer.parseInt(tokens[2]),
          Integer.parseInt(tokens[3]),
          Integer.parseInt(tokens[4]),
          Integer.parseInt(tokens[5]),
          gameNum,
          achievement);
      GameApplication.getGameState()._datedGameInfo.onlinePlayers.add(record);
      if (myPlayerName.equals(playerName)) {
        // Copies the listed score of the active player into the active profile as its duel score.
        AppSettings.get().getActivePlayerInfo().setDuelScore(score);
        if (!"--".equals(gameNum)) {
          res = true;
        }
      }
    }

    Collections.sort(GameApplication.getGameState()._datedGameInfo.onlinePlayers,
        new Comparator<PlayerScore>() {
          @Override
          public int compare(PlayerScore pi1, PlayerScore pi2) {
            int score1 = 0;
            int score2 = 0;
            if (GameApplication.getGameState()._gameMode == GameState.GLOBAL_GAME) {
              score1 = pi2.todayScore;
              score2 = pi1.todayScore;
            }
            else {
              score1 = pi2.score;
              score2 = pi1.score;
            }
            return score1 - score2;
          }
        });
    // Runs after the sort, so the extra "..." row stays last. For example, a total of 12 with 10
    // parsed rows appends it and makes 11 entries.
    if (GameApplication.getGameState()._datedGameInfo.totalOnlinePlayers >
        GameApplication.getGameState()._datedGameInfo.onlinePlayers.size()) {
      GameApplication.getGameState()._datedGameInfo.onlinePlayers.add(
          new PlayerScore("...",
              0,
              0,
              0,
              0,
              0,
              null,
              0));
    }
    return res;
  }

  /**
   * Like updateOnlinePlayerList but for the active player. The field is chosen by the game state's
   * mode, with no "--" reset and no positive-score check.
   */
  public void updatePlayerScoreInOnlineMemberList(int score) {
    for (PlayerScore player : GameApplication.getGameState()._datedGameInfo.onlinePlayers) {
      if (AppSettings.get().getActivePlayerInfo().getPlayerName().equals(player.name)) {
        if (GameApplication.getGameState()._gameMode == GameState.GLOBAL_GAME) {
          player.todayScore = score;
        } else {
          player.score = score;
        }
        break;
      }
    }

    Collections.sort(GameApplication.getGameState()._datedGameInfo.onlinePlayers,
        new Comparator<PlayerScore>() {
          @Override
          public int compare(PlayerScore pi1, PlayerScore pi2) {
            int score1 = 0;
            int score2 = 0;

            if (GameApplication.getGameState()._gameMode == GameState.GLOBAL_GAME) {
              score1 = pi2.todayScore;
              score2 = pi1.todayScore;
            } else {
              score1 = pi2.score;
              score2 = pi1.score;
            }
            return score1 - score2;
          }
        });
  }

  /**
   * These getters return the internal lists themselves, so callers see the live data and can
   * change it.
   */
  public ArrayList<PlayerDualScore> getDuelGameRecords() {
    return _duelGameRecords;
  }

  public ArrayList<DailyGameRecord> getDailyGameRecords() {
    return _dailyGameRecords;
  }

  public ArrayList<DailyGameRecord> getYesterdayGameRecords() {
    return _yesterdayGameRecords;
  }

  /**
   * A null argument empties the current list. Otherwise the given list is adopted as is, so later
   * changes through either reference affect both.
   */
  public void setGameRecords(ArrayList<PlayerInfo> records) {
    if (records == null) {
      _gameRecords.clear();
    } else {
      _gameRecords = records;
    }
  }

  public ArrayList<PlayerInfo> retrieveGameRecords() {
    return _gameRecords;
  }

  /**
   * Returns the first stored profile, or null when the list is empty.
   */
  public PlayerInfo getFirstPlayerProfile() {
    for (PlayerInfo player : _gameRecords) {
      return player;
    }
    return null;
  }

  /**
   * Matches on lowercased names and copies twelve settings into the stored profile. Password, duel
   * score, 3D bubbles, validServerPlayer, play list, swipe, animation and gradient settings are
   * not copied. A profile with no match is appended as the same object.
   */
  public void addUpdateGameRecord(PlayerInfo info) {
    for (PlayerInfo player : _gameRecords) {
      if (player.getPlayerName().equals(info.getPlayerName())) {
        // Stores the lowercased form, since getPlayerName lowercases.
        player.setPlayerName(info.getPlayerName());
        player.setScore(info.getScore());
        player.setDailyGameScore(info.getDailyGameScore());
        player.setDailyGameMaxScore(info.getDailyGameMaxScore());
        player.setPlayDate(info.getPlayDate());
        player.setDailyGameDate(info.getDailyGameDate());
        player.setSoundOff(info.isSoundOff());
        player.setOneTapBreakBubbles(info.isOneTapBreakBubbles());
        player.setDarkTheme(info.isDarkTheme());
        player.setBackgroundMusic(info.isBackgroundMusic());
        player.setUiPrefId(info.getUiPrefId());
        // This setter also calls DeviceConfig.adjustMargin.
        player.setDrawBoardBorder(info.isDrawBoardBorder());
        return;
      }
    }
    _gameRecords.add(info);
  }

  public void deleteOthers(String playerName) {
    // Walks backwards so each removal shifts only indexes that have already been visited.
    for (int i = _gameRecords.size() - 1; i >= 0; i--) {
      if (!_gameRecords.get(i).getPlayerName().equals(playerName)) {
        _gameRecords.remove(i);
      }
    }
  }

  /**
   * ArrayList.remove relies on equals. PlayerInfo declares no equals, so only the very same object
   * is removed.
   */
  public boolean deleteGameRecord(PlayerInfo info) {
    return _gameRecords.remove(info);
  }

  /**
   * Compares the stored lowercased name with the argument exactly as given, so a mixed-case
   * argument finds nothing.
   */
  public PlayerInfo retrievePlayerInfo(String playerName) {
    for (PlayerInfo player : _gameRecords) {
      if (player.getPlayerName().equals(playerName)) {
        return player;
      }
    }
    return null;
  }

  /**
   * Starts from 100, so an empty list, or one where every score is below 100, yields 100.
   */
  public int getMaxScore() {
    int score = 100;
    for (PlayerInfo player : _gameRecords) {
      if (score < player.getScore()) {
        score = player.getScore();
      }
    }
    return score;
  }
}
