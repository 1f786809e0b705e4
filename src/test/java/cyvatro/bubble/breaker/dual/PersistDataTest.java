/*
 * Feeds PersistData record lists made by splitting a string on dots, where each record is a
 * space-separated line of fields. The tests check how the loaders parse and skip records, and how
 * the update methods order, cap and merge entries. Before each test, dan becomes the active player
 * with daily-game date 26/12/17. The updates use dan for the player's own data and use that date
 * for new records. Each test loads the lists it checks before asserting on them.
 */
package cyvatro.bubble.breaker.dual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cyvatro.bubble.breaker.dual.base.AppSettings;
import cyvatro.bubble.breaker.dual.model.PlayerScore;
import cyvatro.bubble.breaker.dual.persist.DailyGameRecord;
import cyvatro.bubble.breaker.dual.persist.PersistData;
import cyvatro.bubble.breaker.dual.persist.PlayerDualScore;
import cyvatro.bubble.breaker.dual.persist.PlayerInfo;
import cyvatro.bubble.breaker.dual.view.GameActivity;
import cyvatro.bubble.breaker.dual.view.GameApplication;
import cyvatro.bubble.breaker.dual.view.GameState;

/** The record formats of the server's lists and the update rules of persist/PersistData. */
@RunWith(RobolectricTestRunner.class)
public class PersistDataTest {
	private final PersistData data = PersistData.get();

	@Before
	public void activePlayer() {
		// The active player: score 100, password dan1, with the daily-game date set below.
		PlayerInfo dan = new PlayerInfo("dan", "dan1", 100, false, false, new Date(), 0, 0, true);
		dan.setDailyGameDate("26/12/17");
		AppSettings.get().setActivePlayerInfo(dan);
	}

	/**
	 * Keeps list order, so comparing the result checks both the entries and their order.
	 */
	private static List<String> names(List<? extends PlayerScore> list) {
		List<String> names = new ArrayList<String>();
		for (PlayerScore p : list) {
			names.add(p.name);
		}
		return names;
	}

	@Test
	public void eachLoaderReadsItsRecordsAndSkipsShortOnes() {
		// bob has only a name and a score, too few fields for a daily record, so he is left out.
		// For cid, the second field gives todayScore 40 and the last gives top3Count 2.
		data.loadDailyGameRecords("ann 370 3 1 0.bob 294.cid 40 0 1 2".split("[.]"));
		assertEquals(List.of("ann", "cid"), names(data.getDailyGameRecords()));
		DailyGameRecord cid = data.getDailyGameRecords().get(1);
		assertEquals(40, cid.todayScore);
		assertEquals(2, cid.top3Count);

		// bob's two fields are too few for a duel record. ann's fourth field, 2, is her lost
		// count.
		data.loadDuelGameRecords("ann 1620 6 2.bob 1540".split("[.]"));
		assertEquals(1, data.getDuelGameRecords().size());
		assertEquals(2, data.getDuelGameRecords().get(0).lost);

		// A bare name with no score is skipped.
		data.loadYesterdayGameRecords("ann 370.bob".split("[.]"));
		assertEquals(370, data.getYesterdayGameRecords().get(0).todayScore);
		assertEquals(1, data.getYesterdayGameRecords().size());

		// Absolute records go into the game state's todayAbs rather than into a PersistData list.
		data.loadAbsRecords("ann 370.bob 294".split("[.]"));
		assertEquals(294, GameApplication.getGameState()._datedGameInfo.todayAbs.get(1).todayScore);
	}

	@Test
	public void theOnlineListCountsSortsAndFindsTheActivePlayersDuel() {
		GameState state = GameApplication.getGameState();
		state._gameMode = GameState.GLOBAL_GAME;
		// The first record, 5, is the total online, although only three players are sent. In
		// global mode the loader returns false, while the duel-mode call below returns true.
		assertFalse(data.loadOnlinePlayers("5.ann 1620 10 3 1 0 -- 2.dan 1530 90 0 0 0 -- 1.bob 1540 50 1 2 1 -- 1".split("[.]")));
		assertEquals(5, state._datedGameInfo.totalOnlinePlayers);
		// by today's score in the daily game, then "..." for those not sent
		assertEquals(List.of("dan", "bob", "ann", "..."), names(state._datedGameInfo.onlinePlayers));
		// Loading dan's record also sets the active player's duel score to 1530, its second field.
		assertEquals(1530, AppSettings.get().getActivePlayerInfo().getDuelScore());
		assertEquals(2, state._datedGameInfo.onlinePlayers.get(2).getDuelAchievement());

		state._gameMode = GameState.DUEL_GAME;
		// In duel mode the list keeps the order sent, ann then dan, rather than sorting by today's
		// score, where dan's 90 would come first.
		assertTrue(data.loadOnlinePlayers("2.ann 1620 10 3 1 0 -- 2.dan 1530 90 0 0 0 7 1".split("[.]")));
		assertEquals(List.of("ann", "dan"), names(state._datedGameInfo.onlinePlayers));

		// a duel's end: no game number, the new duel score (0 keeps the old one)
		data.updateOnlinePlayerList("dan", 1700, 2);
		// ann's 0 leaves her duel score at 1620. After both updates, dan's 1700 puts him first.
		data.updateOnlinePlayerList("ann", 0, 2);
		assertEquals(List.of("dan", "ann"), names(state._datedGameInfo.onlinePlayers));
		assertEquals("--", state._datedGameInfo.onlinePlayers.get(0).duelGameNum);
		assertEquals(1620, state._datedGameInfo.onlinePlayers.get(1).score);
		// a better daily score
		data.updateOnlinePlayerList("ann", 400, 1);
		assertEquals(400, state._datedGameInfo.onlinePlayers.get(1).todayScore);
		// With the active player's score set to 1400, dan falls below ann's 1620.
		data.updatePlayerScoreInOnlineMemberList(1400);
		assertEquals(List.of("ann", "dan"), names(state._datedGameInfo.onlinePlayers));
	}

	@Test
	public void todaysBestsTakeNewScoresInOrderAndKeepTheirCounts() {
		data.loadDailyGameRecords("ann 370 3 1 0.bob 294 1 2 1".split("[.]"));
		// An update for a name already listed takes the new score but keeps the old counts. bob at
		// 400 moves to the front with topCount 1, not 9.
		data.updateDailyGameRecords("bob", 400, 9, 9, 9);
		// A new name is placed by score and dated with the active player's daily-game date.
		data.updateDailyGameRecords("eve", 300, 0, 1, 0);
		assertEquals(List.of("bob", "ann", "eve"), names(data.getDailyGameRecords()));
		assertEquals(1, data.getDailyGameRecords().get(0).topCount);
		assertEquals("26/12/17", data.getDailyGameRecords().get(2).dateAsString);
		// Adds 120 names scoring 0 to 119. The list stops at 99 entries, and p119 ranks fourth,
		// after bob's 400, ann's 370 and eve's 300.
		for (int i = 0; i < 120; i++) {
			data.updateDailyGameRecords("p" + i, i, 0, 0, 0);
		}
		assertEquals(99, data.getDailyGameRecords().size());
		assertEquals("p119", data.getDailyGameRecords().get(3).name);
	}

	@Test
	public void duelBestsListOnlyScoresAbove1500() {
		data.loadDuelGameRecords("ann 1620 6 2.bob 1540 3 3".split("[.]"));
		// Only scores above 1500 stay. bob's entry takes his new score and counts. ann's 1500
		// removes her, cid at 1500 is not added, and eve at 1516 is added.
		data.updateDuelGameRecords("bob", 1700, 4, 3);
		data.updateDuelGameRecords("ann", 1500, 6, 3);
		data.updateDuelGameRecords("cid", 1500, 0, 1);
		data.updateDuelGameRecords("eve", 1516, 1, 0);
		List<String> names = new ArrayList<String>();
		for (PlayerDualScore p : data.getDuelGameRecords()) {
			names.add(p.name + " " + p.score + " " + p.won + " " + p.lost);
		}
		assertEquals(List.of("bob 1700 4 3", "eve 1516 1 0"), names);
	}

	@Test
	public void profilesAreMatchedByLowerCaseNameAndTheLastOneKept() {
		// a profile's border option resizes the game view
		Host.prepare(Host.DEVICE_ID);
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		ArrayList<PlayerInfo> profiles = new ArrayList<PlayerInfo>();
		// The adds and deletes act on this very list, as the size checks on profiles show.
		data.setGameRecords(profiles);
		data.addUpdateGameRecord(new PlayerInfo("Dan", "dan1", 100, false, false, new Date(), 0, 0, true));
		data.addUpdateGameRecord(new PlayerInfo("eve", "eve1", 80, false, false, new Date(), 0, 0, true));
		PlayerInfo better = new PlayerInfo("DAN", "other", 250, true, false, new Date(), 0, 0, true);
		// DAN matches Dan without regard to case, so it updates that entry instead of adding a
		// third. The score and the sound-off flag come from the new record, while the stored
		// password dan1 is kept.
		data.addUpdateGameRecord(better);
		assertEquals(2, profiles.size());
		assertEquals(250, data.retrievePlayerInfo("dan").getScore());
		assertEquals("dan1", data.retrievePlayerInfo("dan").getPlayerPass());
		assertTrue(data.retrievePlayerInfo("dan").isSoundOff());
		// Lookup uses the lower-case name, so Dan finds nothing.
		assertNull(data.retrievePlayerInfo("Dan"));
		assertEquals(250, data.getMaxScore());

		data.deleteOthers("eve");
		assertEquals(1, profiles.size());
		assertEquals(100, data.getMaxScore());
		// The dan profile is gone after deleteOthers, so deleting it returns false. Deleting the
		// one remaining profile returns true and leaves no first profile.
		assertFalse(data.deleteGameRecord(better));
		assertTrue(data.deleteGameRecord(data.getFirstPlayerProfile()));
		assertNull(data.getFirstPlayerProfile());
		controller.pause().stop().destroy();
	}
}
