/*
 * Modal dialog listing every roster character as a row of picture, pattern and checkbox. The
 * checkboxes share one group, so at most one is checked. The remote flag chooses whether
 * antimony's remote or local character starts checked. getCharacter() shows the dialog and blocks
 * until OK, Cancel or closing hides it, then returns the last OK pick.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class CharacterSelectDialog extends Dialog {
	
	Antimony antimony;
	CheckboxGroup cbg;
	Button okButton, cancelButton;
	Character charSelected;
	Label thelabel;
		
	CharacterSelectDialog(Antimony a, boolean remote) {
		super(a, "Character select", true);
		antimony = a;
		setResizable(false);
		cbg = new CheckboxGroup();
		okButton = new Button("OK");
		cancelButton = new Button("Cancel");
		setLayout(new BorderLayout());
		
		Panel mainPanel = new Panel();
		mainPanel.setLayout(new FlowLayout());
		
		Panel choicePane = new Panel();
		// N rows of two, pattern then checkbox. These stay in step with picturePane's N rows
		// because both are filled in the same loop.
		choicePane.setLayout(new GridLayout(Character.characters.length, 2, 3, 5));
		
		Panel picturePane = new Panel();
		picturePane.setLayout(new GridLayout(Character.characters.length, 1, 3, 5));
				
		for (int i = 0; i < Character.characters.length; i++) {
			picturePane.add(new CharacterPic(80,80,Character.characters[i].pic));
			choicePane.add(new PatternDisplay(a, Character.characters[i], Antimony.NUM_COLS,Antimony.PATTERN_HEIGHT,20));
			// && binds tighter than ||, so this reads as (remote and the remote character matches)
			// or (not remote and the local character matches).
			choicePane.add(new Checkbox(Character.characters[i].name, cbg, remote&&a.remoteCharacter==Character.characters[i]||!remote&&a.localCharacter==Character.characters[i]));
		}

		mainPanel.add(picturePane);
		mainPanel.add(choicePane);
		
		Panel buttonPane = new Panel();
		buttonPane.setLayout(new GridLayout(2,1,20,10));
		okButton.setFont(new Font(null, Font.BOLD, 18));
		cancelButton.setFont(new Font(null, Font.BOLD, 18));
		buttonPane.add(okButton);
		buttonPane.add(cancelButton);
		mainPanel.add(buttonPane);
	
		thelabel = new Label("Select your character:");
		thelabel.setFont(new Font(null, Font.BOLD, 20));
		add(thelabel,BorderLayout.NORTH);
		add(mainPanel,BorderLayout.CENTER);
					
		pack();
		
		// Listeners
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Maps the checked label back to a character by name, so names must be unique. With
				// no box checked there is no pick, as with Cancel.
				if (cbg.getSelectedCheckbox() != null)
					charSelected = Character.getCharacter(cbg.getSelectedCheckbox().getLabel());
				hide();
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				hide();
			}
		});
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				hide();
			}
		});
	}
	
	/**
	 * show() blocks on a modal dialog until hide(). charSelected is never cleared, so on a reused
	 * dialog Cancel returns the previous OK pick. It returns null only if OK has never made a
	 * pick.
	 */
	public Character getCharacter() {
		show();
		return charSelected;
	}
	
	public void setLabel(String s) {
		thelabel.setText(s);
	}

}
