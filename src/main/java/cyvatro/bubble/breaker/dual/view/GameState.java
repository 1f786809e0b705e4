/*
 * Mutable holder of public fields for the current view and game session: scroll and touch
 * positions, the last selected cell, status flags, the game mode and duel status, and the dated
 * game and duel info. reset clears the per-game flags and selection and replaces the dated game
 * info, while resetSelection clears only the selection. Neither method touches the scroll offsets,
 * the mode or the duel data.
 */
package cyvatro.bubble.breaker.dual.view;

import cyvatro.bubble.breaker.dual.model.DatedGameInfo;
import cyvatro.bubble.breaker.dual.model.DuelInfo;
import cyvatro.bubble.breaker.dual.model.PlayerScore;

public class GameState {

	public int _scrollToCenterX = 0;
	public int _srollDownYForBestView = 0;
	public int _activePage = 1;
	public int _actionDownX = 0;
	public int _actionDownY = 0;

	/**
	 * -1 marks that no cell is selected; both reset methods restore this value.
	 */
	public int _prevMoveX = -1;
	public int _prevMoveY = -1;
	public boolean _checkCollaps = false;
	public boolean _refreshOnly = false;
	public boolean _gameOver = false;
	public boolean _tryingToConnect = false;
	public boolean _autoSubmittingInProgress = false;
	public boolean _justUndo = false;
	/**
	 * Compared against the game mode constants below; starts as GLOBAL_GAME.
	 */
	public int _gameMode = GLOBAL_GAME;
	public boolean _review = false;
	public int _scrollYOnDown = 0;
	public DatedGameInfo _datedGameInfo = new DatedGameInfo("", "");
	public DuelInfo _duelInfo = new DuelInfo("", "", 0, "", 0);
	public boolean _updateDuelGameTimer = false;
	/**
	 * Takes the DUEL_GAME_STATE_ values and starts at INIT.
	 */
	public int _duelState = DUEL_GAME_STATE_INIT; 
	
	public static final int GLOBAL_GAME = 1;
	public static final int DUEL_GAME = 2;
	public static final int LOCAL_GAME = 3;
	public static final int DUEL_GAME_INTERRUPTED_REVIEW = 3;
	
	public static final int DUEL_GAME_STATE_INIT = 0;
	public static final int DUEL_GAME_STATE_OPEN = 1;
	public static final int DUEL_GAME_STATE_CLOSED = 2;

	public void reset() {
		_autoSubmittingInProgress = false;
		_activePage = 1;

		_prevMoveX = -1;
		_prevMoveY = -1;
		_checkCollaps = false;
		_refreshOnly = false;
		_gameOver = false;
		_tryingToConnect = false;
		_datedGameInfo = new DatedGameInfo("", "");
	}

	public void resetSelection() {
		_prevMoveX = -1;
		_prevMoveY = -1;
		_checkCollaps = false;
	}

	// Return the duel achievement of the online player with the given name
	public int getPlayerAchievement(String name) {
		// Scans the online players of the shared state returned by GameApplication, not
		// necessarily this instance. The first name match wins, and 0 is returned when no name
		// matches or the list is empty.
		for (PlayerScore pt : GameApplication.getGameState()._datedGameInfo.onlinePlayers) {
			if (pt.name.equals(name)) {
				return pt.getDuelAchievement();
			}
		}
		return 0;
	}
}
