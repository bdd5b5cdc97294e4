/*
 * A modal dialog where the user builds a submission by moving file records from a directory
 * listing into a submit list. All edits go to a working copy of the caller's list model: Done
 * copies it back into the original with changeTo, while Cancel restores the copy from the original
 * and rescans the directory. The directory model feeds the left list, and the folder menu and
 * filter combo box send their item events to it. Selection events from both lists reach
 * valueChanged, which tells the lists apart by their toString names and turns the Add, Open and
 * Remove buttons on and off.
 */
package dravezo.submit;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileView;

import dravezo.util.OPPlatformInfo;

public class SubmitFileChooser extends JDialog 
							   implements ActionListener,ListSelectionListener
{
	private static final long serialVersionUID = 1L;
    /**
     * These names are what the combo boxes and lists built below return from toString;
     * valueChanged relies on the two list names to know which list fired.
     */
    public static final String FILTER_COMBOBOX_NAME = "Filter Combobox";
    public static final String DIR_COMBOBOX_NAME = "Directory Combobox";
    public static final String SUBMIT_LIST_NAME = "Submit List";
    public static final String DIR_LIST_NAME = "Directory List";
    
	/**
	 * Add, Remove and Open start disabled and are switched by valueChanged from the current
	 * selections.
	 */
	JButton _fAddButton,_fRemoveButton,_fOpenButton;
	/**
	 * _origModel is the caller's model and changes only on Done; _fSflm is the working copy that
	 * every list, filter and listener here edits.
	 */
	SubmitFileListModel _origModel;
	SubmitFileListModel _fSflm;
	DirListModel _fDLM;
	
	public SubmitFileChooser(Frame parent,
							 MainWindowPanel contentPane,
						     SubmitFileListModel m)
	{
		super(parent,true);		
		Point p = parent.getLocation();
		setLocation(p.x+50,p.y+50);
		setTitle(OPSupplicantConstants.ADD_FILE_WINDOW_TITLE);
		_origModel = m;
		// A new model with its own vector, so adding and removing here leave the caller's list
		// untouched until Done.
		_fSflm = new SubmitFileListModel(m);
				
		// ---------------------- Lists & Models ----------------------
		
		JFileChooser jfc = new JFileChooser();
		// On Mac OS X these Aqua chooser properties ask that packages and application bundles not
		// be opened like folders.
		if (OPPlatformInfo.isOSMacOSX()) {
			jfc.putClientProperty("JFileChooser.packageIsTraversable", "never");
			jfc.putClientProperty("appBundleIsTraversable", "never");
		}
		
		// The chooser is never shown; only its look and feel's FileView is kept, to supply icons
		// for both lists and for the Home and Desktop buttons.
		FileView fv = jfc.getUI().getFileView(jfc);
		
		final SubmitFileList jlist = new SubmitFileList(_fSflm,fv) {
			private static final long serialVersionUID = 1L;

            @Override
            public String toString() {return	SUBMIT_LIST_NAME;}
        };
		
		String initialPath = OPSupplicant.initialDirectory();
		
		// When DesktopRepStringIs accepts the path, the folder comes from DesktopGetRepFile
		// instead of a File built from the path string.
		File initialDirectory = OPPlatformInfo.DesktopRepStringIs(initialPath)
							   ? OPPlatformInfo.DesktopGetRepFile()
							   : new File(initialPath);
		
		_fDLM = new DirListModel(initialDirectory);
		
		final SubmitFileList dirList = new SubmitFileList(_fDLM,fv){
			private static final long serialVersionUID = 1L;

            @Override
            public String toString() {return	DIR_LIST_NAME;}
        };
		
		// Filters on directory listings
		_fDLM.addFileFilter(new RightKindFileFilter(_fSflm));
		// Every filter is given the working list _fSflm rather than the caller's model.
		_fDLM.addFileFilter(new  SolutionFileFilter(_fSflm));
		_fDLM.addFileFilter(new      KindFileFilter(_fSflm,3));
		_fDLM.addFileFilter(new      KindFileFilter(_fSflm,1));
		_fDLM.addFileFilter(new      KindFileFilter(_fSflm,4));
		_fDLM.addFileFilter(new      KindFileFilter(_fSflm,2));
        _fDLM.addFileFilter(new        AllFileFilter(_fSflm));
		// Index 0 is the first filter added; the filter combo box below is also given 0, so both
		// start on the same entry.
		_fDLM.setFilter(new Integer(0));
		
		// The directory list repaints whenever the directory model reports a change.
		_fDLM.addListDataListener(dirList);

		DirMenu dirMenu = _dirMenu(_fDLM,initialDirectory);
		
		// The mouse, selection and action handlers all share the same two models, so a change made
		// through one list shows in the other.
		dirList.addMouseListener(new DirListMouseListener(dirList,_fDLM,_fSflm,dirMenu));
		jlist.addMouseListener(new SubmitListMouseListener(jlist,_fSflm,_fDLM));
		
		dirList.addListSelectionListener(this);
		jlist.addListSelectionListener(this);
			
		// dal serves the directory-side buttons (Home, Desktop, Open, Add, Add All, Refresh); lal
		// serves Remove and Remove All.
		DirListActionListener dal = new DirListActionListener(dirList,dirMenu,_fDLM,_fSflm);	
		ListActionListener lal = new ListActionListener(jlist,_fSflm,_fDLM);
		
		// ---------------------- Content Pane ----------------------
		SubmitFileChooserJPanel dialogContentPane =
		  new SubmitFileChooserJPanel(this,new GridBagLayout());
		// The content pane registers as a component listener on this dialog and lays out only when
		// the dialog is resized.
		setContentPane(dialogContentPane);

		// Grid: row 0 holds the title across all columns, row 1 the folder menu, rows 2 to 9 the
		// directory list, button column and submit list, and row 10 the filter menu and the Done
		// and Cancel buttons.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(10,10,10,10);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		JLabel title = new JLabel("Select Files to Submit",SwingConstants.CENTER);
		title.setFont(OPSupplicantConstants.TITLE_FONT);
		
		dialogContentPane.add(title,gbc);
		//==================================================
		gbc.gridx=0;
		gbc.gridy=1;
		gbc.gridwidth=1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		dialogContentPane.add(dirMenu,gbc);
		//==================================================
		final int BUTTHEIGHT = 8;
		gbc.gridy++;
		gbc.gridx=0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridheight = BUTTHEIGHT;
		dialogContentPane.add(new JScrollPane(dirList),gbc);			
		//==================================================
		gbc.gridx++;
		dialogContentPane.add(_newButtonPanel(dal,lal,fv),gbc);			
		//==================================================
		gbc.gridx++;
		dialogContentPane.add(new JScrollPane(jlist),gbc);
		gbc.gridx = 0;
		//==================================================
		gbc.gridy += BUTTHEIGHT;
		// The three middle components each span BUTTHEIGHT rows from row 2, so adding 8 puts the
		// next row at 10, just below them.
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		dialogContentPane.add(_filterMenu(_fDLM,new Integer(0)),gbc);
		// Column 2, under the submit list; gridx was reset to 0 after the submit list was added.
		gbc.gridx+=2;
		dialogContentPane.add(_newControlButtonPanel(),gbc);

		pack();
	}
	
	public String currentDirectory() {
		return _fDLM.currentDirectory();
	}
	
	/**
	 * Both buttons use this dialog as listener, and actionPerformed matches them by label text,
	 * which a JButton uses as its action command when none is set. On Mac, Cancel sits on the left
	 * and Done on the right; other platforms reverse the order.
	 */
	private Component _newControlButtonPanel() {
		JPanel p = new JPanel();
		p.setLayout(new GridLayout(1,3));
		JButton cancelButton = new JButton(OPSupplicantConstants.CANCEL_STRING);
		cancelButton.addActionListener(this);
		JButton doneButton = new JButton(OPSupplicantConstants.DONE_BUTTON_LABEL);
		doneButton.addActionListener(this);
		if (OPPlatformInfo.isOSMac()) {
			p.add(cancelButton);
			p.add(new JPanel()); //space
			p.add(doneButton);
		} else {
			p.add(doneButton);
			p.add(new JPanel()); //space
			p.add(cancelButton);
		}
		return p;
	}
	
	/**
	 * Buttons are stacked one per row in column 0, and empty panels with BOTH fill take up spare
	 * height to push the groups apart.
	 */
	private Component _newButtonPanel(ActionListener al,
									  ActionListener lal,
									  FileView fv)
	{
		_fAddButton = new JButton(OPSupplicantConstants.ADD_BUTTON_LABEL);
		_fAddButton.addActionListener(al);
		_fAddButton.setEnabled(false);
		
		JButton addAllButton = new JButton(OPSupplicantConstants.ADD_ALL_BUTTON_LABEL);
		addAllButton.addActionListener(al);
		
		_fRemoveButton = new JButton(OPSupplicantConstants.REMOVE_BUTTON_LABEL);
		_fRemoveButton.addActionListener(lal);
		_fRemoveButton.setEnabled(false);

		JButton removeAllButton = new JButton(OPSupplicantConstants.REMOVE_ALL_BUTTON_LABEL);
		removeAllButton.addActionListener(lal);
		
		JButton refreshButton = new JButton(OPSupplicantConstants.REFRESH_BUTTON_LABEL);
		refreshButton.addActionListener(al);
		//=============================================================
		JPanel r = new JPanel();
		r.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		
		gbc.gridwidth=1;
		gbc.gridx=0;
		// RELATIVE puts each added component in the next row of column 0.
		gbc.gridy=GridBagConstraints.RELATIVE;
		gbc.fill = GridBagConstraints.BOTH;
		r.add(new JPanel(),gbc);//eat up space
		//==================================================
		gbc.fill = GridBagConstraints.HORIZONTAL;
		r.add(_navButtonPanel(al,fv),gbc);
			_fOpenButton = new JButton(OPSupplicantConstants.OPEN_BUTTON_LABEL);
			_fOpenButton.setEnabled(false);
			_fOpenButton.addActionListener(al);
			r.add(_fOpenButton,gbc);
				gbc.fill = GridBagConstraints.BOTH;//eat up space
				r.add(new JPanel(),gbc);//eat up space
					gbc.fill = GridBagConstraints.HORIZONTAL;
						r.add(_fAddButton,gbc);
					r.add(addAllButton,gbc);
					gbc.fill = GridBagConstraints.BOTH;//eat up space
					r.add(new JPanel(),gbc);//eat up space
					gbc.fill = GridBagConstraints.HORIZONTAL;
						r.add(_fRemoveButton,gbc);
					r.add(removeAllButton,gbc);
				gbc.fill = GridBagConstraints.BOTH;//eat up space
				r.add(new JPanel(),gbc);//eat up space
			gbc.fill = GridBagConstraints.HORIZONTAL;
			r.add(refreshButton,gbc);
		gbc.fill = GridBagConstraints.BOTH;//eat up space
		r.add(new JPanel(),gbc);//eat up space
		//===========================
		return r;
	}
	
	/**
	 * Adds to the working list only; the model ignores a record that is already present.
	 */
	public void addToSubmitList(FileRecord fr) {
		_fSflm.addElement(fr);
	}

	//---------- Filter Menu ----------
	private Component _filterMenu(DirListModel dirModel,Integer selectedIndex) {
		JComboBox jcb = new JComboBox(dirModel.getFilterDescriptions()) {
			private static final long serialVersionUID = 1L;

            @Override
            public String toString() {return	FILTER_COMBOBOX_NAME;}
        };  
		if (null != selectedIndex) {
			jcb.setSelectedIndex(selectedIndex.intValue());
		}
		jcb.addItemListener(dirModel);
		return jcb;
	}
	
	private DirMenu _dirMenu(DirListModel dirModel,File f) {
		DirMenu jcb = new DirMenu(f) {
			private static final long serialVersionUID = 1L;

            @Override
            public String toString() {return DIR_COMBOBOX_NAME;}
        };  
		jcb.addItemListener(dirModel);
		return jcb;
	}
	
	/**
	 * With icons, Home and Desktop sit side by side in a 1x2 grid; otherwise they are text buttons
	 * stacked 2x1. Action commands are set explicitly because an icon-only button has no label to
	 * serve as its command.
	 */
	private Component _navButtonPanel(ActionListener al,FileView fv) {
		boolean useIcons = SubmitGestalt.HomeAndDesktopButtonsHaveIcons();
		JPanel p = new JPanel();
		p.setLayout(useIcons
					? new GridLayout(1,2,5,5)
					: new GridLayout(2,1,5,5));
		JButton homeButton =
		  useIcons
		  ? new JButton(fv.getIcon(new File(OPPlatformInfo.SystemPropertyUserHome())))
		  : new JButton("Home");
		homeButton.setActionCommand(OPSupplicantConstants.HOME_BUTTON_COMMAND);
		homeButton.addActionListener(al);
		p.add(homeButton);
		//--------------------
		JButton desktopButton =
		  useIcons
		  ? new JButton(fv.getIcon(OPPlatformInfo.DesktopGetFile()))
		  : new JButton(OPSupplicantConstants.DESKTOP_BUTTON_LABEL);
		desktopButton.setActionCommand(OPSupplicantConstants.DESKTOP_BUTTON_COMMAND);
		desktopButton.addActionListener(al);
		p.add(desktopButton);
		return p;
	}
	
	/**
	 * Done replaces the caller's list with the working list. Cancel copies the caller's list back
	 * into the working list and rescans the directory, whose filters hold the working list. Every
	 * path then hides the dialog, which ends the modal wait of whoever showed it.
	 */
	public void actionPerformed(ActionEvent e) {
		String c = e.getActionCommand();
		if (OPSupplicantConstants.DONE_BUTTON_LABEL.equals(c)) {
			_origModel.changeTo(_fSflm);
		} else if (OPSupplicantConstants.CANCEL_STRING.equals(c)) {
		    _fSflm.changeTo(_origModel);
			_fDLM.rescan();
		}
		dismiss();
	}
	public void dismiss() {
		setVisible(false);
	}
	
	// Content pane that lays itself out when the dialog is resized
	public class SubmitFileChooserJPanel extends JPanel implements ComponentListener {
		private static final long serialVersionUID = 1L;

		/**
		 * Registers on the dialog rather than on itself, so componentResized sees the dialog's
		 * size and minimum size.
		 */
		public SubmitFileChooserJPanel(JDialog diag,
									   LayoutManager lm)
		{
			super(lm);
			diag.addComponentListener(this);
		}

		@Override
		public void doLayout() {
			// layout is done in componentResized()
		}
		public void componentHidden(ComponentEvent e) { }
		public void componentMoved(ComponentEvent e) { }
		/**
		 * Lays out, then grows only the direction that is below the dialog's minimum: a minimum of
		 * 400x300 and a size of 350x320 give 400x320.
		 */
		public void componentResized(ComponentEvent e) {
			Component comp = e.getComponent();
			super.doLayout();
			validate();
			Dimension minSize = comp.getMinimumSize();
			Dimension nowSize = comp.getSize();
			if (minSize.width > nowSize.width || minSize.height > nowSize.height) {
				// stop listening while enforcing the minimum size
				comp.removeComponentListener(this);
				comp.setSize(Math.max(nowSize.width,minSize.width),
				             Math.max(nowSize.height,minSize.height));
				comp.addComponentListener(this);
			}
			comp.validate();
		}
		public void componentShown(ComponentEvent e) { }
	}
	
	public void valueChanged(ListSelectionEvent lse) {
		// Events that are still adjusting are dropped, so the buttons update once, after a drag
		// selection ends.
		if (lse.getValueIsAdjusting()) {return;}
		JList list = (JList)lse.getSource();
		int [] selectedIndices = list.getSelectedIndices();
		if (DIR_LIST_NAME.equals(list.toString())) {
		    // Add needs at least one selected row; Open needs exactly one, and it must be a
		    // folder.
		    _fAddButton.setEnabled(0!=selectedIndices.length);
            _fOpenButton.setEnabled(1==selectedIndices.length
                                    && ((FileRecord)list.getSelectedValue()).getFile().isDirectory()
                                   );
		} else if (SUBMIT_LIST_NAME.equals(list.toString())) {
			_fRemoveButton.setEnabled(0!=selectedIndices.length);
		}
	}
}
