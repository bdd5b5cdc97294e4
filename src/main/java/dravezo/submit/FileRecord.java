package dravezo.submit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.io.File;
import java.io.FilenameFilter;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileSystemView;

import dravezo.awt.DialogFactory;
import dravezo.io.windows.FileShortcut;
import dravezo.util.Gestalt;
import dravezo.util.OPPlatformInfo;

/**
 * A FileRecord is an abstraction of a file name
 * - able to make a File from the name
 * - able to get an Icon of the file
 * - able to strip the extension off a name if available
 * - able to compute an absolute form of the file name
 * - able to decide whether the file/dir exists or not.
 * - able to get the creator and kind of the file
 * - able to return whether it is "submission-worthy" (as per name)
 * - able to collate/sort a list of FileRecord's in file order
 */

public class FileRecord implements OPSupplicantConstants {

  private static FileRecord _fDesktopFileRecord;
  /**
   * Shared cache filled by GetVolumes and rebuilt in place on refresh.
   */
  private static Vector<FileRecord> _fVolFileRecords;

  public static final Color SOLUTION_FILE_COLOR = new Color(0, 63, 0);
  public static final Color RIGHT_KIND_COLOR = new Color(0, 0, 127);

  private String _fFilename; // some normalized filename
  private String _fDisplayName;
  private String _fDir;
  private String _fAbsoluteName;
  private String _fNormalAbsoluteName;
  private File _fFile;

  private Image _fImage;
  private Icon _fIcon;

  /**
   * For the boxed fields, null means the value has not been computed yet.
   */
  private String _fSubmitName;
  private Boolean _fIsVolume;
  private String _fFileSep;
  private String _fLCNormalName;
  private Boolean _fIsSubmissible;
  private Boolean _fIsDirectory;
  private Integer _fCreatorInfo;
  
  public final static int SUBMISSIBLE = -1;
  public final static int FOLDER = 0;
  public final static int SPURIOUS = 1;
  
  /**
   * The public interface through which all File's are turned 
   * into FileRecord's should be routed through here.
   * 
   * <br>This is because we want links on Windows to be followed.
   */
   public static File GetCanonicalFile(File file) {

    if (null != file && OPPlatformInfo.isOSWindows()) {
      String filename = file.getName().toLowerCase();
      String extension = ".lnk".toLowerCase();
      // lastIndexOf followed by the suffix test means only a name ending in .lnk, in any case, is
      // resolved, while "a.lnk.txt" is left alone.
      int where = filename.lastIndexOf(extension);

      if (0 <= where) {
        if (extension.equals(filename.substring(where))) {
          file = FileShortcut.GetCanonicalFile(file);
        }
      }
    }

    return file;
  }
  
  /**
   * @param f the File 
   */
  public FileRecord(File f) {
    this(f, null, null);
    _fFile = GetCanonicalFile(f);
  }

  /**
   * @param directory the directory or pathname
   * @param filename the name of the file
   */
  public FileRecord(String directory, String filename) {
    this(null, directory, filename);
  }

  public FileRecord(File f, String directory, String filename) {
    if (null != f) {
    	_fFile = GetCanonicalFile(f);

      if (null == directory && null == filename) {
        directory = f.getParent();
        filename = f.getName();
      }
      // This is a directory.
      if (null == directory && "".equals(filename)) {
        directory = f.getAbsolutePath();
        filename = null;
      }
    }
    
    directory = OPPlatformInfo.getPrettyPathname(directory);

    // Strips a trailing separator, so "C:\" becomes "C:" and "/" becomes "".
    if (null != directory && directory.endsWith(File.separator)) {
      directory = directory.substring(0, directory.lastIndexOf(File.separator));
    }

    if (null != filename && 0 < filename.length()) {
      _fDir = directory;
      _fFilename = filename;
    } else {
      // With no filename, the last path component becomes the name, e.g. "/home/u" gives directory
      // "/home" and name "u"; a non-null directory is required here.
      int indexOfLastSeparator = directory.lastIndexOf(File.separator);
      if (0 <= indexOfLastSeparator) {
        _fDir = directory.substring(0, indexOfLastSeparator);
        _fFilename = directory.substring(indexOfLastSeparator + 1);
      } else {
        // This is a filename without a path.
        // It could be a dos drive letter, like "C:"
        // Or a directory name, like "dir"
        _fDir = directory;
        // _fFilename is always null here, so a record without a name holds "" rather than null.
        if (null == _fFilename) {
          _fFilename = "";
        }
      }
    }
  }
  
  private String getDirSeparator () {
    if (_fFileSep == null) {
    	_fFileSep = File.separator;
    }
    
    return _fFileSep;
  }
  
  /**
   * Null or empty strings are displayable. Character.getNumericValue also gives letters a value of
   * 10 to 35, so any letter or digit counts, while a string made only of punctuation or spaces
   * does not.
   */
  public static boolean isDisplayable(String str) {
    int count = null == str ? 0 : str.length();
    if (0 >= count) {
      return true;
    }
    while (count-- > 0) {
      // A character counts as displayable if it has a numeric value.
      if (Character.getNumericValue(str.charAt(count)) >= 0)
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Get the normal name in lower case  
   * @return the normal name in lower case
   */
  public String getLowerCaseNormalName() {
    if (_fLCNormalName == null) {
      _fLCNormalName = getNormalName().toLowerCase();
    }
    return _fLCNormalName;
  }

  /**
   * Get the filename.
   */
  public String getFileName() {
    return _fFilename;
  }

  /**
   * Get the normal name.
   */
  public String getNormalName() {
    return _fFilename;
  }

  /**
   * Get the directory.
   */
  public String getDirectory() {
    return _fDir;
  }

  /**
   * Return the name to display: the submit name together with the
   * original name if they differ, otherwise the normal name.
   * 
   * @return String The display name. <code>null</code> if 
   * the filename is empty
   */
  public String getDisplayName() {
    if (null != _fFilename && !"".equals(_fFilename)) {
      if (_fDisplayName == null) {
        String nn = getNormalName();
        // The submit name defaults to the normal name, so the two differ only after setSubmitName,
        // e.g. "Exercise 1.1 (was foo)".
        if (!getSubmitName().equals(nn)) {
          _fDisplayName = _fSubmitName+ " (was " + nn + ")";
        } else {
          _fDisplayName = "".equals(nn) ? OPPlatformInfo.FileGetName(getFile()) : nn;
        }
      }
      return _fDisplayName;
    }
    return null;
  }

  /**
   * Return whether this FileRecord is submissible, i.e. it is a file
   * of the right kind with a submissible name, or a submit name was set.
   * 
   * @return boolean Whether this file is submissible
   */
  public boolean isSubmissible() {
    if (_fIsSubmissible == null) {
      _fIsSubmissible = Boolean.valueOf(_checkSubmissible());
    }
    return _fIsSubmissible.booleanValue();
  }

  /**
   * Returns an image of the file
   * 
   * @return Image the image of the file
   */
  public Image getImage() {
    return _fImage;
  }

  /**
   * Returns an icon of the file
   * 
   * @return Icon a scalable version of the file icon
   */
  public Icon getIcon() {    
    if (null == _fIcon) { 
      if (SubmitGestalt.useJConfigIcons()) {
          Image image = getImage();
        if (null != image) {
          _fIcon = new ImageIcon(image);
        }
      }
      // A missing file leaves the icon null, so the lookup is retried on every call rather than
      // cached.
      if (null == _fIcon) {
        if (Gestalt.FileSystemViewProvidesIcons()) {
          File f = getFile();
          if (null != f && f.exists()) {
            _fIcon = FileSystemView.getFileSystemView().getSystemIcon(getFile());
          }
        }
      }
    }
    return _fIcon;
  }

  /**
   * Is this file a volume?
   * 
   * @return boolean
   */
  public boolean isVolume() {
    if (null == _fIsVolume) {
      _fIsVolume = Boolean.valueOf(OPPlatformInfo.FileIsVolume(getFile()));
    }
    return _fIsVolume.booleanValue();
  }

  /**
   * Does this file exist?
   */
  public boolean exists() {
    return getFile().exists();
  }

  /**
   * Returns the creator/kind of this file-record or zero if none available.
   * 
   * @return int the creator and kind
   */
  public int getCreatorAndKind() {
    if (_fCreatorInfo == null) {
      // A null result is not cached, so the lookup repeats on each call and 0 is returned.
      _fCreatorInfo = SubmitGestalt.getCreatorInfo(getFile());
    }
    return null != _fCreatorInfo ? _fCreatorInfo.intValue() : 0;
  }

  /**
   * Internal utility method to do the actual work
   */
  public boolean _checkSubmissible() {
    boolean submissible = true;
    // Directories and volumes are never submissible by name or kind.
    if (isDirectory()) {
      submissible = false;
    } 
    if (submissible) {
      submissible = isRightKind() && isSubmissibleName(getNormalName());
    }
    return submissible;
  }

  public boolean selectable() {
    // isDirectory runs first and calls getFile, which fills _fFile before isTraversable reads it
    // directly.
    if (!isDirectory() && !isRightKind()) {
      return false;
    }
    return isTraversable();
  }

  /**
   * Whether the file system view considers this file traversable.
   */
  public boolean isTraversable() {
    return FileSystemView.getFileSystemView().isTraversable(_fFile).booleanValue();
  }

  public FileRecord resolveAlias() {
    return this;
  }

  public boolean isRightKind() {
    if (isDirectory()) {
      return false;
    } else {
      int creatorKind = getCreatorAndKind();
      // Zero means that no creator information was found.
      return creatorKind != 0
        && creatorKind != 5
        && creatorKind != 7;
    }
  }

  /**
   * Extensions are tried in the listed order, not by position, and a match is cut at its last
   * occurrence even when it is not at the end, e.g. "a.sen.b" gives "a". Surrounding whitespace is
   * then trimmed.
   */
  public static String trim(String filename) {
    int possibleCut = -1;
    if (0 > possibleCut) {
      possibleCut = filename.lastIndexOf(".sen");
    }
    if (0 > possibleCut) {
      possibleCut = filename.lastIndexOf(".wld");
    }
    if (0 > possibleCut) {
      possibleCut = filename.lastIndexOf(".prf");
    }
    if (0 > possibleCut) {
      possibleCut = filename.lastIndexOf(".tt");
    }
    if (0 > possibleCut) {
      possibleCut = filename.lastIndexOf(".hpf");
    }
    if (0 > possibleCut) {
      possibleCut = filename.lastIndexOf(".txt");
    }
    if (0 > possibleCut) {
      possibleCut = filename.lastIndexOf(".rtf");
    }
    return (0 > possibleCut ? filename : filename.substring(0, possibleCut)).trim();
  }

  // A name is submissible if it ends with " Solution", or if it starts with a
  // submissible prefix followed by a number of the form #.#(.#)* (optionally
  // followed by " Solution") or ends with a space and a number.
  public boolean isSubmissibleName(String name) {
    int i, lim;
    name = trim(name);
    lim = name.length();
    // hasSubmissiblePrefix
    boolean isSub = false;
    int len = 0;
    // The loop stops at the first matching prefix, leaving len as that prefix's length; entries
    // must be lower case to match the lowered name.
    for (i = 0; i < SUBMISSIBLE_FILE_NAMES.length && !isSub; i++) {
      len = SUBMISSIBLE_FILE_NAMES[i].length();
      // Requiring the name to be longer than the prefix keeps the charAt at the index below within
      // range.
      if (lim > len && name.substring(0, len).toLowerCase().equals(SUBMISSIBLE_FILE_NAMES[i])) {
        isSub = true;
      }
    }
    if (!isSub) {
      // This suffix test is case-sensitive, whereas the prefix test is not.
      return name.endsWith(" Solution");
    }
    int index = len;
    // At least, one space char.
    if (!Character.isSpaceChar(name.charAt(index++))) {
      return false;
    }
    // More space chars, ignored.
    while (index < lim && Character.isSpaceChar(name.charAt(index))) {
      ++index;
    }
    // At least, one digit...
    if (index != lim && Character.isDigit(name.charAt(index++))) {
      // More digits, ignored...
      while (index < lim && Character.isDigit(name.charAt(index))) {
        ++index;
      }
      // At least, one . digit ...
      if (index != lim && '.' == name.charAt(index++) && index != lim && Character.isDigit(name.charAt(index++))) {
        // More digits, ignored...
        while (index < lim && Character.isDigit(name.charAt(index))) {
          ++index;
        }
        // Now, any number of ....
        while (index < lim) {
          if ('.' != name.charAt(index)) {
            // After #.#(.#)*, anything other than exactly " Solution" is rejected.
            return name.substring(index).equals(" Solution");
          }
          // A trailing dot, or a dot not followed by a digit, is rejected.
          if (++index >= lim || !Character.isDigit(name.charAt(index))) {
            return false;
          }
          ++index;
          // ... sequences of . digit ...
          while (index < lim && Character.isDigit(name.charAt(index))) {
            ++index;
          }
        }
        return true;
      } else {
        return false;
      }
    }
    // Otherwise the name must end with a space followed by digits.
    for (index = lim - 1; Character.isDigit(name.charAt(index)); --index) {//N.B.: Decrementing!
    }
    // Requires at least one trailing digit preceded by a space, e.g. "exercise a 12" passes and
    // "exercise a" does not.
    return index != lim - 1 && Character.isSpaceChar(name.charAt(index));
  }

  public boolean isDirectory() {
    if (_fIsDirectory == null) {
      _fIsDirectory = Boolean.valueOf(_checkDirectory());
    }
    return _fIsDirectory.booleanValue();
  }

  private boolean _checkDirectory() {
    File f = getFile();
    // Volumes count as directories even when File.isDirectory is false.
    return f.isDirectory() || isVolume();
  }
    
  public static FileRecord DesktopGetFileRecord() {
      if (null == _fDesktopFileRecord) {
      }
      return _fDesktopFileRecord;
  }

  public static boolean DesktopFileRecordIs(FileRecord fr) {
    return DesktopGetFileRecord() == fr;
  }

  public static boolean areSameFile(FileRecord fr1, FileRecord fr2) {
      // Exact string comparison, so different spellings of the same path count as different files.
      return fr1 == fr2 || null != fr1 && null != fr2 && fr1.getAbsoluteName().equals(fr2.getAbsoluteName());
  }

  public File getFile() {
    if (null == _fFile) {
      String tempDir = _fDir;
      String tempFilename = _fFilename;
      if (null == tempDir || 0 >= tempDir.length()) {
        // _fFilename is never null after construction. Without a directory, the first path segment
        // of the name becomes the directory.
        int firstSep = tempFilename.indexOf(File.separator);
        if (0 <= firstSep) {
          tempDir = tempFilename.substring(0, firstSep);
          tempFilename = tempFilename.substring(1 + firstSep);
        } else {
          // A bare name such as "dir" becomes the separator followed by the name, e.g. "/dir".
          tempDir = new String(File.separator + tempFilename);
          tempFilename = "";
        }
      }
      _fFile = GetCanonicalFile(new File(tempDir, tempFilename));
    }
    return _fFile;
  }

  /**
   * Gets the absolute name
   * @return String the absolute name
   */
  public String getAbsoluteName() {
    if (null == _fAbsoluteName) {
      File f = getFile();
      _fAbsoluteName = OPPlatformInfo.DesktopRepFileIs(f) ? OPPlatformInfo.DesktopGetRepString() : f.getAbsolutePath();
    }
    return _fAbsoluteName;
  }
    
  public String getNormalAbsoluteName() {
    if (_fNormalAbsoluteName == null) {
      _fNormalAbsoluteName = normalizeFilename(getAbsoluteName());
    }
    return _fNormalAbsoluteName;
  }

  /**
   * Get the folder-name of the enclosing folder (parent or directory) of this FileRecord
   */
  public String getNormalEnclosingFolder() {
    String s = getNormalAbsoluteName();
    String sep = getDirSeparator();
    int index = s.lastIndexOf(sep);
    // Returns the parent folder's name, e.g. "/home/u/a.prf" gives "u"; the absolute name must
    // contain a separator.
    String temp = s.substring(0, index);
    return temp.substring(temp.lastIndexOf(sep) + sep.length());
  }

  public static String normalizeFilename(String name) {
      if (null == name) return null;
      try {
          String nn = OPPlatformInfo.normalizeString(name);
          if (!name.equals(nn)) {
              System.out.println("Normal name: " + nn + " != " + name);
          }
          return nn;
      } catch (Exception e) {
          // The input is returned unchanged whenever normalization throws.
          return name;
      }
  }

  /**
   * Collate/Compare two filerecords: directories first, then by name.
   */
  public int compareTo(FileRecord fr) {
    if (isDirectory() == fr.isDirectory()) {
      return compareNameTo(fr);
    }
    return isDirectory() ? -1 : 1;
  }

  public int compareNameTo(FileRecord fr) {
    return compareNames(getLowerCaseNormalName(), fr.getLowerCaseNormalName());
  }

  /**
   * Splits on '.', space and tab, keeping the delimiters as tokens. Numeric tokens compare by
   * value, so "ex 8" sorts before "ex 12", and a number sorts before text. Tokens too large for
   * int, or equal values such as "01" and "1", are handled differently: the first are compared as
   * text, the second are skipped as equal. This method never returns 0: identical names give 1,
   * and a name that is a prefix of the other gives -1.
   */
  public static int compareNames(String s1, String s2) {
    StringTokenizer stok1 = new StringTokenizer(s1, ". \t", true);
    StringTokenizer stok2 = new StringTokenizer(s2, ". \t", true);
    while (stok2.hasMoreTokens()) {
      if (stok1.hasMoreTokens()) {
        String t1, t2;
        boolean t1IsNumber;
        boolean t2IsNumber;
        t1 = stok1.nextToken();
        t2 = stok2.nextToken();
        if (!t1.equals(t2)) {
          int i1 = -1, i2 = -1;
          // Tokens "12" versus "8"?
          t1IsNumber = t2IsNumber = false;
          try {
            i1 = Integer.valueOf(t1).intValue();
            t1IsNumber = true;
          } catch (NumberFormatException nfe) {
          }
          try {
            i2 = Integer.valueOf(t2).intValue();
            t2IsNumber = true;
          } catch (NumberFormatException nfe) {
          }
          if (t1IsNumber && t2IsNumber) {
            if (i1 < i2) {
              return -1;
            } else if (i2 < i1) {
              return 1;
            }
          } else if (t1IsNumber) {
            return -1;
          } else if (t2IsNumber) {
            return 1;
          } else {
            // Text tokens compare lexicographically; compareNameTo passes names already lowered.
            return t1.compareTo(t2);
          }
        }
      } else {
        return -1;
      }
    }
    return 1;
  }

  /**
   * Set the submission name
   * @param sn new submission name
   */
  public void setSubmitName(String sn) {
    // An explicit submit name forces the record to be submissible and drops the cached display
    // name.
    _fSubmitName = sn;
    _fDisplayName = null;
    _fIsSubmissible = Boolean.valueOf(true);
  }

  /**
   * Unset the submission name, like e.g. when unselected
   */
  public void unsetSubmitName() {
    _fSubmitName = null;
    _fDisplayName = null;
    // Clearing the cache lets isSubmissible recompute from the kind and the name.
    _fIsSubmissible = null;
  }

  /**
   * Get the submission name, defaulting to the normal name.
   */
  public String getSubmitName() {
    if (_fSubmitName == null) {
      // Caching the normal name here means _fSubmitName is non-null after the first call, which
      // getDisplayName relies on.
      _fSubmitName = getNormalName();
    }
    return _fSubmitName;
  }

  /**
   * Returns a String containing this FileRecord
   */
  public String toString() {
    return getAbsoluteName();
  }
    
  public static Vector<FileRecord> GetListing(FileRecord fileRec, Vector<FileRecord> v) {
      if (null == v) {
          v = new Vector<FileRecord>();
      }
      if (fileRec.isDirectory()) {
          final Vector<FileRecord> finalV = v;
          // The filter is used to visit entries: each one is recorded and accepted. Nothing is
          // added for non-directories, and a null v gets a new vector.
          OPPlatformInfo.FileListFiles(fileRec.getFile(), null, false, new FilenameFilter() {
              public boolean accept(File dir, String filename) {
                  finalV.addElement(new FileRecord(new File(dir, filename)));
                  return true;
              }
          });          
      }
      return v;
  }

  /**
   * Return a listing of the files in this directory
   */
  public FileRecordVector getListing() {
    FileRecordVector result = new FileRecordVector();
    getListing(result);
    return result;
  }

  /**
   * Fills the vector argument with a the listing of this directory
   */
  public void getListing(FileRecordVector frv) {
    if (null == frv) {
      return;
    }
    File f = getFile();
    if (null != f) {
        OPPlatformInfo.FileListFiles(f, null, false, new FilenameFilter() {
            public boolean accept(File dir, String name) {
                frv.insertElement(new FileRecord(new File(dir, name)));
                return true;
            }
        });
    }
  }

  /**
   * Return the apportioned color of this file record.
   */
  public Color getForegroundColor(boolean selected) {
    // Checked in priority order, so a submissible file takes the solution colour regardless of
    // kind.
    if (isSubmissible()) {
      return SOLUTION_FILE_COLOR;
    }
    if (isDirectory()) {
      return selected ? Color.white : Color.black;
    }
    if (isRightKind()) {
      return RIGHT_KIND_COLOR;
    }
    return (selected ? Color.lightGray : Color.darkGray);
  }

  public static String[] DesktopGetFolderPaths(boolean refresh) {
      // Refreshes the volume cache first when asked; the platform call itself is always passed
      // false.
      GetVolumes(refresh);
      return OPPlatformInfo.DesktopGetFolderPaths(false);
  }
    
  /**
   * Get a list of volumes as FileRecords, e.g., needed for menus.
   */
  public static Vector<FileRecord> GetVolumes(boolean refresh) {
      // The list is rebuilt only on refresh or on the first call, reusing the same vector.
      if (refresh || null == _fVolFileRecords) {
          if (null == _fVolFileRecords) {
              _fVolFileRecords = new Vector<FileRecord>();
          } else {
              _fVolFileRecords.removeAllElements();
          }
          File[] volsList = OPPlatformInfo.FileSystemViewGetVolumes(refresh);
          for (int i = 0; i < volsList.length; i++) {
              if (!volsList[i].equals("/")) {
                  _fVolFileRecords.addElement(new FileRecord(volsList[i]));
              }
          }
          int count = _fVolFileRecords.size();
          Vector<File> volFiles = new Vector<File>(count);
          for (int i = 0; i < count; i++) {
              volFiles.addElement(_fVolFileRecords.elementAt(i).getFile());
          }
          // Passes the shortcut-resolved files of the records back to the platform layer.
          OPPlatformInfo.FileSystemViewSetVolumes(volFiles);
      }
      // A shallow copy: callers cannot change the cached list, but the FileRecords in it are
      // shared.
      return (Vector<FileRecord>) _fVolFileRecords.clone();
  }

  public void fileDeletedOrMoved(Component c) {
    fileError("\"" + getDisplayName() + "\" " + DELETED_OR_MOVED_MSG, c);
  }

  public boolean isZeroLength() {
    // File.length also returns 0 for a missing file, so a missing file counts as zero length.
    return 1 > getFile().length();
  }

  public boolean isTooBig() {
    // MAX_SUBMISSIBLE_SIZE is 1 MiB, and a file of exactly that size already counts as too big.
    return MAX_SUBMISSIBLE_SIZE <= getFile().length();
  }

  public void fileTooBig(Component c) {
    fileError("\"" + getDisplayName() + "\" " + TOO_BIG_MSG, c);
  }

  public void fileZeroLength(Component c) {
    fileError("\"" + getDisplayName() + "\" " + EMPTY_FILE_MSG, c);
  }

  public void fileAlreadyInList(Component c) {
    fileError("\"" + getDisplayName() + "\" " + INLIST_MSG, c);
  }

  public void fileError(String msg, Component c) {
      DialogFactory.showMessageDialog(c, msg, ERROR_STRING, JOptionPane.ERROR_MESSAGE);
  }
}
