/*
 * Builds seven characters in a static initializer, plus a separate blank entry. Each character
 * pairs a Nugget pattern with a name and an image loaded from the images folder beside the class.
 * All patterns draw from three shared countdown nuggets (red, blue and yellow), so a cell's colour
 * is told by which object it holds. Many cells, within one pattern and across patterns, are
 * therefore the same instance. Lookups scan the roster either by name or by identity.
 */
import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

/**
 * Holds the fixed roster of playable characters, each with a 7-column by 4-row Nugget pattern, a
 * display name and a picture; the roster is built once in the static initializer.
 */
public class Character {

	/**
	 * Indexed [i][j] with i from 0 to 6 and j from 0 to 3; it is null only for blank.
	 */
	public Nugget[][] pattern;
	public String name;
	public String description;
	public Image pic;
	
	public static Character[] characters;
	/**
	 * Created before the static block runs, since static initializers run in textual order. Its
	 * pattern and pic are null. It is kept out of characters, so getCharacter never finds it and
	 * getCharacterIndex gives -1 for it.
	 */
	public static Character blank = new Character(null, "Not Playing", "", null);

	static {
		final Nugget r = new Nugget(Nugget.COUNTDOWN, Nugget.DEFAULT_COUNTDOWN_VALUE, true, Color.red, true);
		final Nugget b = new Nugget(Nugget.COUNTDOWN, Nugget.DEFAULT_COUNTDOWN_VALUE, true, Color.blue, true);
		final Nugget y = new Nugget(Nugget.COUNTDOWN, Nugget.DEFAULT_COUNTDOWN_VALUE, true, Color.yellow, true);
		
		// Each i starts as blue, red, yellow, blue. The second loop then overwrites i = 2 and 4
		// with all red and i = 3 with all yellow.
		Nugget[][] bbpattern = new Nugget[7][4];
		for (int i = 0; i < 7; i++) {
			bbpattern[i][0] = b;
			bbpattern[i][1] = r;
			bbpattern[i][2] = y;
			bbpattern[i][3] = b;
		}
		for (int i = 0; i < 4; i++) {
			bbpattern[2][i] = r;
			bbpattern[3][i] = y;
			bbpattern[4][i] = r;
		}
		URL bb = Character.class.getResource("images/superbbv2.gif");
		
		Nugget[][] potatoes = new Nugget[7][4];
		// j steps by two and fills cells in pairs. i = 2 and 4 get red, red. Other even i get
		// blue, yellow, giving b,y,b,y down j. Odd i get yellow, blue, giving y,b,y,b.
		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 4; j+=2) {
				if (i == 2 || i == 4) { //middle chunk
					potatoes[i][j] = r;
					potatoes[i][j+1] = r;
				} else if (i % 2 == 0) { //b/y
					potatoes[i][j] = b;
					potatoes[i][j+1] = y;
				} else {
					potatoes[i][j] = y;
					potatoes[i][j+1] = b;
				}
			}	
		}
		// Turns i = 3 from y,b,y,b into y,y,b,b.
		potatoes[3][1] = y;
		potatoes[3][2] = b;
		URL pot = Character.class.getResource("images/potatoes.gif");
		
		// Fills cells in order i then j, cycling red, blue, yellow. Since 4 is not a multiple of
		// 3, the cycle carries across i: i = 0 is r,b,y,r and i = 1 is b,y,r,b. The == checks work
		// only because r, b and y are the shared instances.
		Nugget nextColor = r;
		Nugget[][] denmark = new Nugget[7][4];
		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 4; j+=1) {
				denmark[i][j] = nextColor;
				if (nextColor == r)
					nextColor = b;
				else if (nextColor == b)
					nextColor = y;
				else if (nextColor == y)
					nextColor = r;
			}
		}
		URL dk = Character.class.getResource("images/denmark.gif");
		
		Nugget[][] year1932pattern = new Nugget[7][4];
		// Counts down from the highest value, so this pattern can't share the nugget r.
		Nugget mr = new Nugget(Nugget.COUNTDOWN, Nugget.MAX_COUNTDOWN_VALUE, true, Color.red, true);
		for(int i = 0; i < 7; i++) {
			for (int j = 0;j < 4; j++) {
				year1932pattern[i][j] = mr;
			}
		}
		URL mark = Character.class.getResource("images/1932.gif");
		
		URL mon = Character.class.getResource("images/mondrian.gif");	
		Nugget[][] mondrian = new Nugget[7][4];
		// The chained assignments set each of the 28 cells once; a cell left out would stay null.
		mondrian[0][0] = mondrian[0][3] = b;
		mondrian[0][2] = mondrian[1][1] = mondrian[1][3] = y;
		mondrian[0][1] = mondrian[1][0] = mondrian[1][2] = r;
		mondrian[2][0] = mondrian[2][1] = mondrian[2][2] = mondrian[2][3] = b;
		mondrian[3][0] = mondrian[3][1] = y;
		mondrian[3][2] = mondrian[3][3] = r;
		mondrian[4][0] = mondrian[4][1] = mondrian[6][2] = mondrian[6][3] = r;
		mondrian[5][0] = mondrian[5][2] = mondrian[4][2] = mondrian[6][0] = b;
		mondrian[5][1] = mondrian[5][3] = mondrian[4][3] = mondrian[6][1] = y;


		URL linkpic = Character.class.getResource("images/jclizard.gif");	
		// As with mondrian, the chains below set every one of the 28 cells.
		Nugget[][] link = new Nugget[7][4];
		link[0][0] = link[0][1] = link[2][2] = link[2][3] = r;
		link[0][2] = link[0][3] = link[1][0] = link[1][1] = y;
		link[1][2] = link[1][3] = link[2][0] = link[2][1] = b;
		link[3][0] = link[3][3] = link[4][2] = link[5][1] = link[6][0] = link[6][3] = y;
		link[3][2] = link[4][1] = link[5][0] = link[5][3] = link[6][2] = b;
		link[3][1] = link[4][0] = link[4][3] = link[5][2] = link[6][1] = r;		
		
				
		URL ohboy = Character.class.getResource("images/yanshi.gif");	
		Nugget[][] ohboy_pattern = new Nugget[7][4];
		// i = 0 and 6 are all red. The lines below fill i = 1 to 5, with j = 2 repeating j = 0 and
		// j = 3 repeating j = 1.
		for (int i = 0; i < 4; i++) {
			ohboy_pattern[0][i] = r;
			ohboy_pattern[6][i] = r;
		}
		ohboy_pattern[1][0] = ohboy_pattern[3][0] = ohboy_pattern[5][0] = b;
		ohboy_pattern[2][0] = ohboy_pattern[4][0] = r;
		ohboy_pattern[1][1] = ohboy_pattern[5][1] = y;
		ohboy_pattern[2][1] = ohboy_pattern[4][1] = b;
		ohboy_pattern[3][1] = r;
		ohboy_pattern[1][2] = ohboy_pattern[3][2] = ohboy_pattern[5][2] = b;
		ohboy_pattern[2][2] = ohboy_pattern[4][2] = r;
		ohboy_pattern[1][3] = ohboy_pattern[5][3] = y;
		ohboy_pattern[2][3] = ohboy_pattern[4][3] = b;
		ohboy_pattern[3][3] = r;
		
		// This index order is the order getCharacterIndex reports, and the order in which the
		// selection dialog and the label cards list characters.
		characters = new Character[7];
		characters[0] = new Character(bbpattern, "Super Bun Bun", "", Toolkit.getDefaultToolkit().createImage(bb));
		characters[1] = new Character(potatoes, "potatoes", "", Toolkit.getDefaultToolkit().createImage(pot));
		characters[2] = new Character(denmark, "The State of Denmark", "", Toolkit.getDefaultToolkit().createImage(dk));
		characters[3] = new Character(year1932pattern, "1932", "", Toolkit.getDefaultToolkit().createImage(mark));
		characters[4] = new Character(mondrian, "Piet Mondrian", "", Toolkit.getDefaultToolkit().createImage(mon));
		characters[5] = new Character(link, "jesus christ lizard", "", Toolkit.getDefaultToolkit().createImage(linkpic));
		characters[6] = new Character(ohboy_pattern, "yanshi", "", Toolkit.getDefaultToolkit().createImage(ohboy));
	}
	
	/**
	 * Keeps the given array and image themselves rather than copies, so every holder of this
	 * Character shares them.
	 */
	Character(Nugget[][] pattern, String name, String description, Image pic) {
		this.pattern = pattern;
		this.name = name;
		this.description = description;
		this.pic = pic;
	}
	
	/**
	 * Linear scan by exact, case-sensitive name that returns the first match. It returns null when
	 * no roster entry has that name, including blank's name or a null argument.
	 */
	public static Character getCharacter(String name) {
		for (int i = 0; i < characters.length; i++)
			if (characters[i].name.equals(name))
				return characters[i];
		return null;
	}

	/**
	 * Compares by identity, so only the roster objects themselves match; a Character built
	 * elsewhere with the same name gives -1.
	 */
	public static int getCharacterIndex(Character c) {
		for (int i = 0; i < characters.length; i++)
			if (characters[i] == c)
				return i;
		return -1;
	}
}
