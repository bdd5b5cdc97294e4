package dravezo.submit;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This ActionListener will enable or disable a component based on whether the file change notifier
 * is empty or not (or whether another process is currently in progress).
 */
public class ComponentEnableChangeAL implements ActionListener
{
   Component _fComponent;
   boolean _fTrueEnabled;
   boolean _fFalseEnabled;

    public ComponentEnableChangeAL(Component c, boolean trueEnabled, boolean falseEnabled)
    {
        _fComponent = c;
        _fTrueEnabled = trueEnabled;
        _fFalseEnabled = falseEnabled;
    }

    /**
     * For FileChangedEvent the source must be a FileRecordVector, and an empty vector selects
     * trueEnabled. For InProcessEvent, in-process selects trueEnabled. Other events are ignored.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e instanceof FileChangedEvent)
        {
            _fComponent.setEnabled(0 == ((FileRecordVector)e.getSource()).size() ?
                                   _fTrueEnabled : _fFalseEnabled);
        }
        else if (e instanceof InProcessEvent)
        {
            _fComponent.setEnabled(((InProcessEvent)e).inProcess() ?
                                   _fTrueEnabled : _fFalseEnabled);
        }
    }
}
