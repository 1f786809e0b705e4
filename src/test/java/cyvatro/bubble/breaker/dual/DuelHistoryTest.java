/*
 * Opens the duel page and waits for two duel records. It then swipes to the bests page and taps
 * ann's name at the spot recorded in the view's duelScorePlayerCoordinateMap. The history dialog
 * that opens must be titled with ann's name and DUEL_HISTORY and must list two rows.
 */
package cyvatro.bubble.breaker.dual;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cyvatro.bubble.breaker.dual.model.HistoryItem;
import cyvatro.bubble.breaker.dual.persist.PersistData;
import cyvatro.bubble.breaker.dual.view.GameView;

/** A tap on a name in the duel bests shows that player's duel history. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DuelHistoryTest extends OnlineTestBase {

	@Test
	public void aNameInTheDuelBestsShowsItsHistory() throws Exception {
		launchAsNewPlayer("dan");
		Host.popupMenu(activity, R.id.duelGame);
		// Waiting for both records ensures the bests page has names to tap.
		Host.runUntil(() -> PersistData.get().getDuelGameRecords().size() == 2);
		GameView view = activity.getGameView();
		Host.swipeTo(activity, 0);
		Host.tapName(view, "duelScorePlayerCoordinateMap", "ann");
		// The rows are read from the dialog's view, so the wait also covers the view.
		Host.runUntil(() -> dialog("historyFDlg") != null && dialog("historyFDlg").getView() != null);

		assertEquals("ann " + activity.getString(R.string.DUEL_HISTORY), dialog("historyFDlg").getArguments().getString("title"));
		ListAdapter rows = ((ListView) dialog("historyFDlg").getView().findViewById(R.id.historyList)).getAdapter();
		assertEquals(2, rows.getCount());
		// The first row must be the cid duel, and the second the bob duel.
		assertEquals("cid 190 226", ((HistoryItem) rows.getItem(0)).getMainContent());
		assertEquals("26/12/16", ((HistoryItem) rows.getItem(0)).getDate());
		assertEquals("bob 312 268", ((HistoryItem) rows.getItem(1)).getMainContent());
	}
}
