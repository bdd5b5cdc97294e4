package dravezo.submit;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileFilter;
import java.util.StringTokenizer;
import java.util.Vector;

import dravezo.util.OPPlatformInfo;

/**
 * This class holds the model for the directory list panel of the submit tool.
 * This list can be set to show only particular kinds of files.
 */
public class DirListModel
  extends SubmitFileListModel
  implements ItemListener
{
  private static final long serialVersionUID = 1L;
  File _fDir;
  Vector<FileFilter> _fFileFilters = new Vector<FileFilter>();
  /**
   * Null until a filter is set. rescan and getFileFilter unbox it, so setFilter must run before
   * rescan or cd.
   */
  Integer    _fCurrentFilter;

  /**
   * Constructs a DirListModel for a particular directory.
   *
   * @param dir  when given work with the particular directory.
   */
  public DirListModel (File dir)
  {
    super(new FileRecordVector());
    _fDir = dir;
  }

  // Public Methods
  /**
   * Return the current directory as a string.
   *
   * @return  the current directory as a string
   */
  public String currentDirectory ()
  {
    String p = _fDir.getAbsolutePath();
    // Both forms of the desktop show as the same desktop string.
    return (OPPlatformInfo.DesktopRepFileIs(_fDir) || OPPlatformInfo.DesktopFolderPathIs(p))
      ? OPPlatformInfo.DesktopGetRepString()
      : p;
  }

  /**
   * Set the filter on the FileRecord to the given integer i.
   *
   * @param newFilter  the new filter.
   */
  public void setFilter (Integer newFilter)
  {
    if (null == newFilter)  return;
    // Null or out-of-range indexes, and empty slots, leave the model unchanged.
    if (
        null == _fFileFilters
        || _fFileFilters.size() <= newFilter.intValue()
    )
    /*
     * the index must lie within the list
     */
      return;
    if (
        null == _fFileFilters.elementAt(newFilter)
    )
    /*
     * retrieving one that is not there yet, so don't change the model
     */
      return;
    setFilter(_fFileFilters.elementAt(newFilter.intValue()), newFilter);
  }

  /**
   * Sets the given FileFilter and index (for the combo box).
   *
   * @param newFilter  the new FileFilter.
   * @param index  the index to be associated with the FileFilter, for the combo box
   * to be able to invoke programatically
   */
  public void setFilter (FileFilter newFilter, Integer index)
  {
    // Only the index is kept, and rescan looks the filter up by it. The index must therefore be
    // newFilter's position in _fFileFilters.
    _fCurrentFilter = index;
    rescan();
  }

  /**
   * Make the current directory the given file,
   * update the full path directory menu.
   *
   * @param newDir  the new directory.
   * @param dm  the DirMenu to modify, if necessary
   */
  public void cd (File newDir, DirMenu dm)
  {
    // Changing to the current directory does nothing, so no rescan or menu update happens.
    if (_fDir == newDir || _fDir.equals(newDir)) return;
    _fDir = newDir;
    rescan();
    // The menu is updated after the rescan, so it reflects the new directory.
    dm.setAncestorItems(_fDir);
  }

  /**
   * Change the current directory to the parent directory.
   *
   * @param  dm  the DirMenu to update
   */
  public void changeToParentDirectory (DirMenu dm)
  {
    // A root has no parent, so the model stays where it is.
    if (null != _fDir.getParentFile()) cd(_fDir.getParentFile(), dm);
  }

  // Package Methods
  /**
   * Return the current filter.
   *
   * @return the current filter
   */
  public FileFilter getFileFilter ()
  {
    return _fFileFilters.elementAt(_fCurrentFilter);
  }

  /**
   * Rescan the file list with the new directory and filter.
   */
  public void rescan ()
  {
    boolean onDesktop = OPPlatformInfo.DesktopRepFileIs(_fDir);
    if (OPPlatformInfo._DEBUG_FILESYSTEM)
      System.err.println("DirListModel.rescan(): "
                         + OPPlatformInfo.DEBUG_FileToString(_fDir)
                         + " onDesktop " + onDesktop);
    String dirPathsList;
    if (onDesktop)
    {
      String[] pathsList = FileRecord.DesktopGetFolderPaths(false);
      // Joins the desktop folders by prepending, which reverses their order. For example, [A, B]
      // becomes "B" + sep + "A" + sep; the tokenizer drops the empty trailing piece.
      dirPathsList = "";
      for (int p = 0; p < pathsList.length; p++)
        dirPathsList = pathsList[p] + File.pathSeparator + dirPathsList;
    }
    else
    {
      dirPathsList = _fDir.getAbsolutePath();
    }
    StringTokenizer dirsList = new StringTokenizer(dirPathsList, String.valueOf(File.pathSeparatorChar));
    int          currFilter = _fCurrentFilter;
    FileFilter      filter = _fFileFilters.elementAt(currFilter);
    // The old size is captured before clearing, so the removal event covers the previous contents;
    // its last index is cnt - 1, and an empty list fires none.
    int               cnt = pFileRecords.size();
    pFileRecords.removeAllElements();
    if (cnt > 0)
      fireIntervalRemoved(this, 0, cnt-1);
    while (dirsList.hasMoreTokens())
    {
      File[] files;
      File dir = new File(dirsList.nextToken());
      files = dir.listFiles(filter);
      // listFiles returns null for a non-directory or an I/O error. The path is retried once in
      // absolute form before that folder is skipped.
      if (null == files) {
        dir = new File(dir.getAbsolutePath());
        files = dir.listFiles(filter);
      }
      if (null != files)
      {
        for (int j = 0; j < files.length; j++)
        {
          pFileRecords.insertElement(new FileRecord(files[j]));
        }
      }
    }
    if (onDesktop)
    {
      // On the desktop, volumes go at the front in their returned order, ahead of the files.
      Vector<FileRecord> volNamesList = FileRecord.GetVolumes(false);
      for (int v = 0; v < volNamesList.size(); v++)
        pFileRecords.insertElementAt(volNamesList.elementAt(v), v);
    }
    cnt = pFileRecords.size();
    // The added event fires only when the list is non-empty; its last index is cnt - 1.
    if (cnt > 0)
      fireIntervalAdded(this, 0, cnt-1);
  }

  /**
   * Adds the given FileFilter to the model
   *
   * @param f  the FileFilter to add
   */
  public void addFileFilter (FileFilter f)
  {
    _fFileFilters.addElement(f);
  }

  /*
   * The description of a filter is the name that goes into
   * the filter combobox, which is why the models provide an
   * array of descriptions
   */
  /**
   * Gets an array of all of the filter descriptions.
   *
   * @return a String[] of filter descriptions.
   */
  public String[] getFilterDescriptions ()
  {
    if (null == _fFileFilters) return null;
    String[] result = new String[_fFileFilters.size()];
    for (int i = 0; i < _fFileFilters.size(); i++)
    {
      // Descriptions come from toString. itemStateChanged matches a selection by this same string
      // and takes the first match, so descriptions should be distinct.
      result[i] = _fFileFilters.elementAt(i).toString();
    }
    return result;
  }

  /**
   * Gets the selected index into the filter combobox
   *
   * @return an Integer with the index value.
   */
  public Integer getSelectedFilterIndex ()
  {
    return _fCurrentFilter;
  }

  public void itemStateChanged(ItemEvent e)
  {
    // The source combobox is identified by its string form.
    if (SubmitFileChooser.FILTER_COMBOBOX_NAME.equals(e.getItemSelectable().toString()))
    {
      if (ItemEvent.SELECTED == e.getStateChange())
      {
        String s = e.getItem().toString();
        for (int i = 0; i < _fFileFilters.size(); i++)
        {
          FileFilter ff = _fFileFilters.elementAt(i);
          if (s.equals(ff.toString()))
          {
            setFilter(ff, Integer.valueOf(i));
            return;
          }
        }
      }
    }
    else if (SubmitFileChooser.DIR_COMBOBOX_NAME.equals(e.getItemSelectable().toString()))
    {
      if (ItemEvent.SELECTED == e.getStateChange())
      {
        // Items from the directory combobox are DirMenu.DirEntry, and its source is the DirMenu
        // itself.
        File f = ((DirMenu.DirEntry)e.getItem()).getFile();
        cd(f, (DirMenu)e.getItemSelectable());
      }
    }
  }
}
