/*
 * Base handler; disconnected does nothing unless a subclass overrides it.
 */
package cyvatro.bubble.breaker.dual.comm;

public class InputActionHandler {
	
	public void disconnected() {
	}	
} // InputActionHandler
