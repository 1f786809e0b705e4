/*
 * Uses the switch-player dialog to make a stored player active and to delete players. It then
 * checks the active player, the persisted settings.ser and ranking.ser, and the reset game state.
 * With two players stored, deleting the active one leaves the other active. Deleting the only
 * remaining player is refused with an error dialog.
 */
package cyvatro.bubble.breaker.dual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.Spinner;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cyvatro.bubble.breaker.dual.base.AppSettings;
import cyvatro.bubble.breaker.dual.persist.PersistData;
import cyvatro.bubble.breaker.dual.persist.PlayerInfo;
import cyvatro.bubble.breaker.dual.util.PersistManager;
import cyvatro.bubble.breaker.dual.view.GameApplication;
import cyvatro.bubble.breaker.dual.view.GameState;
import cyvatro.bubble.breaker.dual.view.HintFDlg;

/** Switching to and deleting a stored player. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SwitchPlayerTest extends OnlineTestBase {

	/** Opens the switch dialog, chooses the player and presses a button. */
	private void choose(String name, int button) throws InterruptedException {
		Host.popupMenu(activity, R.id.switchPlayer);
		View view = dialog("configSwitchUserFdlg").getView();
		Spinner spinner = view.findViewById(R.id.userName);
		// Selects the last item whose text equals name; if no item matches, the selection is left
		// as it was.
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).toString().equals(name)) {
				spinner.setSelection(i);
			}
		}
		// Lets the app run between the selection, the button click and the caller's checks.
		Host.run(100);
		view.findViewById(button).performClick();
		Host.run(100);
	}

	@Test
	public void anotherPlayerIsSwitchedToAndDeletedButNotTheLast() throws Exception {
		launchAsNewPlayer("dan");
		addPlayer("eve");

		choose("dan", R.id.save);
		assertEquals("dan", AppSettings.get().getActivePlayerInfo().getPlayerName());
		assertEquals("dan", ((PlayerInfo) PersistManager.get().retrieve("settings.ser")).getPlayerName());
		// Switching players is expected to drop any duel, leaving local game mode, the initial
		// duel state and no stored duel model bytes.
		assertEquals(GameState.LOCAL_GAME, GameApplication.getGameState()._gameMode);
		assertEquals(GameState.DUEL_GAME_STATE_INIT, GameApplication.getGameState()._duelState);
		assertNull(GameApplication.getDuelGameBubbleModelBaos());

		// deleting the active player makes the other one active with its own bubble style
		activity.findViewById(R.id.heart_id).performClick();
		choose("eve", R.id.save);
		choose("eve", R.id.delete);
		@SuppressWarnings("unchecked")
		ArrayList<PlayerInfo> ranking = (ArrayList<PlayerInfo>) PersistManager.get().retrieve("ranking.ser");
		assertEquals(1, ranking.size());
		assertEquals("dan", ranking.get(0).getPlayerName());
		assertEquals("dan", AppSettings.get().getActivePlayerInfo().getPlayerName());
		// uiPrefId 2 is what dan's stored settings are expected to carry after the heart_id click
		// that was made while dan was active.
		assertEquals(2, ((PlayerInfo) PersistManager.get().retrieve("settings.ser")).getUiPrefId());

		choose("dan", R.id.delete);
		// dan is now the only player, so delete is refused; the reason arrives as the error
		// dialog's message argument, and dan's single game record stays stored.
		assertEquals(activity.getString(R.string.DELETE_LAST_NOT_ALLOW), ((HintFDlg) dialog("error")).getArguments().getString("message"));
		assertEquals(1, PersistData.get().retrieveGameRecords().size());
	}
}
