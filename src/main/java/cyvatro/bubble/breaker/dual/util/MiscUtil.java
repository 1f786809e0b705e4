/*
 * Helpers for Java-serializing objects to and from byte arrays, computing the seconds left in a
 * timed duel, and zero-padding small numbers.
 */
package cyvatro.bubble.breaker.dual.util;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

public class MiscUtil {
	public static <T> byte[] saveObject(T object) {
		try{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(object);
			oos.flush();
			oos.close();
			return baos.toByteArray();
		}
		catch(Exception e){
			Log.d("CyvaTro", e.getMessage());
			// Returns null on any failure, so callers must check for null before storing the
			// bytes.
			return null;
		}
	}

	public static <T> T restoreObject(byte[] b) {
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(b));
			// The cast is unchecked because of erasure, so a wrong type fails only where the
			// caller assigns the result. Any read error returns null.
			T object = (T)ois.readObject();
			ois.close();
			return object;
		} catch (Exception e) {
			return null;
		}
	}
	
	public static long calculateDuelGameTimeLeft(long startTime, int duelTimeInMinutes) {
		final long currentTime = new Date().getTime();
		// Gives whole seconds left, truncated. A 5-minute duel with 90,500 ms elapsed gives 300 -
		// 90 = 210, and the result goes negative once time has run out.
		return (duelTimeInMinutes * 60 - (currentTime - startTime) / 1000);
	}
	
	public static String twoDigitString(Integer value) {
		// Pads to two digits: 7 gives "07" and 12 gives "12".
		if (value < 10) {
			return "0" + value.toString();
		}
		return value.toString();
	}
}
