package cyvatro.bubble.breaker.dual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cyvatro.bubble.breaker.dual.view.GameApplication;
import cyvatro.bubble.breaker.dual.view.GameState;
import cyvatro.bubble.breaker.dual.view.GameView;

/** Job 6: a tap on a score in yesterday's table replays that game move by move. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YesterdayBestGameTest extends OnlineTestBase {

	@Test
	public void yesterdaysBestGameReplays() throws Exception {
		launchAsNewPlayer("dan");
		GameView view = activity.getGameView();
		GameState state = GameApplication.getGameState();
		// the bests are the page left of the board
		Host.swipe(view, -view.getWidth() * 3 / 4);
		Host.runUntil(() -> state._activePage == 0);
		Host.run(300);
		// where the score button of cid (40 points, 4 moves) is drawn
		Field field = GameView.class.getDeclaredField("yesterdayPlayerCoordinateMap");
		field.setAccessible(true);
		RectF button = ((Map<String, RectF>) field.get(view)).get("cid");
		int halfScreenDiff = (view.getWidth() - (GameView.BUBBLE_SIZE * 11 - 10)) / 2;
		Host.tap(view, halfScreenDiff + button.centerX(), button.centerY() - view.getScrollY());
		Host.runUntil(() -> state._review);
		assertEquals("cid", state._datedGameInfo.reviewGamePlayerName);
		// played back in the phone's time, a move a second
		Host.run(4 * 2000 + 1500);
		assertEquals(4, state._datedGameInfo.playIndex);
		assertEquals(40, GameApplication.getBubbleModel().getGameScore());
		assertTrue(state._review);
	}
}
