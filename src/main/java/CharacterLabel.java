/*
 * Holds one centred label per roster character, plus blank, in a CardLayout keyed by name, each
 * prefixed with s; callers switch labels by showing a name.
 */
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Label;

public class CharacterLabel extends Container {
	
	CharacterLabel(String s) {
		super();
		setLayout(new CardLayout());
		for (int i = 0; i < Character.characters.length; i++)
			add(new Label(s + Character.characters[i].name, Label.CENTER), Character.characters[i].name);
		add(new Label(s + Character.blank.name, Label.CENTER), Character.blank.name);
		validate();
	}
	
}
