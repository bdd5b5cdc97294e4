package dravezo.submit;

import java.io.File;

import javax.swing.ListModel;

/**
 * Accepts folders and solution files: files of the right kind with a submissible name
 * (FileRecord.isSubmissible), unless hidden or already added.
 */
public class SolutionFileFilter extends AllFileFilter
{
	public SolutionFileFilter(ListModel lm)
	{
		super(lm);
	}

	public boolean accept(File f)
	{
		if(!super.accept(f)) return false;
		if(f.isDirectory()) return true;
		return new FileRecord(f).isSubmissible();
	}

	public String toString()
	{
		return OPSupplicantConstants.SUBMISSIBLE_FILES_CB_LABEL;
	}
}
