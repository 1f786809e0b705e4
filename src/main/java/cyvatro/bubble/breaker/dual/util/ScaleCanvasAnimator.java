/*
 * Zooms the game canvas in by sending a growing scale factor to the game activity's handler on
 * each CountDownTimer tick, then a final 1.0 on finish.
 */
package cyvatro.bubble.breaker.dual.util;

import android.os.CountDownTimer;
import android.util.Log;

import cyvatro.bubble.breaker.dual.view.GameApplication;

public class ScaleCanvasAnimator extends CountDownTimer {
	int _totalTicks = 0;
	int _tickNumber = 0;
	
	public ScaleCanvasAnimator(long millis, int totalTicks) {
		// totalTicks sets both the tick interval and the scale step, and it must not be zero.
		super(millis, millis / totalTicks);
		_totalTicks = totalTicks;
	}
	
	@Override
	public void onTick(long millis) {
		_tickNumber++;
		// Rises linearly from 0.3 toward 1.0: with 10 ticks, tick 5 gives 0.3 + 0.5 × 0.7 = 0.65.
		float scaleFactor = 0.3f + ((float)_tickNumber / (float)_totalTicks) * 0.7f;
		GameApplication.getGameActivity().getHandler().sendMessage(MessageUtil.createScaleCanvasMessage(scaleFactor));
		
		Log.d("CyvaTro", "ScaleCanvasAnimator: scaleFactor = " + scaleFactor);
	}
	
	@Override
	public void onFinish() {
		// Makes the canvas end at full scale even if fewer ticks fired than planned.
		GameApplication.getGameActivity().getHandler().sendMessage(MessageUtil.createScaleCanvasMessage(1.0f));
		Log.d("CyvaTro", "ScaleCanvasAnimator: Finished");
	}

}
