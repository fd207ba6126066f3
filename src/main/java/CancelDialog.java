/*
 * Shows a modal dialog holding a label and a Cancel button. waitForCancel opens it and blocks
 * until the dialog is hidden. It then reports whether the hide came from the Cancel button or the
 * close box, rather than from another caller hiding it.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class CancelDialog extends Dialog
{
	private Button cancelButton;
	boolean canceled=false;
	Antimony antimony;

	public CancelDialog(Frame caller, String title)
	{
		super(caller, title, true);
		setResizable(false);
		cancelButton = new Button("Cancel");
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				canceled = true;
				hide();
			}
		}
		);
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent windowEvent)
			{
				canceled = true;
				hide();
			}
		}
		);
		setLayout(new FlowLayout());
		add(new Label(title));
		add(cancelButton);
		setSize(300,100);
		pack();
	}

	/**
	 * canceled is never cleared, so once it is set, any later wait on the same instance returns
	 * true.
	 */
	public boolean waitForCancel()
	{
		show();
		if(canceled)
			return true;
		else
			return false;
	}

}
