/*
 * An action event with id 0 whose status string also serves as its action command.
 */
package dravezo.submit;

import java.awt.event.ActionEvent;

public class StatusChangedEvent
	extends ActionEvent
{
    private static final long serialVersionUID = 1L;
    String _fString;

    public StatusChangedEvent( Object source, String string )
    {
	super( source, 0, string );
	_fString = string;
    }

    public String getStatusString()
	{ return _fString; }
}
