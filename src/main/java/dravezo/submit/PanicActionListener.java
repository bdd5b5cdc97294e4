package dravezo.submit;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class PanicActionListener implements ActionListener {
	// hides the dialog when the action fires
	Dialog _dialog;
	public PanicActionListener(Dialog d) {
		_dialog = d;
	}
	/**
	 * The dialog is only hidden, not disposed, so it can be shown again.
	 */
	public void actionPerformed(ActionEvent e) {
		_dialog.setVisible(false);
	}
}
