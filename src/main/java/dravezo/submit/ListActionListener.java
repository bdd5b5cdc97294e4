/*
 * Handles the remove and remove-all buttons of the submit list: the selected values, or every
 * entry, are taken out of the list model, and the directory model is then rescanned.
 */
package dravezo.submit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JList;

public class ListActionListener implements ActionListener
{
    SubmitFileListModel _fLM;
    DirListModel _dlm;
    JList _fJList;

    ListActionListener(JList jlist,SubmitFileListModel lm,DirListModel dlm)
    {
        super();
        _fLM=lm;
        _fJList=jlist;
        _dlm=dlm;
    }
    public void actionPerformed(ActionEvent e)
    {
        String command=e.getActionCommand();
        if (OPSupplicantConstants.REMOVE_BUTTON_LABEL.equals(command))
        {
            Object[] files=_fJList.getSelectedValues();
            if (null==files)
                return;
            for (int i=0;i<files.length;i++)
            {
                _fLM.removeElement(files[i]);
            }
            // Rescans once after the whole selection is removed, not per file; an empty selection
            // returns earlier with no rescan.
            _dlm.rescan();
        }
        else if (OPSupplicantConstants.REMOVE_ALL_BUTTON_LABEL.equals(command))
        {
            _fLM.removeAllElements();
            _dlm.rescan();
        }
    }
}
