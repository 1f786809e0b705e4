/*
 * Builds android.os.Message objects for the game activity's handler, each carrying a Bundle with
 * one or two values stored under keys from Constants. Messages are taken from the shared Message
 * pool via obtain, and only their data bundle is set. No what or arg fields are used, so the
 * receiver has to tell message kinds apart by which keys the bundle holds.
 */
package cyvatro.bubble.breaker.dual.util;

import android.os.Bundle;
import android.os.Message;

import cyvatro.bubble.breaker.dual.base.Constants;

public class MessageUtil {
	public static Message createExceptionMessage(String errorMessage) {
		Message msg = Message.obtain();
		Bundle bundle = new Bundle();
		// A null text becomes empty, so the receiver always finds a String under the exception
		// key.
		if (errorMessage == null) {
			errorMessage = "";
		}
		bundle.putString(Constants.EXCEPTION_KEY, errorMessage);
		msg.setData(bundle);
		
		return msg;
	}
	
	public static Message createDismissMessage() {
		Message msg = Message.obtain();
		Bundle bundle = new Bundle();
		// Only the presence of the key marks this message; its value is empty.
		bundle.putString(Constants.DISMISS_KEY, "");
		msg.setData(bundle);
		
		return msg;
	}

	/**
	 * Carries the starting point value as an int and the amount to add as a long, under separate
	 * keys.
	 */
	public static Message createAddPointMessage(int initialValue, long addValue) {
		Message msg = Message.obtain();
		Bundle bundle = new Bundle();
		bundle.putInt(Constants.ADD_POINTS, initialValue);
		bundle.putLong(Constants.ADD_POINTS_COUNT_NUM, addValue);
		msg.setData(bundle);
		
		return msg;
	}
	
	public static Message createEndPointMessage(int endValue) {
		Message msg = Message.obtain();
		Bundle bundle = new Bundle();
		bundle.putInt(Constants.END_ADD_POINTS, endValue);
		msg.setData(bundle);
		
		return msg;
	}
	
	public static Message createScaleCanvasMessage(float scaleFactor) {
		Message msg = Message.obtain();
		Bundle bundle = new Bundle();
		bundle.putFloat(Constants.SCALE_CANVAS, scaleFactor);
		msg.setData(bundle);
		
		return msg;
	}
	
	/**
	 * Carries horizontal offsets for two positions; MovePageAninimator always passes 0 as the
	 * second.
	 */
	public static Message createMoveXMessage(int moveX1, int moveX2) {
		Message msg = Message.obtain();
		Bundle bundle = new Bundle();
		bundle.putInt(Constants.MOVE_X_1, moveX1);
		bundle.putInt(Constants.MOVE_X_2, moveX2);
		msg.setData(bundle);
		
		return msg;
	}
	
	public static Message createBreakBubbleMessage() {
		Message msg = Message.obtain();
		Bundle bundle = new Bundle();
		// The value is fixed at 1, so callers pass no data.
		bundle.putInt(Constants.BREAK_BUBBLE, 1);
		msg.setData(bundle);
		
		return msg;
	}
	
	public static Message createNewlyInitializedBubblesMessage() {
		Message msg = Message.obtain();
		Bundle bundle = new Bundle();
		// The value is fixed at 0, so callers pass no data.
		bundle.putInt(Constants.NEWLY_INITAILIZED_BUBBLES, 0);
		msg.setData(bundle);
		
		return msg;
	}
	
	/**
	 * General form for callers that supply their own key.
	 */
	public static Message createStringMessage(String key, String value) {
		Message msg = Message.obtain();
		Bundle bundle = new Bundle();
		bundle.putString(key, value);
		msg.setData(bundle);
		
		return msg;
	}
}
