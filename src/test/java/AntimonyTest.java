/*
 * Checks the main window right after construction. It must be showing, on the network play area,
 * with Network ticked and Connect To... enabled, and every character picture must load. The three
 * play areas must pack their boards and pattern displays back to fixed sizes after being squeezed.
 * How To Play must open a window whose text holds the rules.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.TextArea;

import org.junit.Test;

public class AntimonyTest {

	@Test
	public void startsOnTheNetworkAreaWithEveryPicture() throws Exception {
		Antimony a = new Antimony();
		assertTrue(a.isShowing());
		// assertSame checks identity: the current area must be the network area object itself, not
		// an equal one.
		assertSame(a.netPlayArea, a.playArea);
		assertTrue(((CheckboxMenuItem) TestSupport.menuItem(a, "Network")).getState());
		assertTrue(!((CheckboxMenuItem) TestSupport.menuItem(a, "1 Player")).getState());
		assertTrue(TestSupport.menuItem(a, "Connect To...").isEnabled());
		// Pictures may still be loading after the constructor returns, so each width is polled;
		// Image.getWidth gives -1 until the width is known.
		for (Character c : Character.characters)
			TestSupport.waitFor("the picture of " + c.name, () -> c.pic.getWidth(null) > 0);
	}

	@Test
	public void everyPlayAreaShowsItsBoardsAndPatternsAtFullSize() throws Exception {
		Antimony a = new Antimony();
		// Laying each play area out small once must not change what its canvases prefer, so packing
		// again brings every canvas back to its own size.
		EventQueue.invokeAndWait(() -> {
			for (Container area : new Container[] {a.netPlayArea, a.singlePlayArea, a.l2PPlayArea}) {
				area.setSize(200, 200);
				area.validate();
			}
			a.pack();
		});
		// A board is 7 by 16 cells at 31 pixels each plus one, so 218 by 497; a pattern display is
		// 140 by 80.
		Dimension board = new Dimension(7 * 31 + 1, 16 * 31 + 1);
		Dimension pattern = new Dimension(140, 80);
		// Each row holds one area's two boards, then its two pattern displays, in the order the
		// index checks below expect.
		Component[][] boardsAndPatterns = {
			{a.netPlayArea.localBoard, a.netPlayArea.remoteBoard,
			 a.netPlayArea.charDisplay.localPattern, a.netPlayArea.charDisplay.remotePattern},
			{a.singlePlayArea.localBoard, a.singlePlayArea.remoteBoard,
			 a.singlePlayArea.charDisplay.localPattern, a.singlePlayArea.charDisplay.remotePattern},
			{a.l2PPlayArea.p1Board, a.l2PPlayArea.p2Board,
			 a.l2PPlayArea.charDisplay.localPattern, a.l2PPlayArea.charDisplay.remotePattern},
		};
		for (Component[] area : boardsAndPatterns) {
			assertEquals(board, area[0].getSize());
			assertEquals(board, area[1].getSize());
			assertEquals(pattern, area[2].getSize());
			assertEquals(pattern, area[3].getSize());
		}
	}

	@Test
	public void howToPlayShowsTheRules() throws Exception {
		Antimony a = new Antimony();
		TestSupport.choose(a, "How To Play");
		// The test relies on choose having run the menu listener, so the help frame is already
		// showing here.
		Frame help = null;
		for (Frame f : Frame.getFrames())
			if (f.getTitle().equals("How To Play") && f.isShowing())
				help = f;
		String text = ((TextArea) help.getComponent(0)).getText();
		assertTrue(text, text.contains("Game > Controls"));
		assertTrue(text, text.contains("antimatter"));
		// Disposing hides the frame, so a later search that checks isShowing will not match it.
		help.dispose();
	}
}
