/*
 * Process-wide holder for the active player's PlayerInfo; the single instance is created on the
 * first get() call, and the player stays null until setActivePlayerInfo is called.
 */
package cyvatro.bubble.breaker.dual.base;

import cyvatro.bubble.breaker.dual.persist.PlayerInfo;

public class AppSettings {
	private static AppSettings s_appSettings;
	
	private PlayerInfo _activePlayerInfo = null;
	
	public static AppSettings get() {
		if (s_appSettings == null) {
			s_appSettings = new AppSettings();
		}
		return s_appSettings;
	}

	public PlayerInfo getActivePlayerInfo() {
		return _activePlayerInfo;
	}

	public void setActivePlayerInfo(PlayerInfo activePlayerInfo) {
		this._activePlayerInfo = activePlayerInfo;
	}
	
}
