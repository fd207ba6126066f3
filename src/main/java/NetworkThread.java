/*
 * Keeps a two-player game connection on one background thread that owns a non-blocking NIO
 * selector. It either listens on a fixed port and takes one peer, or connects out to one. Each
 * frame is a 3-byte header (a big-endian short payload length, then a type byte) followed by the
 * payload. The run loop gathers a whole frame in the in buffer, then decodes it by type and calls
 * into the play area. The ts methods run on other threads and touch the selector only while the
 * network thread is parked in a wait/notify handshake on lock. Send methods build a frame in out
 * and write it on the caller's thread.
 */
import java.io.EOFException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.SelectorProvider;
import java.nio.charset.Charset;

public class NetworkThread implements Runnable {
    /**
     * Used both to bind the listening socket and as the port of outgoing connects, so both sides
     * must agree on it.
     */
    public static final int SERVER_PORT = 12345;
    public static final int REPLY_TIMEOUT = 30 * 1000;
    /**
     * Caps header plus payload, so a payload holds at most 997 bytes; both buffers are allocated
     * at exactly this size.
     */
    public static final int MAX_PKT_LEN = 1000;
    /**
     * Reserves the three header bytes at the start of each outgoing frame; send methods overwrite
     * the length at index 0 and the type at index 2 once the payload size is known.
     */
    public static final byte[] HEADER = new byte[3];
    /**
     * Values carried in byte 2 of the header and switched on in run.
     */
    public static final byte TYPE_UPDATE = 1,
                             TYPE_START = 2,
                             TYPE_ATTACK = 3,
                             TYPE_ILOST = 4,
                             TYPE_IQUIT = 5,
                             TYPE_MSG = 6,
                             TYPE_CHAR = 7;


    private Antimony antimony;
    private volatile Thread ourThread;
    private ServerSocketChannel serverSock;
    private SocketChannel      sock;
    private Selector           selector;
    /**
     * The one registration in use: accept, connect or read. Each stage replaces it, and the error
     * handlers cancel it.
     */
    private SelectionKey       key;
    public InetSocketAddress   remoteAddress;
    private final Object       lock = new Object();
    /**
     * Set by a ts method while holding lock; run checks it before every select to know it must
     * park.
     */
    private boolean            modifyingSelect = false;
    /**
     * True while an outbound connect is pending; it makes run use a timed select so finishConnect
     * can be polled.
     */
    private boolean            connecting = false;
    /**
     * in gathers one incoming frame across several reads, with its position counting bytes
     * received. out is reused by every send method under this object's monitor.
     */
    private ByteBuffer         out = ByteBuffer.allocate(MAX_PKT_LEN),
                               in = ByteBuffer.allocate(MAX_PKT_LEN);
    Charset charset;

    NetworkThread(Antimony antimonyToUse) {
        antimony = antimonyToUse;

        // Without a selector the thread cannot work, so failure ends the process.
        try { selector = SelectorProvider.provider().openSelector(); } catch (IOException e) {System.out.println(e.toString()); System.exit(1); }
        // Chat text uses this charset both ways; Java's UTF-16 encoder writes a 2-byte byte-order
        // mark, and the decoder reads one.
        charset = Charset.forName("UTF-16");

        // Started from the constructor; with nothing registered, select() blocks until a ts method
        // wakes it.
        ourThread = new Thread(this);
        ourThread.start();
    }


    /**
     * Never returns. Each pass of the outer loop either reads one complete frame and dispatches
     * it, or handles a connection error and starts over.
     */
    public void run() {
        short size;
        byte type;
        byte data[];
        int i;

        while(true) {
        try {
            while (true) {
            // Parks so a ts method can register or close channels while no select is running. The
            // caller already holds lock when it wakes the selector, so this block is entered only
            // after the caller's wait releases lock, and the notify cannot be lost.
            if (modifyingSelect)
                synchronized (lock) {
                    lock.notify();
                    lock.wait();
                }

            // Keys stay in the selected set until removed, and select() counts only keys newly
            // added to it, so the set is emptied before each select.
            selector.selectedKeys().clear();
            // A timeout returns 0 and leads to a finishConnect poll; a connect that completes this
            // way goes straight to read registration.
            if (connecting) {
                if (selector.select(250) == 0) {
                    if (sock != null)
                        if (sock.finishConnect()) {
                            connecting = false;
                            afterConnect();
                        }
                    continue;
                }
            }
            else
                if (selector.select() == 0)
                    continue;


            // Only one peer is served: the server socket is closed after the first accept, and the
            // new channel gets read registration in afterConnect.
            if (key.isAcceptable()) {
                sock = serverSock.accept();
                serverSock.socket().close();
                serverSock = null;
                sock.configureBlocking(false);
                remoteAddress = (InetSocketAddress) sock.socket().getRemoteSocketAddress();
                afterConnect();
                continue;
            }

            // On a refused connect, finishConnect throws ConnectException, which the matching
            // handler below reports.
            if (key.isConnectable()) {
                connecting = false;
                sock.finishConnect();
                afterConnect();
                continue;
            }


            if (!key.isReadable())
                break;

            // read in header; a peer that closes without a quit packet ends the stream, and that is
            // a socket error like any other
            if (in.position() < HEADER.length)
                in.limit(HEADER.length);
            // First the limit is set to 3 until the header is in. A read returning -1 means end of
            // stream.
            if (sock.read(in) < 0)
                throw new EOFException("connection closed by peer");

            // read in data
            if (in.position() >= HEADER.length) {
                // Read at absolute index 0, so the position is not moved. For example, length 4
                // gives limit 7. Values below 0 or above 997 are rejected as a socket error.
                int len = in.getShort(0);
                if (len < 0 || len > in.capacity() - HEADER.length)
                    throw new IOException("Invalid packet length: " + len);
                in.limit(HEADER.length + len);
            }
            // Either read may be partial. The loop then selects again and goes on from the saved
            // position. The frame is done when the position reaches the limit, which with a
            // zero-length payload happens as soon as the header is in.
            sock.read(in);

            // if message is complete, process it
            if (in.limit() == in.position())
                break;
            }
        } catch (ClosedChannelException cce) {
            // A closed channel here includes one closed by tsStopConnecting; a pending connect is
            // reported to the game as timed out.
            key.cancel();
            antimony.playArea.chatAreaDisplayInfo("Connection was closed: " + cce.getMessage());
            if (connecting) {
                connecting = false;
                antimony.cbConnectTimedOut();
            }
            continue;
        } catch (ConnectException ce) {
            key.cancel();
            try { sock.close(); } catch (IOException e) { System.out.println(e.toString()); }
            antimony.playArea.chatAreaDisplayInfo("Could not connect to " + remoteAddress.getHostName() + ": " + ce.getMessage());
            antimony.setMultiplayer(false);
            connecting = false;
            antimony.cbConnectTimedOut();
            continue;
        } catch (IOException ie) {
            key.cancel();
            antimony.playArea.chatAreaDisplayInfo("Socket error: " + remoteAddress.getHostName() + ": " + ie.getMessage());
            disconnect();
            if (connecting) {
                connecting = false;
                antimony.cbConnectTimedOut();
            }
            antimony.setMultiplayer(false);
            continue;
        } catch (Exception e) { System.out.println(e.toString()); e.printStackTrace(); System.exit(1);}

        // The limit is 3 plus the payload size, so after the header is read, remaining() equals
        // the payload length.
        in.rewind();
        size = in.getShort();
        type = in.get();
        if (Antimony.DEBUG) {
            System.out.println("packet received -- type: " + Short.toString(type) + ", data length: " + Short.toString(size));
            data = new byte[size];
            System.out.println(in);
            in.get(data, 0, data.length);
            for (i = 0; i < size; i++)
                if (data[i] != 0) {
                    System.out.print(Integer.toString(i) + ": ");
                    // Prints each nonzero payload byte as eight bits, most significant first; 0x05
                    // prints 00000101.
                    System.out.println(Integer.toString((data[i] >> 7) & 1) + Integer.toString((data[i] >> 6) & 1) + Integer.toString((data[i] >> 5) & 1) + Integer.toString((data[i] >> 4) & 1) + Integer.toString((data[i] >> 3) & 1) + Integer.toString((data[i] >> 2) & 1) + Integer.toString((data[i] >> 1) & 1) + Integer.toString((data[i] >> 0) & 1));
                }
            // The debug dump advanced the position, so it goes back to the start of the payload.
            in.position(HEADER.length);
        }


        switch (type) {
            case TYPE_START:
                // A start frame carries an 8-byte long; shorter ones are dropped.
                if (in.remaining() < 8)
                    break;
                ((NetworkPlayArea) antimony.playArea).remoteStart(in.getLong());
                break;
            case TYPE_UPDATE:
                // A board update carries one byte per cell of the grid; shorter payloads are
                // ignored.
                if (size < Antimony.NUM_COLS * Antimony.NUM_ROWS)
                    break;
                // Indexed [column][row], and filled column by column (every row of column 0
                // first), the order sendUpdate writes in. A zero code means an empty cell.
                Nugget[][] nugs = new Nugget[Antimony.NUM_COLS][Antimony.NUM_ROWS];
                int x, y; i = 0;
                // Reads the whole payload; bytes beyond the grid size are left unused.
                byte[] nugCodes = new byte[size];
                in.get(nugCodes, 0, nugCodes.length);
                for (x = 0; x < Antimony.NUM_COLS; x++)
                    for (y = 0; y < Antimony.NUM_ROWS; y++) {
                        if (nugCodes[i] == 0)
                            nugs[x][y] = null;
                        else
                            nugs[x][y] = new Nugget(nugCodes[i]);
                        i++;
                    }
                antimony.playArea.remoteBoardUpdateScreen(nugs);
                break;
            case TYPE_ATTACK:
                if (in.remaining() < 4)
                    break;
                antimony.playArea.displayAttack(in.getInt());
                break;
            case TYPE_IQUIT:
                disconnect();
                antimony.playArea.writeMessage("Opponent left");
                antimony.playArea.localBoardRedraw();
                break;
            case TYPE_MSG:
                // Decodes all remaining payload bytes as UTF-16 chat text.
                antimony.playArea.chatAreaDisplayIncomingMsg(charset.decode(in).toString());
                break;
            case TYPE_CHAR:
                if (in.remaining() < 4)
                    break;
                int charIndex = in.getInt();
                // An index outside the character table is dropped, not applied.
                if (charIndex < 0 || charIndex >= Character.characters.length)
                    break;
                antimony.remoteCharacter = Character.characters[charIndex];
                antimony.playArea.charDisplayRefresh();
                antimony.playArea.charDisplayRemotePatternResetDropped();
                antimony.playArea.chatAreaDisplayInfo("Your opponent is " + antimony.remoteCharacter.name);
                break;
            // Last case, so needs no break.
            case TYPE_ILOST:
                antimony.playArea.youWon();
                antimony.playArea.localBoardRedraw();
        }

        // Resets the position to 0 and the limit to capacity for the next frame; the header check
        // then sets the limit back to 3.
        in.clear();
        }
    }

    /**
     * Binds on every local interface with a backlog of 1, then registers for accept during the
     * handshake. The monitor keeps ts calls and sends from overlapping.
     */
    public synchronized void tsWaitForConnection() {
        try {
            serverSock = ServerSocketChannel.open();
            serverSock.configureBlocking(false);
            SocketAddress address = new InetSocketAddress(SERVER_PORT);
            serverSock.socket().bind(address, 1);
            synchronized (lock) {
                modifyingSelect = true;
                selector.wakeup();
                lock.wait();
                key = serverSock.register(selector, SelectionKey.OP_ACCEPT);
                // Notify comes before modifyingSelect is cleared, but the network thread cannot go
                // on until this block exits, so it sees the flag false.
                lock.notify();
                modifyingSelect = false;
            }
        } catch (Exception e) { e.printStackTrace(); System.out.println(e.toString()); System.exit(1); }
        antimony.playArea.chatAreaDisplayInfo("Waiting for connection...");
    }

    public synchronized void tsStopWaitingForConnection() {
        try {
            synchronized (lock) {
                modifyingSelect = true;
                selector.wakeup();
                lock.wait();
                // Closing the server socket cancels its accept key.
                serverSock.socket().close();
                serverSock = null;
                lock.notify();
                modifyingSelect = false;
            }
        } catch (Exception e) { e.printStackTrace(); System.out.println(e.toString()); System.exit(1); }
        antimony.setMultiplayer(false);
        antimony.playArea.chatAreaDisplayInfo("Stopped waiting for connection");
    }

    /**
     * Opens a non-blocking channel and registers it for connect inside the handshake, so run sees
     * the new key.
     */
    public synchronized void tsConnect(InetAddress inetAddr) {
        remoteAddress =  new InetSocketAddress(inetAddr, SERVER_PORT);

		try {
            sock = SelectorProvider.provider().openSocketChannel();
            sock.configureBlocking(false);
            synchronized (lock) {

                modifyingSelect = true;
                selector.wakeup();
                lock.wait();
                key = sock.register(selector, SelectionKey.OP_CONNECT);
                // A non-blocking connect returns true only if it completed at once; otherwise
                // connecting makes run poll for completion.
                if (sock.connect(remoteAddress))
                    afterConnect();
                else
                    connecting = true;
                lock.notify();
                modifyingSelect = false;
            }
        } catch (Exception e) { e.printStackTrace(); System.out.println(e.toString()); System.exit(1); }
    }


    /**
     * Registering a channel again on the same selector updates its existing key's interest to read
     * only; an accepted channel gets a new key. Runs on the network thread, or under the handshake
     * from tsConnect.
     */
    public void afterConnect() throws ClosedChannelException {
        key = sock.register(selector, SelectionKey.OP_READ);
        antimony.cbConnected(remoteAddress);
    }

    public synchronized void tsStopConnecting() {
        // Acts only while an outbound connect is still pending.
        if (sock != null && connecting)
            try {
                synchronized (lock) {
                    modifyingSelect = true;
                    selector.wakeup();
                    lock.wait();
                    sock.socket().close();
                    sock = null;
                    connecting = false;
                    lock.notify();
                    modifyingSelect = false;
                }
            } catch (Exception e) { e.printStackTrace(); System.out.println(e.toString()); System.exit(1); }
    }


    public synchronized void tsDisconnect() {
		// The quit frame is written first, while the socket is still open.
		sendIQuit();
        try {
            synchronized (lock) {
                modifyingSelect = true;
                selector.wakeup();
                lock.wait();
                disconnect();
                lock.notify();
                modifyingSelect = false;
            }
        } catch (Exception e) { e.printStackTrace(); System.out.println(e.toString()); System.exit(1); }
    }

    /**
     * Runs both from the network thread and, via tsDisconnect, from callers holding the handshake.
     * Whichever comes second finds sock already nulled and does nothing, as when the peer's quit
     * or end of stream is read before the network thread parks for tsDisconnect.
     */
    private void disconnect() {
        if (sock == null)
            return;
        try {sock.socket().close();} catch (Exception e) {e.printStackTrace(); System.out.println(e.toString()); System.exit(1);}
        sock = null;
        antimony.cbDisconnected(remoteAddress);
    }

    /**
     * Every send ends here. The network thread closes and nulls sock on a disconnect at any time,
     * so sock is read once and the packet is dropped once it is gone; the loop writes until the
     * whole packet is out of the non-blocking channel. A failed write is only printed by the
     * sender: the read on the network thread fails the same way and disconnects.
     */
    private void writeOut() throws IOException {
        SocketChannel s = sock;
        while (s != null && out.hasRemaining())
            s.write(out);
    }

    /**
     * Every send builds its frame the same way. For an int payload, put writes 7 bytes, flip sets
     * the limit to 7, the length field becomes 7 - 3 = 4, the type goes to index 2, and rewind
     * returns to 0 for writing.
     */
    public synchronized void sendCharacter(int selectedCharacter) {
        try {
            out.clear();
            out.put(HEADER).putInt(selectedCharacter).flip();
            out.putShort(0, (short) (out.limit() - HEADER.length));
            out.put(2, TYPE_CHAR).rewind();
            writeOut();
        } catch (IOException io) { System.out.println(io.toString()); }
        if (Antimony.DEBUG) System.out.println("character packet sent");
    }

    public synchronized void sendAttack(int lines) {
        try {
            out.clear();
            out.put(HEADER).putInt(lines).flip();
            out.putShort(0, (short) (out.limit() - HEADER.length));
            out.put(2, TYPE_ATTACK).rewind();
            writeOut();
        } catch (IOException io) { System.out.println(io.toString()); }
        if (Antimony.DEBUG) System.out.println("attack packet sent");

    }

    public synchronized void sendStart(long seed) {
        try {
            out.clear();
            out.put(HEADER).putLong(seed).flip();
            out.putShort(0, (short) (out.limit() - HEADER.length));
            out.put(2, TYPE_START).rewind();
            writeOut();
        } catch (IOException io) { System.out.println(io.toString()); }
        if (Antimony.DEBUG) System.out.println("start packet sent");

    }

    /**
     * With no payload, the length field is 0.
     */
    public synchronized void sendILost() {
        try {
            out.clear();
            out.put(HEADER).flip();
            out.putShort(0, (short) (out.limit() - HEADER.length));
            out.put(2, TYPE_ILOST).rewind();
            writeOut();
        } catch (IOException io) { System.out.println(io.toString()); }
        if (Antimony.DEBUG) System.out.println("I lost packet sent");

    }

    public synchronized void sendIQuit() {
        try {
            out.clear();
            out.put(HEADER).flip();
            out.putShort(0, (short) (out.limit() - HEADER.length));
            out.put(2, TYPE_IQUIT).rewind();
            writeOut();
        } catch (IOException io) { System.out.println(io.toString()); }
        if (Antimony.DEBUG) System.out.println("I quit packet sent");

    }

    /**
     * With the byte-order mark, n characters take 2n + 2 bytes, so at most 497 characters fit in
     * 997 bytes.
     */
    public synchronized void sendChatMsg(String msg) {
        try {
            out.clear();
            // The UTF-16 encoding can exceed the 997-byte payload space for long messages, making
            // put throw; such a message is reported and not sent.
            out.put(HEADER).put(charset.encode(CharBuffer.wrap(msg))).flip();
            out.putShort(0, (short) (out.limit() - HEADER.length));
            out.put(2, TYPE_MSG).rewind();
            writeOut();
        } catch (IOException io) { System.out.println(io.toString()); }
        catch (BufferOverflowException bo) { antimony.playArea.chatAreaDisplayInfo("Message too long to send"); return; }
        if (Antimony.DEBUG) System.out.println("msg packet sent");
    }

    /**
     * Packs the board column by column, one code per cell, matching how run unpacks TYPE_UPDATE;
     * empty cells become 0.
     */
    public synchronized void sendUpdate(Nugget nugs[][]) {
        // One byte per cell, the size the receiver expects for TYPE_UPDATE.
        byte[] nugCodes = new byte[Antimony.NUM_COLS * Antimony.NUM_ROWS];

        int i = 0, x, y;
        for (x = 0; x < nugs.length; x++)
            for (y = 0; y < nugs[0].length; y++) {
                if (nugs[x][y] == null)
                    nugCodes[i] = 0;
                else
                    nugCodes[i] = nugs[x][y].returnCode();
                i++;
            }

        try {
            out.clear();
            out.put(HEADER).put(nugCodes, 0, nugCodes.length).flip();
            out.putShort(0, (short) (out.limit() - HEADER.length));
            out.put(2, TYPE_UPDATE).rewind();
            writeOut();
        } catch (IOException io) { System.out.println(io.toString()); }
        if (Antimony.DEBUG) System.out.println("update packet sent");

    }
}
