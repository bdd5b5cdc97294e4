/*
 * A list model over a FileRecordVector holding the files chosen for submission, which reports each
 * change to listening lists by row. addElement refuses records already present, and the
 * submission-check methods find new rows by comparing against a copy taken first. changeTo
 * replaces all contents from another model when their files differ, then refreshes the main
 * window's unsubmitted-file display.
 */
package dravezo.submit;

import java.awt.Component;
import java.io.File;

import javax.swing.AbstractListModel;

public class SubmitFileListModel extends AbstractListModel {
	private static final long serialVersionUID = 1L;
	protected FileRecordVector pFileRecords;
	
	public SubmitFileListModel() {this(new FileRecordVector());}
	public SubmitFileListModel(FileRecordVector files) {
		pFileRecords = files;
	}
	/**
	 * Copies row by row into a new vector, so the two models share FileRecord objects but not
	 * their list; addElement drops any duplicates in m.
	 */
	public SubmitFileListModel(SubmitFileListModel m) {
		this();
		for (int i=0;i<m.getSize();++i) {addElement((FileRecord)m.getElementAt(i));}
	}

	public int getSize() {return pFileRecords.size();}
	public Object getElementAt(int i) {return pFileRecords.elementAt(i);}
	
	public boolean addElement(File f) {return addElement(new FileRecord(f));}
	
	/**
	 * A record already contained returns false and fires nothing; otherwise the single row at the
	 * index chosen by insertElement is reported.
	 */
	public boolean addElement(FileRecord fr) {
		if (pFileRecords.contains(fr)) {return false;}
		int i = pFileRecords.insertElement(fr);
		fireIntervalAdded(this,i,i);
		return true;
	}
	
	public void removeElement(Object o) {
		// Any object that is not a FileRecord is ignored without an event.
		if (! (o instanceof FileRecord)) {return;}
		int i = pFileRecords.removeElement((FileRecord)o);
		fireIntervalRemoved(this,i,i);
	}
	
	public void removeAllElements() {
		int size = getSize();
		pFileRecords.removeAllElements();
		// The removal range spans the old rows, so it is reported after clearing; none for an empty list.
		if (0 < size) {fireIntervalRemoved(this,0,size-1);}
	}
	
	public void addElementWithSubmissionCheck(FileRecord fr,boolean multiple,Component c)
	{
		FileRecordVector before = pFileRecords.copy();
		pFileRecords.addElementWithSubmissionCheck(fr,multiple,c);
		// The check may add several records, each at its sorted place.
		_fireAddedSince(before);
	}
	
	public void addElementsWithSubmissionCheck(FileRecordVector frv,boolean multiple,Component c)
	{
		FileRecordVector before = pFileRecords.copy();
		pFileRecords.addElementsWithSubmissionCheck(frv,multiple,c);
		_fireAddedSince(before);
	}
	
	/**
	 * Reports each row not in before where it now stands, in order, so rows already listed keep
	 * their selection.
	 */
	private void _fireAddedSince(FileRecordVector before) {
		for (int i=0;i<getSize();++i) {if (!before.contains(pFileRecords.elementAt(i))) {fireIntervalAdded(this,i,i);}}
	}
	
	public FileRecordVector getFileRecordVector() {return pFileRecords;}
	
	private boolean _containsSameFiles(SubmitFileListModel otherModel) {
		return pFileRecords.containsSameFiles(otherModel.getFileRecordVector());
	}
	
	/**
	 * Does nothing when both models hold the same files. Otherwise it reports the removal of every
	 * old row while those rows still exist and copies newModel's records in its order without a
	 * duplicate check. It then reports them as one added range and notifies the main window panel.
	 */
	public void changeTo(SubmitFileListModel newModel) {
	    if (!_containsSameFiles(newModel)) {
			if (0 < getSize()) {fireIntervalRemoved(this,0,getSize()-1);}
	        pFileRecords.removeAllElements();
	        FileRecordVector frv = newModel.getFileRecordVector();
	        for (int i=0;i<frv.size();++i) {pFileRecords.addElement(frv.elementAt(i));}
	        if (0 < getSize()) {fireIntervalAdded(this,0,getSize()-1);}
	        OPSupplicant.MainWindowPanel.updateUnsubmittedFiles(true);
	    }
	}
	
	public FileRecord getItemAt(int i) {return pFileRecords.elementAt(i);}
}
