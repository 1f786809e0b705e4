/*
 * Holds one static TCP connection to the game server. connectToServer opens it, starts a reader
 * thread on it and wraps its output in a PrintStream returned by ps. nullifySocket closes the
 * connection, and isDisonnected reports whether it is still usable. Host and port come from the
 * system properties when they are set, and from Constants otherwise.
 */
package cyvatro.bubble.breaker.dual.util;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import cyvatro.bubble.breaker.dual.R;
import cyvatro.bubble.breaker.dual.base.Constants;
import cyvatro.bubble.breaker.dual.comm.BBInputThread;
import cyvatro.bubble.breaker.dual.view.GameApplication;

public class SocketUtil {
	private static BBInputThread 	s_inputThread;
	private static Socket			s_socket;
	private static PrintStream 		s_ps;
	
	public static PrintStream ps() {
		return s_ps;
	}
	
	public static void connectToServer() throws Throwable {
		try {
			InetSocketAddress sockaddr = new InetSocketAddress(System.getProperty("server.host", Constants.SERVER_HOST), Integer.getInteger("server.port", Constants.SERVER_PORT));
			s_socket = new Socket();
			s_socket.connect(sockaddr, Constants.SOCKET_TIMEOUT); 

			// The reader thread is created before the output stream but started last, so a failure
			// while getting the output stream leaves it unstarted.
			s_inputThread = new BBInputThread(s_socket);
			s_ps = new PrintStream(s_socket.getOutputStream());
			s_inputThread.start();
		} catch (Throwable e) {
			if (s_inputThread != null) {
				s_inputThread = null;
			}
			if (s_socket != null) {
				try {
					if (s_ps != null) {
						s_ps.close();
					}
					s_socket.close();
				} catch (IOException e1) { }
			}
			s_ps = null;
			s_socket = null;
			throw new Exception(GameApplication.getGameActivity().getResources().getString(R.string.ERROR_FAILED_TO_CONNECT));
		}
	}
	
	public static void nullifySocket() {
		try {
			if (s_ps != null) {
				s_ps.close();
			}
			if (s_socket != null) {
				s_socket.close();
			}
		} catch (Exception e) {
			
		}
		// Cleared even if closing threw, so isDisonnected reports true afterwards.
		s_ps = null;
		s_socket = null;
	}
	
	public static boolean isDisonnected() {
		// isClosed only reflects a local close, so this is true before any connect, after
		// nullifySocket, or after the socket was closed here.
		return (s_socket == null || s_socket.isClosed());
	}
}
