/*
 * Acts as a second player over a raw socket. It sends the login line and then each command as one
 * text line. A daemon reader thread parses the server's <tag>text</tag> replies into a list, which
 * it shares with await() under that list's own lock. await() takes the oldest queued reply with a
 * given tag and leaves the others queued, and close() ends the reader by closing the socket.
 */
package cyvatro.bubble.breaker.dual;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A second player in a test: a plain socket client of the game server's protocol. */
public class ProtocolClient implements AutoCloseable {
	/**
	 * Matches one complete element whose text holds no '<'; the \1 back-reference forces the
	 * closing tag to equal the opening one, and the server escapes '<' in text, so its messages
	 * fit.
	 */
	private static final Pattern ELEMENT = Pattern.compile("<(\\w+)>([^<]*)</\\1>");
	private final Socket socket;
	private final PrintStream out;
	private final List<String[]> messages = new ArrayList<String[]>();

	public ProtocolClient(int port, String name, String pass, String deviceId) throws IOException {
		socket = new Socket("127.0.0.1", port);
		out = new PrintStream(socket.getOutputStream(), true, "UTF-8");
		Thread reader = new Thread(this::read);
		reader.setDaemon(true);
		reader.start();
		// The server splits this line at its first and last '.', so name and deviceId must not
		// contain '.'; the first character after the last '.' is the version letter, here 'a'.
		send(name + "." + pass + ".a" + deviceId);
	}

	private void read() {
		StringBuilder text = new StringBuilder();
		try (Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)) {
			int c;
			while ((c = in.read()) >= 0) {
				text.append((char) c);
				Matcher m = ELEMENT.matcher(text);
				// An element can only end on '>', so the search runs only then; with
				// "<bb><wlc_msg>Welcome dan</wlc_msg>" buffered, the unclosed "<bb>" is skipped,
				// wlc_msg matches, and delete(0, end) drops both.
				if (c == '>' && m.find()) {
					synchronized (messages) {
						// &amp; is undone last so escaped text round-trips: a literal "&lt;"
						// arrives as "&amp;lt;", which the first two replaces leave alone and the
						// last turns back into "&lt;".
						messages.add(new String[] { m.group(1), m.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") });
					}
					text.delete(0, m.end());
				}
			}
		} catch (IOException e) {
			// closed
		}
	}

	public void send(String line) {
		out.println(line);
	}

	/** The text of the first message with this tag not taken yet; the app runs while it comes. */
	public String await(String tag) throws InterruptedException {
		String[] found = new String[1];
		Host.runUntil(() -> {
			synchronized (messages) {
				for (String[] message : messages) {
					if (message[0].equals(tag)) {
						messages.remove(message);
						found[0] = message[1];
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
