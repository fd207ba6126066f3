/*
 * Drives the control dialog through its text fields' key listeners. A pressed key shows as its
 * name, and a key already in use in any of the three sets is refused. OK copies the fields into
 * the game's controls and saves them, so a new Antimony reads them back; Cancel changes nothing.
 */
import static org.junit.Assert.assertEquals;

import java.awt.Button;
import java.awt.Component;
import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Surefire points java.util.prefs at target/prefs, so these never touch the user's own settings.
 */
public class ControlsTest {

	@Before
	@After
	public void clearSavedControls() throws Exception {
		Preferences.userNodeForPackage(Antimony.class).clear();
	}

	/** Row by row (Left, Right, Down, Drop, Rotate Left, Rotate Right): single, player 1, player 2. */
	private static List<TextField> fields(ControlConfigurationDialog d) {
		List<TextField> fields = new ArrayList<>();
		for (Component c : d.getComponents())
			if (c instanceof TextField)
				fields.add((TextField) c);
		return fields;
	}

	private static void press(TextField field, int key) {
		// Only the first key listener is called, directly on this thread, with no event queue
		// involved.
		field.getKeyListeners()[0].keyPressed(TestSupport.key(field, key));
	}

	@Test
	public void keysAreStoredRefusedWhenUsedSavedOnOkAndLeftOnCancel() throws Exception {
		Antimony a = new Antimony();
		ControlConfigurationDialog d = new ControlConfigurationDialog(a);
		List<TextField> f = fields(d);
		press(f.get(0), KeyEvent.VK_Z);
		assertEquals("Z", f.get(0).getText());
		// The single-player Right key is already assigned, so Z stays.
		press(f.get(0), a.PControls.right);
		assertEquals("Z", f.get(0).getText());
		// Index 1 is player 1's Left and index 5 is player 2's Right, which then refuses Q because
		// player 1 now holds it.
		press(f.get(1), KeyEvent.VK_Q);
		String p2Right = f.get(5).getText();
		press(f.get(5), KeyEvent.VK_Q);
		assertEquals(p2Right, f.get(5).getText());
		// Until OK, presses change only the fields; the game's control still holds the arrow key.
		assertEquals(KeyEvent.VK_LEFT, a.PControls.left);

		TestSupport.choose(TestSupport.find(d, Button.class, "OK"));
		assertEquals(KeyEvent.VK_Z, a.PControls.left);
		assertEquals(KeyEvent.VK_Q, a.P1Controls.left);
		// Player 2's Right is 0 after OK, so the refused Q was never stored.
		assertEquals(0, a.P2Controls.right);
		// A new Antimony reads the keys from preferences, which shows OK also saved them.
		Antimony restarted = new Antimony();
		assertEquals(KeyEvent.VK_Z, restarted.PControls.left);
		assertEquals(KeyEvent.VK_Q, restarted.P1Controls.left);

		d = new ControlConfigurationDialog(a);
		press(fields(d).get(0), KeyEvent.VK_X);
		TestSupport.choose(TestSupport.find(d, Button.class, "Cancel"));
		assertEquals(KeyEvent.VK_Z, a.PControls.left);
	}
}
