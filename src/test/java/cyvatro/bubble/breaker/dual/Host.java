package cyvatro.bubble.breaker.dual;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.ImageButton;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cyvatro.bubble.breaker.dual.model.BubbleModel;
import cyvatro.bubble.breaker.dual.view.GameActivity;
import cyvatro.bubble.breaker.dual.view.GameApplication;
import cyvatro.bubble.breaker.dual.view.GameView;

/**
 * The host's part that a phone does for the app: a device id, the raw sounds known to the media
 * player, frames drawn after each invalidate, the main looper running while the app's threads and
 * timers work, and the screen; and a player's taps on the board.
 */
public class Host {
	public static final String DEVICE_ID = "0123456789abcdef";

	public static void prepare(String deviceId) {
		Context context = RuntimeEnvironment.getApplication();
		// a phone draws a frame after each invalidate; the game's moves are made in onDraw
		System.setProperty("robolectric.useRealDrawTraversals", "true");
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

	/** Runs the main looper, its clock ahead of real time, until done holds (at most 30 s). */
	public static void runUntil(BooleanSupplier done) throws InterruptedException {
		runUntil(done, 50, 5);
	}

	/** Runs the main looper in step with real time until done holds (at most 30 s). */
	public static void runInRealTimeUntil(BooleanSupplier done) throws InterruptedException {
		runUntil(done, 20, 20);
	}

	private static void runUntil(BooleanSupplier done, long step, long sleep) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
			Thread.sleep(sleep);
		}
	}

	/** What the screen shows: every window (activity, dialogs, popups), bottom to top by type, placed by its gravity. */
	public static Bitmap screenshot(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		Rect bounds = new Rect(0, 0, decor.getWidth(), decor.getHeight());
		List<View> windows = new ArrayList<View>(WindowManagerGlobal.getInstance().getWindowViews());
		// the activity's window lies under the dialogs, the dialogs under the popups
		windows.sort(Comparator.comparingInt(root -> ((WindowManager.LayoutParams) root.getLayoutParams()).type));
		for (View root : windows) {
			if (root.getVisibility() != View.VISIBLE || root.getWidth() == 0) {
				continue;
			}
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
			Rect at = new Rect();
			Gravity.apply(lp.gravity, root.getWidth(), root.getHeight(), bounds, lp.x, lp.y, at);
			canvas.save();
			canvas.translate(at.left, at.top);
			root.draw(canvas);
			canvas.restore();
		}
		return screen;
	}

	/** A tap at a point of the view, as a finger gives it. */
	public static void tap(View view, float x, float y) throws InterruptedException {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/**
	 * A horizontal swipe across the middle of the game view towards the page (0: the bests, left of
	 * the board; 1: the board; 2: the online list, right of it), until the page is shown.
	 */
	public static void swipeTo(GameActivity activity, int page) throws InterruptedException {
		View view = activity.getGameView();
		int dx = (page > GameApplication.getGameState()._activePage ? 3 : -3) * view.getWidth() / 4;
		long down = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f - dx / 2f;
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x + dx, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
		runUntil(() -> GameApplication.getGameState()._activePage == page);
	}

	/** A tap on the centre of the bubble at row r, column c of the board. */
	public static void tapBubble(GameActivity activity, int r, int c) throws InterruptedException {
		GameView view = activity.getGameView();
		int pitch = GameView.BUBBLE_SIZE - 1;
		tap(view, c * pitch + pitch / 2 - view.getScrollX(), r * pitch + pitch / 2 - view.getScrollY());
	}

	/** Opens the popup menu with the menu button and clicks one of its items. */
	public static void popupMenu(GameActivity activity, int itemId) throws InterruptedException {
		activity.findViewById(R.id.menu_id).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(itemId).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** A tap on the name button of a player in one of the tables the view draws (a map of GameView). */
	@SuppressWarnings("unchecked")
	public static void tapName(GameView view, String table, String name) throws Exception {
		Field field = GameView.class.getDeclaredField(table);
		field.setAccessible(true);
		Map<String, RectF> buttons = (Map<String, RectF>) field.get(view);
		// drawn at the next frame
		runUntil(() -> buttons.containsKey(name));
		RectF button = buttons.get(name);
		// the buttons' x is kept relative to the board, which is centred on the screen
		int halfScreenDiff = (view.getWidth() - (GameView.BUBBLE_SIZE * 11 - 10)) / 2;
		tap(view, halfScreenDiff + button.centerX(), button.centerY() - view.getScrollY());
	}

	/** The undo button (it has no id): the image button showing undo or submit. */
	public static ImageButton undoButton(GameActivity activity) {
		ViewGroup layout = (ViewGroup) activity.getGameView().getParent();
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i) instanceof ImageButton) {
				int image = shadowOf(((ImageButton) layout.getChildAt(i)).getDrawable()).getCreatedFromResId();
				if (image == R.drawable.undo || image == R.drawable.submit) {
					return (ImageButton) layout.getChildAt(i);
				}
			}
		}
		return null;
	}

	/** A group of two or more that a player may break, found on a copy of the board, or null. */
	public static int[] findMove(BubbleModel model) {
		BubbleModel copy = BubbleModel.restoreCloneModel(BubbleModel.cloneModel(model));
		for (byte r = (byte) (copy.getRows() - 1); r >= 0; r--) {
			for (byte c = 0; c < copy.getCols(); c++) {
				if (copy.getColor(r, c) >= 0 && copy.getConnectedBubble(r, c).size() > 1) {
					return new int[] { r, c };
				}
			}
		}
		return null;
	}

	/** Selects a group with one tap and breaks it with a second, then waits for the bubbles to settle. */
	public static void breakGroup(GameActivity activity, int r, int c) throws InterruptedException {
		BubbleModel model = GameApplication.getBubbleModel();
		int score = model.getGameScore();
		tapBubble(activity, r, c);
		while (model.getGameScore() == score) {
			// a second break waits 400 ms after the last one has settled
			Thread.sleep(100);
			tapBubble(activity, r, c);
		}
		runUntil(() -> model.getBreakingScore() == 0 && !model.isConsolidationRequired());
	}

	/** Plays the board on screen to its end by taps. */
	public static void playToEnd(GameActivity activity) throws InterruptedException {
		int[] move;
		while ((move = findMove(GameApplication.getBubbleModel())) != null) {
			breakGroup(activity, move[0], move[1]);
		}
	}
}
