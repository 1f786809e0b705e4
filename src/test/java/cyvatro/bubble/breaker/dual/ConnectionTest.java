/*
 * Drives the connect toggle and checks its icon against the socket state. A click disconnects and
 * shows btndisconnect, and another click reconnects and lists the player again. Stopping the
 * server flips the icon to disconnected. A server that writes one message and then closes the
 * socket must also end disconnected.
 */
package cyvatro.bubble.breaker.dual;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageButton;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cyvatro.bubble.breaker.dual.model.PlayerScore;
import cyvatro.bubble.breaker.dual.util.SocketUtil;
import cyvatro.bubble.breaker.dual.view.GameApplication;

/** The connect toggle, and a dropped connection. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConnectionTest extends OnlineTestBase {

	/**
	 * The icon is identified by the resource id its drawable was created from, through
	 * Robolectric's shadow, not by its pixels.
	 */
	private boolean icon(int resId) {
		ImageButton toggle = activity.findViewById(R.id.connect_toggle_id);
		return shadowOf(toggle.getDrawable()).getCreatedFromResId() == resId;
	}

	private boolean listed(String name) {
		for (PlayerScore p : GameApplication.getGameState()._datedGameInfo.onlinePlayers) {
			if (p.name.equals(name)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void theToggleDisconnectsAndConnectsAndADroppedConnectionShows() throws Exception {
		launchAsNewPlayer("dan");
		assertTrue(icon(R.drawable.btnconnect));

		activity.findViewById(R.id.connect_toggle_id).performClick();
		Host.runUntil(() -> SocketUtil.isDisonnected());
		assertTrue(icon(R.drawable.btndisconnect));

		// Emptying the online list first means listed("dan") can only pass once the reconnect has
		// filled the list again.
		GameApplication.getGameState()._datedGameInfo.onlinePlayers.clear();
		activity.findViewById(R.id.connect_toggle_id).performClick();
		Host.runUntil(() -> icon(R.drawable.btnconnect) && listed("dan"));

		server.stop();
		Host.runUntil(() -> icon(R.drawable.btndisconnect));

		// a server that ends its stream and closes is a dropped connection too
		ServerSocket ending = new ServerSocket(0);
		// Port 0 lets the OS pick a free port, and the server.port property points the next
		// connect at it.
		System.setProperty("server.port", String.valueOf(ending.getLocalPort()));
		AtomicBoolean ended = new AtomicBoolean();
		// The thread accepts one connection, writes one message and closes the socket on leaving
		// the try; ended records that the close has happened.
		new Thread(() -> {
			try (Socket socket = ending.accept()) {
				socket.getOutputStream().write("<bb><wlc_msg>hi</wlc_msg></bb>".getBytes("UTF-8"));
			} catch (IOException e) {
				// The exception ends only this thread; ended then stays false and the wait below
				// does not succeed.
				throw new IllegalStateException(e);
			}
			ended.set(true);
		}).start();
		activity.findViewById(R.id.connect_toggle_id).performClick();
		// The server must have closed, the socket utility must report disconnected, and the icon
		// must show it.
		Host.runUntil(() -> ended.get() && SocketUtil.isDisonnected() && icon(R.drawable.btndisconnect));
		ending.close();
	}
}
