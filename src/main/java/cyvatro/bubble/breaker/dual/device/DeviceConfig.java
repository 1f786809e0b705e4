/*
 * A lazily created single instance turns the screen's width and height into layout sizes for text,
 * rows, margins, bubbles and board edge. saveConfig stores the raw dimensions and recomputes every
 * derived size; adjustMargin reads the active player's board-border choice, recomputes, and tells
 * the game view to refresh. Until saveConfig runs, the getters return the field defaults below.
 */
package cyvatro.bubble.breaker.dual.device;

import android.util.Log;

import cyvatro.bubble.breaker.dual.base.AppSettings;
import cyvatro.bubble.breaker.dual.view.GameApplication;

public class DeviceConfig {
	private static DeviceConfig s_deviceConfig;

	private int _width = 0;
	private int _height = 0;
	private int _textSize = 16;
	private int _letterWidth = 10;
	private int _bubbleSize = 49;
	private int _rowApart = 25;
	private int _rowApartOnline = 25;
	private int _edge = 10;
	private int _board_to_info_distance = 0;
	private int _margin = 3;
	private boolean showBoardBorder = true;
	private int _deviceWidth = 1080;

	/**
	 * Derived sizes depend on the dimensions, so they are recalculated here before logging.
	 */
	public void saveConfig(int width, int height) {
		_width = width;
		_height = height;
		calculateSizes();
		Log.d("CyvaTro", "_width = " + _width);
		Log.d("CyvaTro", "_edge = " + _edge);
		Log.d("CyvaTro", "_bubbleSize = " + _bubbleSize);
		Log.d("CyvaTro", "_letterWidth = " + _letterWidth);
		Log.d("CyvaTro", "_textSize = " + _textSize);
		Log.d("CyvaTro", "_rowApart = " + _rowApart);
	}

	public boolean isLandscapeOriented() {
		if (_width > _height)
			return true;
		else
			return false;
	}

	/**
	 * Every size scales from the shorter side, so portrait and landscape match. For 1080x1920:
	 * letterWidth 21, textSize 36, rowApart 61, rowApartOnline 79, margin 5.
	 */
	private void calculateSizes() {
		_deviceWidth = (_width < _height) ? _width : _height;
		_letterWidth = _deviceWidth/50;
		_textSize = _deviceWidth/30;
		_rowApart = (int) (_deviceWidth/17.5);
		_rowApartOnline = (int) (_rowApart*1.3);
		_margin = _letterWidth/4;
		if (_margin<2) _margin = 2;
		
		// Eleven bubbles plus one pixel fill a row; a border reserves two margins per side,
		// otherwise one. With border, 1080 gives bubbleSize 1059/11=96 and edge 11-10=1; without,
		// 97 and 6-5=1.
		if (showBoardBorder) {
			_bubbleSize = (_deviceWidth-2*_margin*2-1)/11;
			_edge = (_deviceWidth - (_bubbleSize*11+1))/2 - _margin*2;
		} else {
			_bubbleSize = (_deviceWidth-2*_margin-1)/11;
			_edge = (_deviceWidth - (_bubbleSize*11+1))/2 - _margin;
		}
		// Either branch ends with one margin added back, so both 1080 cases give edge 6.
		_edge += _margin;
	}

	public int getDeviceWidth() {
		return _deviceWidth;
	}

	public int getEdge() {
		return _edge;
	}
	
	public int getBoardToInfoDistance() {
		return _board_to_info_distance;
	}

	public int getMargin() {
		return _margin;
	}

	/**
	 * Returns without changes when no player is active. showBoardBorder must be set before
	 * calculateSizes, which reads it; e.g. rowApartOnline 79 gives a distance of 71.
	 */
	public void adjustMargin() {
		if (AppSettings.get().getActivePlayerInfo() == null)
			return;
		if (AppSettings.get().getActivePlayerInfo().isDrawBoardBorder()) {
			showBoardBorder = true;
			_board_to_info_distance = (int) (_rowApartOnline*0.9);
		} else {
			showBoardBorder = false;
			_board_to_info_distance = 0;
		}
		calculateSizes();
		GameApplication.getGameActivity().getGameView().refreshNewSizes();
	}

	public int getRowApart() {
		return _rowApart;
	}

	public int getRowApartOnline() {
		return _rowApartOnline;
	}

	public int getBubbleSize() {
		return _bubbleSize;
	}

	public int getHeight() {
		return _height;
	}

	public int getWidth() {
		return _width;
	}

	public int getTextSize() {
		return _textSize;
	}

	public int getLetterWidth() {
		return _letterWidth;
	}

	/**
	 * Created on first call and reused afterwards.
	 */
	public static DeviceConfig get() {
		if (s_deviceConfig == null) {
			s_deviceConfig = new DeviceConfig();
		}
		return s_deviceConfig;
	}

}
