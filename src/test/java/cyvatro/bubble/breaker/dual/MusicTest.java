/*
 * Records every media player Robolectric creates, through a create listener, and reads the sound
 * each one was given. After two of the five music boxes are unchecked, the next eight players must
 * follow a fixed cycle in which each chosen track is followed by the empty gap sound. In a local
 * game, a break of n bubbles must create a player for break n, capped at 12. When the break sounds
 * fail to load, the game must still go on, and with sound off no break sound may be created.
 */
package cyvatro.bubble.breaker.dual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cyvatro.bubble.breaker.dual.base.AppSettings;
import cyvatro.bubble.breaker.dual.persist.PlayerInfo;
import cyvatro.bubble.breaker.dual.util.PersistManager;
import cyvatro.bubble.breaker.dual.view.GameApplication;

/** Background music and sounds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicTest extends OnlineTestBase {
	@Test
	public void theChosenTracksPlayInTurnAndABreakSoundsUnlessSoundIsOff() throws Exception {
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// The listener is set before launch, so players made during startup are recorded too. The
		// list size taken before each step marks where that step's new players begin.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		launchAsNewPlayer("dan");

		Host.popupMenu(activity, R.id.selectMusic);
		View view = dialog("selectMusicFDlg").getView();
		((CheckBox) view.findViewById(R.id.peterForChau)).setChecked(false);
		((CheckBox) view.findViewById(R.id.tarregaArabe)).setChecked(false);
		int from = players.size();
		view.findViewById(R.id.save).performClick();
		// Unchecking two of the five boxes leaves two 0s in the five-flag play list. The list is
		// stored both on the active player and in settings.ser.
		assertEquals("10011", AppSettings.get().getActivePlayerInfo().getPlayList());
		assertEquals("10011", ((PlayerInfo) PersistManager.get().retrieve("settings.ser")).getPlayList());

		// each track, then the gap, in turn
		Host.runUntil(() -> players.size() >= from + 8);
		List<Integer> tracks = new ArrayList<Integer>();
		for (ShadowMediaPlayer p : players.subList(from, from + 8)) {
			tracks.add(p.getSourceResId());
		}
		List<Integer> cycle = Arrays.asList(R.raw.romance4, R.raw.empty, R.raw.hatrang, R.raw.empty, R.raw.movietheme1, R.raw.empty);
		// Recording may begin on a gap. For example, if the tracks start empty, hatrang, then
		// first is 1, indexOf(hatrang) is 2, and start is 2-1+6 = 7. Track 0 is then checked
		// against cycle[7%6] = cycle[1], which is a gap.
		int first = tracks.get(0) == R.raw.empty ? 1 : 0;
		// Adding cycle.size() keeps start non-negative. For example, if romance4 is second, 0-1+6
		// gives 5.
		int start = cycle.indexOf(tracks.get(first)) - first + cycle.size();
		for (int i = 0; i < tracks.size(); i++) {
			assertEquals(cycle.get((start + i) % cycle.size()), tracks.get(i));
		}

		// a break of n bubbles plays break n; with sound off none
		Host.popupMenu(activity, R.id.localGame);
		int[] move = Host.findMove(GameApplication.getBubbleModel());
		Host.tapBubble(activity, move[0], move[1]);
		int n = GameApplication.getBubbleModel()._prevConnectedBubbles.size();
		int before = players.size();
		Host.breakGroup(activity, move[0], move[1]);
		// Groups larger than 12 bubbles are expected to use break12.
		assertTrue(players.subList(before, players.size()).stream()
				.anyMatch(p -> p.getSourceResId() == activity.getResources().getIdentifier("break" + Math.min(n, 12), "raw", activity.getPackageName())));

		// a break sound whose player can't be made is skipped; the game goes on
		for (int i = 1; i <= 12; i++) {
			int id = activity.getResources().getIdentifier("break" + i, "raw", activity.getPackageName());
			// From here on, every break sound throws when its player is prepared, so the next
			// break passes only if that failure is skipped.
			ShadowMediaPlayer.addException(DataSource.toDataSource("android.resource://" + activity.getPackageName() + "/" + id), new IOException("no player"));
		}
		move = Host.findMove(GameApplication.getBubbleModel());
		// breakGroup returns only once the score has changed and the board has settled, so
		// reaching the next line shows the game went on.
		Host.breakGroup(activity, move[0], move[1]);

		Host.popupMenu(activity, R.id.settings);
		((CheckBox) dialog("configFdlg").getView().findViewById(R.id.soundOn)).setChecked(false);
		dialog("configFdlg").getView().findViewById(R.id.save).performClick();
		Host.popupMenu(activity, R.id.localGame);
		move = Host.findMove(GameApplication.getBubbleModel());
		Host.tapBubble(activity, move[0], move[1]);
		int after = players.size();
		Host.breakGroup(activity, move[0], move[1]);
		// Only players created during this break are checked, by resource name, so a player for
		// any of break1 to break12 would fail the assertion.
		assertFalse(players.subList(after, players.size()).stream()
				.anyMatch(p -> activity.getResources().getResourceEntryName(p.getSourceResId()).startsWith("break")));
	}
}
