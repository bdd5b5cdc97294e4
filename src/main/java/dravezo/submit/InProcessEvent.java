/*
 * ActionEvent with id 0 whose command string, INPROCESS or FINISHED, and inProcess() flag both say
 * whether work is under way.
 */
package dravezo.submit;

import java.awt.event.ActionEvent;

public class InProcessEvent
    extends ActionEvent
{
    private static final long serialVersionUID = 1L;
    private boolean _fInProcess;

    public InProcessEvent(Object component,boolean inProcess)
    {
        super(component,0,(inProcess?"INPROCESS":"FINISHED"));
        _fInProcess=inProcess;
    }

    public boolean inProcess()
    {
        return _fInProcess;
    }
}
