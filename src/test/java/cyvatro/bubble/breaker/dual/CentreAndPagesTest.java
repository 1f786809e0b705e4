package cyvatro.bubble.breaker.dual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cyvatro.bubble.breaker.dual.view.GameView;

/** The up/down button centres the board; swipes move between the pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CentreAndPagesTest extends OnlineTestBase {

	@Test
	public void upDownCentresTheBoardAndSwipesMoveThePages() throws Exception {
		launchAsNewPlayer("dan");
		GameView view = activity.getGameView();
		int centredX = view.getScrollX();

		// swipe UI: the bests left of the board, the online list right of it
		Host.swipeTo(activity, 0);
		assertTrue(view.getScrollX() > centredX);
		Host.swipeTo(activity, 1);
		Host.swipeTo(activity, 2);
		assertTrue(view.getScrollX() < centredX);
		Host.swipeTo(activity, 1);
		assertEquals(centredX, view.getScrollX());

		// in the local game a drag scrolls the board; up/down centres it again
		Host.popupMenu(activity, R.id.localGame);
		GameView local = activity.getGameView();
		int centredY = local.getScrollY();
		long down = SystemClock.uptimeMillis();
		local.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 300, 0));
		local.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 100, 150, 0));
		local.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 100, 150, 0));
		assertEquals(centredY + 150, local.getScrollY());
		activity.findViewById(R.id.updown_id).performClick();
		assertEquals(centredY, local.getScrollY());
	}
}
