/*
 * Relays each document insert, remove and attribute change to a TextMessageDialogPanel by passing
 * the document's whole current text to changeTextFieldValue. The three handlers do the same thing,
 * so the panel holds the full text after any kind of edit.
 */
package dravezo.submit;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class TextMessageListener
    implements DocumentListener, OPSupplicantConstants
{
    public TextMessageListener(TextMessageDialogPanel p)
    {
        super();

        _fPanel = p;
    }

    ////////////////
    // DOCUMENT LISTENER INTERFACE
    ////////////////

    public void insertUpdate(DocumentEvent e)
    {
        Document d = null;
        try
        {
            d = e .getDocument();
    
            // Reading from 0 to getLength() copies the entire text; on BadLocationException the
            // trace is printed and the panel keeps its previous text.
            _fPanel.changeTextFieldValue(d.toString(), d.getText(0, d.getLength()));
        }
        catch (BadLocationException ex)
        {
            ex .printStackTrace();
        }
    }

    public void removeUpdate(DocumentEvent e)
    {
        Document d = null;
        try
        {
            d = e .getDocument();
    
            _fPanel.changeTextFieldValue(d.toString(), d.getText(0, d.getLength()));
        }
        catch (BadLocationException ex)
        {
            ex .printStackTrace();
        }
    }

    public void changedUpdate(DocumentEvent e)
    {
        Document d = null;
        try
        {
            d = e .getDocument();
    
            _fPanel.changeTextFieldValue(d.toString(), d.getText(0, d.getLength()));
        }
        catch (BadLocationException ex)
        {
            ex .printStackTrace();
        }
    }

    TextMessageDialogPanel _fPanel = null;
}
