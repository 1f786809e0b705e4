/*
 * Checks with Robolectric that PlayerHistoryActivity, brought up by setup() through create, start
 * and resume, puts exactly one root view, a LinearLayout, into the window's content frame.
 */
package cyvatro.bubble.breaker.dual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cyvatro.bubble.breaker.dual.view.PlayerHistoryActivity;

@RunWith(RobolectricTestRunner.class)
public class PlayerHistoryActivityTest {

	@Test
	public void opensWithItsLayout() {
		PlayerHistoryActivity activity = Robolectric.buildActivity(PlayerHistoryActivity.class).setup().get();
		// android.R.id.content is the frame that receives the view installed by setContentView, so
		// its children are the activity's layout roots.
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertEquals(1, content.getChildCount());
		assertTrue(content.getChildAt(0) instanceof LinearLayout);
	}
}
