package cyvatro.bubble.breaker.dual.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * Reads the server's XML stream from the socket and dispatches each element until parsing ends or
 * fails.
 */
public class InputThread extends Thread {
	private InputStream _inputStream = null;
	private Socket _socket = null;

	public InputThread(Socket socket) {
		super();
		_socket = socket;
		try {
			// If this fails, _inputStream stays null, reading fails in run(), and the disconnect
			// path is taken.
			_inputStream = _socket.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		InputXMLHandler inputXMLHandler = getInputXMLHandler();
		SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		parserFactory.setNamespaceAware(true); // local names for InputXMLHandler, as Android's parser gives
		// do not resolve external entities in the data coming from the server
		try {
			// A failure here is only logged and parsing goes on with the parser defaults.
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
		    InputStreamReader inputStreamReader = new InputStreamReader(_inputStream,"UTF-8");
		    InputSource inSource = new InputSource(inputStreamReader);
		    inSource.setEncoding("UTF-8");
			SAXParser parser = parserFactory.newSAXParser();
			// blocks until the stream ends, dispatching each element to the handler
			parser.parse(inSource, inputXMLHandler);
		} catch (SAXParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Parsing ends only when the stream ends or fails; either way the socket is closed and the
		// handler notified.
		try {
			if (_inputStream != null) {
				_inputStream.close();
			}
			if (_socket != null) {
				_socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		_inputStream = null;
		_socket = null;
		inputXMLHandler.disconnected();
	} // run

	/**
	 * Subclasses supply the handler. The base returns null.
	 */
	public InputXMLHandler getInputXMLHandler() {
		return null;
	}

	protected Socket socket() {
		return null;
	}
} // InputThread
