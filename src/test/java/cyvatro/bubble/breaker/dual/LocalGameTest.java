/*
 * Plays a local game by taps, with dan and then eve as players, and checks the board rules, undo
 * and the saved ranking. colors copies the board into a byte grid, so the board before and after a
 * break can be compared cell by cell. A cell counts as holding a bubble only when its color is 0
 * or more. Eve is added last, so she is the active player whose finished score is saved.
 */
package cyvatro.bubble.breaker.dual;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cyvatro.bubble.breaker.dual.model.BubbleModel;
import cyvatro.bubble.breaker.dual.persist.PlayerInfo;
import cyvatro.bubble.breaker.dual.util.PersistManager;
import cyvatro.bubble.breaker.dual.util.SocketUtil;
import cyvatro.bubble.breaker.dual.view.GameApplication;
import cyvatro.bubble.breaker.dual.view.GameState;

/** The local game. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalGameTest extends OnlineTestBase {

	/**
	 * Copies each cell's color row by row into a new array, so later moves on the model leave the
	 * copy unchanged.
	 */
	static byte[][] colors(BubbleModel model) {
		byte[][] colors = new byte[model.getRows()][model.getCols()];
		for (byte r = 0; r < model.getRows(); r++) {
			for (byte c = 0; c < model.getCols(); c++) {
				colors[r][c] = model.getColor(r, c);
			}
		}
		return colors;
	}

	@Test
	public void aLocalGameIsPlayedByTapsUndoneAndItsBestSaved() throws Exception {
		launchAsNewPlayer("dan");
		addPlayer("eve");
		Host.popupMenu(activity, R.id.localGame);
		assertEquals(GameState.LOCAL_GAME, GameApplication.getGameState()._gameMode);
		// The board is read only after the socket reports disconnected, since the local game is
		// played offline.
		Host.runUntil(() -> SocketUtil.isDisonnected());
		BubbleModel model = GameApplication.getBubbleModel();

		// a tap selects a group and shows its points
		int[] move = Host.findMove(model);
		byte[][] before = colors(model);
		Host.tapBubble(activity, move[0], move[1]);
		// The first tap only selects the group: the selection shows up in _prevConnectedBubbles
		// while the score stays 0.
		Host.runUntil(() -> model._prevConnectedBubbles != null);
		int n = model._prevConnectedBubbles.size();
		assertTrue(n > 1);
		assertEquals(0, model.getGameScore());

		// a second tap breaks it: the bubbles above fall and empty columns close to the right
		Host.breakGroup(activity, move[0], move[1]);
		// A group of n bubbles scores n*(n-1). For example, a group of 3 gives 6 points and a
		// group of 5 gives 20.
		assertEquals(n * (n - 1), model.getGameScore());
		byte[][] after = colors(model);
		int broken = 0;
		for (int c = 0; c < after[0].length; c++) {
			for (int r = 0; r < after.length; r++) {
				// Counts the cells that held a bubble before and are empty after. Bubbles only
				// fall and shift, never appear, so the total must equal the size of the broken
				// group.
				broken += (before[r][c] >= 0 ? 1 : 0) - (after[r][c] >= 0 ? 1 : 0);
				// Row 0 is the top, so a bubble in the row above must have a bubble directly under
				// it.
				if (r > 0 && after[r - 1][c] >= 0) {
					assertTrue("no hole under a bubble", after[r][c] >= 0);
				}
			}
			// Checked on the bottom row: if the column to the left has a bubble there, this column
			// must too, so empty columns end up only on the left.
			if (c > 0 && after[after.length - 1][c - 1] >= 0) {
				assertTrue("no empty column right of one with bubbles", after[after.length - 1][c] >= 0);
			}
		}
		assertEquals(n, broken);

		// undo restores the board and the score
		Host.undoButton(activity).performClick();
		Host.runUntil(() -> model.getGameScore() == 0);
		assertArrayEquals(before, colors(model));

		// played to its end; the better score is eve's best, first in the saved ranking
		Host.playToEnd(activity);
		assertTrue(model.isGameOver());
		int score = model.getGameScore();
		// The ranking is written in the background, so the file is re-read until eve leads with
		// the final score and dan is second.
		Host.runUntil(() -> {
			@SuppressWarnings("unchecked")
			ArrayList<PlayerInfo> ranking = (ArrayList<PlayerInfo>) PersistManager.get().retrieve("ranking.ser");
			return ranking.get(0).getPlayerName().equals("eve") && ranking.get(0).getScore() == score && ranking.get(1).getPlayerName().equals("dan");
		});
		assertEquals(score, ((PlayerInfo) PersistManager.get().retrieve("settings.ser")).getScore());

		// up/down on the finished game: the first press centres, the next starts a new game
		activity.findViewById(R.id.updown_id).performClick();
		activity.findViewById(R.id.updown_id).performClick();
		assertEquals(0, GameApplication.getBubbleModel().getGameScore());
		assertTrue(!GameApplication.getBubbleModel().isGameOver());
	}
}
