/*
 * A second client, eve, logs in, fetches the daily board, plays the greedy moves on it and submits
 * them. The test then waits until the app's daily records and its online list both show eve with
 * the score that the server returned in its scr reply.
 */
package cyvatro.bubble.breaker.dual;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cyvatro.bubble.breaker.dual.model.PlayerScore;
import cyvatro.bubble.breaker.dual.persist.DailyGameRecord;
import cyvatro.bubble.breaker.dual.persist.PersistData;
import cyvatro.bubble.breaker.dual.view.GameApplication;

/** Another player's better score reaches today's bests and the online list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BetterScoreTest extends OnlineTestBase {

	/**
	 * Linear search by name that returns the first match, or null, which the runUntil conditions
	 * read as "not arrived yet".
	 */
	private static PlayerScore find(Iterable<? extends PlayerScore> list, String name) {
		for (PlayerScore score : list) {
			if (score.name.equals(name)) {
				return score;
			}
		}
		return null;
	}

	@Test
	public void othersBetterScoresUpdateTheBestsAndTheOnlineList() throws Exception {
		launchAsNewPlayer("dan");
		try (ProtocolClient eve = new ProtocolClient(server.getPort(), "eve", "eve1", "e1")) {
			Host.runUntil(() -> find(GameApplication.getGameState()._datedGameInfo.onlinePlayers, "eve") != null);
			eve.send("dgm");
			// The dgm reply is split on dots, and its second field is taken as the board digits.
			String board = eve.await("dgm").split("[.]")[1];
			String moves = DailyGameTest.greedyMoves(board);
			eve.send("scr." + moves);
			// The score is the first dot-separated field of the scr reply.
			int score = Integer.parseInt(eve.await("scr").split("[.]")[0]);
			Host.runUntil(() -> find(PersistData.get().getDailyGameRecords(), "eve") != null);
			DailyGameRecord record = (DailyGameRecord) find(PersistData.get().getDailyGameRecords(), "eve");
			assertEquals(score, record.todayScore);
			assertEquals(score, find(GameApplication.getGameState()._datedGameInfo.onlinePlayers, "eve").todayScore);
		}
	}
}
