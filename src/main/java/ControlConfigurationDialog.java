/*
 * Modal dialog that edits three control sets side by side: single player, and player 1 and player
 * 2 of local two-player. It works on clones of the live configurations, so edits take effect only
 * when OK copies them back and saves preferences; Cancel and closing the window hide it and drop
 * the edits. Each key cell is a read-only text field, and one shared key listener uses two maps to
 * find the configuration and field behind the cell, then writes the pressed key code reflectively.
 */
import java.awt.Button;
import java.awt.CheckboxGroup;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ControlConfigurationDialog extends Dialog
{
  private Antimony antimony;
  private CheckboxGroup cbg;
  private Button okButton;
  private Button cancelButton;
  private Button defaultsButton;
  private Character charSelected;

  private ControlConfiguration P;
  private ControlConfiguration P1;
  private ControlConfiguration P2;

  /**
   * Both maps are keyed by text field: objectMap gives the configuration the cell edits, and
   * fieldMap gives the Field within it.
   */
  private Map objectMap = new HashMap();
  private Map fieldMap = new HashMap();


  ControlConfigurationDialog ( Antimony a )
  {
    super(a, "Configure Controls",true);

    antimony = a;
    setResizable(false);

    P = (ControlConfiguration)antimony.PControls.clone();
    P1 = (ControlConfiguration)antimony.P1Controls.clone();
    P2 = (ControlConfiguration)antimony.P2Controls.clone();

    okButton = new Button("OK");
    cancelButton = new Button("Cancel");

    okButton.addActionListener (
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          antimony.PControls.copyFields(P);
          antimony.P1Controls.copyFields(P1);
          antimony.P2Controls.copyFields(P2);

          // copyFields changes values inside the live objects the game already holds rather than
          // replacing them, and preferences are saved only after all three are updated.
          antimony.putPreferences();
          hide();
        }
      }
    );

    cancelButton.addActionListener (
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          hide();
        }
      }
    );

    addWindowListener(
      new WindowAdapter()
      {
        public void windowClosing(WindowEvent e) {
          hide();
        }
      }
    );

    KeyListener key_listener =
      new KeyListener()
      {
        public void keyTyped ( KeyEvent ke )
        {
        }

        public void keyReleased ( KeyEvent ke )
        {
        }

        public void keyPressed ( KeyEvent ke )
        {
          TextField t = (TextField)ke.getComponent();
          int kc = ke.getKeyCode();

          // Identity check: single-player keys clash only with each other, while players 1 and 2
          // share one keyboard, so a key held by either of them is refused. Pressing a cell's own
          // current key is refused too, leaving it unchanged.
          if ( objectMap.get(t) == P )
          {
            if ( P.isKeyUsed(kc) ) return;
          }
          else if ( P1.isKeyUsed(kc) || P2.isKeyUsed(kc) )
            return;

          try
          {
            ((Field)fieldMap.get(t)).setInt(objectMap.get(t),kc);
            t.setText(KeyEvent.getKeyText(kc));
          }
          catch ( IllegalAccessException e )
          {
            e.printStackTrace();
            System.exit(1);
          }
        }
      };


    // Rows are two headers, one per control and one for the buttons; each control row holds a
    // label and a field for each of the three sets, six cells. With six controls that is nine
    // rows.
    setLayout(new GridLayout(2 + P.nameMap.size() + 1,6,10,5));

    add(new Label("Single Player"));
    add(new Label(""));
    add(new Label("Local 2 Player"));
    add(new Label(""));
    add(new Label(""));
    add(new Label(""));

    add(new Label("Your Controls"));
    add(new Label(""));
    add(new Label("Player 1"));
    add(new Label(""));
    add(new Label("Player 2"));
    add(new Label(""));

    Iterator i = P.nameMap.entrySet().iterator();
    Iterator j = P1.nameMap.entrySet().iterator();
    Iterator k = P2.nameMap.entrySet().iterator();

    // Only j is tested, but i and k advance in step, because all three maps are built by the same
    // constructor with the same six entries in the same order.
    while ( j.hasNext() )
    {
      try
      {
        Map.Entry e = (Map.Entry)i.next();

        add(new Label((String)e.getKey()));

        // The cell starts with the readable name of the key currently stored in the edited clone.
        TextField t = new TextField(KeyEvent.getKeyText(((Field)e.getValue()).getInt(P)));

        t.setEditable(false);
        t.addKeyListener(key_listener);

        objectMap.put(t,P);
        fieldMap.put(t, e.getValue());
        add(t);

        e = (Map.Entry)j.next();
        add(new Label((String)e.getKey()));

        t = new TextField(KeyEvent.getKeyText(((Field)e.getValue()).getInt(P1)));

        t.setEditable(false);
        t.addKeyListener(key_listener);

        objectMap.put(t,P1);
        fieldMap.put(t, e.getValue());
        add(t);

        e = (Map.Entry)k.next();
        add(new Label((String)e.getKey()));

        t = new TextField(KeyEvent.getKeyText(((Field)e.getValue()).getInt(P2)));

        t.setEditable(false);
        t.addKeyListener(key_listener);

        objectMap.put(t,P2);
        fieldMap.put(t, e.getValue());
        add(t);
      }
      catch ( IllegalAccessException e )
      {
        e.printStackTrace();
        System.exit(1);
      }
    }

    add(okButton);
    add(cancelButton);

    pack();
  }
}
