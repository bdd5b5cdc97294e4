/*
 * A JList of FileRecord rows, used for both the directory listing and the submit list. Each record
 * is drawn with a color for its state and an icon taken from the record or from a FileView. The
 * list also listens to list data events and repaints on each one.
 */
package dravezo.submit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.io.File;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.filechooser.FileView;

import dravezo.util.OPPlatformInfo;

public class SubmitFileList extends JList implements ListDataListener {
	private static final long serialVersionUID = 1L;

	/**
	 * getFileView on a fresh JFileChooser returns null unless a view was set, so rows in this list
	 * get icons only from their records.
	 */
	public SubmitFileList() {this(new JFileChooser().getFileView());}
	public SubmitFileList(SubmitFileListModel model) {this(model,new JFileChooser().getUI().getFileView(new JFileChooser()));}
	public SubmitFileList(FileView fileView) {this(new SubmitFileListModel(),fileView);}

	public SubmitFileList(SubmitFileListModel v,FileView fileView) {
		super(v);
		setCellRenderer(new BrowserCellRenderer(fileView));
		setSelectionBackground(Color.gray.darker());
		setSelectionForeground(Color.white);		
		setMinimumSize(new Dimension(72,200));
		
		// A fixed prototype row gives every cell one size, so the list does not measure each
		// record.
		setPrototypeCellValue(new FileRecord(new File("ABCDEFGHIJKLMNOPQRSTUVWXYZ")));
	}
	
	private class BrowserCellRenderer extends DefaultListCellRenderer
	{
		private static final long serialVersionUID = 1L;
		
		private FileView _fFileView;
		
		public BrowserCellRenderer(FileView fileView) {_fFileView = fileView;}
		
		/**
		 * Colors are checked in order: folders are black; empty or too-large files are light gray
		 * even if submissible; then submissible files and then right-kind files get their colors;
		 * any other file keeps the default color. Values that are not FileRecords give null.
		 */
		@Override
		public Component getListCellRendererComponent(JList list,
					Object value,
					int index,
					boolean isSelected,
					boolean cellHasFocus)
		{			
			super.getListCellRendererComponent(list,value,index,isSelected,cellHasFocus);
			Component retComp = value instanceof FileRecord ? this : null;
		    if (this == retComp) {
		    	FileRecord fr = (FileRecord)value;
		    	File f = fr.getFile();

		    	String dname = fr.getDisplayName();
		    	if (null == dname) {dname = f.getAbsolutePath();}
		    	setText(dname);

		    	if (fr.isDirectory()) {
		    		setForeground(Color.black);
		    	} else {
		    		if (fr.isZeroLength() || fr.isTooBig()) {
		    			setForeground(Color.lightGray);
		    		} else if (fr.isSubmissible()) {
		    			setForeground(FileRecord.SOLUTION_FILE_COLOR);
		    		} else if (fr.isRightKind()) {
		    			setForeground(FileRecord.RIGHT_KIND_COLOR);
		    		}
		    	}
		    	
		    	// An icon is set only when the platform says the file has one. The FileView icon
		    	// comes first only when SubmitGestalt prefers it, then the record's own icon, then
		    	// the FileView as a last resort.
		    	if (OPPlatformInfo.FileHasIcon(f))
		    	{
			    	Icon i =
			    	  SubmitGestalt.PreferFileViewIcon()
			    	  && null != _fFileView
			    	  && null!=f
			    	  ? _fFileView.getIcon(f)
			    	  : null;
		    		
		    	if (null == i) {			
		    		i = fr.getIcon();
		    	}
		    	
		    	if (null == i
		    		&& null != _fFileView
		    		&& null!=f)
		    	{
		    		i = _fFileView.getIcon(f);
		    	}
			    setIcon(i);
		    	}
		    }
		    return retComp;
		}
	}
	
	public void contentsChanged(ListDataEvent e) {repaint();}
	public void intervalRemoved(ListDataEvent e) {repaint();}
	public void intervalAdded(ListDataEvent e) {repaint();}
}
