/*
 * Keeps an ordered list of FileRecord entries for submission and tells registered ActionListeners
 * of each change with a FileChangedEvent. Lookups scan the list linearly by normal, display,
 * submit or file name. The checked add path runs each record through folder confirmation and
 * duplicate, existence, size and naming checks, showing dialogs and skipping or stopping as the
 * user chooses, before insertElement places it. A user's request to stop travels as
 * NoMoreAdditionsException through nested folder batches and is absorbed only by the two public
 * add methods.
 */
package dravezo.submit;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JOptionPane;

import dravezo.awt.DialogFactory;

public class FileRecordVector
    implements OPSupplicantConstants
{
    private static final boolean _DEBUGGING_ = false;

    /**
     * Negative codes, so they cannot be confused with the non-negative list positions that
     * insertElement returns from the checked add path.
     */
    private static final int CANCELLED = -1;
    private static final int SKIPPED = -2;
    private static final int ADDED = -3;

    /**
     * insertElement puts a record before the first non-volume record that compares greater, so
     * order follows compareTo for records added that way.
     */
    private Vector<FileRecord> _fVector=new Vector<FileRecord>();
    private Vector<ActionListener> _fActionListeners=new Vector<ActionListener>();

    public FileRecordVector()
    {
        super();
    }

    public void addActionListener(ActionListener al)
    {
        _fActionListeners.addElement(al);
    }

    public void removeActionListener(ActionListener al)
    {
        _fActionListeners.removeElement(al);
    }

    /**
     * Notifies listeners synchronously, in registration order, on the caller's thread.
     */
    private void _actionPerformed(ActionEvent e)
    {
        Enumeration<ActionListener> enume=_fActionListeners.elements();
        while(enume.hasMoreElements())
            enume.nextElement().actionPerformed(e);
    }

    /**
     * Builds a new instance holding the same FileRecord references in the same order; listeners
     * are not carried over, so the additions made here notify no one.
     */
    public FileRecordVector copy()
    {
        FileRecordVector result=new FileRecordVector();

        Enumeration<FileRecord> e=_fVector.elements();
        while(e.hasMoreElements())
            result.addElement(e.nextElement());

        return result;
    }

    public Enumeration<FileRecord> elements()
    {
        return _fVector.elements();
    }

    /**
     * Returns the position the record held before removal, or -1 when it is absent; only an actual
     * removal fires an event, built from whether the list is now empty and a false flag where
     * additions pass true.
     */
    public int removeElement(FileRecord fr)
    {
        int posn=_fVector.indexOf(fr);

        if(posn>=0)
        {
            _fVector.removeElement(fr);
            _actionPerformed(new FileChangedEvent(this,(0==size()),false));
        }

        return posn;
    }

    /**
     * When no record has this normal name the lookup yields null, and removeElement then finds
     * nothing unless the list holds a null entry, so no record is removed and no event fires.
     */
    public void removeElementByNormalName(String filename)
    {
        FileRecord fr=getElementByNormalName(filename);
        removeElement(fr);
    }

    /**
     * Returns the first record whose normal name equals the argument, or null; the found flag ends
     * the scan so fr still holds the match.
     */
    public FileRecord getElementByNormalName(String filename)
    {
        FileRecord fr=null;
        Enumeration<FileRecord> e=_fVector.elements();
        boolean found=false;

        while(e.hasMoreElements() && !found)
        {
            fr=e.nextElement();
            if(fr.getNormalName().equals(filename))
                found=true;
        }

        return(found ? fr : null);
    }

    public void removeElementByDisplayName(String filename)
    {
        FileRecord fr=getElementByDisplayName(filename);
        removeElement(fr);
    }

    public FileRecord getElementByDisplayName(String filename)
    {
        FileRecord fr=null;
        Enumeration<FileRecord> e=_fVector.elements();
        boolean found=false;

        while(e.hasMoreElements() && !found)
        {
            fr=e.nextElement();
            if(fr.getDisplayName().equals(filename))
                return(fr); // found
        }

        return(null); // not found
    }

    public FileRecord getElementBySubmitName(String filename)
    {
        FileRecord fr=null;
        Enumeration<FileRecord> e=_fVector.elements();
        boolean found=false;

        while(e.hasMoreElements() && !found)
        {
            fr=e.nextElement();
            if(fr.getSubmitName().equals(filename))
                found=true;
        }

        if(found)
            return fr; // found

        return null; // not found
    }

    /**
     * Tries the exact submit name first; with altName it then tries one variant: a name ending in
     * .prf, .sen, .tt or .wld is retried without that suffix, otherwise a name starting
     * (case-insensitively) with proof, sentences, table or world is retried with the matching
     * suffix added. For example Proof2 is retried as Proof2.prf; the suffix tests are
     * case-sensitive, so Proof2.PRF is retried as Proof2.PRF.prf.
     */
    public boolean inList(String submitName, boolean altName)
    {
        if(null!=getElementBySubmitName(submitName))
            return true;

        if(!altName)
            return false;

        // now try strings with/without .prf, etc.

        int l=submitName.length();
        if(submitName.endsWith(".prf"))
            return null!=getElementBySubmitName(submitName.substring(0,l-".prf".length()));
        if(submitName.endsWith(".sen"))
            return null!=getElementBySubmitName(submitName.substring(0,l-".sen".length()));
        if(submitName.endsWith(".tt"))
            return null!=getElementBySubmitName(submitName.substring(0,l-".tt".length()));
        if(submitName.endsWith(".wld"))
            return null!=getElementBySubmitName(submitName.substring(0,l-".wld".length()));
        String namelc=submitName.toLowerCase();
        if(namelc.startsWith("proof"))
            return null!=getElementBySubmitName(submitName+".prf");
        if(namelc.startsWith("sentences"))
            return null!=getElementBySubmitName(submitName+".sen");
        if(namelc.startsWith("table"))
            return null!=getElementBySubmitName(submitName+".tt");
        if(namelc.startsWith("world"))
            return null!=getElementBySubmitName(submitName+".wld");

        return false;
    }

    public FileRecord getElementByName(String filename)
    {
        FileRecord fr=null;
        Enumeration<FileRecord> e=_fVector.elements();
        boolean found=false;

        while(e.hasMoreElements() && !found)
        {
            fr=e.nextElement();
            if(fr.getFileName().equals(filename))
                found=true;
        }

        if(found)
            return fr; // found

        return null; // not found
    }

    /**
     * Fires a FileChangedEvent even when the list was already empty.
     */
    public void removeAllElements()
    {
        _fVector.removeAllElements();
        _actionPerformed(new FileChangedEvent(this,(0==size()),false));
    }

    public FileRecord elementAt(int i)
    {
        return _fVector.elementAt(i);
    }

    /**
     * A record already present by equals is ignored, with no event.
     */
    public void addElement(FileRecord fr)
    {
        if(!_fVector.contains(fr))
        {
            _fVector.addElement(fr);
            _actionPerformed(new FileChangedEvent(this,(0==size()),true));
        }
    }

    /**
     * Unlike addElement this skips the duplicate check; an index outside 0..size() makes Vector
     * throw ArrayIndexOutOfBoundsException.
     */
    public void insertElementAt(FileRecord fr,int i)
    {
        _fVector.insertElementAt(fr,i);
        _actionPerformed(new FileChangedEvent(this,(0==size()),true));
    }

    /**
     * Because indexOfFile reports -1 for every record, the record is always inserted. The scan
     * advances i past each element, volumes included, and stops after the first non-volume record
     * that compares greater; the loop's i++ has already run by then, hence the decrement. Example:
     * list [V (volume), b, d] and new c: V is skipped (i=1), b is smaller (i=2), d is greater
     * (i=3, then 2), giving [V, b, c, d]. With no greater record i ends at size() and the record
     * is appended. Returns the insertion position.
     */
    public int insertElement(FileRecord fr)
    {
        int i=indexOfFile(fr);

        if(0>i)
        {
            boolean found=false;
            i=0;
            for(Enumeration<FileRecord> e=_fVector.elements();e.hasMoreElements() & !found;i++)
            {
                FileRecord compareTo=e.nextElement();
                if(!compareTo.isVolume())
                {
                    found=0<compareTo.compareTo(fr);
                }
            }

            if(found)
                i--;

            insertElementAt(fr,i);
        }

        return i;
    }

    public int size()
    {
        return _fVector.size();
    }

    /**
     * True when every record of each list is contained, by equals, in the other; sizes are not
     * compared, so duplicates in one list do not change the answer, and an early false skips the
     * second pass.
     */
    public boolean containsSameFiles(FileRecordVector frv)
    {
        boolean result=true;

        for(Enumeration<FileRecord> e=elements();e.hasMoreElements() && result;)
            result=frv.contains(e.nextElement());

        if(!result)
            return false;

        for(Enumeration<FileRecord> e=frv.elements();e.hasMoreElements() && result;)
            result=contains(e.nextElement());

        return result;
    }

    public int indexOfFile(FileRecord fr)
    {
        // always reports "not in the list"
        return -1;
    }

    public boolean contains(FileRecord fr)
    {
        return _fVector.contains(fr);
    }

    /**
     * Either test alone is enough to report a clash.
     */
    public boolean containsSameSubmitName(FileRecord fr)
    {
        // prevent submission of duplicate files
        // that is, duplicates to be stored under the same name,
        // even if the actual file paths are different
        String nm=fr.getSubmitName();
        for(int i=0;i<size();i++)
        {
            FileRecord inList=elementAt(i);
            if(FileRecord.areSameFile(inList,fr))
                return true;
            if(inList.getSubmitName().equals(nm))
                return true;
        }

        return false;
    }

    public boolean containsSameFile(FileRecord fr)
    {
        // true if the same file is already in the list
        for(int i=0;i<size();i++)
        {
            FileRecord inList=elementAt(i);
            if(FileRecord.areSameFile(inList,fr))
                return true;
        }

        return false;
    }

    /**
     * The component must have a Frame ancestor; otherwise the walk reaches null and the next
     * getParent call throws NullPointerException.
     */
    public Frame getAncestorFrame(Component c)
    {
        while(!(c instanceof Frame) )
            c=c.getParent();
        return (Frame)c;
    }

    /**
     * NoMoreAdditionsException only signals the user's choice to stop, so it ends the batch here
     * and records added before it stay in the list.
     */
    public void addElementWithSubmissionCheck(FileRecord fr,boolean multipleAdditions,Component c)
    {
        try {
            _addElementWithSubmissionCheck(fr,multipleAdditions,c);
        }catch (NoMoreAdditionsException nmae) {
            // ignore this exception
        }
    }

    public void addElementsWithSubmissionCheck(FileRecordVector frv,boolean multipleAdditions,Component c)
    {
        try {
            _addElementsWithSubmissionCheck(frv,multipleAdditions,c);
        }catch (NoMoreAdditionsException nmae) {
            // do nothing with exception
        }
    }

    /**
     * Each record gets the multiple-additions flag only while more records follow it, so the last
     * one (count == size-1) is offered no skip-remaining choice; for three records the flags are
     * true, true, false. Returns the last record's result, or ADDED when the listing is empty.
     */
    private int _addElementsWithSubmissionCheck(FileRecordVector frv,boolean multipleAdditions,Component c)
        throws NoMoreAdditionsException
    {
        int result=ADDED;
        int count=0;

        for(Enumeration<FileRecord> e=frv.elements();e.hasMoreElements();count++)
            result=_addElementWithSubmissionCheck(e.nextElement(),
                (multipleAdditions || frv.size()>1) && count<frv.size()-1,c);

        return result;
    }

    /**
    * Add an item to the submit file list with some checking:
    *  -- Don't allow duplicates
    *  -- Check that the file has a submittable name and the right kind.
    *
    * @return the position where the file was inserted, or SKIPPED
    *
    * @exception NoMoreAdditionsException the user asked not to process any more files
    **/
    private int _addElementWithSubmissionCheck(FileRecord fr,boolean multipleAdditions,Component c)
        throws NoMoreAdditionsException
    {
        String options[];
        int result=0;
        if(fr.isDirectory())
        {
            return confirmDirAdd(fr,multipleAdditions,c);
        }

        // Duplicates are tested before existence and size, so a duplicate is reported even if its
        // file has since vanished. A YES_OPTION answer ends the whole batch by throwing; any other
        // answer skips only this file.
        if(containsSameSubmitName(fr))
        {
            String lastOption[]={CorrectNameDialogPanel.SKIP_THIS};
            String multOptions[]={SKIP_REST_BUTTON_LABEL,CorrectNameDialogPanel.SKIP_THIS};
            options=(multipleAdditions)?multOptions:lastOption;
            result=DialogFactory.showOptionDialog(c,
                "\""+fr.getDisplayName()+"\" "+
                INLIST_MSG,
                IN_LIST_TITLE,
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                options
            );
            if(result==JOptionPane.YES_OPTION)
            {
                throw new NoMoreAdditionsException();
            }
            return SKIPPED;
        }

        // This and the two checks after it let the FileRecord show its own notice, then skip the
        // file.
        if(!fr.getFile().exists())
        {
            fr.fileDeletedOrMoved(c);
            return SKIPPED;
        }

        if(fr.isTooBig())
        {
            fr.fileTooBig(c);
            return SKIPPED;
        }

        if(fr.isZeroLength())
        {
            fr.fileZeroLength(c);
            return SKIPPED;
        }

        // Reached for names that are not submissible or whose alternate spelling is already
        // listed; other files go straight to insertElement.
        if(
            !fr.isSubmissible()
            ||
            inList(fr.getSubmitName(),true))
        {
            // Kind is checked before the name, so a wrong-kind file is skipped whatever its name.
            // Only in a batch can the user stop the rest; the single-file dialog's answer is not
            // used.
            if(!fr.isRightKind()) // check for correct file kind/creator
            {
                if(multipleAdditions)
                {
                     String multOptions[]={SKIP_REST_BUTTON_LABEL,CorrectNameDialogPanel.SKIP_THIS};
                    result=DialogFactory.showOptionDialog(c,
                        "\""+fr.getNormalName()+"\""+
                        WRONG_TYPE_FILE,
                        WRONG_TYPE_FILE_TITLE,
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        multOptions
                    );
                    if(result==JOptionPane.YES_OPTION)
                    {
                        throw new NoMoreAdditionsException();
                    }
                }
                else
                {
                     String lastOption[]={CorrectNameDialogPanel.SKIP_THIS};
                    DialogFactory.showOptionDialog(c,
                        "\""+fr.getNormalName()+"\""+
                        WRONG_TYPE_FILE,
                        WRONG_TYPE_FILE_TITLE,
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        lastOption
                    );
                }

                return SKIPPED;
            }

            // Tested again because the outer condition may have held on !isSubmissible alone.
            if(inList(fr.getSubmitName(),true))
            {
                String message=FILE_IN_LIST1+fr.getSubmitName()+"\" "+
                DUP_FILE_MSG2;
                DialogFactory.showMessageDialog(c,message,IN_LIST_TITLE,JOptionPane.ERROR_MESSAGE);
                return SKIPPED;
            }
            else
            {
                String message="\""+fr.getNormalName()+"\" "+
                NOT_SOLN_FILE_MSG;
                // The modal panel gets this list and the record, and its result picks the next
                // step; the Frame walk below needs c to have a Frame ancestor.
                CorrectNameDialogPanel p=new CorrectNameDialogPanel(message,fr,this,multipleAdditions);
                Component f=c;
                while(!(f instanceof Frame))
                    f=f.getParent();
                Dialog d=DialogFactory.newDialog((Frame)f,ILL_NAMED_FILE,p,true);
                d.setVisible(true);
                result=p.getResult();
                d.dispose();

                // The panel asks to stop all additions, to skip this file, or to fall through and
                // insert it.
                switch(result)
                {
                    case CorrectNameDialogPanel.DONE_ACTION:
                        throw new NoMoreAdditionsException();
                    case CorrectNameDialogPanel.SKIP_ACTION:
                        return SKIPPED;
                    case CorrectNameDialogPanel.CHANGED_ACTION:
                }
            }
        }

        // Reached by files that pass every check and by a panel result of CHANGED_ACTION or any
        // unmatched value.
        return insertElement(fr);
    }

    /**
     * Choosing "Yes" (YES_OPTION) checks and adds the folder's listing. A stop request from
     * inside the folder propagates and ends the outer batch too.
     */
    private int confirmDirAdd(FileRecord fr,boolean multipleAdditions,Component c) throws NoMoreAdditionsException
    {
        String multoptions[]={YES_STRING,NO_STRING,SKIP_REST_BUTTON_LABEL};
        String lastoptions[]={YES_STRING,NO_STRING};
        // The third button appears only in a batch, and the dialog type widens to YES_NO_CANCEL to
        // match it.
        String options[]=(multipleAdditions?multoptions:lastoptions);
        int type=(multipleAdditions?JOptionPane.YES_NO_CANCEL_OPTION:JOptionPane.YES_NO_OPTION);

        int result=DialogFactory.showOptionDialog(
            c,
            ADD_FILES_IN_FOLDER_MSG+" \""+fr.getNormalName()+"\"?",
            ADD_FILES_IN_FOLDER_TITLE,
            type,
            JOptionPane.QUESTION_MESSAGE,
            options
        );
        // The third button, CANCEL_OPTION, exists only when multipleAdditions offers "Skip
        // Remaining Files".
        if(JOptionPane.CANCEL_OPTION==result)
        {
            throw new NoMoreAdditionsException();
        }
        if(JOptionPane.YES_OPTION==result)
        {
            // Recurses through the folder's listing, so subfolders ask again and each child's flag
            // is recomputed from multipleAdditions and the listing size.
            return _addElementsWithSubmissionCheck(fr.getListing(),multipleAdditions,c);
        }
        // For any other answer the dialog's own code is passed back rather than SKIPPED.
        return result;
    }
}
