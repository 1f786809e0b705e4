/*
 * Pins down the BubbleModel rules on small hand-built boards: finding and scoring a group, falling
 * and closing columns, the animated break matching the immediate one, the game-over scan, one-step
 * undo, and rows taken from the board's length. Every board starts as board()'s two-colour
 * pattern, where no two neighbours match, so only the recoloured cells can form groups.
 */
package cyvatro.bubble.breaker.dual;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cyvatro.bubble.breaker.dual.model.BubbleModel;
import cyvatro.bubble.breaker.dual.model.LocInfo;

/** The rules of model/BubbleModel that the games rest on. */
@RunWith(RobolectricTestRunner.class)
public class BubbleModelTest {

	/** A 13 x 11 board in two colours, no two neighbours alike, with the given cells recoloured ("r,c=color"). */
	static BubbleModel board(String... cells) {
		// The 13 x 11 cells are stored row by row, so index i is row i / 11 and column i % 11.
		char[] digits = new char[13 * 11];
		for (int i = 0; i < digits.length; i++) {
			// (row + column) % 2 alternates along both rows and columns: (0,0) is '0', while (0,1)
			// and (1,0) are '1'.
			digits[i] = (char) ('0' + (i / 11 + i % 11) % 2);
		}
		for (String cell : cells) {
			String[] t = cell.split("[,=]");
			// Each spec splits on ',' and '=' into three parts, so "6,5=2" writes '2' at index 6 *
			// 11 + 5 = 71.
			digits[Integer.parseInt(t[0]) * 11 + Integer.parseInt(t[1])] = t[2].charAt(0);
		}
		BubbleModel model = new BubbleModel((byte) 13, (byte) 11);
		model.setBoard(new String(digits));
		return model;
	}

	static byte[][] colors(BubbleModel model) {
		return LocalGameTest.colors(model);
	}

	@Test
	public void aGroupIsItsConnectedBubblesOfOneColourAndScoresNTimesNMinusOne() {
		// (5,5), (6,5) and (6,6) touch one another. (7,7) touches only cells of colour 1, so it
		// stays a lone bubble.
		BubbleModel model = board("5,5=2", "6,5=2", "6,6=2", "7,7=2");
		ArrayList<LocInfo> group = model.getConnectedBubble((byte) 6, (byte) 6);
		assertEquals(3, group.size());
		// ordered by row, top first
		assertEquals(5, group.get(0).r);
		assertEquals(6, group.get(2).r);
		// A lone bubble gives an empty group, both for the recoloured (7,7) and for the untouched
		// corner.
		assertEquals(0, model.getConnectedBubble((byte) 7, (byte) 7).size());
		assertEquals(0, model.getConnectedBubble((byte) 0, (byte) 0).size());

		model.getConnectedBubble((byte) 5, (byte) 5);
		// Three bubbles score 3 * (3 - 1) = 6, and the tapped cell is recorded as "row.col.".
		assertEquals(6, model.desctroyTheConnectedBubbles(false));
		assertEquals(6, model.getGameScore());
		assertEquals("5.5.", model.getSelectionSequence());
		// Consistent with n * (n - 1) for n = 10: 10 * 9 = 90.
		assertEquals(90, model.calPoints(10));
	}

	@Test
	public void bubblesFallIntoTheHolesAndEmptyColumnsCloseToTheRight() {
		// The whole column 10 in colour 2 forms one group of 13, worth 13 * 12 = 156.
		String[] column10 = new String[13];
		for (int r = 0; r < 13; r++) {
			column10[r] = r + ",10=2";
		}
		// A vertical pair at rows 11 and 12 of column 3. Breaking it drops every bubble above it
		// by two rows and leaves -1, empty, in the top two cells.
		BubbleModel model = board("11,3=3", "12,3=3");
		byte[][] before = colors(model);
		model.getConnectedBubble((byte) 12, (byte) 3);
		model.desctroyTheConnectedBubbles(false);
		byte[][] after = colors(model);
		for (int r = 2; r < 13; r++) {
			assertEquals(before[r - 2][3], after[r][3]);
		}
		assertEquals(-1, after[0][3]);
		assertEquals(-1, after[1][3]);

		model = board(column10);
		before = colors(model);
		model.getConnectedBubble((byte) 0, (byte) 10);
		assertEquals(156, model.desctroyTheConnectedBubbles(false));
		after = colors(model);
		// With column 10 emptied, every column shifts one place right and column 0 becomes empty.
		for (int r = 0; r < 13; r++) {
			assertEquals(-1, after[r][0]);
			for (int c = 1; c < 11; c++) {
				assertEquals(before[r][c - 1], after[r][c]);
			}
		}
	}

	@Test
	public void theFallAnimationEndsOnTheSameBoardAsAnImmediateBreak() {
		// An L of four colour-2 bubbles around (4,4), plus all of column 0 in colour 3. The first
		// move leaves holes for bubbles above to fall into. The second empties a whole column, so
		// nothing falls and steps may stay 0.
		String[] cells = { "3,4=2", "4,4=2", "5,4=2", "5,5=2", "12,0=3", "11,0=3", "10,0=3", "9,0=3", "8,0=3",
				"7,0=3", "6,0=3", "5,0=3", "4,0=3", "3,0=3", "2,0=3", "1,0=3", "0,0=3" };
		for (String[] move : new String[][] { { "4", "4" }, { "0", "0" } }) {
			BubbleModel immediate = board(cells);
			BubbleModel animated = board(cells);
			byte r = Byte.parseByte(move[0]);
			byte c = Byte.parseByte(move[1]);
			immediate.getConnectedBubble(r, c);
			immediate.desctroyTheConnectedBubbles(false);
			animated.getConnectedBubble(r, c);
			animated.desctroyTheConnectedBubbles(true);
			assertTrue(animated.isConsolidationRequired());
			assertFalse(animated.isGameOver());
			assertEquals(-1, animated.getColor(r, c));
			int steps = 0;
			// Each call moves bubbles down one row, and the loop runs until the call returns
			// false.
			while (animated.shiftBubblesDownBrokenHoleByOne()) {
				steps++;
			}
			animated.consolidateBubbleHorizontally();
			assertFalse(animated.isConsolidationRequired());
			assertTrue(steps > 0 || c == 0);
			// Both paths must end on the same colours and the same score.
			assertArrayEquals(colors(immediate), colors(animated));
			assertEquals(immediate.getGameScore(), animated.getGameScore());
		}
	}

	@Test
	public void theGameIsOverOnlyWhenNoTwoNeighboursShareAColour() {
		assertTrue(board().isGameOver());
		// the pairs the scan reaches last: in the top row, and in the leftmost column
		assertFalse(board("0,3=2", "0,4=2").isGameOver());
		assertFalse(board("4,0=2", "5,0=2").isGameOver());
		// A pair in the middle of the board, which the scan meets before the last cells.
		assertFalse(board("9,6=2", "9,7=2").isGameOver());

		// The top-row pair breaks with nothing above it to fall in, which leaves no matching
		// neighbours and so ends the game.
		BubbleModel model = board("0,3=2", "0,4=2");
		model.getConnectedBubble((byte) 0, (byte) 3);
		model.desctroyTheConnectedBubbles(false);
		assertTrue(model.isGameOver());
	}

	@Test
	public void undoRestoresTheLastBreakOnly() {
		// The colour-2 pair at (12,0) and (12,1) scores 2, and the colour-3 triple at (12,5..7)
		// scores 6.
		BubbleModel model = board("12,0=2", "12,1=2", "12,5=3", "12,6=3", "12,7=3");
		byte[][] start = colors(model);
		int twos = model.getBubblesCounter()[2];
		// Without an earlier backup there is nothing to restore.
		assertFalse(model.restore());

		// backup must come before a break for restore to undo it; restore brings back the colours,
		// the score and the per-colour bubble counter.
		model.backup();
		model.getConnectedBubble((byte) 12, (byte) 0);
		model.desctroyTheConnectedBubbles(false);
		assertTrue(model.restore());
		assertArrayEquals(start, colors(model));
		assertEquals(0, model.getGameScore());
		assertEquals(twos, model.getBubblesCounter()[2]);

		model.backup();
		model.getConnectedBubble((byte) 12, (byte) 0);
		model.desctroyTheConnectedBubbles(false);
		byte[][] afterFirst = colors(model);
		assertEquals(twos - 2, model.getBubblesCounter()[2]);
		model.backup();
		model.getConnectedBubble((byte) 12, (byte) 6);
		model.desctroyTheConnectedBubbles(false);
		assertEquals(2 + 6, model.getGameScore());

		// After two backups, a restore returns only to the state after the first break. A second
		// restore then fails, so just one level is kept.
		assertTrue(model.restore());
		assertArrayEquals(afterFirst, colors(model));
		assertEquals(2, model.getGameScore());
		assertEquals("12.0.", model.getSelectionSequence());
		assertFalse(model.restore());
	}

	@Test
	public void theBoardSizeFollowsTheLengthOfItsDigits() {
		BubbleModel model = new BubbleModel((byte) 13, (byte) 11);
		// 132 digits / 11 columns = 12 rows and 165 / 11 = 15 rows, whatever row count was given
		// to the constructor.
		model.setBoard(new String(new char[132]).replace('\0', '1'));
		assertEquals(12, model.getRows());
		model.setBoard(new String(new char[165]).replace('\0', '1'));
		assertEquals(15, model.getRows());
		assertEquals(165, model.getBubblesCounter()[1]);
	}
}
