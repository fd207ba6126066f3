/*
 * Stacks a side panel in one column, each item on its own GridBag row: local pattern, local
 * picture, local label, then remote label, remote picture and remote pattern. Both pictures and
 * both patterns start from antimony's current local and remote characters, which must therefore be
 * set before construction. refresh() later swaps in the current characters by resetting each
 * picture, pattern and label card, then redraws. setDoubleBuffered() must run before
 * preloadPics(), because preloadPics() draws through remotePic's buffers.
 */
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class CharacterDisplay extends Container {
	
	Antimony antimony;
	boolean local;
	
	public PatternDisplay localPattern;
	public RemotePatternDisplay remotePattern;
	public CharacterLabel remotePatternLabel, localPatternLabel;
	public CharacterPic remotePic, localPic;
	
	public CharacterDisplay(Antimony a, int w, int h) {
		this(a, w, h, false);	
	}
	
	public CharacterDisplay(Antimony a, int w, int h, boolean local) {
		super();
		antimony = a;
		this.local = local;
		
		remotePattern = new RemotePatternDisplay(antimony, antimony.remoteCharacter, Antimony.NUM_COLS, Antimony.PATTERN_HEIGHT, 20);
		
		// With local true, the local side uses RemotePatternDisplay just like the remote side;
		// otherwise it uses a plain PatternDisplay.
		if (local)
			localPattern = new RemotePatternDisplay(antimony, antimony.localCharacter, Antimony.NUM_COLS, Antimony.PATTERN_HEIGHT, 20);
		else
			localPattern = new PatternDisplay(antimony, antimony.localCharacter, Antimony.NUM_COLS, Antimony.PATTERN_HEIGHT, 20);

		localPatternLabel = new CharacterLabel("You: ");
		remotePatternLabel = new CharacterLabel("Them: ");
		
		// Both pictures are square, with each side equal to the local pattern's width.
		localPic = new CharacterPic(localPattern.getWidth() , localPattern.getWidth(), antimony.localCharacter.pic);
		remotePic = new CharacterPic(localPattern.getWidth() , localPattern.getWidth(), antimony.remoteCharacter.pic);
		
		setLayout(new GridBagLayout());
		GridBagConstraints g = new GridBagConstraints();
		// REMAINDER ends each row after one component, which gives the vertical stack.
		g.gridwidth = GridBagConstraints.REMAINDER;
		
		setFont(new Font("Helvetica", Font.BOLD, 10));
		setForeground(Color.white);
		
		g.weighty = 1.0;

		g.insets = new Insets(2,10,1,10);
		add(localPattern, g);
		
		//add local and remote display
		g.insets = new Insets(1,10,0,10);
		add(localPic, g);
		
		g.insets = new Insets(0,0,0,0);
		add(localPatternLabel, g);
		
		g.insets = new Insets(0,0,0,0);
		add(remotePatternLabel, g);
		
		g.insets = new Insets(0,10,1,10);
		add(remotePic, g);
		
		g.insets = new Insets(1,10,2,10);
		add(remotePattern, g);
		// Keys go to the play area's panel, so a click in here must not take the focus from it.
		for (Component c : getComponents())
			c.setFocusable(false);
		
		// The extra 20 matches the 10-pixel left and right insets used above; the h argument sets
		// the height.
		setSize(localPattern.getWidth()+20, h);
	}
	
	/**
	 * Draws each roster picture, and blank's, once into the back buffer without showing it, so the
	 * images start loading ahead of a character change. It leaves remotePic.pic on blank until
	 * refresh sets it.
	 */
	void preloadPics() {
		for (int i = 0; i < Character.characters.length; i++)
			remotePic.preload(Character.characters[i].pic);
		remotePic.preload(Character.blank.pic);
	}
	
	public void setDoubleBuffered() {
		localPattern.setDoubleBuffered();
		remotePattern.setDoubleBuffered();
		localPic.setDoubleBuffered();
		remotePic.setDoubleBuffered();
	}
	
	public void redraw() {
		localPattern.redraw();
		remotePattern.redraw();
		repaint();
	}
	
	/**
	* Updates pictures, patterns and labels to the current characters.
	*/
	public void refresh() {
		CardLayout cl;

		//Change remote character/character label
		cl = (CardLayout)(remotePatternLabel.getLayout());
		// With neither a network game nor a second local player, the remote side shows the blank
		// character.
		if (antimony.isMultiplayer() || antimony.is2Player()) {
			remotePic.pic = antimony.remoteCharacter.pic;
			remotePattern.character = antimony.remoteCharacter;
			// Card keys are character names, matching the keys CharacterLabel adds.
			cl.show(remotePatternLabel, antimony.remoteCharacter.name);
			remotePic.redraw();
		} else {
			remotePic.pic = Character.blank.pic;
			remotePattern.character = Character.blank;
			cl.show(remotePatternLabel, Character.blank.name);
			remotePic.redraw();
		}
		
		//Change local character/character label
		cl = (CardLayout)(localPatternLabel.getLayout());
		localPic.pic = antimony.localCharacter.pic;
		localPattern.character = antimony.localCharacter;		
		cl.show(localPatternLabel, antimony.localCharacter.name);
		localPic.redraw();
		
		//redraw
		validate();
		redraw();
	}
}
