/*
 * Serializable local profile of one player: name, password, scores, play dates, and interface and
 * sound preferences, read and written through accessors. The name is stored as given but returned
 * lowercased, and PersistData matches profiles on that form. Several getters repair values when
 * they are read: a null or short play list becomes ALL_MUSIC, and null Boolean options are
 * replaced by a default that is also stored. The constructor formats the play date once and starts
 * the daily game date at the same string.
 */
package cyvatro.bubble.breaker.dual.persist;

import java.io.Serializable;
import java.util.Date;

import cyvatro.bubble.breaker.dual.device.DeviceConfig;
import cyvatro.bubble.breaker.dual.util.Formatter;

public class PlayerInfo implements Serializable {
  /**
   * Five-character default play list; getPlayList falls back to it for any shorter value.
   */
  public static final String ALL_MUSIC = "11111";
  /**
   * Fixed value, so the serialization identity of this class does not change unless this number is
   * edited.
   */
  private static final long serialVersionUID = -6168789804130786445L;
  private String playerName = null;
  private String playerPass = null;
  private int score = 0;
  /**
   * Starts at 1500, the same baseline PersistData uses for the duel board.
   */
  private int duelScore = 1500;
  private int dailyGamescore = 0;
  private int dailyGameMaxscore = 0;
  private String playDate = null;
  private String dailyGameDate = null;
  private boolean soundOff = false;
  private boolean oneTapBreakBubbleingOff = false;
  private boolean bubble3D = true;
  private boolean darkTheme = false;
  private boolean backgroundMusic = true;
  private int uiPrefId = 1;
  private boolean validServerPlayer = false;
  private String playList = ALL_MUSIC;
  private boolean drawBoardBorder = false;
  /**
   * These Boolean wrappers can become null, for example through a setter call with null. Their
   * getters then substitute a default.
   */
  private Boolean swipeUI = true;
  private Boolean animateBubbleBreaking = true;
  private Boolean gradientButton = true;

  public PlayerInfo(String playerName,
      String playerPass,
      int score,
      boolean soundOff,
      boolean oneTapBreakBubbles,
      Date playDate,
      int dailyGameScore,
      int dailyGameMaxScore,
      boolean bubble3D) {
    this.playerName = playerName;
    this.playerPass = playerPass;
    this.score = score;
    this.soundOff = soundOff;
    this.oneTapBreakBubbleingOff = oneTapBreakBubbles;
    // Formatter turns the Date into a string. dailyGameDate starts equal to it until
    // setDailyGameDate changes it.
    this.playDate = Formatter.formatLocalDate(playDate);
    this.dailyGameDate = this.playDate;
    this.dailyGamescore = dailyGameScore;
    this.dailyGameMaxscore = dailyGameMaxScore;
    this.bubble3D = bubble3D;
  }

  public String getPlayerName() {
    // Lowercases on every read; the field itself keeps the original case.
    return playerName.toLowerCase();
  }

  public void setPlayerName(String playerName) {
    this.playerName = playerName;
  }

  public String getPlayerPass() {
    return playerPass;
  }

  public void setPlayerPass(String playerPass) {
    this.playerPass = playerPass;
  }

  public int getScore() {
    return score;
  }

  public void setScore(int score) {
    this.score = score;
  }

  public int getDailyGameScore() {
    return dailyGamescore;
  }

  public void setDailyGameScore(int dailyGameScore) {
    this.dailyGamescore = dailyGameScore;
  }

  public int getDailyGameMaxScore() {
    return dailyGameMaxscore;
  }

  public void setDailyGameMaxScore(int dailyGameMaxScore) {
    this.dailyGameMaxscore = dailyGameMaxScore;
  }

  public String getPlayDate() {
    return playDate;
  }

  public void setPlayDate(String playDate) {
    this.playDate = playDate;
  }

  public String getDailyGameDate() {
    return dailyGameDate;
  }

  public void setDailyGameDate(String date) {
    this.dailyGameDate = date;
  }

  public boolean isSoundOff() {
    return soundOff;
  }

  public void setSoundOff(boolean soundOff) {
    this.soundOff = soundOff;
  }

  public boolean isOneTapBreakBubbles() {
    return oneTapBreakBubbleingOff;
  }

  public void setOneTapBreakBubbles(boolean oneTapBreakBubbles) {
    this.oneTapBreakBubbleingOff = oneTapBreakBubbles;
  }

  public boolean is3DBubbles() {
    return bubble3D;
  }

  public void set3DBubbles(boolean bubble3D) {
    this.bubble3D = bubble3D;
  }

  public boolean isDarkTheme() {
    return darkTheme;
  }

  public void setDarkTheme(boolean darkTheme) {
    this.darkTheme = darkTheme;
  }

  public boolean isBackgroundMusic() {
    return backgroundMusic;
  }

  public void setBackgroundMusic(boolean backgroundMusic) {
    this.backgroundMusic = backgroundMusic;
  }

  public int getUiPrefId() {
    return uiPrefId;
  }

  public void setUiPrefId(int uiPrefId) {
    this.uiPrefId = uiPrefId;
  }

  public boolean isValidServerPlayer() {
    return validServerPlayer;
  }

  public void setValidServerPlayer(boolean validServerPlayer) {
    this.validServerPlayer = validServerPlayer;
  }

  /**
   * Cycles through 1 to 10: from 10 it becomes 11, which wraps back to 1.
   */
  public int nextUiPrefId() {
    ++this.uiPrefId;
    if (this.uiPrefId > 10) {
      this.uiPrefId = 1;
    }
    return uiPrefId;
  }

  public String getPlayList() {
    // Writes the default back into the field, so the repaired value is what later reads and
    // serialization see.
    if (this.playList == null || this.playList.length() < 5) {
      this.playList = ALL_MUSIC;
    }
    return this.playList;
  }

  public boolean isDrawBoardBorder() {
    return drawBoardBorder;
  }

  public void setDrawBoardBorder(boolean drawBoardBorder) {
    this.drawBoardBorder = drawBoardBorder;
    // Changing the border also makes DeviceConfig recompute margins, so this setter does more than
    // set the field.
    DeviceConfig.get().adjustMargin();
  }

  public Boolean isSwipeUI() {
    // A null is replaced by false and stored, not by the field's initial value of true.
    if (swipeUI == null) {
      swipeUI = false;
    }
    return swipeUI;
  }

  public void setSwipeUI(Boolean swipeUI) {
    this.swipeUI = swipeUI;
  }

  public Boolean isAnimateBubbleBreaking() {
    // Same repair as isSwipeUI: a null becomes false.
    if (animateBubbleBreaking == null) {
      animateBubbleBreaking = false;
    }
    return animateBubbleBreaking;
  }

  public void setAnimateBubbleBreaking(Boolean animateBubbleBreaking) {
    this.animateBubbleBreaking = animateBubbleBreaking;
  }

  public void setPlayList(String playlist) {
    this.playList = playlist;
  }

  public int getDuelScore() {
    return duelScore;
  }

  public void setDuelScore(int duelScore) {
    this.duelScore = duelScore;
  }

	public void setGradientButton(Boolean gradientButton) {
		this.gradientButton = gradientButton;
	}

	public boolean isGradientButton() {
		// Unlike the two options above, a null here becomes true.
		if (this.gradientButton == null) {
			this.gradientButton = true;
		}
		return gradientButton;
	}
}
