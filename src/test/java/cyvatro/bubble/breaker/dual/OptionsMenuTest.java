/*
 * Works the activity's options menu the way the menu key would: it builds a menu, runs the
 * activity's create and prepare callbacks on it, and then selects items directly. It checks the
 * five titles and that item 0 switches between disconnect and connect, with its icon following the
 * connection. It then checks that items 2, 3, 4 and 1 lead to the local game, a hint dialog, the
 * settings dialog in normal mode and the global game.
 */
package cyvatro.bubble.breaker.dual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.Window;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cyvatro.bubble.breaker.dual.util.SocketUtil;
import cyvatro.bubble.breaker.dual.view.ConfigFDlg;
import cyvatro.bubble.breaker.dual.view.GameApplication;
import cyvatro.bubble.breaker.dual.view.GameState;
import cyvatro.bubble.breaker.dual.view.HintFDlg;

/** The options menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptionsMenuTest extends OnlineTestBase {

	/** The menu key: the window asks the activity to create and prepare its options menu. */
	private Menu openMenu() {
		// Each call builds a fresh menu, so titles and icons reflect the connection state at that
		// moment.
		Menu menu = new MenuBuilder(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	private int icon(Menu menu) {
		// Reads the resource id that item 0's icon drawable was created from.
		return shadowOf(menu.getItem(0).getIcon()).getCreatedFromResId();
	}

	@Test
	public void theFiveItemsWithItem0FollowingTheConnection() throws Exception {
		launchAsNewPlayer("dan");
		Menu menu = openMenu();
		assertEquals(5, menu.size());
		assertEquals(activity.getString(R.string.MENU_DISCONNECT), menu.getItem(0).getTitle().toString());
		// While connected, item 0 offers to disconnect and shows the connect icon.
		assertEquals(R.drawable.connect, icon(menu));
		assertEquals(activity.getString(R.string.MENU_DAILY_GAME), menu.findItem(1).getTitle().toString());
		assertEquals(activity.getString(R.string.MENU_LOCAL_GAME), menu.findItem(2).getTitle().toString());
		assertEquals(activity.getString(R.string.MENU_DOWNLOAD), menu.findItem(3).getTitle().toString());
		assertEquals(activity.getString(R.string.MENU_SETTINGS), menu.findItem(4).getTitle().toString());

		activity.onOptionsItemSelected(menu.getItem(0));
		// The disconnect finishes asynchronously, so the test waits for it before reopening the
		// menu.
		Host.runUntil(() -> SocketUtil.isDisonnected());
		menu = openMenu();
		assertEquals(activity.getString(R.string.MENU_CONNECT), menu.getItem(0).getTitle().toString());
		assertEquals(R.drawable.discnt, icon(menu));

		activity.onOptionsItemSelected(menu.findItem(2));
		assertEquals(GameState.LOCAL_GAME, GameApplication.getGameState()._gameMode);
		activity.onOptionsItemSelected(menu.findItem(3));
		// Fifty ms of looper time in step with real time let the dialog fragment be added before
		// it is looked up by tag.
		Host.run(50);
		assertTrue(dialog("about") instanceof HintFDlg);
		activity.onOptionsItemSelected(menu.findItem(4));
		Host.run(50);
		assertEquals(ConfigFDlg.NORMAL, dialog("configFdlg").getArguments().getInt("mode"));
		activity.onOptionsItemSelected(menu.findItem(1));
		// The switch to the global game does not take effect at once, so the mode is polled for up
		// to 30 s.
		Host.runUntil(() -> GameApplication.getGameState()._gameMode == GameState.GLOBAL_GAME);
	}
}
