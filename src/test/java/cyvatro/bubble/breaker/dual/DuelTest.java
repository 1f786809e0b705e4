/*
 * Runs duels between the app's player and a second client, eve. An accepted duel is played to its
 * result, scored, and then replayed from eve's moves. Invitations are refused in the daily game,
 * by the app's player on the duel page, and by eve. A duel in progress survives a process restart,
 * unless its saved start is moved five minutes back.
 */
package cyvatro.bubble.breaker.dual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import cyvatro.bubble.breaker.dual.base.AppSettings;
import cyvatro.bubble.breaker.dual.model.BubbleModel;
import cyvatro.bubble.breaker.dual.model.DuelInfo;
import cyvatro.bubble.breaker.dual.model.PlayerScore;
import cyvatro.bubble.breaker.dual.util.PersistManager;
import cyvatro.bubble.breaker.dual.view.GameApplication;
import cyvatro.bubble.breaker.dual.view.GameState;
import cyvatro.bubble.breaker.dual.view.GameView;
import cyvatro.bubble.breaker.dual.view.HintFDlg;

/** A duel between the app and a second player on the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DuelTest extends OnlineTestBase {

	private boolean online(String name) {
		for (PlayerScore p : GameApplication.getGameState()._datedGameInfo.onlinePlayers) {
			if (p.name.equals(name)) {
				return true;
			}
		}
		return false;
	}

	/** The app's player, on the duel page, taps eve in the online list and confirms the invitation. */
	private void inviteEve() throws Exception {
		GameView view = activity.getGameView();
		// Page 2 is the online list, where tap positions of names are kept in playerCoordinateMap.
		Host.swipeTo(activity, 2);
		Host.tapName(view, "playerCoordinateMap", "eve");
		Host.runUntil(() -> dialog("duelInvitation") != null);
		dialog("duelInvitation").getView().findViewById(R.id.ok).performClick();
	}

	@Test
	public void anAcceptedDuelIsPlayedToItsResultAndTheOpponentsMovesReplayed() throws Exception {
		launchAsNewPlayer("dan");
		try (ProtocolClient eve = new ProtocolClient(server.getPort(), "eve", "eve1", "e1")) {
			Host.runUntil(() -> online("eve"));
			Host.popupMenu(activity, R.id.duelGame);
			GameState state = GameApplication.getGameState();
			assertEquals(GameState.DUEL_GAME, state._gameMode);
			inviteEve();
			// The invitation reaches eve as "dan 5", and eve's "dul.dan.5" accepts it. The reply
			// that follows carries the board in its fourth space-separated field.
			assertEquals("dan 5", eve.await("dul"));
			eve.send("dul.dan.5");
			String[] start = eve.await("dul").split(" ");
			assertEquals("dan", start[0]);
			Host.runUntil(() -> GameApplication.getBubbleModel().isDuelInProgress() && state._duelState == 1);
			assertEquals("eve", state._duelInfo.opponentName);
			assertEquals(start[3], state._duelInfo.bubbleInfo);
			// the clock counts down each second
			Host.runUntil(() -> state._duelInfo.gameSecondsLeft > 0);
			// 2.1 seconds of run time must lower gameSecondsLeft.
			long secondsLeft = state._duelInfo.gameSecondsLeft;
			Host.run(2100);
			assertTrue(state._duelInfo.gameSecondsLeft < secondsLeft);

			// eve breaks two groups, the app plays its board to the end and submits
			BubbleModel eveModel = new BubbleModel((byte) 13, (byte) 11);
			// eve breaks two groups on the same board in a local model and sends their selection
			// sequence with dus.
			eveModel.setBoard(start[3]);
			for (int i = 0; i < 2; i++) {
				int[] move = Host.findMove(eveModel);
				eveModel.getConnectedBubble((byte) move[0], (byte) move[1]);
				eveModel.desctroyTheConnectedBubbles(false);
			}
			eve.send("dus." + eveModel.getSelectionSequence());
			eve.await("dus");
			Host.playToEnd(activity);
			int myScore = GameApplication.getBubbleModel().getGameScore();
			Host.runUntil(() -> dialog("duelGameEnd") != null);
			HintFDlg result = (HintFDlg) dialog("duelGameEnd");
			// The result title must read WIN, with the app's score over eve's.
			assertEquals("dan " + activity.getString(R.string.WIN) + " " + myScore + "/" + eveModel.getGameScore(), result.getArguments().getString("title"));
			// The app's duel score must become 1516. The due message that eve receives must begin
			// with both players' fields exactly as listed.
			assertEquals(1516, AppSettings.get().getActivePlayerInfo().getDuelScore());
			assertTrue(eve.await("due").startsWith("dan " + myScore + " 1 1516 0 eve " + eveModel.getGameScore() + " 0 1484 1 "));

			// OK on the result dialog starts the review of eve's moves, so _review turns true with
			// eve as the reviewed player.
			result.getView().findViewById(R.id.ok).performClick();
			Host.runUntil(() -> state._review);
			assertEquals("eve", state._datedGameInfo.reviewGamePlayerName);
			// played back in the phone's time, to the last break
			Host.runInRealTimeUntil(() -> state._duelState == GameState.DUEL_GAME_STATE_CLOSED);
			// The extra run lets the last break finish, so the model's score equals eve's.
			Host.run(1500);
			assertEquals(eveModel.getGameScore(), GameApplication.getBubbleModel().getGameScore());
		}
	}

	@Test
	public void invitationsAreDenied() throws Exception {
		launchAsNewPlayer("dan");
		try (ProtocolClient eve = new ProtocolClient(server.getPort(), "eve", "eve1", "e1")) {
			Host.runUntil(() -> online("eve"));
			// in the daily game an invitation is denied without a dialog
			eve.send("dul.dan.5");
			assertEquals("dan", eve.await("dud"));
			// In the daily game no duelRequest dialog may appear.
			assertNull(dialog("duelRequest"));

			// on the duel page the invitee is asked, and denies
			Host.popupMenu(activity, R.id.duelGame);
			eve.send("dul.dan.5");
			Host.runUntil(() -> dialog("duelRequest") != null);
			// Cancel on the request denies it, and eve receives dud naming dan.
			dialog("duelRequest").getView().findViewById(R.id.cancel).performClick();
			assertEquals("dan", eve.await("dud"));

			// the inviter is told of a denial
			inviteEve();
			assertEquals("dan 5", eve.await("dul"));
			// eve denies the app's invitation, which the app shows as a toast of eve's name and
			// DUEL_DENY.
			eve.send("dud.dan");
			Host.runUntil(() -> ("eve " + activity.getString(R.string.DUEL_DENY)).equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	/** A new process: the application object makes the board and the game state again, the activity starts from the saved files. */
	private void restart() {
		controller.pause().stop().destroy();
		((GameApplication) RuntimeEnvironment.getApplication()).onCreate();
		launch();
	}

	@Test
	public void aDuelWithinItsMinutesResumesAfterARestartAndOneTimedOutDoesNot() throws Exception {
		launchAsNewPlayer("dan");
		try (ProtocolClient eve = new ProtocolClient(server.getPort(), "eve", "eve1", "e1")) {
			Host.runUntil(() -> online("eve"));
			Host.popupMenu(activity, R.id.duelGame);
			inviteEve();
			eve.await("dul");
			eve.send("dul.dan.5");
			// The board is the fourth space-separated field of the start message.
			String board = eve.await("dul").split(" ")[3];
			Host.runUntil(() -> GameApplication.getBubbleModel().isDuelInProgress());

			restart();
			// After the restart, the duel resumes from the saved files with the same opponent and
			// the same board.
			Host.runUntil(() -> GameApplication.getBubbleModel().isDuelInProgress());
			assertEquals(GameState.DUEL_GAME, GameApplication.getGameState()._gameMode);
			assertEquals("eve", GameApplication.getGameState()._duelInfo.opponentName);
			assertEquals(board, GameApplication.getGameState()._duelInfo.bubbleInfo);

			DuelInfo over = (DuelInfo) PersistManager.get().retrieve("duelinfo.ser");
			// Moves the saved start 5 * 60 * 1000 ms, five minutes, earlier. After the next
			// restart the duel no longer resumes, and the app falls back to the global game with a
			// 143-digit board.
			over.startTime -= 5 * 60 * 1000;
			PersistManager.get().save("duelinfo.ser", over);
			restart();
			Host.runUntil(() -> GameApplication.getGameState()._datedGameInfo.bubblesInfo.length() == 143);
			assertEquals(GameState.GLOBAL_GAME, GameApplication.getGameState()._gameMode);
			assertTrue(!GameApplication.getBubbleModel().isDuelInProgress());
		}
	}
}
