/*
 * Checks that the buttons of HintFDlg and HistoryFDlg call the activity method named by their
 * callback strings, and that HistoryFDlg splits its message into rows. Each test starts a fresh
 * GameActivity in launch and tears it down in close.
 */
package cyvatro.bubble.breaker.dual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cyvatro.bubble.breaker.dual.model.HistoryItem;
import cyvatro.bubble.breaker.dual.view.GameActivity;
import cyvatro.bubble.breaker.dual.view.GameApplication;
import cyvatro.bubble.breaker.dual.view.GameState;
import cyvatro.bubble.breaker.dual.view.HintFDlg;
import cyvatro.bubble.breaker.dual.view.HistoryFDlg;

/** HintFDlg and HistoryFDlg call the activity's method named by their callbacks. */
@RunWith(RobolectricTestRunner.class)
public class DialogCallbackTest {
	private ActivityController<GameActivity> controller;
	private GameActivity activity;

	/**
	 * Lets one loop build either dialog through the same five-argument newInstance shape.
	 */
	interface Factory {
		DialogFragment create(String title, String message, String okCallback, String cancelCallback, boolean disabledCancel);
	}

	@Before
	public void launch() {
		Host.prepare(Host.DEVICE_ID);
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void close() {
		controller.pause().stop().destroy();
	}

	private DialogFragment show(DialogFragment dialog) throws InterruptedException {
		// The short run lets the fragment transaction finish, so the dialog's view exists before
		// it is used.
		dialog.show(activity.getSupportFragmentManager(), "dialog");
		Host.run(50);
		return dialog;
	}

	private void click(DialogFragment dialog, int button) throws InterruptedException {
		dialog.getView().findViewById(button).performClick();
		Host.run(50);
		// Every button, whatever its callback, must dismiss the dialog.
		assertFalse(dialog.isAdded());
	}

	@Test
	public void theButtonsCallTheMethodsTheirCallbacksName() throws Exception {
		for (Factory factory : new Factory[] { HintFDlg::newInstance, HistoryFDlg::newInstance }) {
			GameState state = GameApplication.getGameState();
			// Starting from OPEN shows which callback ran: the named cancel callback moves the
			// state to CLOSED, while a click that runs nothing leaves it OPEN.
			state._duelState = GameState.DUEL_GAME_STATE_OPEN;
			// An ok callback naming no method must still dismiss the dialog and change nothing.
			DialogFragment dialog = show(factory.create("t", "a b", "noSuchCallback", "duelGameEndRiewOpponentMovesCancel", false));
			assertFalse(dialog.isCancelable());
			click(dialog, R.id.ok);
			assertEquals(GameState.DUEL_GAME_STATE_OPEN, state._duelState);
			// With a null ok callback, only the cancel button has a method to call.
			dialog = show(factory.create("t", "a b", null, "duelGameEndRiewOpponentMovesCancel", false));
			click(dialog, R.id.cancel);
			assertEquals(GameState.DUEL_GAME_STATE_CLOSED, state._duelState);
			// disabledCancel true disables the cancel button, and ok with no callbacks just
			// dismisses.
			dialog = show(factory.create("t", "a b", null, null, true));
			assertFalse(dialog.getView().findViewById(R.id.cancel).isEnabled());
			click(dialog, R.id.ok);
		}
		assertFalse(activity.isFinishing());
		// downloadNewClientOk must finish the activity.
		click(show(HistoryFDlg.newInstance("t", "a b", "downloadNewClientOk")), R.id.ok);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void historyRowsSplitAtTheirLastSpaceWithEmptyFieldsShown() throws Exception {
		// Rows are separated by '.', and each row splits at its last space into content and date.
		// "bob 312  26/12/15" has an empty field between the two spaces, which is shown as "<>".
		DialogFragment dialog = show(HistoryFDlg.newInstance("t", "bob 312  26/12/15.cid 190 226 26/12/16"));
		ListAdapter rows = ((ListView) dialog.getView().findViewById(R.id.historyList)).getAdapter();
		assertEquals(2, rows.getCount());
		assertEquals("bob 312 <>", ((HistoryItem) rows.getItem(0)).getMainContent());
		assertEquals("26/12/15", ((HistoryItem) rows.getItem(0)).getDate());
		assertEquals("cid 190 226", ((HistoryItem) rows.getItem(1)).getMainContent());
	}
}
