/*
 * Runs one player's falling-pair puzzle board on an AWT canvas. A two-nugget piece falls on a
 * timer and keys move or turn it. A landing places both nuggets in the nugs grid and sets off
 * merges, destructions and cascading combos. Key presses and timer ticks both end in the
 * synchronized pieceMoved, which scores the landing, offsets it against attacks received through
 * displayAttack, sends the rest to the play area and drops attack nuggets before spawning the next
 * piece. The grid, the piece position and the per-landing counters are shared under the board's
 * monitor, with incoming under its own lock, and newGame must run before any key or tick is acted
 * on.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferStrategy;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Three threads touch a board: the AWT event thread delivers keys, the Timer thread fires drop
 * ticks, and the thread started by newGame reschedules the drop task. The synchronized methods on
 * this object serialize them, so the sleeps inside a landing also stall key handling.
 */
public class LocalBoard extends Canvas implements Board, KeyListener, 
						  Runnable {
    /**
     * Holds the next piece shown to the player; nextPiece takes it and refills it.
     */
    Preview preview;
    /**
     * Indexed nugs[x][y], with x from 0 to gridWidth-1 and y from 0 at the top to gridHeight-1 at
     * the bottom; null marks an empty cell.
     */
    Nugget[][] nugs;
    /**
     * The falling pair; null between a landing and the next spawn, which keyPressed and
     * checkCollision test for.
     */
    Piece currPiece;
    /**
     * Position before the latest setPcPos; a blocked sideways move restores it, and the landing
     * code reads it to see whether a nugget was still above the grid.
     */
    Point lastPcPos;
    /**
     * Cell of nug1 of the current piece; nug2 sits at this plus getNug2x/getNug2y. Its y can be
     * negative while the piece is above the grid, which the lookups guard with y>=0 tests.
     */
    Point PcPos;
    int gridWidth;
    int gridHeight;
    int gridSize;
    BufferStrategy buffers;
    /**
     * Cells just above nuggets removed by nugDestroy or mergeDestroy; checkCombo drops each of
     * those columns and empties the list.
     */
    Vector dropNugs;
    /**
     * Weighted count of nuggets destroyed since the current landing began; it keeps growing
     * through every combo level and feeds the attack total.
     */
    float nugcounter;
    /**
     * Time the last landing finished; keyPressed ignores events stamped earlier.
     */
    long timestamp=0;
    String statString;
    Antimony antimony;
    /**
     * When true, paint draws statString over the grid.
     */
    boolean message;
    /**
     * Set by rotatePiece when a turn needs a push; pieceMoved clears it at its end.
     */
    boolean rotpush=false;
    /**
     * Period of the drop task in milliseconds; halved by a push and reset on landing, and read
     * when run reschedules the task.
     */
    long timerdelay=Antimony.BLOCK_DROP_INCREMENT;
    /**
     * Number of merge waves that spread during the current landing; reset at each vertical move.
     */
    int chaincounter;
    /**
     * Separate generators, so drawing column orders doesn't shift the piece sequence.
     */
    Random random=new Random();
    Random pieceRandom=new Random();
	
    // Keep track of the number of nuggets that have been 
    // sent by the opponent and the number sent in response.
    int incoming;
    int outgoing; 
    /**
     * Grid positions of attack nuggets whose counters tick down on each landing; checkCombo swaps
     * an entry for the new cell when its nugget falls.
     */
    Vector countdownnugs=new Vector();	

    // tells whether or not destruction occurred
    boolean mergedestruct;
    
    // tells how far the pattern has advanced, and
    // keeps a counter for how many nuggs have dropped this pattern
    int patternrow;
    /**
     * Order of the 7 columns for the current attack row; attackrowcounter indexes into it and
     * patternrow selects the pattern row.
     */
    int[] randomcolumn;
    int attackrowcounter;
    public boolean gameOn;
    /**
     * Guards incoming, which displayAttack may change from another thread while a landing reads
     * and resets it.
     */
    private final Object incominglock=new Object();
    ControlConfiguration controls;
    PlayArea pa;

    Timer timer;
    /**
     * Moves the piece down one row per tick. A cancelled TimerTask can't be scheduled again, so
     * every restart builds a new one.
     */
    private TimerTask droppingTask = new TimerTask() {
	@Override
	public void run() {
	    pieceMoved(new Point(0,1));
	}
    };
    
    int gwargh=0;

    /**
     * Sizes the canvas one pixel wider and taller than the grid so the last border line fits, and
     * the preview three cells high. The Timer created here is replaced in newGame.
     */
    public LocalBoard(Antimony antimony,
                      PlayArea pa,
		      int gridWidth,
		      int gridHeight,
		      int gridSize,
		      ControlConfiguration ctrlConf) {
	this.antimony   = antimony;
	this.gridWidth  = gridWidth;
	this.gridHeight = gridHeight;
	this.gridSize   = gridSize;
	this.controls = ctrlConf;
	this.pa = pa;

	nugs = new Nugget[this.gridWidth][this.gridHeight];
	timer = new Timer();

	preview = new Preview(this);
	preview.setSize(gridWidth*gridSize + 1, gridSize*3);
	preview.setPreferredSize(preview.getSize());
	setSize(this.gridWidth*this.gridSize + 1, 
		this.gridHeight*this.gridSize + 1);	
	setPreferredSize(getSize());
	this.setBackground(Color.lightGray);
    }

    /**
     * The canvas must be displayable, since createBufferStrategy throws otherwise; until this
     * runs, redraw falls back to repaint.
     */
    public void setDoubleBuffered(){
	this.createBufferStrategy(2);
	buffers = this.getBufferStrategy();
    }

    public void redraw(){
	if(buffers!=null){
	    // Canvas.update clears to the background colour and calls paint, so each frame is drawn
	    // whole into the back buffer before show displays it.
	    Graphics g = buffers.getDrawGraphics();
	    update(g);
	    g.dispose();
	    buffers.show();
	}
	else
	    repaint();
    }

    /**
     * Body of the thread newGame starts: it schedules the current drop task, then waits until
     * pieceMoved calls notifyAll after replacing the task. wait releases the monitor so pieceMoved
     * can run, and gameOn is tested again at each wake-up.
     */
    public synchronized void run() {
	while (gameOn) {
	    startDropping();
	    try {
        wait();
      } catch (Exception e) {
        System.out.println(e);
      }
	}
    }

    /**
     * Order matters: the preview is seeded before nextPiece so the first piece comes from it,
     * gameOn is set before the thread starts because startDropping does nothing otherwise, and the
     * drop task is rebuilt because the old one may have been cancelled.
     */
    public void newGame() {
	randomcolumn = getRandomColumnOrder();
	attackrowcounter=0;
	countdownnugs=new Vector();
	incoming = 0;
	outgoing = 0; 
	patternrow=0;
	// A Timer ended by youWon, youLost or stopgame can't take new tasks, so each game gets a new
	// one.
	timer = new Timer();
	droppingTask.cancel();
	droppingTask = new TimerTask() {
	    @Override
	    public void run() {
		pieceMoved(new Point(0,1));
	    }
	};
	nugs = new Nugget[gridWidth][gridHeight];
	message = false;
	rotpush = false;
	mergedestruct = false;
	preview.nextPiece = getRandomPiece();
	gameOn = true;
	antimony.cbStartedPlaying();
	// The play area holds this board's key listener; a game the peer starts gets no other request.
	pa.requestFocus();
			
	nextPiece();
	if(antimony.isMultiplayer() || antimony.is2Player()){
	    antimony.playArea.infoDisplayRedraw();
	    antimony.playArea.charDisplayResetDropped();
	    antimony.playArea.charDisplayRedraw();
	}
        (new Thread(this)).start();
    }

    Piece getRandomPiece() {
	return Piece.randomPiece(pieceRandom);
    }
    
    public int getWidthInNuggets() {
	return gridWidth;
    }
	
    public int getHeightInNuggets() {
	return gridHeight;
    }
	
    public void keyReleased(KeyEvent event) {}
    
    public void keyTyped(KeyEvent event) {}
    
    /**
       Contains the logic for what happens when a key is pressed.
    */
    public synchronized void keyPressed(KeyEvent event){
	// Keys count only while a game runs and not during holdUp or pause.
	if(!gameOn) return;
	// timestamp is set when a landing completes; key events created while the landing sequence
	// held the monitor carry earlier times and are discarded.
	if(event.getWhen()<timestamp) return;
	if(currPiece==null) return;
	Point offset;
	int dx=0,dy=0;
        boolean drop=false;
	
	// Each control becomes an offset for pieceMoved: sideways keys move one column, down and drop
	// move one row, and rotations turn the piece and pass on the push rotatePiece returns.
	// Unmapped keys return without moving.
	int inKey=event.getKeyCode();
	if(inKey==controls.left){
	    dx=-1;
	}
	else
	    if(inKey==controls.right){
		dx=1;
	    }
	    else
		if(inKey==controls.down){
		    dy=1;
		}
		else
		    if(inKey==controls.drop){
			drop = true;
			dy=1;
		    }
		    else
			if(inKey==controls.rotateLeft){
			    offset = rotatePiece(0);
			    dx=offset.x;
			    dy=offset.y;
			}
			else
			    if(inKey==controls.rotateRight){
				offset = rotatePiece(1);
				dx=offset.x;
				dy=offset.y;
			    }
			    else{
				return;
			    }	
	// A rotation without a push passes (0,0), which only redraws.
	pieceMoved(dx,dy,drop);
    }
    
    /**
       Used for tracking attacks, also takes care of messages 
    */
    public void displayAttack(int num){
	// num is added, not assigned, so displayAttack(0) only refreshes the info display and message.
	// Thresholds are tested from the highest down: incoming 30 passes 27 but not 34 and shows
	// "Look out!"; below 14 no message is written.
	synchronized(incominglock){
	    if(Antimony.DEBUG) System.out.println("incoming attack = "+num);
	    incoming+=num;
	    if(antimony.isMultiplayer() || antimony.is2Player())
		antimony.playArea.infoDisplayRedraw();
	    if(incoming>69)
		writeMessage("Snookered!");		   
	    else if(incoming>48)
		writeMessage("Gyaaaah!");
	    else if(incoming>34)
		writeMessage("Uh oh!");
	    else if(incoming>27)
		writeMessage("Look out!");
	    else if(incoming>13)		
		writeMessage("Caution!");
	}
    }
    
    /**
       performs checks to rotate a piece.
    */
    public Point rotatePiece(int direction) {
	// Turns the piece and returns the push pieceMoved must apply to keep it inside the grid and
	// off other nuggets; direction 0 turns counterclockwise and any other value clockwise. The
	// orientation numbers are mapped per direction so one set of checks serves both. When neither
	// a push nor the turn fits, the pair calls swapNugs and a zero offset is returned.
	int upOrientation;
	int rightOrientation;
	int leftOrientation;
	int downOrientation;
	Point offset=new Point(0,0);
	if(direction==0){
	    upOrientation=3;
	    rightOrientation=1;
	    leftOrientation=2;
	    downOrientation=0;
	}
	else{
	    upOrientation=1;
	    rightOrientation=3;
	    leftOrientation=0;
	    downOrientation=2;
	}
	// In this orientation the turn needs the cell left of PcPos. If the left wall or a nugget is
	// there, the piece is pushed one column right, unless the right side is also a wall or a
	// nugget, or the piece is above the grid.
	if(currPiece.orientation==upOrientation){	
	    if(PcPos.x==0||(PcPos.y>=0&&nugs[PcPos.x-1][PcPos.y]!=null)){
		if(PcPos.x==gridWidth-1||PcPos.y<0||nugs[PcPos.x+1][PcPos.y]!=null){
		    //ignores wallkicking if it would hit nugget
		    currPiece.swapNugs();
		    return offset;
		}
		offset.x=1;
		rotpush=true;
	    }
	}
	else
	    if(currPiece.orientation==rightOrientation){
		if(PcPos.x==gridWidth-1||(PcPos.y>=0&&nugs[PcPos.x+1][PcPos.y]!=null)){
		    if(PcPos.x==0||PcPos.y<0||nugs[PcPos.x-1][PcPos.y]!=null){
			//ignores wallkicking if it would hit nugget
			currPiece.swapNugs();
			return offset;
		    }
 		rotpush=true;
		offset.x=-1;
		}
	    }
	    else
		if(currPiece.orientation==leftOrientation){
		    if(PcPos.y==gridHeight-1||nugs[PcPos.x][PcPos.y+1]!=null){
			if(PcPos.y>0&&nugs[PcPos.x][PcPos.y-1]==null){
			    // An upward push reaches pieceMoved through its vertical branch, so it also
			    // restarts the drop timer and tests for a landing.
			    offset.y=-1;
			    rotpush=true;
			}
			else{
			    if(PcPos.y==0){
				offset.y=-1;
				rotpush=true;
			    }
			    else{
				currPiece.swapNugs();
				return offset;
			    }	      
			}
		    }
		}
		else if(currPiece.orientation==downOrientation){
		    // Here the turn needs the cell above PcPos: a nugget there pushes the piece down one
		    // row if the cell below is free, and causes a swap if it isn't. A piece in row 0 or
		    // above the grid turns without a push.
		    if(PcPos.y>0&&nugs[PcPos.x][PcPos.y-1]!=null){
			if(PcPos.y==gridHeight-1||nugs[PcPos.x][PcPos.y+1]!=null){
			    currPiece.swapNugs();
			    return offset;
			}
			// A downward push reaches pieceMoved as dy=1, so it runs the same landing check as a
			// normal step down.
			offset.y=1;
			rotpush=true;
		    }
		}
	// The turn happens only after all checks, and pieceMoved then applies the push to the turned
	// piece.
	if(direction==0)
	    currPiece.rotateCounterClockwise();
	else
	    currPiece.rotateClockwise();
	return offset;
    }
    
    public void startDropping() {
	if (gameOn) {
	    try {
		// The first tick comes timerdelay after scheduling, then one per timerdelay. If the task
		// was already scheduled or cancelled, or the Timer was cancelled, schedule throws
		// IllegalStateException; it is caught and nothing is scheduled.
		timer.scheduleAtFixedRate(droppingTask, timerdelay, timerdelay);
	    } catch (Exception e) {
	    }
	}
    }

    public void stopDropping() {
	// Acts only while gameOn is true, so pause calls it before clearing gameOn.
	if(gameOn)
	    droppingTask.cancel();
    }

    public void restartTimer() {
	// Only builds the task; run schedules it when pieceMoved's notifyAll wakes it.
	if(gameOn)
	    droppingTask = new TimerTask() {
		@Override
		public void run() {
		    pieceMoved(new Point(0,1));
		}
	    };
    }

    public void holdUp() { //no pieces descend while this is called
	// gameOn stays false for 150 ms, during which keyPressed ignores keys and startDropping
	// schedules nothing; the Timer thread then redraws and sets it back.
	gameOn=false;
	TimerTask task = new TimerTask() {
	    @Override
	    public void run() {
		redraw();
		gameOn = true;
	    }
	};
	try {
	    timer.schedule(task, 150);
	} catch (Exception e) {
	    System.out.println(e);
	}
    }

    /**
     * Pauses the calling thread 150 ms before redrawing so each stage of a reaction is visible.
     * Callers are synchronized, so the board's monitor is held during the sleep.
     */
    public void sleepThenRedraw() {
	try {
	    Thread.sleep( 150 ); 
	}
	catch( Exception e ) {
	   System.out.println(e);
	}    
	redraw();
    }

    /**
     * Clears the message after delay ms on the Timer thread. paint calls this on every draw while
     * a message shows, so the earliest of the scheduled tasks is the one that clears it.
     */
    public void removeMessageTimer(long delay) {
	if(gameOn){
	    TimerTask task = new TimerTask() {
		@Override
		public void run() {
		    message = false;
		}
	    };
	    try {
		timer.schedule(task, delay);
	    } catch (Exception e) {
		System.out.println(e);
	    }
	}
    }

    public void writeMessage(String string) {
	// Ignored once gameOn is false, so pause and end-of-game messages are written before gameOn is
	// cleared.
	if(gameOn){
	    message = true;
	    statString = string;
	}
    }

    /**
     * Draws the top border, every settled nugget, then the falling piece over them, then the
     * message. The text is drawn green at the four diagonal one-pixel offsets and black in the
     * middle to give it an outline. It sits at x=50 and at the top of the middle row: gridHeight
     * 15 and gridSize 20 give 7*20 = 140.
     */
    public void paint(Graphics g) {
	super.paint(g);
	g.setColor(Color.black);
	g.drawLine(0,0,gridWidth * gridSize + 1, 0);
	for (int i = 0; i < nugs.length; i++)
	    for (int j = 0; j < nugs[i].length; j++) {
		if (nugs[i][j] != null)
		    nugs[i][j].draw(i, j, g);
	    }
	if (currPiece != null) {
	    currPiece.draw(PcPos.x, PcPos.y, g);
	}
	if (message) {
	    g.setColor(Color.green);
	    g.setFont(new Font(null, Font.BOLD, 16));
		
	    g.drawString(statString, 51, gridHeight / 2 * gridSize + 1);
	    g.drawString(statString, 49, gridHeight / 2 * gridSize + 1);
	    g.drawString(statString, 51, gridHeight / 2 * gridSize - 1);
	    g.drawString(statString, 49, gridHeight / 2 * gridSize - 1);
	    g.setColor(Color.black);
	    g.setFont(new Font(null, Font.BOLD, 16));
	    g.drawString(statString, 50, gridHeight / 2 * gridSize);
	    removeMessageTimer(1000);
	}
    }
    
    /**
       Used to control the logic of reacting to a Piece Moved event.
       Calls other methods for checking collisions and drop nuggets if needed.

       @param offset Point with the horizontal and vertical movement of the piece
     
       @see pieceMoved(int dx, int dy, boolean drop);
    */
    public void pieceMoved(Point offset) {
	pieceMoved(offset.x, offset.y, false);
    }
    
    /**
       Used to control the logic of reacting to a Piece Moved event.
       Calls other methods for checking collisions and drop nuggets if needed.
     
       @param dx horizontal movement
       @param dy vertical movement
       @param drop if true, the Piece will drop as far as it can
     
       @see pieceMoved(Point offset);
    */
    public synchronized void pieceMoved(int dx,int dy, boolean drop) {
	// setPcPos saves the old position in lastPcPos, which both the sideways undo and the landing
	// code rely on.
	if(dx!=0||dy!=0)
	    setPcPos(new Point(PcPos.x+dx,PcPos.y+dy));
	if(dx!=0){
	    // A sideways move is undone if either nugget leaves the columns or overlaps an occupied
	    // cell; cells above the grid count as free.
	    if(PcPos.x>gridWidth-1||PcPos.x+currPiece.getNug2x()>gridWidth-1||
	       PcPos.x<0||PcPos.x+currPiece.getNug2x()<0||
	       (PcPos.y>=0&&nugs[PcPos.x][PcPos.y]!=null)||
	       (PcPos.y+currPiece.getNug2y()>=0&&
		nugs[PcPos.x+currPiece.getNug2x()][PcPos.y+currPiece.getNug2y()]!=null)){
		PcPos=lastPcPos;
	    }
	}
	else
	    if(dy!=0){
		// Every vertical step, landing or not, cancels the drop task and builds a new one below,
		// so the next tick comes a full period after this move.
		stopDropping(); //stop dropping timer
		// Per-landing counters are reset before the collision check, so scoring for each landing
		// starts at zero.
		Vector origins=new Vector();
		dropNugs=new Vector();
		nugcounter=0;
		outgoing=0;
		chaincounter=0;
		if(antimony.isMultiplayer() || antimony.is2Player())
		    antimony.playArea.infoDisplayRedraw();
		// checkCollision reports overlap after the step down; a drop skips that test and nugDrop
		// carries each nugget to the surface. In both cases nugDrop scans down from the new cell,
		// so a pivot moved from y=5 into an occupied y=6 settles back at 5, and one moved past the
		// floor lands in the bottom row.
		if(checkCollision()||drop){	  
		    Point origin1=null;
		    Point origin2=null;
		    // The nugget placed first takes the lower cell when both share a column, since nugDrop
		    // stops above anything already there; orientation 1 places nug2 first.
		    if(currPiece.orientation==1){		  
			origin2=nugDrop(currPiece.nug2,PcPos.x+currPiece.getNug2x(),
					PcPos.y+currPiece.getNug2y());
			// A nugget still above the grid before this step enters only if its column's top cell
			// is empty. Scanning starts at row 1 so it settles no higher than row 0; otherwise it
			// is lost and gives no origin.
			if(lastPcPos.y<0){
			    if(nugs[lastPcPos.x][0]==null)
				origin1=nugDrop(currPiece.nug1,PcPos.x,1);			    
			}
			else
			    origin1=nugDrop(currPiece.nug1,PcPos.x,PcPos.y);
		    }
		    else{
			origin1=nugDrop(currPiece.nug1,PcPos.x,PcPos.y);
			if(lastPcPos.y+currPiece.getNug2y()<0){
			    if(nugs[lastPcPos.x+currPiece.getNug2x()][0]==null)
				origin2=nugDrop(currPiece.nug2,PcPos.x+currPiece.getNug2x(),1);			    
			}		
			else
			    origin2=nugDrop(currPiece.nug2,PcPos.x+currPiece.getNug2x(),
					    PcPos.y+currPiece.getNug2y());
		    }
		    // currPiece stays null until nextPiece, so paint skips the pair meanwhile.
		    currPiece=null;
		    if(origin1!=null)
			origins.add(origin1);
		    if(origin2!=null)
			origins.add(origin2);
		    
		    sleepThenRedraw();

		    //countdown hand-dropping
		    int i=0;
		    // After each landing, every countdown nugget counts down by one. Entries whose cell is
		    // now empty are removed. A nugget that has turned to matter is removed from the list and
		    // added to the reaction origins.
		    while(i<countdownnugs.size()){
			// Countdown positions come from attackDropRow and are updated by checkCombo when their
			// nugget falls.
			Point temp=(Point)(countdownnugs.elementAt(i));
			if(nugs[temp.x][temp.y]==null){
			    countdownnugs.removeElementAt(i);
			}
			else{
			    nugs[temp.x][temp.y].decrementCounter();
			    if(nugs[temp.x][temp.y].type==Nugget.MATTER){
				origins.add(new Point(temp.x,temp.y));
				countdownnugs.removeElementAt(i);
			    }
			    else
				i++;
			}
		    }

		    redraw();
		    // The landed nuggets and newly ripened countdown nuggets react; any destruction fills
		    // dropNugs and nugcounter for checkCombo.
		    nugReact(origins); 		    
		    
		    if(Antimony.DEBUG) System.out.println("nugcounter = "+nugcounter);
		    // Returns how many cascade levels scored; 0 when the first reactions removed nothing.
		    int combochain=checkCombo(0);

		    //adds to outgoing attack
		    //------------------------------------------------------------------------------
		    if(combochain!=0){		    
			if(Antimony.DEBUG) System.out.println("nugcounter = "+nugcounter);	
			writeMessage(combochain+" combo!");
			// Combo levels already added their points inside checkCombo. Here a merge-destroy adds
			// chaincounter*(1+combochain)/8 more: combochain 2 and chaincounter 3 give 3 + 9/8 = 3
			// + 1 = 4 from merges.
			outgoing+=(int)nugcounter;
			outgoing+=chaincounter;
			if(mergedestruct) outgoing+=chaincounter*(1+combochain)/8;
		    }
		    else{
			if(Antimony.DEBUG) System.out.println("nugcounter = "+nugcounter);
			// Without a combo, nugcounter 4.5 and chaincounter 2 give 4 + 2 = 6 normally, and 4 +
			// 2*9/8 = 4 + 2 = 6 after a merge-destroy, as the division is integer.
			if(mergedestruct) outgoing+=(int)nugcounter + chaincounter*(9+combochain)/8;
			else{
			    outgoing+=(int)nugcounter;
			    outgoing+=chaincounter;
			}
		    }
		    
		    mergedestruct=false; // reset mergedestruct
		    
		    //checks for all clear bonus
		    //------------------------------------------------------------------------------
		    if(checkAllClear()){
			writeMessage("All clear!");
			outgoing+=5+3*combochain;
		    }

		    //countered outgoing by incoming
		    //------------------------------------------------------------------------------
		    synchronized(incominglock){
			// Each incoming nugget costs two attack points to cancel. Outgoing 10 against incoming
			// 3 leaves 4 to send and nothing incoming; outgoing 5 against 4 gives -3, so 3/2 = 1
			// nugget still falls and nothing is sent.
			if(incoming!=0){
			    if(Antimony.DEBUG) System.out.println(incoming+" waiting!");
			    if(Antimony.DEBUG) System.out.println(outgoing+" attack power");
			    outgoing=outgoing-2*incoming;
			    if(outgoing>=0){
				incoming=0;
			    }
			    else{
				incoming=-outgoing/2;
				outgoing=0;
			    }
			    displayAttack(0);
			    if(Antimony.DEBUG) System.out.println("countered attack to: "+incoming);
			}

			// send attack to playarea and attack an opponent, if applicable
			sendAttack(outgoing);
			
			//drop incoming
			if(incoming!=0){
			    if(Antimony.DEBUG) System.out.println(incoming+" nugs incoming!");
			    if(Antimony.DEBUG) System.out.println("");
			    sleepThenRedraw();
			    //    drop random nugs to signify attack here
			    attackDrop(incoming);
			    // Cleared after the drop so the next landing starts with no pending attack.
			    incoming=0;
			}
		    }
		    
		    if(antimony.isMultiplayer() || antimony.is2Player())
			antimony.playArea.infoDisplayRedraw();

		    // The next piece spawns before timerdelay is reset, and timestamp is taken last so
		    // keys queued during this landing are discarded.
		    nextPiece();
		    timerdelay=Antimony.BLOCK_DROP_INCREMENT;
		    timestamp=System.currentTimeMillis();
		}
		// A wallkick during this move halves the next fall delay to 500 ms. A landing resets the
		// delay to 1000 ms just before this check. The delay stops at 1 ms, as a timer period can't
		// be 0.
		if(rotpush&&timerdelay>1) timerdelay/=2; //penalty for wallkicks
		restartTimer(); //restart the timer so the dropping is synchronized
		// Wakes run, which schedules the new task with the current timerdelay once this method
		// releases the monitor.
		notifyAll();
	    }
	// Cleared on every call, so a sideways push never reaches the halving above; only pushes that
	// move the piece vertically do.
	rotpush=false;
	redraw();
    }

    synchronized void sendAttack(int outgoing){
	// The play area is called only for a non-zero total, but the total is printed every time; the
	// landing calls this while holding incominglock.
	if (outgoing != 0){
	    pa.sendAttack(this,outgoing);
	}
	System.out.println(outgoing+" nugs outgoing");
    }

    //recursively calculates combos
    //---------------------------------
    public synchronized int checkCombo(int combo){//delete combo candidates
	// Handles one cascade level per call: columns above destroyed cells fall, the fallen nuggets
	// react, and if that destroys more it calls itself with combo+1. Each scoring level adds
	// nugcounter*(combo+3)/8, truncated, to outgoing; nugcounter 8 at combo 0 adds 3. nugcounter
	// keeps growing across levels, so later levels count earlier destructions again. The return
	// value is the number of scoring levels.
	boolean greatsuccess=false;
	if(dropNugs.size()!=0){ //if combo candidates have actually been found
	    sleepThenRedraw();
	    Vector falls=new Vector();
	    int destroyed=0;
	    for(int i=0; i<dropNugs.size(); i++){//loops through victims
		Point location=(Point)dropNugs.elementAt(i);
		// Walks up from the cell above the gap to row 0, dropping each nugget in turn so upper
		// ones land on those already dropped. With a gap at rows 4-5, nuggets at 2 and 3 and one
		// at 6: row 3 falls to 5, then row 2 falls to 4.
		while(location.y-destroyed>=0){
		    if(nugs[location.x][location.y-destroyed]!=null){
			Point temp=nugDrop(nugs[location.x][location.y-destroyed],
					   location.x,location.y+1-destroyed);			
			// Countdown positions are matched by Point equality, so the old entry is swapped for
			// the new cell.
			if(nugs[location.x][location.y-destroyed].type==Nugget.COUNTDOWN){
			    countdownnugs.remove(new Point(location.x,location.y-destroyed));
			    countdownnugs.add(temp);
			}
			nugs[location.x][location.y-destroyed]=null;
			falls.add(temp);
		    }
		    destroyed++;
		}
		destroyed=0; 
	    }
	    // Cleared before the reactions, which refill it with the next level's gaps.
	    dropNugs=new Vector();
	    if(falls.size()!=0){
		sleepThenRedraw();
		int j=0;

		//merges are processed first to prevent weird conditions
		while(j<falls.size()){   
		    Point flooded=(Point)(falls.elementAt(j));
		    if(nugs[flooded.x][flooded.y]!=null){
			// White nuggets start merges first and leave the list; the rest then react without
			// starting merges of their own.
			if(nugs[flooded.x][flooded.y].color==Color.white){
			    boolean aMerge=nugReact(flooded.x,flooded.y,true);
			    greatsuccess=greatsuccess||aMerge;
			    falls.removeElementAt(j);
			}
			else
			    j++;
		    }
		    else
			j++;
		}

		for(j=0;j<falls.size();j++){   
		    Point flooded=(Point)(falls.elementAt(j));
		    if(nugs[flooded.x][flooded.y]!=null){ 			
		        boolean status=nugReact(flooded.x,flooded.y,false);
			greatsuccess=status||greatsuccess;
		    }
		}
	    }
	    // New gaps mean another cascade level.
	    if(dropNugs.size()!=0){ 
		sleepThenRedraw();
		if(Antimony.DEBUG) System.out.println("\tnugcounter = "+nugcounter);
		outgoing+=(int)(nugcounter*(combo+3)/8.0F);
		if(Antimony.DEBUG) System.out.println("\toutgoing = "+outgoing);
		combo=checkCombo(combo+1);
	    }
	    else{
		// A merge that succeeded without leaving gaps still counts as one last level.
		if(greatsuccess){
		    if(Antimony.DEBUG) System.out.println("\tnugcounter = "+nugcounter);
		    outgoing+=(int)(nugcounter*(combo+3)/8.0F);
		    if(Antimony.DEBUG) System.out.println("\toutgoing = "+outgoing);
		    combo++;
		}
	    }
	}
	sleepThenRedraw();
	return combo;
    }
    
    //check collisions of an object
    public synchronized boolean checkCollision(){
	if(currPiece==null) return false;
	// Only the bottom edge and overlaps are tested here; sideways bounds are handled by
	// pieceMoved's undo. Cells above the grid never collide.
	int nugx2=currPiece.getNug2x();
	int nugy2=currPiece.getNug2y();	
	if(PcPos.y>gridHeight-1||PcPos.y+nugy2>gridHeight-1)
	    return true;
	else
	    if((PcPos.y>=0&&nugs[PcPos.x][PcPos.y]!=null)||
	       (PcPos.y+nugy2>=0&&nugs[PcPos.x+nugx2][PcPos.y+nugy2]!=null)){
		return true;}
	return false;
    }   

    public synchronized void nugReact(Vector all){
	// Reacts to every origin of a landing. White matter goes first and is removed so the second
	// pass skips it; the second pass also allows merges, so a nugget turned white meanwhile starts
	// its own. Cells emptied by earlier reactions are skipped.
	int j=0;
	//merges are processed first to prevent trouble
	while(j<all.size()){   
	    Point flooded=(Point)(all.elementAt(j));
	    if(nugs[flooded.x][flooded.y]!=null){
		if(nugs[flooded.x][flooded.y].color==Color.white){
		    nugReact(flooded.x,flooded.y,true);  
		    all.removeElementAt(j);
		}
		else
		    j++;
	    }
	    else
		j++;
	}	

	for(j=0;j<all.size();j++){
	    Point flooded=(Point)(all.elementAt(j));
	    if(nugs[flooded.x][flooded.y]!=null){
		nugReact(flooded.x,flooded.y,true);
	    }
	}
    }

    /**
     * Matter reacts with its four neighbours, checked in the order left, right, down, up, and the
     * first reaction that succeeds ends the call. Neighbouring white matter starts a merge.
     * Antimatter of the same colour clears the group; white matter next to black antimatter starts
     * a merge-destroy. Antimatter at the source always reacts from its own cell. A countdown
     * nugget never reacts.
     */
    public synchronized boolean nugReact(int sourcex,int sourcey,boolean processMerges){
	// With processMerges true, white matter at the source starts a merge itself; with false it
	// only reacts with its neighbours.
	if(nugs[sourcex][sourcey].type==Nugget.MATTER){
	    if(processMerges&&nugs[sourcex][sourcey].color==Color.white){
		boolean flag=nugMerge(sourcex,sourcey);
		mergedestruct=mergedestruct||flag;
		return flag;}	    
	    else if(sourcex!=0&&nugs[sourcex-1][sourcey]!=null){
		if(nugs[sourcex-1][sourcey].type==Nugget.MATTER&&
		   nugs[sourcex-1][sourcey].color==Color.white&&
		   nugs[sourcex][sourcey].color!=Color.white){
		    boolean flag=nugMerge(sourcex-1,sourcey);	
		    mergedestruct=mergedestruct||flag;
		    if(flag) return flag;
		}
		// A same-colour antimatter neighbour returns nugDestroy's result directly, so later
		// neighbours are not tested even when it reports false.
		if(nugs[sourcex-1][sourcey].type==Nugget.ANTIMATTER){
		    if(nugs[sourcex-1][sourcey].color==nugs[sourcex][sourcey].color){
			return nugDestroy(sourcex,sourcey,true);
		    }
		    else if(nugs[sourcex][sourcey].color==Color.white&&
			    nugs[sourcex-1][sourcey].color==Color.black){
			return mergeDestroy(sourcex,sourcey,true);
		    }
		}
	    }
	    if(sourcex!=gridWidth-1&&nugs[sourcex+1][sourcey]!=null){
		if(nugs[sourcex+1][sourcey].type==Nugget.MATTER&&
		   nugs[sourcex+1][sourcey].color==Color.white&&
		   nugs[sourcex][sourcey].color!=Color.white){
		    boolean flag=nugMerge(sourcex+1,sourcey);
		    mergedestruct=mergedestruct||flag;
		    if(flag) return flag;
		}
		if(nugs[sourcex+1][sourcey].type==Nugget.ANTIMATTER){
		    if(nugs[sourcex+1][sourcey].color==nugs[sourcex][sourcey].color){
			return nugDestroy(sourcex,sourcey,true);
		    }
		    else if(nugs[sourcex][sourcey].color==Color.white&&
			    nugs[sourcex+1][sourcey].color==Color.black){
			return mergeDestroy(sourcex,sourcey,true);
		    }
		}
	    }
	    if(sourcey!=gridHeight-1&&nugs[sourcex][sourcey+1]!=null){
		if(nugs[sourcex][sourcey+1].type==Nugget.MATTER&&
		   nugs[sourcex][sourcey+1].color==Color.white&&
		   nugs[sourcex][sourcey].color!=Color.white){
		    boolean flag=nugMerge(sourcex,sourcey+1);
		    mergedestruct=mergedestruct||flag;
		    if(flag) return flag;
		}
		if(nugs[sourcex][sourcey+1].type==Nugget.ANTIMATTER){
		    if(nugs[sourcex][sourcey+1].color==nugs[sourcex][sourcey].color){
			return nugDestroy(sourcex,sourcey,true);
		    }  
		    else if(nugs[sourcex][sourcey].color==Color.white&&
			    nugs[sourcex][sourcey+1].color==Color.black){
			return mergeDestroy(sourcex,sourcey,true);
		    }	      
		}
	    }
	    if(sourcey!=0&&nugs[sourcex][sourcey-1]!=null){
		if(nugs[sourcex][sourcey-1].type==Nugget.MATTER&&
		   nugs[sourcex][sourcey-1].color==Color.white&&
		   nugs[sourcex][sourcey].color!=Color.white){
		    boolean flag=nugMerge(sourcex,sourcey-1);
		    mergedestruct=mergedestruct||flag;
		    if(flag) return flag;
		}	      
		if(nugs[sourcex][sourcey-1].type==Nugget.ANTIMATTER){
		    if(nugs[sourcex][sourcey-1].color==nugs[sourcex][sourcey].color){
			return nugDestroy(sourcex,sourcey,true);
		    }
		    else if(nugs[sourcex][sourcey].color==Color.white&&
			    nugs[sourcex][sourcey-1].color==Color.black){
			return mergeDestroy(sourcex,sourcey,true);
		    }
		}
	    }
	    return false;
	}
	else if(nugs[sourcex][sourcey].type==Nugget.ANTIMATTER){
	    if(nugs[sourcex][sourcey].color!=Color.black)
		return nugDestroy(sourcex,sourcey,true);
	    else
		return mergeDestroy(sourcex,sourcey,true);
	}
	else if(nugs[sourcex][sourcey].type==Nugget.COUNTDOWN){
            
	}
	return false;
    }

    public synchronized boolean nugMerge(int sourcex,int sourcey){
	// The merge spreads only if no neighbour that is neither countdown nor already merging has the
	// source's colour; neighbours of another colour that are matter form the first wave. The four
	// flags are ANDed, so which name a blocked side sets has no effect.
	boolean left=true,up=true,down=true,right=true;
	Vector toBeMerged=new Vector();
	nugs[sourcex][sourcey].notmerged=false; //differentiate nuggets to merge from nuggets mid-merge

	boolean fuse=false;
	//merge only if no adjacent nugget has the same color

	if(sourcex!=0&&nugs[sourcex-1][sourcey]!=null&&
	   nugs[sourcex-1][sourcey].notmerged&&nugs[sourcex-1][sourcey].type!=Nugget.COUNTDOWN){
	    if(nugs[sourcex-1][sourcey].color==nugs[sourcex][sourcey].color){
		right=false;
	    }
	    else if(nugs[sourcex-1][sourcey].type==Nugget.MATTER){
		toBeMerged.add(new Point(sourcex-1,sourcey));
	    }
	}
	if(sourcex!=gridWidth-1&&nugs[sourcex+1][sourcey]!=null&&
	   nugs[sourcex+1][sourcey].notmerged&&nugs[sourcex+1][sourcey].type!=Nugget.COUNTDOWN){
	    if(nugs[sourcex+1][sourcey].color==nugs[sourcex][sourcey].color){
		left=false;
	    }		
	    else if(nugs[sourcex+1][sourcey].type==Nugget.MATTER){
		toBeMerged.add(new Point(sourcex+1,sourcey));
	    }
	}
	if(sourcey!=0&&nugs[sourcex][sourcey-1]!=null&&
	   nugs[sourcex][sourcey-1].notmerged&&nugs[sourcex][sourcey-1].type!=Nugget.COUNTDOWN){
	    if(nugs[sourcex][sourcey-1].color==nugs[sourcex][sourcey].color){
		down=false;
	    }	       
	    else if(nugs[sourcex][sourcey-1].type==Nugget.MATTER){
		toBeMerged.add(new Point(sourcex,sourcey-1));
	    }
	}   
	if(sourcey!=gridHeight-1&&nugs[sourcex][sourcey+1]!=null&&
	   nugs[sourcex][sourcey+1].notmerged&&nugs[sourcex][sourcey+1].type!=Nugget.COUNTDOWN){
	    if(nugs[sourcex][sourcey+1].color==nugs[sourcex][sourcey].color){
		up=false;
	    }
	    else if(nugs[sourcex][sourcey+1].type==Nugget.MATTER){
		toBeMerged.add(new Point(sourcex,sourcey+1));
	    }
	}   
	if(up&&down&&left&&right){
	    fuse=nugMerge(toBeMerged);
	}

	// chaincounter covers the whole landing, so this shows the running total of waves.
	if(chaincounter!=0){
	    writeMessage(chaincounter+" merge chain!");
	}

	// nugReact for adjacent complimentaries
	// those creating the chain must also have their nugReacts handled
	if(nugs[sourcex][sourcey]!=null&&nugs[sourcex][sourcey].color==Color.white){
	    // notmerged is restored before nugReact so the source is visible to later merges again.
	    nugs[sourcex][sourcey].notmerged=true;
	    return nugReact(sourcex,sourcey,false)||fuse;}

	return fuse;
    }
    
    //Nuggets that WILL be merged from the original nugMerge call call this method
    public synchronized boolean nugMerge(Vector fused){
	// Handles one merge wave: each candidate with no same-colour non-countdown neighbour turns
	// white and passes its unmerged matter neighbours to the next wave, and a blocked one is left
	// as it was. Example: a white source at (3,5), red at (2,5) with no red neighbour and blue at
	// (1,5): this wave whitens (2,5), passes (1,5) on, and chaincounter rises by 1. Returns true
	// only if a reaction of a whitened nugget succeeds; an empty wave returns false.
	int left=0,up=0,down=0,right=0;
	Vector toBeMerged=new Vector();
	int sourcex,sourcey;
	boolean flag=false;
	if(fused.size()==0){
	    return false;
	}
	else{
	    for(int i=0;i<fused.size();i++){
		Vector neighbor=new Vector();
		Point p=(Point)fused.elementAt(i);
		sourcex=p.x;
		sourcey=p.y;
		left=1;
		up=1;
		down=1;
		right=1;

		nugs[sourcex][sourcey].notmerged=false; //so it doesn't conflict with max ^ min test
		if(sourcex!=0&&nugs[sourcex-1][sourcey]!=null&&nugs[sourcex-1][sourcey].type!=Nugget.COUNTDOWN){
		    if(nugs[sourcex-1][sourcey].color==nugs[sourcex][sourcey].color){
			left=0;
		    }	       
		    //region merge test
		    else if(nugs[sourcex-1][sourcey].notmerged&&nugs[sourcex-1][sourcey].type==Nugget.MATTER){
			neighbor.add(new Point(sourcex-1,sourcey));
		    }
		}
		if(sourcex!=gridWidth-1&&nugs[sourcex+1][sourcey]!=null&&nugs[sourcex+1][sourcey].type!=Nugget.COUNTDOWN){
		    if(nugs[sourcex+1][sourcey].color==nugs[sourcex][sourcey].color){
			right=0;
		    }	     
		    //region merge test
		    else if(nugs[sourcex+1][sourcey].notmerged&&nugs[sourcex+1][sourcey].type==Nugget.MATTER){
			neighbor.add(new Point(sourcex+1,sourcey));
		    }
		}
		if(sourcey!=0&&nugs[sourcex][sourcey-1]!=null&&nugs[sourcex][sourcey-1].type!=Nugget.COUNTDOWN){
		    if(nugs[sourcex][sourcey-1].color==nugs[sourcex][sourcey].color){
			down=0;
		    }	    
		    //region merge test      
		    else if(nugs[sourcex][sourcey-1].notmerged&&nugs[sourcex][sourcey-1].type==Nugget.MATTER){
			neighbor.add(new Point(sourcex,sourcey-1));
		    }
		}
		if(sourcey!=gridHeight-1&&nugs[sourcex][sourcey+1]!=null&&nugs[sourcex][sourcey+1].type!=Nugget.COUNTDOWN){
		    if(nugs[sourcex][sourcey+1].color==nugs[sourcex][sourcey].color){
			up=0;
		    }	        
		    //region merge test
		    else if(nugs[sourcex][sourcey+1].notmerged&&nugs[sourcex][sourcey+1].type==Nugget.MATTER){
			neighbor.add(new Point(sourcex,sourcey+1));
		    }
		}
		if(up!=0&&down!=0&&left!=0&&right!=0){
		    for(int k=0;k<neighbor.size();k++){
			toBeMerged.add(neighbor.elementAt(k));
		    }  
		    nugs[sourcex][sourcey].color=Color.white;
		}
		else
		    nugs[sourcex][sourcey].notmerged=true;
	    }	
	    // The pause shows the newly whitened wave before the next one starts.
	    sleepThenRedraw();
	    flag=nugMerge(toBeMerged);
	    if(toBeMerged.size()!=0) chaincounter++;
	    // Reactions run after all later waves finish, so the innermost wave reacts first.
	    for(int i=0;i<fused.size();i++){
		Point p=(Point)fused.elementAt(i);
		sourcex=p.x;
		sourcey=p.y;
		if(nugs[sourcex][sourcey]!=null&&nugs[sourcex][sourcey].color==Color.white){
		    nugs[sourcex][sourcey].notmerged=true; //reverse displacement of differentiation
		    flag=nugReact(sourcex,sourcey,false)||flag; // check adjacents of white nugget
		}
	    }
	}
	return flag;
    }

    public synchronized boolean mergeDestroyColor(Nugget nug){
	// White and black are the colours mergeDestroy clears together.
	if(nug.color==Color.white||nug.color==Color.black)
	    return true;
	else
	    return false;
    }

    //used for merge-destruct
    public synchronized boolean mergeDestroy(int sourcex, int sourcey, boolean newDestroy){
	// Clears the connected group of white and black nuggets around the start, using
	// notdestroyed=false as the visited mark: each unmarked neighbour of those colours is marked
	// along with the current cell and searched from. A countdown neighbour joins once the current
	// cell is marked but is never searched from. A start cell with no qualifying neighbour is
	// unmarked again and stays; the result tells whether any neighbour joined.
	boolean success=false; // fail by default
	if(nugs[sourcex][sourcey].type!=Nugget.COUNTDOWN){
	if(sourcex!=0&&nugs[sourcex-1][sourcey]!=null&&
	   nugs[sourcex-1][sourcey].notdestroyed&&
	   ((mergeDestroyColor(nugs[sourcex-1][sourcey])&&
	     nugs[sourcex-1][sourcey].type!=Nugget.COUNTDOWN)||
	    (nugs[sourcex][sourcey].notdestroyed==false&&
	     nugs[sourcex-1][sourcey].type==Nugget.COUNTDOWN)    )){
	    nugs[sourcex-1][sourcey].notdestroyed=false;
	    nugs[sourcex][sourcey].notdestroyed=false;
	    mergeDestroy(sourcex-1,sourcey,false);
	    success=true;
	}
	if(sourcex!=gridWidth-1&&nugs[sourcex+1][sourcey]!=null&&
	   nugs[sourcex+1][sourcey].notdestroyed&&
	   ((mergeDestroyColor(nugs[sourcex+1][sourcey])&&
	     nugs[sourcex+1][sourcey].type!=Nugget.COUNTDOWN)||
	    (nugs[sourcex][sourcey].notdestroyed==false&&
	     nugs[sourcex+1][sourcey].type==Nugget.COUNTDOWN)     )){
	    nugs[sourcex+1][sourcey].notdestroyed=false;
	    nugs[sourcex][sourcey].notdestroyed=false;
	    mergeDestroy(sourcex+1,sourcey,false);
	    success=true; 
	}
	if(sourcey!=0&&nugs[sourcex][sourcey-1]!=null&&
	   nugs[sourcex][sourcey-1].notdestroyed&&
	   ((mergeDestroyColor(nugs[sourcex][sourcey-1])&&
	    nugs[sourcex][sourcey-1].type!=Nugget.COUNTDOWN)||
	   (nugs[sourcex][sourcey].notdestroyed==false&&
	    nugs[sourcex][sourcey-1].type==Nugget.COUNTDOWN)     )){
	    nugs[sourcex][sourcey-1].notdestroyed=false;
	    nugs[sourcex][sourcey].notdestroyed=false;
	    mergeDestroy(sourcex,sourcey-1,false);
	    success=true; 
	}
	if(sourcey!=gridHeight-1&&nugs[sourcex][sourcey+1]!=null&&
	   nugs[sourcex][sourcey+1].notdestroyed&&
	   ((mergeDestroyColor(nugs[sourcex][sourcey+1])&&
	    nugs[sourcex][sourcey+1].type!=Nugget.COUNTDOWN)||
	   (nugs[sourcex][sourcey].notdestroyed==false&&
	    nugs[sourcex][sourcey+1].type==Nugget.COUNTDOWN)    )){
	    nugs[sourcex][sourcey+1].notdestroyed=false;
	    nugs[sourcex][sourcey].notdestroyed=false;
	    mergeDestroy(sourcex,sourcey+1,false);
	    success=true; 
	}
	}
	// merge when neccessary
	if(nugs[sourcex][sourcey].notdestroyed==false){
	    // The start call repeats itself with newDestroy false so its own cell is scored like the
	    // rest.
	    if(newDestroy){
		mergeDestroy(sourcex,sourcey,false);
	    }
	    else
		{
		    // Each removed nugget adds 1, plus (8-y)/8 in rows 0-7 while nugcounter is below 18,
		    // so higher nuggets score more: one in row 2 adds 1 + 6/8 = 1.75.
		    if(sourcey < 8 && nugcounter<2.25*8){
			nugcounter+=(8-sourcey)/8.0F;
		    }
		    nugcounter+=1;
		}

	    nugs[sourcex][sourcey]=null;
	    // The nugget above, if it survives, is recorded so checkCombo drops that column.
	    if(sourcey!=0&&nugs[sourcex][sourcey-1]!=null&&nugs[sourcex][sourcey-1].notdestroyed){
		dropNugs.add(new Point(sourcex,sourcey-1));}
	    return success;
	}
	else{
	    nugs[sourcex][sourcey].notdestroyed=true;
	    return success;
	}
    }
    
    public synchronized boolean nugDestroy(int sourcex, int sourcey, boolean newDestroy){
	// Same search and scoring as mergeDestroy, but the group is every connected non-countdown
	// nugget of the start cell's colour, plus countdown neighbours of marked cells.
	boolean success=false; // fail by default
	if(nugs[sourcex][sourcey].type!=Nugget.COUNTDOWN){
	if(sourcex!=0&&nugs[sourcex-1][sourcey]!=null&&
	   nugs[sourcex-1][sourcey].notdestroyed&&
	   ((nugs[sourcex-1][sourcey].color==nugs[sourcex][sourcey].color&&
	     nugs[sourcex-1][sourcey].type!=Nugget.COUNTDOWN)||
	    (nugs[sourcex][sourcey].notdestroyed==false&&
	     nugs[sourcex-1][sourcey].type==Nugget.COUNTDOWN)     )){
	    nugs[sourcex-1][sourcey].notdestroyed=false;
	    nugs[sourcex][sourcey].notdestroyed=false;
	    nugDestroy(sourcex-1,sourcey,false);
	    success=true; 
	}
	if(sourcex!=gridWidth-1&&nugs[sourcex+1][sourcey]!=null&&
	   nugs[sourcex+1][sourcey].notdestroyed&&
	   ((nugs[sourcex+1][sourcey].color==nugs[sourcex][sourcey].color&&
	     nugs[sourcex+1][sourcey].type!=Nugget.COUNTDOWN)||
	    (nugs[sourcex][sourcey].notdestroyed==false&&
	     nugs[sourcex+1][sourcey].type==Nugget.COUNTDOWN)     )){
	    nugs[sourcex+1][sourcey].notdestroyed=false;
	    nugs[sourcex][sourcey].notdestroyed=false;
	    nugDestroy(sourcex+1,sourcey,false);
	    success=true; 
	}
	if(sourcey!=0&&nugs[sourcex][sourcey-1]!=null&&
	   nugs[sourcex][sourcey-1].notdestroyed&&
	   ((nugs[sourcex][sourcey-1].color==nugs[sourcex][sourcey].color&&
	     nugs[sourcex][sourcey-1].type!=Nugget.COUNTDOWN)||
	    (nugs[sourcex][sourcey].notdestroyed==false&&
	     nugs[sourcex][sourcey-1].type==Nugget.COUNTDOWN)    )){
	       nugs[sourcex][sourcey-1].notdestroyed=false;
	       nugs[sourcex][sourcey].notdestroyed=false;
	       nugDestroy(sourcex,sourcey-1,false);
	       success=true; 
	   }
	if(sourcey!=gridHeight-1&&nugs[sourcex][sourcey+1]!=null&&
	   nugs[sourcex][sourcey+1].notdestroyed&&
	   ((nugs[sourcex][sourcey+1].color==nugs[sourcex][sourcey].color&&
	     nugs[sourcex][sourcey+1].type!=Nugget.COUNTDOWN)||
	    (nugs[sourcex][sourcey].notdestroyed==false&&
	     nugs[sourcex][sourcey+1].type==Nugget.COUNTDOWN) )){
	    nugs[sourcex][sourcey+1].notdestroyed=false;
	    nugs[sourcex][sourcey].notdestroyed=false;
	    nugDestroy(sourcex,sourcey+1,false);
	    success=true; 
	}
	}
	// destroy when neccessary
	if(nugs[sourcex][sourcey].notdestroyed==false){
	    if(newDestroy){
		nugDestroy(sourcex,sourcey,false);
	    }
	    else
		{
		    if(sourcey < 8 && nugcounter<2.25*8){
			nugcounter+=(8-sourcey)/8.0F;
		    }
		    nugcounter+=1;
		}

	    nugs[sourcex][sourcey]=null;
	    // As in mergeDestroy, a surviving nugget above marks the column for checkCombo.
	    if(sourcey!=0&&nugs[sourcex][sourcey-1]!=null&&
	       nugs[sourcex][sourcey-1].notdestroyed){
		dropNugs.add(new Point(sourcex,sourcey-1));}
	    return success;
	}
	else{
	    nugs[sourcex][sourcey].notdestroyed=true;
	    return success;
	}
    }
    
    public synchronized Point nugDrop(Nugget drop,int x2,int y2){
	
	// Scans down from row y2 to the first occupied cell or the floor and places drop just above;
	// the old cell is left for the caller to clear. If row y2 is occupied the nugget goes to y2-1,
	// so callers start at row 1 or at an empty row 0; y2 equal to gridHeight lands it in the
	// bottom row.
	while(y2<gridHeight){
	    if(nugs[x2][y2]!=null){
		nugs[x2][y2-1]=drop;
		return new Point(x2,y2-1); 
	    }
	    else{
		y2++; 	       
	    }
	}
	nugs[x2][y2-1]=drop;
	return new Point(x2,y2-1); 
	
    }
    
    /**
       Drops incoming attack nuggets row by row.
     */
    public synchronized void attackDrop(int amount){
	// Drops whole pattern rows while the remainder covers what is left of the current row, then
	// drops the rest. With width 7 and 3 slots used, 10 incoming drops 4 to finish the row, then 6
	// into the next. If a row drops nothing the loop stops, with that row's count already
	// subtracted.
	while(amount-(gridWidth-attackrowcounter)>=0){
	    amount-=(gridWidth-attackrowcounter);
	    if(!attackDropRow(gridWidth-attackrowcounter)){
		break;
	    }
	    antimony.playArea.charDisplayRedraw();
	    sleepThenRedraw();
	}
	attackDropRow(amount);
	antimony.playArea.charDisplayRedraw();
	sleepThenRedraw();
	
    }
    
    //returns false if no nugget could be dropped
    public synchronized boolean attackDropRow(int nugs2drop){
	int i=0;
	boolean flag=false;
	// A column whose top cell is taken still uses its slot, so a row can drop fewer nuggets than
	// requested. Each dropped nugget is registered as a countdown position. After the last slot a
	// new order is drawn and patternrow cycles 0 to 3, resetting the display marks when it wraps.
	while(i<nugs2drop&&attackrowcounter<gridWidth){
	    // randomcolumn has 7 entries, so this indexing holds only while gridWidth is at most 7.
	    int col=randomcolumn[attackrowcounter];
	    charDispSetDropped(col,patternrow);
	    // if there is room, drop the next nugget
	    if(nugs[col][0]==null){
		Point p = nugDrop(getDropNug(col,patternrow),col,0);
		countdownnugs.add(p);
		i++;
		attackrowcounter++;
		flag=true;
	    }
	    else{
		attackrowcounter++;
	    }
	}
	// reorder columns at the end of the row
	if(attackrowcounter==gridWidth){
	    randomcolumn = getRandomColumnOrder();
	    attackrowcounter=0;
	    patternrow++;
	    if(patternrow>3){
		charDispResetDropped();
		patternrow=0;
	    }
	}
   	return flag;
     }

    Nugget getDropNug(int col, int row) {
	// The play area picks the nugget for this column and pattern row.
	return pa.getDropNug(this, col, row);
    }
 
    void charDispSetDropped(int col,int row) {
	pa.charDispSetDropped(this, col, row);
    }
  
    void charDispResetDropped() {
	pa.charDispResetDropped(this);
    }
  
    /**
       Randomly selects the order in which the columns are selected for each nugget attack pattern
     */
    public synchronized int[] getRandomColumnOrder(){
	//returns permutation for an array of length 7
	int width=7;
	// Draws one of 6! = 720 orders with a single nextInt and decodes it step by step in the
	// factorial number system, each step choosing which still-unused index of 0-5 goes next.
	// Values 0,1,4,5,6,3 are then written at those indices and column 2 fills slot 6, so it is
	// dropped last in every row. With repeater 0 each step takes the first unused index, giving
	// 0,1,4,5,6,3,2.
	int[] ret=new int[width];
	//generate non repetitive random combinations
	int[] row=new int[width-1];
	int[] secondary=new int[width-1];
	int repeater,hilo,total=1;
	for(int n=2;n<=width-1;n++){
	    total*=n;
	}
	repeater=random.nextInt(total);
	for(int n=0;n<width-1;n++){
	    // range is the number of orders per choice at this step: 120, 24, 6, 2, 1, 1.
	    int range=total/(width-1-n);
	    int corrected=1+(repeater/range);
	    hilo=corrected;
	    for(int m=0;m<width-1;m++)
		{
		    // corrected counts down over unused indices only, stopping at the corrected-th free
		    // one.
		    if(secondary[m]==0){
			corrected--;
		    }
		    if(corrected<=0){
			row[n]=m;
			secondary[m]=1;
			break;
		    }
		}
	    total=range;
	    // Removes the chosen choice's share so repeater indexes within the remaining orders.
	    repeater=repeater-(total*(hilo-1));
	}
	// draws one more random value; the result is not used
	random.nextInt(2);
  ret[row[0]]=0;
  ret[row[1]]=1;
  ret[row[2]]=4;
  ret[row[3]]=5;
  ret[row[4]]=6;
  ret[row[5]]=3;
 
  ret[6]=2;
 	 return ret;
    }

    // returns true if the bottom row is empty
    public boolean checkAllClear(){
	for(int i=0;i<gridWidth;i++){
	    if(nugs[i][gridHeight-1]!=null) return false;
	}
	return true;
    }

    public void youWon() {
	    // Cancelling the Timer stops the drop task. The message is written before gameOn is
	    // cleared, since writeMessage ignores it afterwards, and with gameOn false
	    // removeMessageTimer schedules no clear, so the message stays.
	    timer.cancel();
	    writeMessage("You Won!!");
	    gameOn = false;
	    antimony.cbStoppedPlaying();
	    redraw();
    }

    public void youLost() {
	    // Same order as youWon, for the same reasons.
	    timer.cancel();
	    writeMessage("You Lost..");
	    gameOn = false;
	    antimony.cbStoppedPlaying();
	    redraw();
    }

    public synchronized void nextPiece() {
	if (antimony.isMultiplayer()) {
	    // In multiplayer the settled grid goes to the peer before the new piece appears.
	    antimony.networkThread.sendUpdate(nugs);
	}

	currPiece = preview.nextPiece;
	preview.nextPiece = getRandomPiece();

	Point p = preview.startingPoint();
        // Set twice so lastPcPos also holds the spawn point; the landing code reads lastPcPos and
        // would otherwise see the previous piece's position.
        setPcPos(p);
        setPcPos(p);
	// An occupied spawn cell ends the game: nug1 is written into the grid so it shows, and the
	// play area is told of the loss.
	if(nugs[PcPos.x][PcPos.y]!=null){
	    nugs[PcPos.x][PcPos.y]=currPiece.nug1;
	    pa.admitLoss(this);
	}
	preview.repaint();
	redraw();
    }

    public synchronized void pause() {
	// stopDropping runs before gameOn is cleared, since it does nothing afterwards.
	stopDropping();
	writeMessage("Game paused");
	gameOn = false;
	redraw();
    }

    public synchronized void unpause() {
	// gameOn is set first because restartTimer and startDropping act only while it is true; a
	// fresh task is needed since pause cancelled the old one.
	gameOn = true;
	message = false;
	restartTimer();
	startDropping();
	redraw();
    }

    public void stopgame() {
	    // Same order as youWon, for the same reasons.
	    timer.cancel();
	    writeMessage("Game stopped");
	    gameOn = false;
	    antimony.cbStoppedPlaying();
	    redraw();
    }

    public void setPcPos(Point pt) {
	// lastPcPos is always the position before the most recent call, which the undo and landing
	// code depend on.
	lastPcPos = PcPos;
	PcPos = pt;
    }
}
