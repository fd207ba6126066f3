/*
 * Holds one player's six key codes for moving, dropping and rotating a piece, plus a map from
 * display name to field that lets the settings dialog read and write any control by name through
 * reflection. Instances are cloned for editing and written back with copyFields.
 */
import java.awt.event.KeyEvent;
import java.util.LinkedHashMap;
import java.util.Map;

public class ControlConfiguration
{
    public int left;
    public int right;
    public int down;
    public int drop;
    public int rotateRight;
    public int rotateLeft;

    /**
     * Insertion order fixes the listing order: Left, Right, Down, Drop, Rotate Left, Rotate Right.
     * Values are public Field objects of this class, so one entry works on any instance.
     */
    Map nameMap = new LinkedHashMap();

    // Default the controls
    public ControlConfiguration()
    {
        // Defaults: arrow Left and Right move, L moves down, the Down arrow drops, the Up arrow
        // rotates right and K rotates left.
        this(KeyEvent.VK_LEFT,KeyEvent.VK_RIGHT,KeyEvent.VK_L,KeyEvent.VK_DOWN,KeyEvent.VK_UP,KeyEvent.VK_K);
    }

    // Set the controls
    public ControlConfiguration( int left, int right, int down,
                                int drop, int rotateRight, int rotateLeft )
    {
      super();

      this.left = left;
      this.right = right;
      this.down = down;
      this.drop = drop;
      this.rotateRight = rotateRight;
      this.rotateLeft = rotateLeft;

      try
      {
        nameMap.put("Left",getClass().getField("left"));
        nameMap.put("Right",getClass().getField("right"));
        nameMap.put("Down",getClass().getField("down"));
        nameMap.put("Drop",getClass().getField("drop"));
        nameMap.put("Rotate Left",getClass().getField("rotateLeft"));
        nameMap.put("Rotate Right",getClass().getField("rotateRight"));
      }
      catch ( NoSuchFieldException e )
      {
        e.printStackTrace();
        System.exit(1);
      }
    }

  public boolean isKeyUsed (int key )
  {
    return ( key == left || key == right || key == down
             || key == drop || key == rotateRight || key == rotateLeft );
  }

  protected Object clone ()
  {
    return new ControlConfiguration( left, right, down,
                                     drop, rotateRight, rotateLeft );
  }

  public void copyFields ( ControlConfiguration P )
  {
    left = P.left;
    right = P.right;
    down = P.down;
    drop = P.drop;
    rotateRight = P.rotateRight;
    rotateLeft = P.rotateLeft;
  }
}
