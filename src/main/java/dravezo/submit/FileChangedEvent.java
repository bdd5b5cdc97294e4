package dravezo.submit;

import java.awt.event.ActionEvent;

/**
 * Event whose source is a FileRecordVector, with the command "ADDED"
 * or "REMOVED", carrying a parity flag.
 **/
public class FileChangedEvent extends ActionEvent {
    
    /**
     * Required for serialization contract with superclass
     */
    private static final long serialVersionUID = 1L;
    
    boolean _fParity;
        
    /**
     * The event id is always 0, and the command is "ADDED" when added is true, otherwise
     * "REMOVED".
     */
    public FileChangedEvent (FileRecordVector frv, boolean parity, boolean added) {
        super(frv, 0, (added ? "ADDED" : "REMOVED"));
        _fParity = parity;
    }
    
    public boolean getParity() {
        return _fParity;
    }

}
