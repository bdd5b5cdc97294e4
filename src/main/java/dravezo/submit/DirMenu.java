/*
 * A combo box that lists a directory and its ancestors, optionally preceded by fixed Desktop and
 * home entries. The constructor adds the enabled fixed entries and counts them in _fFixedItems.
 * setAncestorItems then rebuilds every entry after that count, so the root comes first and the
 * given directory last and selected. The renderer shows each DirEntry by its file name.
 */
package dravezo.submit;

import java.awt.Component;
import java.io.File;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

import dravezo.util.OPPlatformInfo;

public class DirMenu extends JComboBox {
    
    /**
     * These static flags are read only in the constructor, so changing them affects only menus
     * built afterwards.
     */
    public static boolean enableDesktopMenuItem = false;
    public static boolean enableHomeMenuItem = false;
    
    /**
     * Required for serialization contract with superclass
     */
    private static final long serialVersionUID = 1L;

    class DirEntry {
        private File _fFile;
        
        public DirEntry(File file) {
            _fFile = file;
        }
        
        public String toString() {
            return OPPlatformInfo.FileGetName(_fFile);
        }
        
        public File getFile() {
            return _fFile;
        }
    }
    
    /**
     * The number of leading entries that setAncestorItems keeps; with both flags on it is 2, and
     * ancestors start at index 2.
     */
    private int _fFixedItems = 0;
    
    /**
     * Creates a new DirMenu listing the given directory and its ancestors,
     * with the deepest entry selected.
     */
    public DirMenu(File selectedDir) {
        super();
        
        setRenderer(new DirListCellRenderer());
        
        if (enableDesktopMenuItem) {
            addItem(new DirEntry(OPPlatformInfo.DesktopGetRepFile()));
            _fFixedItems++;
        }
        if (enableHomeMenuItem) {            
            addItem(new DirEntry(new File(OPPlatformInfo.SystemPropertyUserHome())));
            _fFixedItems++;
        }
        
        setAncestorItems(selectedDir);
        setSelectedIndex(Math.max(0, getItemCount() - 1));
    }
    
    /**
     * Replaces the ancestor portion of combo box's menu list with the items which 
     * represent the given file and its ancestors.
     * @param f the file whose ancestors are listed.
     */
    public void setAncestorItems(File f) {
        setSelectedItem(null);
        while (getItemCount() > _fFixedItems) {
            removeItemAt(_fFixedItems);
        }
        // A Desktop representation file is listed alone, without its parents.
        if (OPPlatformInfo.DesktopRepFileIs(f)) {
            insertItemAt(new DirEntry(f), _fFixedItems);
        } else {
            // Each ancestor is inserted at the same index, pushing earlier ones down: for /a/b
            // this yields /, /a, /a/b after the fixed entries.
            while (null != f) {
                insertItemAt(new DirEntry(f), _fFixedItems);
                f = f.getParentFile();
            }
        }
        setSelectedIndex(getItemCount() - 1);
    }


private class DirListCellRenderer extends DefaultListCellRenderer {

        /**
     * Required for serialization contract with superclass
     */
    private static final long serialVersionUID = 1L;

        public Component getListCellRendererComponent(JList list, Object value,
                                                      int index, boolean isSelected,
                                                      boolean cellHasFocus) {
                                                          
            // The superclass call applies selection and focus colours, and setText then replaces
            // only the label text.
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            // A null value gets a fresh label showing its index.
            if (null == value)
                return new JLabel(index + " null");
            
            if (!(value instanceof DirEntry)) {
                return new JLabel(value.toString());
            }
            
            setText(((DirEntry) value).toString());
            
            return this;
        }
    }
}
