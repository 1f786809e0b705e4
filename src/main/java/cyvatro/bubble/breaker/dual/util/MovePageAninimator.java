/*
 * Animates a horizontal page move on a CountDownTimer. On each tick it sends an equal x-step to
 * the game activity's handler, and on finish it sends whatever distance is still unsent. It then
 * records the target page as active in the game state.
 */
package cyvatro.bubble.breaker.dual.util;

import android.os.CountDownTimer;
import android.util.Log;

import cyvatro.bubble.breaker.dual.view.GameApplication;

public class MovePageAninimator extends CountDownTimer {
	private int totalMoveX = 0;
	private int moveIncrementX = 0;
	private int moveLeftOverX = 0;
	private int moveToPageNum = 0;
	
	public MovePageAninimator(int totalMoveX, long millis, int totalTick, int moveToPageNum) {
		// The tick interval is the total time divided by the tick count, so totalTick must not be
		// zero.
		super(millis, millis / totalTick);
		this.moveToPageNum = moveToPageNum;
		this.totalMoveX = totalMoveX;
		this.moveIncrementX = totalMoveX / totalTick;
		// Counts down by each step sent, so onFinish sends the rest. Moving 100 in 3 ticks sends
		// 33 per tick, and if three ticks run, 1 is sent on finish.
		this.moveLeftOverX =  this.totalMoveX;
	}
	
	@Override
	public void onTick(long millis) {
		GameApplication.getGameActivity().getHandler().sendMessage(MessageUtil.createMoveXMessage(moveIncrementX, 0));
		moveLeftOverX -= moveIncrementX;
		
		Log.d("CyvaTro", "l = " + millis);
	}

	@Override
	public void onFinish() {
		GameApplication.getGameActivity().getHandler().sendMessage(MessageUtil.createMoveXMessage(moveLeftOverX, 0));
		GameApplication.getGameState()._activePage = moveToPageNum;
		Log.d("CyvaTro", "Finished");
	}
}
