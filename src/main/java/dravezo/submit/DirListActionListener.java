/*
 * Dispatches button commands from the submit tool's directory panel: refreshing the listing,
 * adding selected or all listed files to the submission model, opening a selected directory, and
 * jumping to the desktop or home folder. Each add goes through the submission model's check and is
 * followed by a rescan of the directory model.
 */
package dravezo.submit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import dravezo.util.OPPlatformInfo;

/**
 * Actions for the directory list panel of the submit tool.
 * Refresh/Add/Add All/Open/desktop/home
 */
public class DirListActionListener implements ActionListener
{
  SubmitFileList      _dirList;
  SubmitFileListModel _fsflm;
  DirListModel        _dlm;
  DirMenu             _dm;

  public DirListActionListener(SubmitFileList fcp,
                               DirMenu dm,
                               DirListModel dirlm,
                               SubmitFileListModel sflm)
  {
    _dirList = fcp;
    _dm      = dm;
    _dlm     = dirlm;
    _fsflm   = sflm;
  }

  public void actionPerformed(ActionEvent e)
  {
    // Commands are the button labels, except for the Home and Desktop buttons, which set their
    // own.
    String command = e.getActionCommand();
    if (OPSupplicantConstants.REFRESH_BUTTON_LABEL.equals(command))
        _dlm.rescan();
    else if (OPSupplicantConstants.ADD_BUTTON_LABEL.equals(command))
    {
      Object[] files = _dirList.getSelectedValues();
      FileRecordVector frv = new FileRecordVector();
      for (int i = 0; i < files.length; i++)
        frv.addElement((FileRecord)files[i]);
      // The multiple flag is true whenever the selection count is not one, including an empty
      // selection.
      _fsflm.addElementsWithSubmissionCheck(frv, files.length != 1, _dirList);
      _dlm.rescan();
    }
    else if (OPSupplicantConstants.ADD_ALL_BUTTON_LABEL.equals(command))
    {
      FileRecordVector frv = _dlm.getFileRecordVector();
      _fsflm.addElementsWithSubmissionCheck(frv, 1 != frv.size(), _dirList);
      _dlm.rescan();
    }
    else if (OPSupplicantConstants.OPEN_BUTTON_LABEL.equals(command))
    {
      Object[] files = _dirList.getSelectedValues();
      // Open does nothing unless exactly one entry is selected.
      if (null == files || files.length != 1)
        return;
      // cd returns at once when the entry is already the current directory; otherwise it rescans
      // and refreshes the folder menu.
      _dlm.cd(((FileRecord)files[0]).getFile(), _dm);
    }
    else if (OPSupplicantConstants.DESKTOP_BUTTON_COMMAND.equals(command))
      _dlm.cd(OPPlatformInfo.DesktopGetRepFile(), _dm);
    else if (OPSupplicantConstants.HOME_BUTTON_COMMAND.equals(command))
      _dlm.cd(new File(OPPlatformInfo.SystemPropertyUserHome()), _dm);
  }
}
