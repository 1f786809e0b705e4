/*
 * Covers creating a player. A new name is saved to settings.ser as a valid server player, and the
 * 143-digit daily board arrives. A known name with a wrong password reopens the config dialog in
 * RECREATE_USER mode and keeps the earlier player active. Malformed entries show an error dialog,
 * and no connection is opened.
 */
package cyvatro.bubble.breaker.dual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cyvatro.bubble.breaker.dual.base.AppSettings;
import cyvatro.bubble.breaker.dual.persist.PlayerInfo;
import cyvatro.bubble.breaker.dual.util.PersistManager;
import cyvatro.bubble.breaker.dual.util.SocketUtil;
import cyvatro.bubble.breaker.dual.view.ConfigFDlg;
import cyvatro.bubble.breaker.dual.view.GameApplication;
import cyvatro.bubble.breaker.dual.view.HintFDlg;

/** Creating the player on the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreatePlayerTest extends OnlineTestBase {

	@Test
	public void aNewNameIsWelcomedAndTheDailyGameFetched() throws Exception {
		launchAsNewPlayer("dan");
		PlayerInfo saved = (PlayerInfo) PersistManager.get().retrieve("settings.ser");
		assertEquals("dan", saved.getPlayerName());
		assertTrue(saved.isValidServerPlayer());
		assertTrue(AppSettings.get().getActivePlayerInfo().isValidServerPlayer());
		// 143 digits = 13 rows x 11 columns.
		assertEquals(143, GameApplication.getGameState()._datedGameInfo.bubblesInfo.length());
	}

	@Test
	public void aKnownNameWithAnotherPasswordReopensTheDialogInMode2() throws Exception {
		launch();
		enterPlayer("ann", "wrong");
		// The dialog is shown again, so the test waits until it exists and its mode argument reads
		// RECREATE_USER.
		Host.runUntil(() -> dialog("configFdlg") != null && dialog("configFdlg").getArguments().getInt("mode") == ConfigFDlg.RECREATE_USER);
		assertTrue(((DialogFragment) dialog("configFdlg")).getDialog().isShowing());
		assertTrue(AppSettings.get().getActivePlayerInfo().getPlayerName() + " stays", !"ann".equals(AppSettings.get().getActivePlayerInfo().getPlayerName()));
	}

	@Test
	public void badNamesAndAnEmptyPasswordAreRefusedBeforeAnyConnection() throws Exception {
		launch();
		String first = AppSettings.get().getActivePlayerInfo().getPlayerName();
		// The entries are an empty name, a name with a dot, a 13-character name, and an empty
		// password for both a new name and the current one.
		for (String[] entry : new String[][] { { "", "pw" }, { "d.an", "pw" }, { "thirteenchars", "pw" }, { "dan", "" }, { first, "" } }) {
			enterPlayer(entry[0], entry[1]);
			Host.run(200);
			HintFDlg error = (HintFDlg) dialog("error");
			// If the assertion fails, its message is the rejected name.
			assertTrue(entry[0], error != null && error.getDialog().isShowing());
			// Dismissing the error leaves the config dialog open for the next entry.
			error.dismiss();
			Host.run(100);
		}
		// None of the rejected entries may have opened a connection.
		assertTrue(SocketUtil.isDisonnected());
		assertTrue(((DialogFragment) dialog("configFdlg")).getDialog().isShowing());
	}
}
