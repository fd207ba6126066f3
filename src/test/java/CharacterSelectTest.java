/*
 * Checks the character dialog in two ways. OK sets the local character and updates the network
 * area's pattern and picture, while Cancel keeps the earlier pick. In two-player mode the dialog
 * shows twice, and the second pick becomes the remote character on the two-player area.
 */
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class CharacterSelectTest {

	@Test
	public void okPicksTheCharacterAndCancelKeepsIt() throws Exception {
		Antimony a = new Antimony();
		Character picked = Character.characters[3];
		TestSupport.selectCharacters(a, "OK", picked.name);
		assertSame(picked, a.localCharacter);
		assertSame(picked, a.netPlayArea.charDisplay.localPattern.character);
		assertSame(picked.pic, a.netPlayArea.charDisplay.localPic.pic);

		TestSupport.selectCharacters(a, "Cancel", Character.characters[5].name);
		assertSame(picked, a.localCharacter);
	}

	@Test
	public void twoPlayerModeAlsoPicksPlayerTwo() throws Exception {
		Antimony a = new Antimony();
		TestSupport.choose(a, "2 Player");
		TestSupport.selectCharacters(a, "OK", Character.characters[1].name, Character.characters[6].name);
		assertSame(Character.characters[1], a.localCharacter);
		assertSame(Character.characters[6], a.remoteCharacter);
		assertSame(Character.characters[6], a.l2PPlayArea.charDisplay.remotePattern.character);
	}
}
