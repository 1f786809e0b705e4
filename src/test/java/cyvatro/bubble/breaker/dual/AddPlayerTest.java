/*
 * Checks the add-player dialog opened from the popup menu. It opens in ADD_NEW mode under the
 * ADD_PLAYER title, and its delete button, labelled Cancel, closes it without adding a record. A
 * second player added afterwards makes two records and becomes the active player.
 */
package cyvatro.bubble.breaker.dual;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cyvatro.bubble.breaker.dual.base.AppSettings;
import cyvatro.bubble.breaker.dual.persist.PersistData;
import cyvatro.bubble.breaker.dual.view.ConfigFDlg;

/** Adding a player. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddPlayerTest extends OnlineTestBase {

	@Test
	public void theAddPlayerDialogCancelsOrCreatesASecondPlayer() throws Exception {
		launchAsNewPlayer("dan");
		Host.popupMenu(activity, R.id.addPlayer);
		View view = dialog("configFdlg").getView();
		assertEquals(ConfigFDlg.ADD_NEW, dialog("configFdlg").getArguments().getInt("mode"));
		assertEquals(activity.getString(R.string.ADD_PLAYER), ((TextView) view.findViewById(R.id.titleText)).getText().toString());
		// In ADD_NEW mode the button with id delete serves as Cancel.
		Button cancel = view.findViewById(R.id.delete);
		assertEquals(activity.getString(R.string.CANCEL), cancel.getText().toString());
		cancel.performClick();
		// The dialog has to be gone before the record count is read, so the test waits for that.
		Host.runUntil(() -> dialog("configFdlg") == null);
		// The only record is the first player's, made by launchAsNewPlayer.
		assertEquals(1, PersistData.get().retrieveGameRecords().size());

		addPlayer("eve");
		assertEquals(2, PersistData.get().retrieveGameRecords().size());
		// The newly added player becomes the active one.
		assertEquals("eve", AppSettings.get().getActivePlayerInfo().getPlayerName());
	}
}
