/*
 * Starts the game activity under Robolectric with nothing saved yet and checks what a first start
 * leaves behind. The first test reads the settings and ranking back through PersistManager and
 * looks up the add-player dialog by its fragment tag. The second test puts a directory at the
 * settings file's path and expects an error hint instead. Each test prepares the host itself and
 * tears its activity down itself, because the class has no shared setup.
 */
package cyvatro.bubble.breaker.dual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cyvatro.bubble.breaker.dual.persist.PlayerInfo;
import cyvatro.bubble.breaker.dual.util.PersistManager;
import cyvatro.bubble.breaker.dual.view.ConfigFDlg;
import cyvatro.bubble.breaker.dual.view.GameActivity;
import cyvatro.bubble.breaker.dual.view.HintFDlg;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

	@Test
	public void firstStartSavesARandomPlayerAndOpensTheAddPlayerDialog() {
		// Host.prepare has to run before the activity is built, so the device id and the raw
		// sounds are already registered when the activity starts.
		Host.prepare("f1r575");
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		GameActivity activity = controller.get();

		PlayerInfo settings = (PlayerInfo) PersistManager.get().retrieve("settings.ser");
		@SuppressWarnings("unchecked")
		ArrayList<PlayerInfo> ranking = (ArrayList<PlayerInfo>) PersistManager.get().retrieve("ranking.ser");
		assertNotNull(settings);
		// The random name must be lower-case letters followed by one to three digits. For example,
		// abc42 passes, while Abc42 and abc fail. If the match fails, the name itself is the
		// assertion message.
		assertTrue(settings.getPlayerName(), settings.getPlayerName().matches("[a-z]+[0-9]{1,3}"));
		assertEquals(1, ranking.size());
		assertEquals(settings.getPlayerName(), ranking.get(0).getPlayerName());

		Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("configFdlg");
		assertTrue(dialog instanceof ConfigFDlg);
		// The dialog opened on a first start carries mode 1 in its arguments.
		assertEquals(1, dialog.getArguments().getInt("mode"));
		assertTrue(((ConfigFDlg) dialog).getDialog().isShowing());
		controller.pause().stop().destroy();
	}

	@Test
	public void aSettingsFileThatCannotBeCreatedIsReported() {
		Host.prepare("f1r575");
		// mkdirs creates a directory named settings.ser before the activity starts, so the app
		// cannot create a file at that path.
		new File(RuntimeEnvironment.getApplication().getFilesDir(), "settings.ser").mkdirs();
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		HintFDlg error = (HintFDlg) controller.get().getSupportFragmentManager().findFragmentByTag("error");
		assertTrue(error.getArguments().getString("message").startsWith("Failed to create file"));
		controller.pause().stop().destroy();
	}
}
