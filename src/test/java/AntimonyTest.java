import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.CheckboxMenuItem;
import java.awt.Component;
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
		assertSame(a.netPlayArea, a.playArea);
		assertTrue(((CheckboxMenuItem) TestSupport.menuItem(a, "Network")).getState());
		assertTrue(!((CheckboxMenuItem) TestSupport.menuItem(a, "1 Player")).getState());
		assertTrue(TestSupport.menuItem(a, "Connect To...").isEnabled());
		for (Character c : Character.characters)
			TestSupport.waitFor("the picture of " + c.name, () -> c.pic.getWidth(null) > 0);
	}

	@Test
	public void everyPlayAreaShowsItsBoardsAndPatternsAtFullSize() throws Exception {
		Antimony a = new Antimony();
		// The frame may lay itself out once while smaller than its packed size; packing again
		// must bring every canvas back to its own size.
		EventQueue.invokeAndWait(() -> { a.setSize(200, 200); a.validate(); a.pack(); });
		Dimension board = new Dimension(7 * 31 + 1, 16 * 31 + 1);
		Dimension pattern = new Dimension(140, 80);
		Component[][] boardsAndPatterns = {
			{a.netPlayArea.localBoard, a.netPlayArea.remoteBoard,
			 a.netPlayArea.charDisplay.localPattern, a.netPlayArea.charDisplay.remotePattern},
			{a.singlePlayArea.localBoard, a.singlePlayArea.remoteBoard,
			 a.singlePlayArea.charDisplay.localPattern, a.singlePlayArea.charDisplay.remotePattern},
			{a.l2PPlayArea.p1Board, a.l2PPlayArea.p2Board,
			 a.l2PPlayArea.charDisplay.localPattern, a.l2PPlayArea.charDisplay.remotePattern},
		};
		// The window system may still answer the small size after pack, so wait for the last layout.
		TestSupport.waitFor("every board and pattern at its own size", () -> {
			for (Component[] area : boardsAndPatterns)
				if (!board.equals(area[0].getSize()) || !board.equals(area[1].getSize())
						|| !pattern.equals(area[2].getSize()) || !pattern.equals(area[3].getSize()))
					return false;
			return true;
		});
	}

	@Test
	public void howToPlayShowsTheRules() throws Exception {
		Antimony a = new Antimony();
		TestSupport.choose(a, "How To Play");
		Frame help = null;
		for (Frame f : Frame.getFrames())
			if (f.getTitle().equals("How To Play") && f.isShowing())
				help = f;
		String text = ((TextArea) help.getComponent(0)).getText();
		assertTrue(text, text.contains("Game > Controls"));
		assertTrue(text, text.contains("antimatter"));
		help.dispose();
	}
}
