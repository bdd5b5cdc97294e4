/*
 * Builds a panel with a centred title, an 8-row by 40-column editable text area and an OK/Cancel
 * button row, for use inside a Frame or Dialog. Text edits reach changeTextFieldValue, from
 * TextMessageListener or through textValueChanged, and replace _fText with the current text as a
 * String. An OK or Cancel press records the choice in _fCancelled and hides the enclosing window,
 * after which the caller reads cancelled() and getDocument().
 */
package dravezo.submit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextComponent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import javax.swing.text.Document;

import dravezo.awt.WidgetFactory;
import dravezo.util.OPPlatformInfo;

public class TextMessageDialogPanel
     implements ActionListener, TextListener, OPSupplicantConstants
{
    public TextMessageDialogPanel(Document doc)
    {
        // A null document is replaced by a new one from the factory, so the text area has a
        // document to show.
        _fText = (null == doc)
                 ? WidgetFactory.getNewDocument()
                 : doc;
        _fContainer.setLayout(new GridBagLayout());

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(10, 10, 10, 10);
        constraints.gridx = 0;
        constraints.gridy = 0;
        _fContainer.add(
             WidgetFactory.getLabel(
                  TEXT_MSG_TITLE,
                  Label.CENTER,
                  TITLE_FONT),
             constraints);
        // The text area spans rows 1 to 3, which is why the button row goes at row 4.
        constraints.gridheight = 3;
        constraints.gridy     = 1;

        // The listener keeps this panel and forwards each document edit to changeTextFieldValue.
        Object listener = new TextMessageListener(this);

        Component listComponent =
            WidgetFactory.getTextArea(
                 _fText, 8, 40, FIELD_FG_COLOR, Color.white,
                 null, 0,
                 true, true, listener);
        _fContainer.add(listComponent, constraints);

        constraints.gridx = 0;
        constraints.gridy = 4;
        constraints.gridheight = 1;
        _fContainer.add(_getButtonPanel(), constraints);
    }

    public Container getPanel()
    {
        return _fContainer;
    }

    private Container _getButtonPanel()
    {
        Container       buttonPanel   = WidgetFactory.getPanel();
        // Three equal cells: the empty panel added between the two buttons fills the middle cell
        // as a spacer.
        buttonPanel.setLayout(new GridLayout(1, 3));
        Component       cancelButton =
                WidgetFactory.getButton(CANCEL_STRING, this);
        Component       okButton =
                WidgetFactory.getButton(OK_STRING, this);

        okButton.setForeground(BUTTON_TEXT_COLOR);

        // Mac places the default button on the right
        if (OPPlatformInfo.isOSMac())
        {
            buttonPanel.add(cancelButton);
            buttonPanel.add(WidgetFactory.getPanel());
            buttonPanel.add(okButton);
        }
        else
        {
            buttonPanel.add(okButton);
            buttonPanel.add(WidgetFactory.getPanel());
            buttonPanel.add(cancelButton);
        }
        return buttonPanel;
    }

    public void textValueChanged(TextEvent tEvent)
    {
        // The event source must be a TextComponent, or the cast throws ClassCastException.
        TextComponent component   = (TextComponent) tEvent.getSource();
        changeTextFieldValue(component .toString(), component .getText());
    }

    public void changeTextFieldValue(String fieldName, String newText)
    {
        // Null text is stored as an empty string, so getDocument does not return null after an
        // edit.
        if (null == newText)
        {
            newText = "";
        }
        // The starting Document reference is overwritten here, so getDocument returns it only
        // until the first edit.
        _fText = newText;
    }

    ////////////////
    // ACTION LISTENER INTERFACE 
    ////////////////

    public void actionPerformed(ActionEvent ae)
    {
        String cmd = ae.getActionCommand();

        // A null command, or any command other than OK or Cancel, leaves the state and window
        // unchanged.
        if (null == cmd)
        {
    	    return;
        }

        if (cmd.equals(CANCEL_STRING))
        {
    	    _fCancelled = true;
            Container c;
            // Walks up the parent chain to the nearest Frame or Dialog and hides it, so the panel
            // must sit inside one.
            for (c = _fContainer; !(c instanceof Frame) && !(c instanceof Dialog); c = c .getParent());
            c.setVisible(false);
        }
        else if (cmd.equals(OK_STRING))
        {
    	    _fCancelled = false;
            Container c;
            for (c = _fContainer; !(c instanceof Frame) && !(c instanceof Dialog); c = c .getParent());
            c.setVisible(false);
        }
    }

    public boolean cancelled()
    {
        return _fCancelled;
    }

    public Object getDocument()
    {
        return _fText;
    }

    Container _fContainer = WidgetFactory.getPanel();
    
    /**
     * False until Cancel is pressed; a later OK sets it back to false.
     */
    boolean _fCancelled;

    /**
     * Holds the Document until the first edit, then the latest full text as a String.
     */
    Object _fText;
}
