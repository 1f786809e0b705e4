package cyvatro.bubble.breaker.dual.comm;

import java.lang.reflect.Method;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class InputXMLHandler extends DefaultHandler {
	private InputActionHandler _inputActionHandler = null;
	/**
	 * Text of the most recent element. It is reset on every start tag, so for nested elements an
	 * end tag sees only the text after the last start tag.
	 */
	private String data = null;
	
	public InputXMLHandler(InputActionHandler _inputActionHandler) {
		super();
		this._inputActionHandler = _inputActionHandler;
	}

	/**
	 * For each element start, initialize the message to an empty string.
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		data = "";
	}

	/**
	 * For each block of un-tagged content inside an element, append it to the current data string.
	 */
	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX may split one text node across several characters() calls, so the chunks are joined.
		data += new String(ch, start, length);
	}

	/**
	 * Each time an end tag is seen, the action handler's method named after the tag is invoked with the final data string. Such methods have the form
	 * 
	 * public void TAG( String msg )
	 */
	@Override
	public void endElement(String uri, String localName, String qName ) {
		String methodName = localName;
		try {
			// getDeclaredMethod finds only methods declared directly on the handler's class that
			// take exactly one String. Any lookup or invocation failure is ignored, so an unknown
			// tag is dropped.
			Method method = _inputActionHandler.getClass().getDeclaredMethod(methodName, new Class[] { String.class });
			method.invoke(_inputActionHandler, new Object[] { data });
		} catch (Exception e) {
		}
	} // endElement

	public void disconnected() {
		_inputActionHandler.disconnected();
	}
}
