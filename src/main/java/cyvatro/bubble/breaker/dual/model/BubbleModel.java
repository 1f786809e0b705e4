/*
 * Keeps the board of a same-color group breaking puzzle as a grid of Bubble objects, with null
 * meaning empty, row 0 on top and bubbles falling toward the last row. A move is two calls:
 * getConnectedBubble flood-fills and stores the selected group, then desctroyTheConnectedBubbles
 * scores it as n*(n-1) and updates the color counters. That second call either collapses the group
 * at once, or leaves holes that repeated shiftBubblesDownBrokenHoleByOne calls close before
 * consolidateBubbleHorizontally packs columns to the right. backup and restore hold one undo step,
 * and cloneModel and restoreCloneModel copy the whole model by serialization.
 */
package cyvatro.bubble.breaker.dual.model;

import android.graphics.Point;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import cyvatro.bubble.breaker.dual.base.AppSettings;
import cyvatro.bubble.breaker.dual.view.GameApplication;
import cyvatro.bubble.breaker.dual.view.GameState;

public class BubbleModel implements Comparator<Object>, Serializable {
	// the default number of rows in the game
	private byte _rows = ModelConstants.BOARD_ROWS;
	// the default number of columns in the game
	private byte _cols = ModelConstants.BOARD_COLS;
	/**
	 * Upper limit on the value countTopEmptyRows reports.
	 */
	private final byte _collapsibleRows = 7;

	private Random _random = new Random();
	/**
	 * Palette filled by addColor; generateBoard draws from it uniformly by index, so a color added
	 * twice is drawn twice as often.
	 */
	private ArrayList<Byte> _colors = new ArrayList<Byte>();

	// these properties record the selection
	private byte _selectRow = -1;
	/**
	 * -1 means no selection; getConnectedBubble sets both and each destroy resets them, which is
	 * how desctroyTheConnectedBubbles detects a call without a selection.
	 */
	private byte _selectCol = -1;
	// remember the game score
	private int _gameScore = 0;
	// keep track of all broken selections
	private String _selectionSequence = "";
	/**
	 * Once set, stays true until initBoard; isGameOver returns it without rescanning.
	 */
	private boolean _gameOver = false;
	public boolean _reviewInterrupted = false;
	
	/**
	 * Indexed [row][column]. The scans in isGameOver, collapseABubble and moveColumn stop at the
	 * first empty cell going up, so they expect each column's bubbles to form a stack resting on
	 * the last row.
	 */
	private Bubble[][] _board = null;
	/**
	 * Current group: after getConnectedBubble it holds two or more cells sorted by row, top first,
	 * and each destroy clears it.
	 */
	private ArrayList<LocInfo> _connectedBubbles = new ArrayList<LocInfo>();
	private int _breakingScore = 0;
	
	// support backup and restore
	private boolean _backuped = false;
	private byte _selectRowBk = -1;
	private byte _selectColBk = -1;
	private int _gameScoreBk = 0;
	private String _selectionSequenceBk = "";
	private boolean _gameOverBk = false;
	private Bubble[][] _boardBk = null;
	private ArrayList<LocInfo> _connectedBubblesBk = new ArrayList<LocInfo>();
	// to be used to restore the counter
	private boolean _backupedBk = false;
	/**
	 * Color of the last destroyed group and that color's counter before the subtraction, kept so
	 * restore can put the count back.
	 */
	private int _prevDestroyedBubblesIndex = 0;
	private int _prevDestroyedBubblesCount = 0;

	// count on each color of bubbles
	private int[] _bubblesCounter = new int[] { 0, 0, 0, 0, 0 };
	private boolean _newlyInitialized = true;
	/**
	 * True between a deferred destroy and consolidateBubbleHorizontally; while it is set,
	 * isGameOver reports false.
	 */
	private boolean _consolidationRequired = false;
	
	/**
	 * Public per-game values that initBoard resets to these same defaults.
	 */
	public byte _trackBallX = 5;
	public byte _trackBallY = 7;
	public byte _stateSelectRow = -1;
	public byte _stateSelectCol = -1;
	public ArrayList<LocInfo> _prevConnectedBubbles;
	public boolean _submittedScore = false;
	
	//The flag indicates this is in playing duel or not
	private boolean _duelInProgress = false;
	// remember the top bottom range of breaking bubbles
	// key_shifting_col ==> x_for_max_upshift & y_for_max_downshift
	private Map<Byte, Point> _brokenBubbleTopBottomMap = new HashMap<Byte, Point>();


	/**
	 * Allocates the live and backup grids at the given size; initBoard then puts a new Bubble in
	 * every cell of both.
	 */
	public BubbleModel(byte rows_s, byte cols_s) {
		_rows = rows_s ;
		_cols = cols_s;

		_board = new Bubble[_rows][_cols];
		_boardBk = new Bubble[_rows][_cols];

		initBoard();
	}

	/**
	 * Resets per-game flags and score, and creates Bubbles only in null cells, so existing bubbles
	 * keep their colors. The color counters and selection are left alone, which is why
	 * generateBoard and setBoard(String) reset the counters themselves.
	 */
	private void initBoard() {
		_selectionSequence = "";
		_gameScore = 0;
		_gameOver = false;
		_reviewInterrupted = false;
		_backuped = false;
		_submittedScore = false;
		_prevConnectedBubbles = null;
		_stateSelectRow = -1;
		_stateSelectCol = -1;
		_trackBallX = 5;
		_trackBallY = 7;

		for (int i = 0; i < _rows; i++) {
			for (int j = 0; j < _cols; j++) {
				if (_board[i][j] == null) {
					_board[i][j] = new Bubble();
					_boardBk[i][j] = new Bubble();

				}
			}
		}
	}

	// clone the given model.
	public static ByteArrayOutputStream cloneModel(BubbleModel model) {
		// Serializes the whole object graph into a byte buffer; any failure is logged and null is
		// returned, so callers must check.
		try {
	         // Write the object out to a byte array
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out;
			out = new ObjectOutputStream(bos);
	        out.writeObject(model);
	        out.flush();
	        out.close();
	        return bos;
		} catch (Exception e) {
			Log.d("CyvaTro", "cloneModel failed" + e.getMessage());
		}
		
		return null;
	}

	/**
	 * Reads a new, independent model from a buffer written by cloneModel; every exception,
	 * including a null buffer, yields null without logging.
	 */
	public static BubbleModel restoreCloneModel(ByteArrayOutputStream theOutStream) {
		try {
			byte[] data = theOutStream.toByteArray();
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
			BubbleModel model = (BubbleModel) in.readObject();
			in.close();
			return model;
		} catch (Exception e) {
			return null;
		}
	}



    public boolean isConsolidationRequired() {
		return _consolidationRequired;
	}

	public void setConsolidationRequired(boolean _consolidationRequired) {
		this._consolidationRequired = _consolidationRequired;
	}



	public void setDuelInProgress(boolean inProgress) {
		_duelInProgress = inProgress;
	}

	public boolean isDuelInProgress() {
		return _duelInProgress;
	}

	/**
	 * Returns the live array, so callers see, and can change, the model's counts.
	 */
	public int[] getBubblesCounter() {
		return _bubblesCounter;
	}

	public boolean isNewlyInitialized() {
		return _newlyInitialized;
	}

	public void setNewlyInitialized(boolean newlyInitialized) {
		_newlyInitialized = newlyInitialized;
	}

	public int getBreakingScore() {
		return _breakingScore;
	}

	public void setBreakingScore(int breakingScore) {
		_breakingScore = breakingScore;
	}
	
	public byte getSelectRowBk() {
		return _selectRowBk;
	}

	public byte getSelectColBk() {
		return _selectColBk;
	}

	/**
	 * Copies colors into the backup grid instead of sharing Bubble objects, so later moves cannot
	 * alter the saved board; the group list copy shares its LocInfo entries. Each call overwrites
	 * the previous backup.
	 */
	public void backup()
	{
		_selectRowBk = _selectRow;
		_selectColBk = _selectCol;
		_gameScoreBk = _gameScore;
		_selectionSequenceBk = _selectionSequence;
		_gameOverBk = _gameOver;
		for (int i = 0; i < _rows; i++) {
			for (int j = 0; j < _cols; j++) {
				if (_board[i][j] == null) {
					_boardBk[i][j] = null;
				}
				else {
					if (_boardBk[i][j] == null) {
						_boardBk[i][j] = new Bubble();
					}
					_boardBk[i][j].color = _board[i][j].color;
				}
			}
		}
		_connectedBubblesBk.clear();
		for (LocInfo loc : _connectedBubbles) {
			_connectedBubblesBk.add(loc);
		}
		_backuped = true;
		_backupedBk = _backuped;
	}

	/**
	 * Returns false when there is no backup or it was already used. Only the counter of the last
	 * destroyed color is reverted: if color 2 stood at 40 and a 5-bubble group made it 35, restore
	 * writes 40 back.
	 */
	public boolean restore()
	{
		if (!_backuped)
			return false;

		_selectRow = _selectRowBk;
		_selectCol = _selectColBk;
		_gameScore = _gameScoreBk;
		_selectionSequence = _selectionSequenceBk;
		_gameOver = _gameOverBk;
		for (int i = 0; i < _rows; i++) {
			for (int j = 0; j < _cols; j++) {
				if (_boardBk[i][j] == null) {
					_board[i][j] = null;
				}
				else {
					if (_board[i][j] == null) {
						_board[i][j] = new Bubble();
					}
					_board[i][j].color = _boardBk[i][j].color;
				}
			}
		}

		_connectedBubbles.clear();
		for (LocInfo loc : _connectedBubblesBk) {
			_connectedBubbles.add(loc);
		}
		_bubblesCounter[_prevDestroyedBubblesIndex] = _prevDestroyedBubblesCount;
		_backuped = false		;
		return true;
	}

	public boolean isRestorable() {
		return _backuped;
	}


	public int getGameScore()
	{
		return _gameScore;
	}

	public String getSelectionSequence()
	{
		return _selectionSequence;
	}

	public byte getRows()
	{
		return _rows;
	}

	public byte getCols()
	{
		return _cols;
	}

	// get the color of the bubble. -1 if there is no bubble in the specified position.
	public byte getColor(byte r, byte c)
	{
		// r and c are not range-checked and must lie inside the current board.
		if (_board[r][c] == null)
			return ModelConstants.EMPTY_COLOR;
		return _board[r][c].color;
	}

	// fill the board with the given colors
	public void setBoard(byte[][] boardIn)
	{
		// Runs initBoard first so every cell holds a Bubble before its color is written. boardIn
		// must be at least as large as the board, and the color counters are not updated here.
		initBoard();
		for (int i = 0; i < _rows; i++)
		{
			for (int j = 0; j < _cols; j++)
			{
				_board[i][j].color = boardIn[i][j];
			}
		}
	}

	// fill the board from a string of color digits
	public void setBoard(String boardInfo)
	{
		// The string length picks the size, one digit per cell in row order: 132 gives 12x11, 143
		// gives 13x11 and 165 gives 15x11. Any other length keeps the current size and must supply
		// at least rows*cols digits.
		if (boardInfo.length() == 132) {
			_rows = 12;
			_cols = 11;
		}
		else if (boardInfo.length() == 143) {
			_rows = 13;
			_cols = 11;
		}
		else if (boardInfo.length() == 165) {
			_rows = 15;
			_cols = 11;
		}
		// Fresh grids are all null, so the later initBoard call creates every Bubble.
		_board = new Bubble[_rows][_cols];
		_boardBk = new Bubble[_rows][_cols];
		_newlyInitialized = true;
		_bubblesCounter = new int[] { 0, 0, 0, 0, 0 };
		byte boardIn[][] = new byte[_rows][_cols];
		for (int i = 0; i < _rows; i++)
		{
			for (int j = 0; j < _cols; j++)
			{
				// Row-major index: with 11 columns, row 2 column 3 reads character 25.
				int index = i * _cols + j;
				String ss = boardInfo.substring(index, index + 1);
				boardIn[i][j] = Byte.parseByte(ss);
				_bubblesCounter[boardIn[i][j]]++;
			}
		}
		setBoard(boardIn);
	}
	
	public void addColor(Byte color)
	{
		_colors.add(color);
	}

	// assign a random color to every bubble
	public void generateBoard()
	{
		_rows = ModelConstants.BOARD_ROWS;
		_cols = ModelConstants.BOARD_COLS;
		_board = new Bubble[_rows][_cols];
		_boardBk = new Bubble[_rows][_cols];
		_bubblesCounter = new int[] { 0, 0, 0, 0, 0 };
		
		initBoard();
		if (_colors.size() != 0) {
			for (int i = 0; i < _rows; i++) {
				for (int j = 0; j < _cols; j++) {
					_board[i][j].color = _colors.get(_random.nextInt(_colors.size()));
					_bubblesCounter[_board[i][j].color]++;
				}
			}
		}
		
	}

	/**
	 * Scans columns right to left and each column from the bottom up, comparing every bubble with
	 * its left and upper neighbor; the first same-color pair means moves remain.
	 */
	public boolean isGameOver()
	{
		if (isConsolidationRequired())
			return false;

		if (_gameOver) {
			return true;
		}
		for (byte c = (byte) (_cols - 1); c > 0; c--) {
			// an empty bottom cell ends the game
			if (_board[_rows - 1][c] == null) {
				// Columns are packed to the right, so an empty bottom cell means this column and
				// every column to its left are empty, and all pairs to its right were already
				// checked without a match.
				_gameOver = true;
				return _gameOver;
			}
			for (byte r = (byte) (_rows - 1);  r > 0; r--)
			{
				if (_board[r][c] == null)
					break;
				// check if there is neighbor in the same color
				if (_board[r][c - 1] != null && _board[r][c - 1].color == _board[r][c].color)
					return false;
				
				if (_board[r -1][c] != null && _board[r - 1][c].color == _board[r][c].color)
					return false;
			}
		}
		
		// Column 0 has no left neighbor, so only its vertical pairs are checked here.
		if (_board[_rows - 1][0] != null)
		for (byte r = (byte) (_rows - 1);  r > 0; r--)
		{
			if (_board[r][0] == null)
				break;
			// check if there is neighbor in the same color
			if (_board[r -1][0] != null && _board[r - 1][0].color == _board[r][0].color)
				return false;
		}

		// The loops above never compare row 0 cells with their left neighbor, so the top row's
		// horizontal pairs are checked last.
		for (byte c = (byte) (_cols - 1); c > 0; c--) {
			if (_board[0][c] != null)
			{
				// check if there is neighbor in the same color
				if (_board[0][c - 1] != null && _board[0][c - 1].color == _board[0][c].color)
					return false;
			}
		}
		
		_gameOver = true;
		return true;
	}
	public void setGameOver()
	{
		_gameOver = true;
	}
	/**
	 * Records the selection even when no group results; a lone bubble or an empty cell gives an
	 * empty list. The returned list is the model's own and later calls clear it.
	 */
	public synchronized ArrayList<LocInfo> getConnectedBubble(byte r, byte c)
	{
		_selectRow = r;
		_selectCol = c;

		// Marks from the previous flood fill stay on the Bubble objects and would otherwise stop
		// the search early.
		clearMarker();
		_connectedBubbles.clear();
		calcConnectedBubbles(r, c);

		if (_connectedBubbles.size() < 2) {
			_connectedBubbles.clear();
			return _connectedBubbles;
		}

		// sort it based on the r value
		Object[] result = _connectedBubbles.toArray();
		// Top rows first matters for collapseABubble. Removing a lower cell first would slide the
		// group's upper cells down out of their recorded positions, and the wrong bubbles would be
		// removed.
		Arrays.sort(result, this);
		// clear the joint and copy the result
		_connectedBubbles.clear();
		for (int i = 0; i < result.length; i++)
		{
			_connectedBubbles.add((LocInfo)result[i]);
		}
		return _connectedBubbles;
	}

	/**
	 * Expects a non-empty group from getConnectedBubble, because the color is read from its first
	 * entry. Returns the group's points, or -1 when no selection is stored.
	 */
	public synchronized int desctroyTheConnectedBubbles(boolean deferConsolidation)
	{
		// invalid sequence case happen
		if (_selectRow == -1 || _selectCol == -1)
			return -1;

		// Deferred mode only nulls the cells and records per-column ranges. The caller then calls
		// shiftBubblesDownBrokenHoleByOne until it returns false and finishes with
		// consolidateBubbleHorizontally, which clears the flag.
		if (deferConsolidation) {
			setConsolidationRequired(true);
			collectBrokenBubblesTopBottomRanges();
		}
		else {	// remove the broken one immediately.
			setConsolidationRequired(false);
			for (LocInfo loc2 : _connectedBubbles) {
				collapseABubble(loc2.r, loc2.c);
			}
			
			consolidateBubbleHorizontally();
		}

		int connectBubbleNum = _connectedBubbles.size();

		_prevDestroyedBubblesIndex = _connectedBubbles.get(0).color;
		_prevDestroyedBubblesCount = _bubblesCounter[_prevDestroyedBubblesIndex];
		_bubblesCounter[_prevDestroyedBubblesIndex] -= connectBubbleNum;

		_connectedBubbles.clear();

		_breakingScore = calPoints(connectBubbleNum);
		_gameScore += _breakingScore;
		// update the text version of selection
		_selectionSequence += _selectRow + ModelConstants.SEP_2 + _selectCol + ModelConstants.SEP_2;
        _selectRow = -1;
        _selectCol = -1;

		return _breakingScore;
	}

	/**
	 * For each column the group touches, stores the top broken row in x and the bottom one in y.
	 * The group is sorted by row, so later entries only push y down: rows 6, 7 and 9 in column 4
	 * give x=6, y=9.
	 */
	private void collectBrokenBubblesTopBottomRanges() {
		_brokenBubbleTopBottomMap.clear();
		for (LocInfo loc2 : _connectedBubbles) {
			_board[loc2.r][loc2.c] = null;
			Point topBottom = _brokenBubbleTopBottomMap.get(loc2.c);
			if (topBottom == null) {
				topBottom = new Point(loc2.r, loc2.r);
				_brokenBubbleTopBottomMap.put(loc2.c, topBottom); 
			}
			else {
				if (topBottom.x > loc2.r) {
					topBottom.x = loc2.r;
				}
				else {
					topBottom.y = loc2.r;
				}
			}
		}
		
	}
	
	/**
	 * Each call moves every column that still has a hole down by one row, and returns true if any
	 * column moved. Take holes at rows 8 and 9 under bubbles in rows 0..7: the first call leaves
	 * row 9 empty, the second fills it and y climbs to row 1, and the third finds nothing above
	 * and drops the column.
	 */
	public boolean shiftBubblesDownBrokenHoleByOne() {
		boolean shifted = false;
		
		if (_brokenBubbleTopBottomMap.isEmpty())
			return shifted;
		
		Iterator<Byte> keyIter = _brokenBubbleTopBottomMap.keySet().iterator();
		
		while (keyIter.hasNext()) {
			Byte col = keyIter.next();
			Point coord= _brokenBubbleTopBottomMap.get(col);
			if (coord.y == 0 || !existBubbleOnTopOfRowInColumn(coord.y, col)) {
				// Removal goes through the iterator so the map can shrink during this loop.
				keyIter.remove();
				continue;
			}
			shifted = true;
			// move the bubbles on the top down by one.
			for (int row = coord.y - 1; row >= 0; row--) {
				// Copies every row above the hole down by one, overwriting the hole at y and
				// leaving row 0 empty.
				_board[row + 1][col] = _board[row][col];
				_board[row][col] = null;
			}
			// update the hole, it might be multiple ones. we need to fill them all.
			while (_board[coord.y][col] != null) {
				coord.y--;
			}

		}
		
		return shifted;
	}
	
	private boolean existBubbleOnTopOfRowInColumn(int row, int col) {
		// make sure there is still bubble on top of it, after the top bubbles being shifted down
		for (int row2 = row - 1; row2 >= 0; row2--) {
			if (_board[row2][col] != null)
				return true;
		}
		return false;
	}

	/**
	 * Keeps the stored row and column, so a later destroy still sees a selection.
	 */
	public void clearSelection()
	{
		_connectedBubbles.clear();
	}

	
	/**
	 * Counts whole empty rows at the top after consulting global settings and game state: a first
	 * bubble in row 3 gives 3, one in row 9 gives 7, and an empty board gives 7.
	 */
	public byte countTopEmptyRows()
	{
		// no empty top rows with the swipe UI
		if ( AppSettings.get().getActivePlayerInfo() != null && 
			 AppSettings.get().getActivePlayerInfo().isSwipeUI() ) {
			return 0;
		} else if ( GameApplication.getGameState()._gameMode == GameState.DUEL_GAME &&
				    !GameApplication.getBubbleModel().isDuelInProgress() ) {
			// duel mode without a running duel always reports the maximum
			return _collapsibleRows;
		}
		for (byte r = 0; r < _rows; r++) {
			for (byte c = 0; c < _cols; c++) {
				if (_board[r][c] != null) {
					// more than 7 rows are empty at the top. we only return 7 max
					if (r > _collapsibleRows)
						return _collapsibleRows;
					return r;
				}
			}
		}
		return _collapsibleRows;
	}
	/**
	 * Used for immediate collapse. It nulls the cell and slides the stack above it down one row,
	 * stopping at the first gap so bubbles above a gap stay put; an already empty cell is left
	 * unchanged.
	 */
	private void collapseABubble(byte r, byte c)
	{
		if (_board[r][c] == null)
			return;
		else {
			_board[r][c] = null;
		}
		for (byte r2 = (byte) (r - 1); r2 >= 0; r2--) {
			if (_board[r2][c] == null) {
				// no more above
				return;
			}
			_board[r2 + 1][c] = _board[r2][c];
			_board[r2][c] = null;
		}
	}


	/**
	 * Finds the rightmost column with an empty bottom cell, then sweeps left, moving each
	 * non-empty column into it and stepping the target left, so empty columns gather on the left.
	 * With bottoms A, -, B, -, C, B moves to column 3 and A to column 2, giving -, -, A, B, C; the
	 * next pass moves nothing and stops.
	 */
	public void consolidateBubbleHorizontally() {
		boolean changed = true;

		while (changed) {
			changed = false;
			byte nullcol = -1;
			for (byte c = (byte) (_cols - 1); c >= 0; c--) {
				if (_board[_rows - 1][c] == null) {
					nullcol = c;
					break;
				}
			}
			// every column has a bubble in the last row
			if (nullcol < 0)
				break;

			for (byte c2 = (byte) (nullcol - 1); c2 >= 0; c2--) {
				// has to consider each column
				if (_board[_rows - 1][c2] != null) {
					changed = true;
					moveColumn(c2, nullcol);
					nullcol--;
				}
			}
			if (changed == false)
				break;
		}

		_consolidationRequired = false;
	}

	/**
	 * Copies the source column bottom-up until its first empty cell. Destination cells above that
	 * height are not cleared, so the destination is expected to be empty.
	 */
	private void moveColumn(byte source, byte dest) {
		for (byte r = (byte) (_rows - 1); r >= 0; r--) {
			if (_board[r][source] == null) {
				// no more above
				break;
			}
			_board[r][dest] = _board[r][source];
			_board[r][source] = null;
		}
	}

	/**
	 * Recursive four-way flood fill: the first cell reached seeds the group's color, and the
	 * marked flag keeps each cell from being added twice. Recursion depth grows with group size,
	 * up to the board's cell count.
	 */
	private void calcConnectedBubbles(byte r, byte c)
	{
		// Out-of-range neighbors, including -1 from row or column 0, end the branch here.
		if (r < 0 || r >= _rows)
			return;
		if (c < 0 || c >= _cols)
			return;
		// has reached an empty position
		if (_board[r][c] == null)
			return;

		if (_connectedBubbles.size() == 0) {
			_connectedBubbles.add(new LocInfo(r, c, _board[r][c].color));
			_board[r][c].marked = true;
		}
		else if (_board[r][c].marked || _board[r][c].color != _connectedBubbles.get(0).color)
		{
			return;
		}
		else if (_board[r][c].color == _connectedBubbles.get(0).color)
		{
			_connectedBubbles.add(new LocInfo(r, c, _board[r][c].color));
			_board[r][c].marked = true;
		}

		// check the neighbors
		calcConnectedBubbles((byte)(r + 1), c);
		calcConnectedBubbles((byte)(r - 1), c);
		calcConnectedBubbles(r, (byte)(c + 1));
		calcConnectedBubbles(r, (byte)(c - 1));
	}

	private void clearMarker()
	{
		for (int i = 0; i < _rows; i++)
		{
			for (int j = 0; j < _cols; j++)
			{
				if (_board[i][j] != null)
					_board[i][j].marked = false;
			}
		}
	}
	/**
	 * Orders LocInfo by row only, ascending; Arrays.sort on objects is stable, so cells in the
	 * same row keep their flood-fill order.
	 */
	@Override
	public int compare(Object o1, Object o2) {
		return ((LocInfo)o1).r - ((LocInfo)o2).r;
	}
	/**
	 * A group of n scores n*(n-1): 2 bubbles give 2, 5 give 20 and 10 give 90.
	 */
	public int calPoints(int numOfBubble)
	{
		return (numOfBubble * (numOfBubble - 1));
	}
}
