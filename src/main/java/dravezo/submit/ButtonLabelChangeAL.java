/*
 * Sets the stored component's label through WidgetFactory.changeButtonLabel, choosing the true or
 * false text by the parity of a FileChangedEvent. Every other kind of ActionEvent is ignored.
 */
package dravezo.submit;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import dravezo.awt.WidgetFactory;

/**
 * This ActionListener will update a button's label based on a FileChangedEvent's parity.
 */
public class ButtonLabelChangeAL implements ActionListener
{
   Component _fComponent;
   String    _fTrueText;
   String    _fFalseText;

    public ButtonLabelChangeAL(Component c, String trueText, String falseText)
    {
        _fComponent = c;
        _fTrueText = trueText;
        _fFalseText = falseText;
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e instanceof FileChangedEvent)
        {
           WidgetFactory.changeButtonLabel(
               _fComponent,
               ((FileChangedEvent)e).getParity() ? _fTrueText : _fFalseText);
        }
    }
}
