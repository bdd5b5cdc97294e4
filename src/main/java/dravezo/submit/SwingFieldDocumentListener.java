/*
 * Forwards every edit of a Swing text document to the model as a field value update. Each of the
 * three DocumentListener callbacks reads the document's full text and passes it, with the
 * document's toString() as the field key, to changeTextFieldValue(), so the model always receives
 * the whole current text rather than the change.
 */
package dravezo.submit;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class 
SwingFieldDocumentListener
implements DocumentListener,
           OPSupplicantConstants
{

    /**
     * When true, each update is also echoed to standard output.
     */
    private boolean _DEBUGGING = false;

    SubmitDataModel _fModel;

    public
    SwingFieldDocumentListener(SubmitDataModel model)
    {
        _fModel = model;
    }

    /**
     * Any BadLocationException is printed and that update is not passed to the model.
     */
    public void insertUpdate(DocumentEvent e)
    {
        try
        {
            Document d = e.getDocument();
            if (_DEBUGGING) { System.out.println("Insert text field value: "
                                                 +d.toString()
                                                 +"="+d.getText(0, d.getLength())); }
            _fModel.changeTextFieldValue(d.toString(),d.getText(0, d.getLength()));
        }
        catch (BadLocationException ex)
        {
            ex.printStackTrace();
        }
    }

    public void removeUpdate(DocumentEvent e)
    {
        try
        {
            Document d = e.getDocument();
            if (_DEBUGGING) { System.out.println("Remove text field value: "
                                                 +d.toString()
                                                 +"="+d.getText(0, d.getLength())); }
            _fModel.changeTextFieldValue(d.toString(),d.getText(0, d.getLength()));
        }
        catch (BadLocationException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Also fires for attribute changes, resending the same full text.
     */
    public void changedUpdate(DocumentEvent e)
    {
        try
        {
            Document d = e.getDocument();
            if (_DEBUGGING) { System.out.println("Changes text field value: "
                                                 +d.toString()
                                                 +"="+d.getText(0, d.getLength())); }
            _fModel.changeTextFieldValue(d.toString(),d.getText(0, d.getLength()));
        }
        catch (BadLocationException ex)
        {
            ex.printStackTrace();
        }
    }
}
