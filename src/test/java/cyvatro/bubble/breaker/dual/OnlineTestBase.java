package cyvatro.bubble.breaker.dual;

import android.app.ProgressDialog;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cyvatro.bubble.breaker.dual.base.AppSettings;
import cyvatro.bubble.breaker.dual.util.Formatter;
import cyvatro.bubble.breaker.dual.view.GameActivity;
import cyvatro.bubble.breaker.dual.view.GameApplication;
import gameserver.GameServer;

/** The app against the stand-in game server that each test starts on this machine. */
public abstract class OnlineTestBase {
	protected GameServer server;
	protected ActivityController<GameActivity> controller;
	protected GameActivity activity;

	@Before
	public void startServer() throws Exception {
		server = new GameServer(0, "stubs/gameserver/seed.txt", latestVersion());
		System.setProperty("server.host", "127.0.0.1");
		System.setProperty("server.port", String.valueOf(server.getPort()));
		Host.prepare(Host.DEVICE_ID);
	}

	protected String latestVersion() {
		return "a";
	}

	@After
	public void stopAll() throws Exception {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		server.stop();
	}

	/** A first start: the app opens with the add-player dialog. */
	protected void launch() {
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
	}

	/** Types a name and a password into the open player dialog and saves. */
	protected void enterPlayer(String name, String pass) {
		View view = activity.getSupportFragmentManager().findFragmentByTag("configFdlg").getView();
		((EditText) view.findViewById(R.id.userName)).setText(name);
		((EditText) view.findViewById(R.id.userPassword)).setText(pass);
		view.findViewById(R.id.save).performClick();
	}

	/** A first start where the player creates a new name, until today's daily game is on the board. */
	protected void launchAsNewPlayer(String name) throws InterruptedException {
		launch();
		createPlayer(name);
	}

	/** Adds a second player through the popup menu (the add-player dialog in mode 4), who becomes active. */
	protected void addPlayer(String name) throws InterruptedException {
		Host.popupMenu(activity, R.id.addPlayer);
		createPlayer(name);
	}

	/** Saves a new name in the open player dialog, until the player is active and today's daily game on the board. */
	private void createPlayer(String name) throws InterruptedException {
		long saved = SystemClock.uptimeMillis();
		enterPlayer(name, name + "1");
		// the daily game is fetched when the 5 s scale animation ends, and its download dialog closes
		Host.runUntil(() -> SystemClock.uptimeMillis() > saved + 5500
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing())
				&& name.equals(AppSettings.get().getActivePlayerInfo().getPlayerName())
				&& GameApplication.getGameState()._gameMode == 1
				&& Formatter.formatDate(new java.util.Date()).equals(GameApplication.getGameState()._datedGameInfo.dateAsString)
				&& GameApplication.getBubbleModel().getRows() == 13);
	}

	protected Fragment dialog(String tag) {
		return activity.getSupportFragmentManager().findFragmentByTag(tag);
	}
}
