/*
 * Builds the main game window: a frame with Game, Game Mode and Help menus and a card layout
 * holding three play areas (network, local two-player, single-player). One of these areas is
 * current in playArea, and a mode switch makes it the frame's key listener. Menu handlers change
 * the shared flags started, paused, multiplayer, local2player and mode, then call setMenuLabels so
 * that menu labels, enabled states and mode checkmarks follow those flags. The network thread's
 * results come back through the public cb methods, which update the menus and the current area.
 * Key bindings for the three control sets are read from user preferences before anything else is
 * built.
 */
import java.awt.CardLayout;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.prefs.Preferences;

public class Antimony extends Frame
{

	// Game parameters

		public static final int GRID_SIZE = 31;
		public static final int NUM_COLS = 7;
		public static final int NUM_ROWS = 16;
		/**
		 * Derived field size: 7 × 31 = 217 wide and 16 × 31 = 496 high.
		 */
		public static final int FIELD_WIDTH = NUM_COLS*GRID_SIZE;
		public static final int FIELD_HEIGHT = NUM_ROWS*GRID_SIZE;
		public static final int BLOCK_DROP_INCREMENT = 1000;
		public static final int PATTERN_HEIGHT = 4;
		public static final int DEFAULT_COUNTDOWN = 5;

		/**
		 * Not final because main sets it when the first argument is "debug". This happens only
		 * after the window has been constructed, so code run during construction sees false.
		 */
		public static boolean DEBUG = false;
		public static final boolean DEBUGALOT = false;

	// Main objects

		private MenuBar mb;
			private Menu mGame;
				private MenuItem miWaitForConnection;
				private MenuItem miConnectDisconnect;
				private MenuItem miQuit;
				private MenuItem miControls;
				private MenuItem miCharSelect;
				private MenuItem miStartStop;
				private MenuItem miPauseUnpause;
			private Menu mGameMode;
				private CheckboxMenuItem mi1Player;
				private CheckboxMenuItem mi2Player;
				private CheckboxMenuItem miNetwork;
			private Menu mHelp;
				private MenuItem miHowToPlay;
	public LocalBoard localBoard;
	public RemoteBoard remoteBoard;
	public ChatArea chatArea;
	public InfoDisplay infoDisplay;
	public CharacterDisplay charDisplay;
	/**
	 * A new dialog is created for each connect attempt. cbConnected and cbConnectTimedOut hide it,
	 * which releases the connect handler blocked in waitForCancel.
	 */
	private CancelDialog connectingDialog;
	public NetworkThread networkThread;
	/**
	 * The current area, and the only one that menu actions, pause, start and callbacks reach. Mode
	 * switches swap the key listener from the old value to the new one.
	 */
	public PlayArea playArea;
	public NetworkPlayArea netPlayArea;
	public Local2PPlayArea l2PPlayArea;
	public SinglePlayerPlayArea singlePlayArea;

	// Preferences
		ControlConfiguration PControls;
		/**
		 * PControls is stored under the network-mode preference keys and has arrow, space, A and S
		 * defaults. P1Controls and P2Controls are the local two-player sets, and they default to 0
		 * until they are set and saved.
		 */
		ControlConfiguration P1Controls;
		ControlConfiguration P2Controls;

	// Network parameters
		public Character localCharacter = Character.characters[0];
		/**
		 * In local two-player mode this is player 2's choice from the character menu. In network
		 * mode it starts as the first character.
		 */
		public Character remoteCharacter = Character.characters[0];
		private boolean local2player = false;	// if true, then the game is 2-player
		/**
		 * Read through both isMultiplayer and isConnected; there is no separate connected flag.
		 */
		private boolean multiplayer = false;	// if true, then the game is in multiplayer mode
		private boolean listening = false;		// if true, then this computer is listening for an incoming connection

	// Game Mode
		private boolean started = false;		// is the player playing?
		/**
		 * Only meaningful while started: setMenuLabels disables Pause otherwise, and mode switches
		 * and disconnects clear both flags together.
		 */
		private boolean paused = false;			// is the player paused?

		// modes of gameplay
			public static final int ONEP_MODE = 1;
			public static final int TWOP_MODE = 2;
			public static final int NETWORK_MODE = 3;

		/**
		 * Must match the play area shown. The constructor shows "net" first, so this starts at
		 * NETWORK_MODE.
		 */
		public int mode = NETWORK_MODE;

	/**
	 * The constructor already shows the window, so the debug flag and the second show come after
	 * it is on screen.
	 */
	public static void main(String[] args)
	{
		Antimony m = new Antimony();
		m.toFront();
		if(args.length > 0)
			if(args[0].equals("debug"))
			{
				DEBUG = true;
				System.out.println("debugging on");
			}
		m.show();
	}

	/**
	 * Order matters. Preferences are loaded into the three control sets first, and setMenuLabels
	 * runs only after every menu item it touches exists.
	 */
	public Antimony()
	{
		PControls = new ControlConfiguration();
		P1Controls = new ControlConfiguration();
		P2Controls = new ControlConfiguration();
		getPreferences();
		networkThread = new NetworkThread(this);

		// Create menu
			mb = new MenuBar();
				mGame = new Menu("Game");
					miWaitForConnection = new MenuItem("Wait For Connection", new MenuShortcut('W'));
					miConnectDisconnect = new MenuItem("Connect");
					// Both labels start empty and are filled by setMenuLabels a few lines below,
					// from started and paused.
					miStartStop = new MenuItem("", new MenuShortcut('S'));
					miPauseUnpause = new MenuItem("");
					miControls = new MenuItem("Controls");
					miCharSelect = new MenuItem("Character Select");
					miQuit = new MenuItem("Quit", new MenuShortcut('Q'));
					mGame.add(miWaitForConnection);
					mGame.add(miConnectDisconnect);
					mGame.add(miStartStop);
					mGame.add(miPauseUnpause);
					mGame.add(miControls);
					mGame.add(miCharSelect);
					mGame.addSeparator();
					mGame.add(miQuit);
				mb.add(mGame);
				mGameMode = new Menu("Game Mode");
					mi1Player = new CheckboxMenuItem("1 Player");
					mi2Player = new CheckboxMenuItem("2 Player");
					miNetwork = new CheckboxMenuItem("Network");
					mGameMode.add(mi1Player);
					mGameMode.add(mi2Player);
					mGameMode.add(miNetwork);
				mb.add(mGameMode);
				mHelp = new Menu("Help");
					miHowToPlay = new MenuItem("How To Play");
					mHelp.add(miHowToPlay);
				mb.add(mHelp);
		// With the starting state this gives "Start", a disabled "Pause", "Connect To..." with
		// shortcut C, and a checked Network item.
		setMenuLabels();
		setMenuBar(mb);
		setLayout(new CardLayout());
		// Create parent objects
			setBackground(Color.DARK_GRAY);
			l2PPlayArea = new Local2PPlayArea(this);
			netPlayArea = new NetworkPlayArea(this);
			singlePlayArea = new SinglePlayerPlayArea(this);
			// CardLayout shows the first card added, which is "net", so playArea and mode start
			// consistent with the visible card.
			playArea = netPlayArea;
			add(netPlayArea, "net");
			add(l2PPlayArea, "2P");
			add(singlePlayArea, "1P");
			validate();
			// pack sizes the frame to the largest card's preferred size, so switching cards later
			// does not need a larger window.
			pack();
			l2PPlayArea.setDoubleBuffered();
			l2PPlayArea.setFocusable(true);
			l2PPlayArea.requestFocus();
			netPlayArea.setDoubleBuffered();
			netPlayArea.setFocusable(true);
			netPlayArea.requestFocus();
			singlePlayArea.setDoubleBuffered();
			singlePlayArea.setFocusable(true);
			singlePlayArea.requestFocus();
		// Create listeners
			addWindowListener(new WindowAdapter()
				{
					public void windowClosing(WindowEvent windowEvent)
					{
						Quit();
					}
				}
			);
			miNetwork.addItemListener(new ItemListener()
				{
					// Clicking the already checked item unchecks it and still runs this handler.
					// The switch is redone, and setMenuLabels restores the checkmarks from mode.
					// Unlike the local modes, this switch leaves any connection and the
					// multiplayer flag alone.
					public void itemStateChanged(ItemEvent itemEvent)
					{
						local2player = false;
						// The old area is stopped before the card changes, so no game keeps
						// running behind a hidden card.
						playArea.stop();
						started = paused = false;
						((CardLayout)getLayout()).show(Antimony.this, "net");
						validate();
						pack();
						// The frame passes keys to the current area only, so the old area's
						// listener goes before the new one is added.
						removeKeyListener(playArea);
						playArea = netPlayArea;
						mode = NETWORK_MODE;
						addKeyListener(playArea);
						playArea.setDoubleBuffered();
						playArea.setFocusable(true);
						playArea.requestFocus();
						setMenuLabels();
					}
				}
			);
			mi1Player.addItemListener(new ItemListener()
				{
					public void itemStateChanged(ItemEvent itemEvent)
					{
						// Local modes end a connection first, telling the peer, then clear the
						// multiplayer flag. That call refreshes the character display of the area
						// that is still current.
						if(isMultiplayer())
							networkThread.tsDisconnect();
						setMultiplayer(false);
						local2player = false;
						playArea.stop();
						started = paused = false;
						((CardLayout)getLayout()).show(Antimony.this, "1P");
						validate();
						pack();
						removeKeyListener(playArea);
						playArea = singlePlayArea;
						mode = ONEP_MODE;
						addKeyListener(playArea);
						playArea.setDoubleBuffered();
						playArea.setFocusable(true);
						playArea.requestFocus();
						// Refreshes the new area's character display; the setMultiplayer call
						// above refreshed the old one.
						playArea.charDisplayRefresh();
						setMenuLabels();
					}
				}
			);
			mi2Player.addItemListener(new ItemListener()
				{
					public void itemStateChanged(ItemEvent itemEvent)
					{
						if(isMultiplayer())
							networkThread.tsDisconnect();
						setMultiplayer(false);
						// Setting this makes is2Player true, which makes the character menu ask
						// for a second character.
						local2player = true;
						playArea.stop();
						started = paused = false;
						((CardLayout)getLayout()).show(Antimony.this, "2P");
						validate();
						pack();
						removeKeyListener(playArea);
						playArea = l2PPlayArea;
						mode = TWOP_MODE;
						addKeyListener(playArea);
						playArea.setDoubleBuffered();
						playArea.setFocusable(true);
						playArea.requestFocus();
						playArea.charDisplayRefresh();
						setMenuLabels();
					}
				}
			);
			miPauseUnpause.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent actionEvent)
					{
						// The item is disabled unless a game is started, so this toggle runs only
						// during a game.
						if(paused)
						{
							paused = false;
							playArea.unpause();
						}
						else
						{
							paused = true;
							playArea.pause();
						}
						setMenuLabels();
					}
				}
			);
			miWaitForConnection.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent actionEvent)
					{
						// The label itself records whether the program is waiting. Connect is
						// disabled while waiting, so an outgoing connect cannot start at the same
						// time. cbConnected and cbDisconnected reset this label.
						if(miWaitForConnection.getLabel().equals("Wait For Connection"))
						{
							miConnectDisconnect.setEnabled(false);
							miWaitForConnection.setLabel("Stop Waiting");
							networkThread.tsWaitForConnection();
						}
						else
						{
							networkThread.tsStopWaitingForConnection();
							miWaitForConnection.setLabel("Wait For Connection");
							miConnectDisconnect.setEnabled(true);
						}
					}
				}
			);
			miConnectDisconnect.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent actionEvent)
					{
						// A connected click disconnects. Otherwise the address dialog runs, and a
						// null address means no attempt is made; the cancel dialog is then
						// disposed without being shown.
						if(isMultiplayer())
						{
							networkThread.tsDisconnect();
							miConnectDisconnect.setLabel("Connect");
						}
						else
						{
							ConnectToDialog cd = new ConnectToDialog(Antimony.this, miConnectDisconnect.getLabel());
							String address = cd.getAddress();
							cd.dispose();
							connectingDialog = new CancelDialog(Antimony.this, "Connecting to " + address);
							if(address != null)
							{
								try{
									// getByName resolves the name here, on the menu event thread,
									// and throws UnknownHostException for a name it cannot
									// resolve.
									networkThread.tsConnect(InetAddress.getByName(address));
									// The connection may already be up before the modal dialog
									// opens; in that case the dialog is skipped. An unknown host
									// starts no connection, so it skips the dialog too.
									if(!isMultiplayer())
										if(connectingDialog.waitForCancel())	// true if this has been canceled
										{
											networkThread.tsStopConnecting();
										}
								}
								catch(UnknownHostException e)
								{
									playArea.chatAreaDisplayInfo("Unknown host " + address);
								}
							}
							connectingDialog.dispose();
						}
					}
				}
			);
			miStartStop.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent actionEvent)
					{
						// Stopping leaves paused unchanged; the Pause item is simply disabled once
						// started is false.
						if(started)
						{
							started = false;
							playArea.stop();
						}
						else
						{
							started = true;
							playArea.start();
							// Focus goes back to the area after the menu closes so that its key
							// handling receives the game keys.
							playArea.requestFocus();
						}
						setMenuLabels();
					}
				}
			);
			miCharSelect.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent actionEvent)
					{
						CharacterSelectDialog csd = new CharacterSelectDialog(Antimony.this, false);
						if(is2Player())
							csd.setLabel("Player 1, select a character:");
						// A null result keeps the current character. A new local choice is sent to
						// a connected peer as its index so both sides show the same character.
						Character c = csd.getCharacter();
						if(c != null)
						{
							localCharacter = c;
							playArea.charDisplayRefresh();
							if(isMultiplayer())
								networkThread.sendCharacter(Character.getCharacterIndex(localCharacter));
						}
						// In two-player mode a second dialog sets remoteCharacter for player 2.
						// The dropped state is reset before the display is refreshed.
						if(is2Player())
						{
							csd = new CharacterSelectDialog(Antimony.this, true);
							csd.setLabel("Player 2, select a character:");
							c = csd.getCharacter();
							if(c != null)
							{
								remoteCharacter = c;
								playArea.charDisplayResetDropped();
								playArea.charDisplayRefresh();
							}
						}
					}
				}
			);
			miControls.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent actionEvent)
					{
						new ControlConfigurationDialog(Antimony.this).show();
					}
				}
			);
			miQuit.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent actionEvent)
					{
						Quit();
					}
				}
			);
			miHowToPlay.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent actionEvent)
					{
						// A separate help frame whose close box only hides and disposes itself,
						// without going through Quit.
						Frame frame = new Frame("How To Play");
						frame.add(new TextArea("Pick a Game Mode, then Game > Start.\n"
							+ "Keys are set under Game > Controls:\n"
							+ "1P/Network: arrows, Space drops,\n"
							+ "A and S rotate. Set 2P keys first.\n"
							+ "Matter touching antimatter of its\n"
							+ "colour clears the touching group.\n"
							+ "White matter turns touching matter\n"
							+ "white. Black antimatter clears white.\n"
							+ "Numbered attack nuggets count down\n"
							+ "at each landing, then turn to matter.\n"
							+ "Clears attack your opponent. You lose\n"
							+ "when a new piece can't enter."));
						frame.setSize(300,300);
						frame.validate();
						frame.addWindowListener(new WindowAdapter()
							{
								public void windowClosing(WindowEvent windowEvent)
								{
									frame.hide();
									frame.dispose();
								}
							}
						);
						frame.show();
					}
				}
			);
		// Finalize
			setTitle("Antimony v0.022");
			setResizable(false);
			show();
	}

	/**
	 * Refreshes the character display of whichever area is current at call time, which is why mode
	 * switches call it before changing playArea.
	 */
	public void setMultiplayer(boolean m)
	{
		multiplayer = m;
		setMenuLabels();
		playArea.charDisplayRefresh();
	}

	public boolean isMultiplayer()
	{
		return multiplayer;
	}

	public boolean isConnected()
	{
		return multiplayer;
	}

	public boolean is2Player()
	{
		return local2player;
	}

	/**
	 * Rebuilds every label, enabled state and checkmark from started, paused, mode and
	 * multiplayer. It only enables or disables the wait item and never changes its label.
	 */
	public void setMenuLabels()
	{
		// Start/Stop option
			if(started)
				miStartStop.setLabel("Stop");
			else
				miStartStop.setLabel("Start");
		// Pause/Unpause option ("Game:Pause")
			if(paused)
				miPauseUnpause.setLabel("Unpause");
			else
				miPauseUnpause.setLabel("Pause");
			// Pause is offered only while a game is started.
			miPauseUnpause.setEnabled(started);
		// Connect/Disconnect option
			miConnectDisconnect.setEnabled(mode == NETWORK_MODE);
			if(isConnected())
			{
				miConnectDisconnect.setLabel("Disconnect");
				miConnectDisconnect.setShortcut(new MenuShortcut('D'));
			}
			else
			{
				miConnectDisconnect.setLabel("Connect To...");
				miConnectDisconnect.setShortcut(new MenuShortcut('C'));
			}
		// Wait For/Stop Waiting option
			miWaitForConnection.setEnabled(mode == NETWORK_MODE);
		// Modes
			miNetwork.setState(mode == NETWORK_MODE);
			mi1Player.setState(mode == ONEP_MODE);
			mi2Player.setState(mode == TWOP_MODE);
	}

	public void Quit()
	{
		// The peer is told before the process exits; preferences are not saved on this path.
		if(isMultiplayer())
			networkThread.sendIQuit();
		System.exit(0);
	}

	/**
	 * Hiding the dialog releases waitForCancel with canceled still false, so the connect handler
	 * does not call tsStopConnecting.
	 */
	public void cbConnectTimedOut()
	{
		if(connectingDialog != null)
			connectingDialog.hide();
	}

	public void cbConnected(InetSocketAddress address)
	{
		// The flag is set first so that setMenuLabels sees the connection. The lines after it then
		// override the wait item and disable it while connected.
		setMultiplayer(true);
		miWaitForConnection.setLabel("Wait For Connection");
		miWaitForConnection.setEnabled(false);
		miConnectDisconnect.setLabel("Disconnect");
		// Sends the local character index so the peer learns it as soon as the connection is up.
		networkThread.sendCharacter(Character.getCharacterIndex(localCharacter));
		if(connectingDialog != null)
			connectingDialog.hide();
		playArea.chatAreaDisplayInfo("Connected to " + address.getHostName());
	}

	/**
	 * Clears play state and the multiplayer flag, stops the current area, and re-enables character
	 * selection through cbStoppedPlaying.
	 */
	public void cbDisconnected(InetSocketAddress address)
	{
		miWaitForConnection.setLabel("Wait For Connection");
		miWaitForConnection.setEnabled(true);
		miConnectDisconnect.setLabel("Connect");
		started = paused = false;
		setMultiplayer(false);
		playArea.stop();
		cbStoppedPlaying();
		playArea.chatAreaDisplayInfo("Disconnected from " + address.getHostName());
	}

	/**
	 * Character selection is blocked while playing and unblocked again by cbStoppedPlaying.
	 */
	public void cbStartedPlaying()
	{
		miCharSelect.setEnabled(false);
	}

	public void cbStoppedPlaying()
	{
		miCharSelect.setEnabled(true);
	}

	/**
	 * Writes the three control sets as key codes under this class's package node. The key paths
	 * must match those in getPreferences exactly, or the saved values would not be read back.
	 */
	public void putPreferences()
	{
		Preferences prefs = Preferences.userNodeForPackage(getClass());
		prefs.putInt("Antimony/Controls/NetworkMode/left", PControls.left);
		prefs.putInt("Antimony/Controls/NetworkMode/right", PControls.right);
		prefs.putInt("Antimony/Controls/NetworkMode/down", PControls.down);
		prefs.putInt("Antimony/Controls/NetworkMode/drop", PControls.drop);
		prefs.putInt("Antimony/Controls/NetworkMode/rotateLeft", PControls.rotateLeft);
		prefs.putInt("Antimony/Controls/NetworkMode/rotateRight", PControls.rotateRight);
		prefs.putInt("Antimony/Controls/Local2PMode/1P/left", P1Controls.left);
		prefs.putInt("Antimony/Controls/Local2PMode/1P/right", P1Controls.right);
		prefs.putInt("Antimony/Controls/Local2PMode/1P/down", P1Controls.down);
		prefs.putInt("Antimony/Controls/Local2PMode/1P/drop", P1Controls.drop);
		prefs.putInt("Antimony/Controls/Local2PMode/1P/rotateLeft", P1Controls.rotateLeft);
		prefs.putInt("Antimony/Controls/Local2PMode/1P/rotateRight", P1Controls.rotateRight);
		prefs.putInt("Antimony/Controls/Local2PMode/2P/left", P2Controls.left);
		prefs.putInt("Antimony/Controls/Local2PMode/2P/right", P2Controls.right);
		prefs.putInt("Antimony/Controls/Local2PMode/2P/down", P2Controls.down);
		prefs.putInt("Antimony/Controls/Local2PMode/2P/drop", P2Controls.drop);
		prefs.putInt("Antimony/Controls/Local2PMode/2P/rotateLeft", P2Controls.rotateLeft);
		prefs.putInt("Antimony/Controls/Local2PMode/2P/rotateRight", P2Controls.rotateRight);
	}

	/**
	 * A missing key falls back to the given default: arrows, space, A and S for the network set,
	 * and 0 for both local two-player sets.
	 */
	public void getPreferences()
	{
		Preferences prefs = Preferences.userNodeForPackage(getClass());
		PControls.left = prefs.getInt("Antimony/Controls/NetworkMode/left", KeyEvent.VK_LEFT);
		PControls.right = prefs.getInt("Antimony/Controls/NetworkMode/right", KeyEvent.VK_RIGHT);
		PControls.down = prefs.getInt("Antimony/Controls/NetworkMode/down", KeyEvent.VK_DOWN);
		PControls.drop = prefs.getInt("Antimony/Controls/NetworkMode/drop", KeyEvent.VK_SPACE);
		PControls.rotateLeft = prefs.getInt("Antimony/Controls/NetworkMode/rotateLeft", KeyEvent.VK_A);
		PControls.rotateRight = prefs.getInt("Antimony/Controls/NetworkMode/rotateRight", KeyEvent.VK_S);
		P1Controls.left = prefs.getInt("Antimony/Controls/Local2PMode/1P/left", 0);
		P1Controls.right = prefs.getInt("Antimony/Controls/Local2PMode/1P/right", 0);
		P1Controls.down = prefs.getInt("Antimony/Controls/Local2PMode/1P/down", 0);
		P1Controls.drop = prefs.getInt("Antimony/Controls/Local2PMode/1P/drop", 0);
		P1Controls.rotateLeft = prefs.getInt("Antimony/Controls/Local2PMode/1P/rotateLeft", 0);
		P1Controls.rotateRight = prefs.getInt("Antimony/Controls/Local2PMode/1P/rotateRight", 0);
		P2Controls.left = prefs.getInt("Antimony/Controls/Local2PMode/2P/left", 0);
		P2Controls.right = prefs.getInt("Antimony/Controls/Local2PMode/2P/right", 0);
		P2Controls.down = prefs.getInt("Antimony/Controls/Local2PMode/2P/down", 0);
		P2Controls.drop = prefs.getInt("Antimony/Controls/Local2PMode/2P/drop", 0);
		P2Controls.rotateLeft = prefs.getInt("Antimony/Controls/Local2PMode/2P/rotateLeft", 0);
		P2Controls.rotateRight = prefs.getInt("Antimony/Controls/Local2PMode/2P/rotateRight", 0);
	}

}
