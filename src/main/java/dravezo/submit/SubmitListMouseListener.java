/*
 * Double-clicking a row of the submit list removes that record and rescans the directory model, so
 * the listing reflects the change.
 */
package dravezo.submit;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;

public class SubmitListMouseListener extends MouseAdapter {
	private JList _fList;
	private SubmitFileListModel _fModel;
	private DirListModel _fDirModel;
	
	public SubmitListMouseListener(JList sourceList,
								   SubmitFileListModel model,
								   DirListModel dirModel) {
		_fList = sourceList;
		_fModel = model;
		_fDirModel = dirModel;
	}
	
	public void mouseClicked(MouseEvent e) {
		// Single clicks are left to the list's own selection handling.
		if (e.getClickCount() == 2) {
			int index = _fList.locationToIndex(e.getPoint());
			// -1 when the list is empty
			if (index < 0) {return;}
			_fModel.removeElement(_fModel.getItemAt(index));
			_fDirModel.rescan();
		}
	}
}
