/*
 * Runs the app against the in-process GameServer to check two server messages. The first is the
 * login refusal sent to an old client version, whose dialog's OK finishes the activity. The second
 * is the warning given when a second player name scores from a phone that has already scored that
 * day.
 */
package cyvatro.bubble.breaker.dual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cyvatro.bubble.breaker.dual.view.HintFDlg;
import gameserver.GameServer;

/** The server's messages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerMessageTest extends OnlineTestBase {

	@Test
	public void anOlderClientIsAskedForANewOneAndOkClosesTheApp() throws Exception {
		server.stop();
		// Port 0 lets the system pick a free port; with latest version "b", the server's login
		// rejects any version letter sorting before "b" with NEED_NEW_CLIENT.
		server = new GameServer(0, "stubs/gameserver/seed.txt", "b");
		System.setProperty("server.port", String.valueOf(server.getPort()));
		launch();
		enterPlayer("dan", "dan1");
		Host.runUntil(() -> dialog("error") != null);
		HintFDlg dialog = (HintFDlg) dialog("error");
		assertEquals(activity.getString(R.string.NEED_NEW_CLIENT), dialog.getArguments().getString("message"));
		dialog.getView().findViewById(R.id.ok).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aSecondNameScoringFromTheSamePhoneIsToldSo() throws Exception {
		try (ProtocolClient eve = new ProtocolClient(server.getPort(), "eve", "eve1", Host.DEVICE_ID)) {
			eve.send("dgm");
			// The dgm reply is day.board.topScore.ownScore, and the day is written with '/' rather
			// than '.', so index 1 is the board.
			String board = eve.await("dgm").split("[.]")[1];
			eve.send("scr." + DailyGameTest.greedyMoves(board));
			// Waiting for scr means the server has recorded eve's name against this device id
			// before dan plays.
			eve.await("scr");
		}
		launchAsNewPlayer("dan");
		Host.playToEnd(activity);
		Host.runUntil(() -> dialog("message") != null);
		assertEquals(activity.getString(R.string.MSG_DUPLICATE_SCORE_SAME_PHONE),
				((HintFDlg) dialog("message")).getArguments().getString("message"));
	}
}
