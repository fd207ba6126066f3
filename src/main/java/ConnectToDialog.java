/*
 * Modal prompt for an address. OK, or Enter in the field, just hides it, while Cancel or closing
 * the window also sets canceled. getAddress() shows the dialog, blocks until it is hidden, and
 * turns the result into a trimmed string or null.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class ConnectToDialog extends Dialog {
	private TextField text;
	private Button okButton, cancelButton;
	/**
	 * Never reset, so once the dialog is cancelled, every later getAddress() call on it returns
	 * null.
	 */
	boolean canceled = false;
	
	public ConnectToDialog(Frame parent, String title) {
		super(parent, title, true);
		setResizable(false);
		
		text = new TextField("",30);
		okButton = new Button("OK");
		cancelButton = new Button("Cancel");
			
		// Listeners
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				hide();
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				canceled = true;
				hide();		
			}
		});
		text.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				hide();
			}
		});
		
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				canceled = true;
				hide();
			}
		});
		
		setLayout(new FlowLayout());
		add(text);
		add(okButton);
		add(cancelButton);
		setSize(300, 100);
		pack();
		
	}

	/**
	 * Returns the trimmed address to connect to, or null if cancelled or left empty.
	 */
	public String getAddress() {
		show();
		
		// For example "  host  " gives "host", and input of only spaces gives null.
		if (canceled || text.getText().trim().equals(""))
			return null;
		return text.getText().trim();
	}
	
	
}
