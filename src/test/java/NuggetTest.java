/*
 * Round-trips nuggets through returnCode and the int constructor. It covers every type from MATTER
 * to COUNTDOWN and five colours, with counter 0, or counters 1 to 8 for countdown nuggets. Type,
 * colour identity and counter must all come back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.Color;

import org.junit.Test;

public class NuggetTest {

	@Test
	public void boardUpdateCodesGiveBackTypeColourAndCountdown() {
		Color[] colours = {Color.blue, Color.red, Color.yellow, Color.white, Color.black};
		for (int type = Nugget.MATTER; type <= Nugget.COUNTDOWN; type++)
			for (Color colour : colours)
				for (int counter = type == Nugget.COUNTDOWN ? 1 : 0; counter <= (type == Nugget.COUNTDOWN ? 8 : 0); counter++) {
					Nugget n = new Nugget(new Nugget(type, counter, true, colour, true).returnCode());
					String what = type + " " + colour + " " + counter;
					assertEquals(what, type, n.type);
					assertSame(what, colour, n.color);
					assertEquals(what, counter, n.counter);
				}
	}
}
