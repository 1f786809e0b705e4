/*
 * Application subclass that holds process-wide game objects in static fields: the bubble model,
 * the game state, the current game activity and two byte buffers for duel and global game models.
 * onCreate builds the initial board and the game state before any activity starts, and other
 * classes reach these objects through the static getters. The activity and the buffers are only
 * present after their setters are called.
 */
package cyvatro.bubble.breaker.dual.view;

import android.app.Application;

import java.io.ByteArrayOutputStream;

import cyvatro.bubble.breaker.dual.model.BubbleModel;
import cyvatro.bubble.breaker.dual.model.ModelConstants;

public class GameApplication extends Application {
	/**
	 * Static fields are shared by the whole process, so every caller sees the same instances; each
	 * is null until it is set.
	 */
	private static BubbleModel s_bubbleModel;
	private static GameState s_gameState;
	private static GameActivity s_gameActivity;
	private static ByteArrayOutputStream s_duelGameBubbleModelBaos;	
	private static ByteArrayOutputStream s_globalGameBubbleModelBaos;	
	
	public static BubbleModel getBubbleModel() {
		return s_bubbleModel;
	}

	public static void setBubbleModel(BubbleModel bubbleModel) {
		GameApplication.s_bubbleModel = bubbleModel;
	}

	public static GameState getGameState() {
		return s_gameState;
	}
	
	public static GameActivity getGameActivity() {
		return s_gameActivity;
	}
	
	public static void setGameActivity(GameActivity gameActivity) {
		GameApplication.s_gameActivity = gameActivity;
	}

	public static ByteArrayOutputStream getDuelGameBubbleModelBaos() {
		return s_duelGameBubbleModelBaos;
	}

	public static void setDuelGameBubbleModelBaos(ByteArrayOutputStream duelGameBubbleModelBaos) {
		GameApplication.s_duelGameBubbleModelBaos = duelGameBubbleModelBaos;
	}

	public static ByteArrayOutputStream getGlobalGameBubbleModelBaos() {
		return s_globalGameBubbleModelBaos;
	}

	public static void setGlobalGameBubbleModelBaos(ByteArrayOutputStream globalGameBubbleModelBaos) {
		GameApplication.s_globalGameBubbleModelBaos = globalGameBubbleModelBaos;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Board of 13 x 11 bubbles with five colors
		s_bubbleModel = new BubbleModel(ModelConstants.BOARD_ROWS, ModelConstants.BOARD_COLS);
		// Color ids 0 to 4 are added before generateBoard is called.
		s_bubbleModel.addColor((byte)0);
		s_bubbleModel.addColor((byte)1);
		s_bubbleModel.addColor((byte)2);
		s_bubbleModel.addColor((byte)3);
		s_bubbleModel.addColor((byte)4);
		s_bubbleModel.generateBoard();
		
		// There is no setter for the game state, so this instance is what getGameState returns for
		// the life of the process.
		s_gameState = new GameState();
	}
}
