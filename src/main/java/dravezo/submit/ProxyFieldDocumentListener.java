/*
 * Forwards every edit of a text document to the settings panel: each insert, remove or attribute
 * change sends the document's toString and its whole current text to changeTextFieldValue.
 */
package dravezo.submit;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class ProxyFieldDocumentListener implements DocumentListener, OPSupplicantConstants {
    SettingsDialogPanel _fPanel;
    public ProxyFieldDocumentListener(SettingsDialogPanel panel) { _fPanel = panel; }
    public void insertUpdate(DocumentEvent e) { 
	Document d = e.getDocument();
	// Reading from 0 to getLength takes the full text, so the panel gets the complete value rather
	// than only the edited range; a BadLocationException is only printed.
	try { _fPanel.changeTextFieldValue(d.toString(), d.getText(0, d.getLength())); }
	catch (BadLocationException ex) { ex.printStackTrace(); }
    }
    public void removeUpdate(DocumentEvent e) {
	Document d = e.getDocument();
	try { _fPanel.changeTextFieldValue(d.toString(), d.getText(0, d.getLength())); }
	catch (BadLocationException ex) { ex.printStackTrace(); }
    }
    public void changedUpdate(DocumentEvent e) {
	Document d = e.getDocument();
	try { _fPanel.changeTextFieldValue(d.toString(), d.getText(0, d.getLength())); }
	catch (BadLocationException ex) { ex.printStackTrace(); }
    }
    
}
