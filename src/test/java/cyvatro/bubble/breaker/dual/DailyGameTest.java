/*
 * Plays the daily game to its end in the app and checks what is submitted. A better score is
 * stored as the player's daily score, confirmed by a SUBMITTED_SCORE toast, and listed in the
 * daily bests that another client fetches. When the server already holds the same greedy score,
 * the app shows LOWER_SCORE and keeps the stored best.
 */
package cyvatro.bubble.breaker.dual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import cyvatro.bubble.breaker.dual.base.AppSettings;
import cyvatro.bubble.breaker.dual.model.BubbleModel;
import cyvatro.bubble.breaker.dual.view.GameApplication;

/** The daily game, played to its end and its better score submitted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DailyGameTest extends OnlineTestBase {

	/** The moves that Host.playToEnd makes on the board, played on a model alone. */
	static String greedyMoves(String board) {
		BubbleModel model = new BubbleModel((byte) 13, (byte) 11);
		model.setBoard(board);
		int[] move;
		// Host.findMove returns null when no move is left, which ends the loop; each move breaks
		// at once, without animation.
		while ((move = Host.findMove(model)) != null) {
			model.getConnectedBubble((byte) move[0], (byte) move[1]);
			model.desctroyTheConnectedBubbles(false);
		}
		// The "row.col." sequence of every break, the form that the scr command sends.
		return model.getSelectionSequence();
	}

	@Test
	public void aBetterScoreIsSubmittedAndConfirmed() throws Exception {
		launchAsNewPlayer("dan");
		Host.playToEnd(activity);
		int score = GameApplication.getBubbleModel().getGameScore();
		assertTrue(GameApplication.getBubbleModel().isGameOver());
		// The test waits until _submittedScore shows that the submission has completed.
		Host.runUntil(() -> GameApplication.getBubbleModel()._submittedScore);
		assertEquals(score, AppSettings.get().getActivePlayerInfo().getDailyGameScore());
		assertEquals(activity.getString(R.string.SUBMITTED_SCORE), ShadowToast.getTextOfLatestToast());
		try (ProtocolClient other = new ProtocolClient(server.getPort(), "eve", "eve1", "e1")) {
			other.send("dbs");
			// The dbs reply must list dan with the score, followed by three zero fields.
			assertEquals("dan " + score + " 0 0 0", other.await("dbs"));
		}
	}

	@Test
	public void aScoreThatIsNotBetterIsNotSent() throws Exception {
		// Before the app starts, dan's greedy score is put on the server directly. Playing the
		// same greedy moves in the app then gives an equal score, not a better one.
		try (ProtocolClient dan = new ProtocolClient(server.getPort(), "dan", "dan1", "d1")) {
			dan.send("dgm");
			String board = dan.await("dgm").split("[.]")[1];
			dan.send("scr." + greedyMoves(board));
			dan.await("scr");
		}
		launch();
		enterPlayer("dan", "dan1");
		// Waits until the app has the server's best for dan and has loaded a 13-row board.
		Host.runUntil(() -> AppSettings.get().getActivePlayerInfo().getDailyGameScore() > 0 && GameApplication.getBubbleModel().getRows() == 13);
		int best = AppSettings.get().getActivePlayerInfo().getDailyGameScore();
		Host.playToEnd(activity);
		Host.runUntil(() -> GameApplication.getBubbleModel()._submittedScore);
		assertEquals(activity.getString(R.string.LOWER_SCORE), ShadowToast.getTextOfLatestToast());
		assertEquals(best, AppSettings.get().getActivePlayerInfo().getDailyGameScore());
	}
}
