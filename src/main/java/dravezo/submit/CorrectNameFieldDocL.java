package dravezo.submit;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Handles events from the textField containing the new name for a file.
 */

public class CorrectNameFieldDocL
		implements DocumentListener, OPSupplicantConstants
{
  CorrectNameDialogPanel _fPanel;

  // Constructor
  public CorrectNameFieldDocL(CorrectNameDialogPanel panel)
  {
    _fPanel = panel;
 }

  // DocumentListener methods
  /**
   * Handle text insertion events.
   *
   * @param e  a DocumentEvent
   */
  public void insertUpdate(DocumentEvent e) {
    try {
      Document doc = e.getDocument();
      // Every kind of change, even attribute-only changes, pushes the full document text. The
      // panel therefore always holds the whole name rather than a delta.
      _fPanel.updateName(doc.toString(), doc.getText(0, doc.getLength()));
    } catch (BadLocationException ex) {
      // On failure the panel keeps the previous name.
      ex.printStackTrace();
    }
  }

  /**
   * Handle text removal events.
   *
   * @param e  a DocumentEvent
   */
  public void removeUpdate(DocumentEvent e) {
    try {
      Document doc = e.getDocument();
      _fPanel.updateName(doc.toString(), doc.getText(0, doc.getLength()));
    } catch (BadLocationException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Handle text attribute changed events.
   *
   * @param e  a DocumentEvent
   */
  public void changedUpdate(DocumentEvent e) {
    try {
      Document doc = e.getDocument();
      _fPanel.updateName(doc.toString(), doc.getText(0, doc.getLength()));
    } catch (BadLocationException ex) {
      ex.printStackTrace();
    }
  }
}
