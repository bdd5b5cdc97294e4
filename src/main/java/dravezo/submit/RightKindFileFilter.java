package dravezo.submit;

import java.io.File;

import javax.swing.ListModel;

/**
 * Accepts folders and files of a kind Submit takes (FileRecord.isRightKind), unless hidden or
 * already added.
 */
public class RightKindFileFilter extends AllFileFilter
{
	public RightKindFileFilter(ListModel lm)
	{
		super(lm);
	}

	public boolean accept(File f)
	{
		if(!super.accept(f)) return false;
		if(f.isDirectory()) return true;
		return new FileRecord(f).isRightKind();
	}

	public String toString()
	{
		return OPSupplicantConstants.RIGHTKIND_FILES_CB_LABEL;
	}
}
