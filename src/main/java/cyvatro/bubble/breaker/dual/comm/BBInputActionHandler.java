/*
 * Receives server messages parsed by InputXMLHandler. It forwards each one to the game activity's
 * Handler as a Message whose bundle holds the tag name under METHOD_KEY and the element text under
 * INPUT_KEY. InputXMLHandler looks these methods up with getDeclaredMethod, using the element's
 * local name and one String parameter. Each public method name is therefore the wire tag, and a
 * renamed method stops that tag being delivered without any error, because lookup failures are
 * ignored. A method moved to a superclass stops it the same way.
 */
package cyvatro.bubble.breaker.dual.comm;

import android.os.Bundle;
import android.os.Message;

import cyvatro.bubble.breaker.dual.view.GameApplication;

public class BBInputActionHandler extends InputActionHandler {
	/**
	 * Receivers read the bundle with these same keys, so their values must agree on both sides.
	 */
	public static String INPUT_KEY = "input";
	public static String METHOD_KEY = "method";

	/**
	 * Message.obtain takes a message from the shared pool. Each message carries both strings, so
	 * the receiving Handler can branch on the method name and parse the input.
	 */
	private Message preparMessage(String method, String input) {
		Message msg = Message.obtain();
		Bundle bundle = new Bundle();
		bundle.putString(INPUT_KEY, input);
		bundle.putString(METHOD_KEY, method);
		msg.setData(bundle);
		return msg;
	}

	// Input orders/messages 
	public void invld_pass(String input) {
		// Each of these methods is called on the input thread that runs the parser. Sending
		// through the Handler moves the work onto that Handler's looper thread.
		GameApplication.getGameActivity().getHandler().sendMessage(preparMessage("invld_pass", input));
	}

	public void msc_msg(String input) {	// miscellaneous messages
		GameApplication.getGameActivity().getHandler().sendMessage(preparMessage("msc_msg", input));
	}

	public void wlc_msg(String input) {
		GameApplication.getGameActivity().getHandler().sendMessage(preparMessage("wlc_msg", input));
	}

	public void dgm(String input) {	// daily game
		GameApplication.getGameActivity().getHandler().sendMessage(preparMessage("dgm", input));
	}

	public void who(String input) {
		GameApplication.getGameActivity().getHandler().sendMessage(preparMessage("who", input));
	}

	public void dbs(String input) {	// dual game begin string
		GameApplication.getGameActivity().getHandler().sendMessage(preparMessage("dbs", input));
	}

	public void dbu(String input) {	// dual game bubbles
		GameApplication.getGameActivity().getHandler().sendMessage(preparMessage("dbu", input));
	}

	public void dub(String input) {	// dual game update bubbles
		GameApplication.getGameActivity().getHandler().sendMessage(preparMessage("dub", input));
	}
	
	public void dud(String input) {	// dual game destroyed user handle
		GameApplication.getGameActivity().getHandler().sendMessage(preparMessage("dud", input));
	}

	public void dus(String input) {	// dual game user score
		GameApplication.getGameActivity().getHandler().sendMessage(preparMessage("dus", input));
	}

	public void dul(String input) {	// dual game user level
		GameApplication.getGameActivity().getHandler().sendMessage(preparMessage("dul", input));
	}

	public void duo(String input) {
		GameApplication.getGameActivity().getHandler().sendMessage(preparMessage("duo", input));
	}

	public void due(String input) {
		GameApplication.getGameActivity().getHandler().sendMessage(preparMessage("due", input));
	}

	public void duu(String input) {	// dual game username
		GameApplication.getGameActivity().getHandler().sendMessage(preparMessage("duu", input));
	}

	public void abs(String input) {	// account balance string
		GameApplication.getGameActivity().getHandler().sendMessage(preparMessage("abs", input));
	}

	public void scr(String input) {	// score
		GameApplication.getGameActivity().getHandler().sendMessage(preparMessage("scr", input));
	}

	public void blt(String input) {	// bulletin string
		GameApplication.getGameActivity().getHandler().sendMessage(preparMessage("blt", input));
	}
	
	public void bsc(String input) {	// blt notification with score
		GameApplication.getGameActivity().getHandler().sendMessage(preparMessage("bsc", input));
	}

	public void ybs(String input) {
		GameApplication.getGameActivity().getHandler().sendMessage(preparMessage("ybs", input));
	}

	public void ybo(String input) {
		GameApplication.getGameActivity().getHandler().sendMessage(preparMessage("ybo", input));
	}
	
	public void his(String input) {	// history
		GameApplication.getGameActivity().getHandler().sendMessage(preparMessage("his", input));
	}
	
	@Override
	public void disconnected() {
		// InputThread.run calls this through InputXMLHandler once the stream ends or fails. It
		// posts "sdc" with a null input, so the receiver must not assume the input string is
		// present.
		GameApplication.getGameActivity().getHandler().sendMessage(preparMessage("sdc", null));
	}
}
