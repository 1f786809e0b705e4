/*
 * Opens help and info from the popup menu after a new player's first start. For medals 1 to 10, it
 * checks that the colour of each medal view and the text of each description view match the same
 * entry of Achievement.list.
 */
package cyvatro.bubble.breaker.dual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cyvatro.bubble.breaker.dual.model.Achievement;
import cyvatro.bubble.breaker.dual.view.HelpAndInfo;

/** Help and info with the ten medals. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpInfoTest extends OnlineTestBase {

	@Test
	public void theHelpShowsTheTenMedalsInTheirColours() throws Exception {
		launchAsNewPlayer("dan");
		Host.popupMenu(activity, R.id.helpInfo);
		assertTrue(dialog("about") instanceof HelpAndInfo);
		View view = dialog("about").getView();
		for (int i = 1; i <= 10; i++) {
			// The ids are found by name, duelAchievement1 to duelAchievement10 and their Desc
			// views. So index i of Achievement.list must match the i-th pair of ids, and entry 0
			// is never checked.
			TextView medal = view.findViewById(activity.getResources().getIdentifier("duelAchievement" + i, "id", activity.getPackageName()));
			TextView name = view.findViewById(activity.getResources().getIdentifier("duelAchievement" + i + "Desc", "id", activity.getPackageName()));
			assertEquals(Achievement.list.get(i).medalColor, medal.getCurrentTextColor());
			assertEquals(Achievement.list.get(i).achievementName, name.getText().toString());
		}
	}
}
