/*
 * Models one board cell: matter, antimatter or a countdown block, with a color, a counter and
 * merge/destroy flags. It packs to and from one byte for network board updates. Bits 0–1 hold type
 * minus 1, bits 2–4 a color code, and bits 5–7 counter minus 1. It also makes random cells and
 * draws itself with AWT, caching per-size fonts for countdown digits in a shared static vector.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Random;
import java.util.Vector;

public class Nugget implements Cloneable {
    public static final int MATTER = 1,
                            ANTIMATTER = 2,
                            COUNTDOWN = 3,
                            MAX_COUNTDOWN_VALUE = 9,
                            DEFAULT_COUNTDOWN_VALUE = 5;

    /**
     * Indexed by grain size and shared by all instances; entries hold the bold font chosen for
     * that cell size.
     */
    private static Vector fontMapping = new Vector();
    private static Color countdownBg = Color.getHSBColor(0.0f, 0.0f, 0.2f);

    public int type;
    public boolean notmerged;
    public Color color;
    public boolean notdestroyed;
    public int counter;

    public Nugget() {this(MATTER, true, Color.black, true);}
    public Nugget(Color colorToUse) {this(MATTER, true, colorToUse, true);}
    public Nugget(int typeToUse, boolean notmergedToUse, Color colorToUse, boolean notdestroyedToUse) {
        type = typeToUse;
        if (type == COUNTDOWN)
            counter = DEFAULT_COUNTDOWN_VALUE;
        notmerged = notmergedToUse;
        color = colorToUse;
        notdestroyed = notdestroyedToUse;
    }
    public Nugget(int typeToUse, int counterToUse, boolean notmergedToUse, Color colorToUse, boolean notdestroyedToUse) {
        this(typeToUse, notmergedToUse, colorToUse, notdestroyedToUse);
        // Clamps only from above; smaller values are kept as given.
        if (counterToUse > MAX_COUNTDOWN_VALUE) counterToUse = MAX_COUNTDOWN_VALUE;
        counter = counterToUse;
    }

    /**
     * Example: code 0x46 gives type 2+1 = 3 (countdown), color bits 1 (blue) and counter 2+1 = 3.
     * Color codes 0, 6 and 7 become magenta. The masks keep only the wanted bits, so a negative
     * byte still gives values 0–7.
     */
    public Nugget(byte code) {
        type = (code & 3) + 1;
        if ((code & (7 << 2)) == (1 << 2))
            color = Color.blue;
        else if ((code & (7 << 2)) == (2 << 2))
            color = Color.red;
        else if ((code & (7 << 2)) == (3 << 2))
            color = Color.yellow;
        else if ((code & (7 << 2)) == (4 << 2))
            color = Color.white;
        else if ((code & (7 << 2)) == (5 << 2))
            color = Color.black;
        else
            color = Color.magenta;
        if (type == COUNTDOWN)
            counter = ((code & (7 << 5)) >> 5) + 1;
        else
            counter = 0;
        notmerged = true;
        notdestroyed = true;
    }

    /**
     * Colors are matched by reference against the Color constants; any other color leaves the
     * color bits at 0. For a counter of 0 the term (0-1)<<5 sets bits 5–7, so blue matter encodes
     * as 0xE4; the decoder ignores those bits except for countdown blocks.
     */
    public byte returnCode() {
        byte code = 0;

        code |= (type-1);
        if (color == Color.blue)
            code |= 1 << 2;
        else if (color == Color.red)
            code |= 2 << 2;
        else if (color == Color.yellow)
            code |= 3 << 2;
        else if (color == Color.white)
            code |= 4 << 2;
        else if (color == Color.black)
            code |= 5 << 2;
        code |= (counter-1) << 5;
        return code;
    }

    /**
     * When the counter runs out, the countdown block turns into plain matter.
     */
    public void decrementCounter() {
        if (counter > 0) {
            counter--;
            if (counter == 0)
                type = MATTER;
        }
    }

    /**
     * One in five is antimatter: blue, red or yellow at 1/5 each, black at 2/5. Matter is blue,
     * red or yellow at 2/7 each, white at 1/7.
     */
    public static Nugget randomNugget(Random rand) {
        Nugget working = new Nugget();

        // 1 in 5 will be an antimatter
        if (rand.nextInt(5)== 0) {
            working.type = ANTIMATTER;
            switch (rand.nextInt(5)) {
                case (0): working.color = Color.blue; break;
                case (1): working.color = Color.red; break;
                case (2): working.color = Color.yellow; break;
                default: working.color = Color.black; // default to black
            }
        }
        else { // normal matter
            switch(rand.nextInt(7)) {
                case 0: case 1: working.color = Color.blue; break;
                case 2: case 3: working.color = Color.red; break;
                case 4: case 5: working.color = Color.yellow; break;
                case 6: working.color = Color.white; break;
            }
        }
        return working;
    }

    public void draw(int x, int y, Graphics graphics) {
        draw(x, y, Antimony.GRID_SIZE, graphics, countdownBg);
    }

    public void draw(int x, int y, int grainSize, Graphics graphics) {
        draw(x, y, grainSize, graphics, countdownBg);
    }

    /**
     * x and y are grid cells, scaled by grainSize to pixels. Countdown blocks get a filled
     * background, a double outline and their counter digit.
     */
    public void draw(int x, int y, int grainSize, Graphics graphics, Color bg) {
        switch (type) {
            case MATTER:
                graphics.setColor(color);
                graphics.fillRect(x * grainSize, y * grainSize, grainSize, grainSize);
                break;
            case ANTIMATTER:
                graphics.setColor(color);
                graphics.fillOval(x * grainSize, y * grainSize, grainSize, grainSize);
                break;
            case COUNTDOWN:
                // draw background color
                graphics.setColor(bg);
                graphics.fillRect(x * grainSize, y * grainSize, grainSize-1, grainSize-1);

                // draw foreground color
                graphics.setColor(color);
                graphics.drawRect(x * grainSize, y * grainSize, grainSize-1, grainSize-1);

                graphics.drawRect(x * grainSize+1, y * grainSize+1, grainSize-3, grainSize-3);

                int i;

                // enlarge vector to needed size
                if (fontMapping.size() < grainSize+1)
                    fontMapping.setSize(grainSize+1);

                // if not yet cached, determine and cache largest font that fits in square for this grain size
                if (fontMapping.elementAt(grainSize) == null) {
                    // Takes the largest bold size whose ascent fits in grainSize-3 pixels: the
                    // first size too tall is stepped back by one. A 20-pixel cell allows an ascent
                    // of 17.
                    for (i = 1; i < 1000; i++) {
                        FontMetrics metrics = graphics.getFontMetrics(new Font(null, Font.BOLD, i));
                        if (metrics.getAscent() > grainSize-3) {
                            i--;
                            break;
                        }
                    }
                    fontMapping.setElementAt(new Font(null, Font.BOLD, i), grainSize);
                }
                // The digit is centered using the width of "8", with its baseline 4 pixels above
                // the cell's bottom edge.
                graphics.setFont((Font) fontMapping.elementAt(grainSize));

                // draw the number
                graphics.drawString(Integer.toString(counter), (x * grainSize+1) + (grainSize - 1 - graphics.getFontMetrics().stringWidth("8"))/2, (1+y) * grainSize - 4);
                break;
        }
    }

    /**
     * Shallow copy: the Color reference is shared, which is harmless because Color is immutable.
     */
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException cnse) {
            cnse.printStackTrace();
            System.exit(1);
        }
        return o;
    }
}
