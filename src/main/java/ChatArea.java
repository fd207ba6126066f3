/*
 * Chat panel with a read-only history above an input line. Enter echoes the typed text as the
 * local player's line and clears the field. In multiplayer only, it also sends the text through
 * antimony's network thread. Other code posts incoming or info lines through the display helpers.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ChatArea extends Container {

	TextArea chatDisplay;
	TextField chatInput;
	Antimony antimony;
	
	ChatArea(Antimony ant, int width, int height) {
		antimony = ant;
		chatDisplay = new TextArea("", 4, 77, TextArea.SCROLLBARS_VERTICAL_ONLY);
		chatDisplay.setEditable(false);
		// Not focusable, so clicking the history does not take focus from the input or elsewhere.
		chatDisplay.setFocusable(false);
		chatInput = new TextField();
		
		setLayout(new BorderLayout());
		add(chatDisplay, BorderLayout.NORTH);
		add(chatInput, BorderLayout.CENTER);
		
		chatInput.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Uses the event's command text, taken before the field is cleared, so clearing
				// the field does not blank what is sent.
				displayOutgoingMsg(e.getActionCommand());
				chatInput.setText("");
				if (antimony.isMultiplayer())
					antimony.networkThread.sendChatMsg(e.getActionCommand());							
			}
		});
		
		validate();
		setSize(width, height);
		setVisible(true);
	}
	
	public void displayIncomingMsg(String msg) {
		display("Them: " + msg);
	}
	
	public void displayOutgoingMsg(String msg) {
		display("You: " + msg);
	}
	
	public void displayInfo(String msg) {
		display("*** " + msg);
	}
	
	public void display(String msg) {
		chatDisplay.append(msg + "\n");
	}
	
}
