package cyvatro.bubble.breaker.dual;

import android.graphics.Bitmap;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cyvatro.bubble.breaker.dual.view.GameActivity;

/**
 * Starts the app in Robolectric as a phone would (README): GameApplication and GameActivity from
 * the manifest, then runs it for -Dseconds and saves the screen as a PNG. With -Dplayer (and
 * -Dpassword) the add-player dialog of a first start is filled in and saved, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		// the game server is the stand-in on this machine unless told otherwise
		if (System.getProperty("server.host") == null) {
			System.setProperty("server.host", "127.0.0.1");
		}
		Host.prepare(System.getProperty("device.id", Long.toHexString(System.nanoTime())));
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		String player = System.getProperty("player");
		Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("configFdlg");
		if (player != null && dialog != null) {
			// the user types a name and a password into the add-player dialog and saves
			View view = dialog.getView();
			((EditText) view.findViewById(R.id.userName)).setText(player);
			((EditText) view.findViewById(R.id.userPassword)).setText(System.getProperty("password", player));
			view.findViewById(R.id.save).performClick();
		}
		Host.run(Long.parseLong(System.getProperty("seconds", "5")) * 1000);

		// -Dpage=0 or 2: at the end the user swipes to the bests (0) or the online list (2)
		String page = System.getProperty("page", "1");
		if (!page.equals("1")) {
			Host.swipeTo(activity, Integer.parseInt(page));
			Host.run(1000);
		}
		Bitmap screen = Host.screenshot(activity);
		File png = new File(System.getProperty("screen", "target/screen.png")).getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to " + png);
	}
}
