/*
 * Launches the app as a new player, flips all eight option checkboxes in the settings dialog and
 * saves. It then checks the result in memory, in the two persisted files and on screen.
 * ShadowMediaPlayer's create listener records each media player the app creates, so the test can
 * see music playing before the change and stopped after it.
 */
package cyvatro.bubble.breaker.dual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import cyvatro.bubble.breaker.dual.device.DeviceConfig;
import cyvatro.bubble.breaker.dual.persist.PlayerInfo;
import cyvatro.bubble.breaker.dual.util.PersistManager;
import cyvatro.bubble.breaker.dual.base.AppSettings;

/** The settings dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest extends OnlineTestBase {

	/**
	 * Holds the values expected after each checkbox is toggled once from a new player's state; the
	 * same check is applied to each of the three stored copies.
	 */
	private static void assertOptions(PlayerInfo p) {
		assertTrue(p.isSoundOff());
		assertFalse(p.is3DBubbles());
		assertTrue(p.isOneTapBreakBubbles());
		assertTrue(p.isDarkTheme());
		assertFalse(p.isBackgroundMusic());
		assertTrue(p.isDrawBoardBorder());
		assertFalse(p.isSwipeUI());
		assertFalse(p.isAnimateBubbleBreaking());
	}

	@Test
	public void theEightOptionsAreSavedAndShown() throws Exception {
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Registered before launch so that media players created at startup are recorded too.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		launchAsNewPlayer("dan");
		assertTrue(players.stream().anyMatch(ShadowMediaPlayer::isReallyPlaying));

		Host.popupMenu(activity, R.id.settings);
		View view = dialog("configFdlg").getView();
		assertEquals(3, dialog("configFdlg").getArguments().getInt("mode"));
		assertEquals(View.GONE, view.findViewById(R.id.credentials).getVisibility());
		for (int id : new int[] { R.id.soundOn, R.id.threeD, R.id.oneTabBreakBubble, R.id.darkTheme, R.id.backgroundMusic,
				R.id.showBubbleBoardBorder, R.id.swipeUI, R.id.animateBubbleBreak }) {
			((CheckBox) view.findViewById(id)).toggle();
		}
		view.findViewById(R.id.save).performClick();
		// Saving dismisses the dialog, and the checks below run only once it is gone.
		Host.runUntil(() -> dialog("configFdlg") == null);

		assertOptions(AppSettings.get().getActivePlayerInfo());
		assertOptions((PlayerInfo) PersistManager.get().retrieve("settings.ser"));
		@SuppressWarnings("unchecked")
		ArrayList<PlayerInfo> ranking = (ArrayList<PlayerInfo>) PersistManager.get().retrieve("ranking.ser");
		assertOptions(ranking.get(0));
		// dark theme, border and margins, music stopped
		View background = ((ViewGroup) activity.getGameView().getParent()).getChildAt(0);
		assertEquals(Color.BLACK, ((ColorDrawable) background.getBackground()).getColor());
		// A positive distance is expected once the board border option is on.
		assertTrue(DeviceConfig.get().getBoardToInfoDistance() > 0);
		assertFalse(players.stream().anyMatch(ShadowMediaPlayer::isReallyPlaying));
	}
}
