package cyvatro.bubble.breaker.dual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cyvatro.bubble.breaker.dual.view.GameApplication;
import cyvatro.bubble.breaker.dual.view.GameState;
import cyvatro.bubble.breaker.dual.view.GameView;

/** A tap on a score in yesterday's table replays that game move by move. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YesterdayBestGameTest extends OnlineTestBase {

	@Test
	public void yesterdaysBestGameReplays() throws Exception {
		launchAsNewPlayer("dan");
		GameView view = activity.getGameView();
		GameState state = GameApplication.getGameState();
		Host.swipeTo(activity, 0);
		// the score button of cid (40 points, 4 moves)
		Host.tapName(view, "yesterdayPlayerCoordinateMap", "cid");
		Host.runUntil(() -> state._review);
		assertEquals("cid", state._datedGameInfo.reviewGamePlayerName);
		// played back in the phone's time, a move a second, to the last break
		Host.runInRealTimeUntil(() -> state._duelState == GameState.DUEL_GAME_STATE_CLOSED);
		Host.run(1500);
		assertEquals(4, state._datedGameInfo.playIndex);
		assertEquals(40, GameApplication.getBubbleModel().getGameScore());
		assertTrue(state._review);
	}
}
