package cyvatro.bubble.breaker.dual;

import android.graphics.Bitmap;

import androidx.test.platform.app.InstrumentationRegistry;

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
 * the manifest, then runs it for -Dseconds and saves the screen as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		Host.prepare(System.getProperty("device.id", Long.toHexString(System.nanoTime())));
		Robolectric.buildActivity(GameActivity.class).setup();
		Host.run(Long.parseLong(System.getProperty("seconds", "5")) * 1000);

		Bitmap screen = InstrumentationRegistry.getInstrumentation().getUiAutomation().takeScreenshot();
		File png = new File(System.getProperty("screen", "target/screen.png")).getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to " + png);
	}
}
