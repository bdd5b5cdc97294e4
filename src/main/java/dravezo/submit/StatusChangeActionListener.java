/*
 * Keeps a status label current: a StatusChangedEvent puts its status string into the held
 * component through WidgetFactory, and any other action event is ignored.
 */
package dravezo.submit;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import dravezo.awt.WidgetFactory;

public class StatusChangeActionListener
	implements ActionListener
{
    Component _fComponent;

    public StatusChangeActionListener( Component c )
    {
	_fComponent = c;
    }

    public void actionPerformed( ActionEvent e )
    {
	if( e instanceof StatusChangedEvent )
	    WidgetFactory.changeLabelText( _fComponent, ((StatusChangedEvent)e).getStatusString() );
    }

}
