package cyvatro.bubble.breaker.dual;

import static org.junit.Assert.assertTrue;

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
		send(name + "." + pass + ".a" + deviceId);
	}

	private void read() {
		StringBuilder text = new StringBuilder();
		try (Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)) {
			int c;
			while ((c = in.read()) >= 0) {
				text.append((char) c);
				Matcher m = ELEMENT.matcher(text);
				if (c == '>' && m.find()) {
					synchronized (messages) {
						messages.add(new String[] { m.group(1), m.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") });
						messages.notifyAll();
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

	/** The text of the first message with this tag not taken yet, waiting for it up to 10 s. */
	public String await(String tag) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		synchronized (messages) {
			while (true) {
				for (String[] message : messages) {
					if (message[0].equals(tag)) {
						messages.remove(message);
						return message[1];
					}
				}
				assertTrue("no " + tag, System.currentTimeMillis() < end);
				messages.wait(100);
			}
		}
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
