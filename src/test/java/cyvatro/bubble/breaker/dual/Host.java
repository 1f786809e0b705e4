package cyvatro.bubble.breaker.dual;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part that a phone does for the app: a device id, the raw sounds known to the media
 * player, and the main looper running while the app's threads and timers work.
 */
public class Host {

	public static void prepare(String deviceId) {
		Context context = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
		// Robolectric's MediaPlayer plays only media that it was told of
		for (Field field : R.raw.class.getFields()) {
			try {
				DataSource source = DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + field.getInt(null));
				ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(1000, 0));
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Runs the main looper for the given real time, its clock kept in step. */
	public static void run(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}
}
