/*
 * Clicks the heart button ten times. After each click, the style id saved in settings.ser and the
 * view's private _uiPrefId, read by reflection, must both step from 2 to 10 and then wrap to 1.
 */
package cyvatro.bubble.breaker.dual;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cyvatro.bubble.breaker.dual.persist.PlayerInfo;
import cyvatro.bubble.breaker.dual.util.PersistManager;
import cyvatro.bubble.breaker.dual.view.GameView;

/** The heart button cycles the bubble style. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BubbleStyleTest extends OnlineTestBase {

	@Test
	public void theHeartCyclesTheStyleSavesItAndRedraws() throws Exception {
		launchAsNewPlayer("dan");
		// _uiPrefId is private, so reflection is the way to read the style the view draws with.
		Field drawnStyle = GameView.class.getDeclaredField("_uiPrefId");
		drawnStyle.setAccessible(true);
		for (int expected : new int[] { 2, 3, 4, 5, 6, 7, 8, 9, 10, 1 }) {
			activity.findViewById(R.id.heart_id).performClick();
			// The short run lets the click's save and redraw finish before the asserts.
			Host.run(100);
			assertEquals(expected, ((PlayerInfo) PersistManager.get().retrieve("settings.ser")).getUiPrefId());
			assertEquals(expected, drawnStyle.getInt(activity.getGameView()));
		}
	}
}
