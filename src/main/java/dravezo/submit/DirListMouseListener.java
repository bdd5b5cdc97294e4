package dravezo.submit;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;

/**
 * Listen for mouse clicks on the source list.
 *  Double clicking an entry with this listener either adds that file
 *  or switches to that directory, depending on what the file entry is.
 */
public class DirListMouseListener
   extends MouseAdapter
{
  private JList _fSourceList;
  private DirListModel _fSourceModel;
  private SubmitFileListModel _fDestModel;
  DirMenu _fDM;

  public DirListMouseListener(    JList sourceList,
                            DirListModel sourceModel,
                      SubmitFileListModel destModel,
                           DirMenu                dm)
  {
    _fSourceList   = sourceList;
    _fSourceModel  = sourceModel;
    _fDestModel    = destModel;
    _fDM           = dm;
  }

  @Override
  public void mouseClicked(MouseEvent e)
  {
    // Only double clicks act. A directory is entered; a file is added singly and the listing is
    // rescanned.
    if (e.getClickCount() == 2)
    {
  	  int index = _fSourceList.locationToIndex(e.getPoint());
  	  // The index is that of the cell nearest the click point, or -1 in an empty listing.
  	  if (0 > index) return;
  	  FileRecord fr = _fSourceModel.getItemAt(index);
      if (fr.isDirectory())
        _fSourceModel.cd(fr.getFile(), _fDM);
      else
      {
        // Passes false for the multiple flag, as "Add >>>" does for a single selection.
        _fDestModel.addElementWithSubmissionCheck(fr, false, _fSourceList);
        _fSourceModel.rescan();
      }
    }
  }
}
