/*
 * A socket reader whose parser sends each incoming XML element to a new BBInputActionHandler.
 */
package cyvatro.bubble.breaker.dual.comm;

import java.net.Socket;

public class BBInputThread extends InputThread {

	public BBInputThread(Socket socket) {
		super(socket);
	}

	@Override
	public InputXMLHandler getInputXMLHandler() {
		return new InputXMLHandler(new BBInputActionHandler());
	}
} // BBInputThread
