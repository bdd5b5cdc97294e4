/*
 * File filter that, after the base filter, accepts directories and .lnk files, and otherwise only
 * files whose creator-and-kind code equals the kind 1 to 4 chosen at construction; toString gives
 * that kind's label.
 */
package dravezo.submit;

import java.io.File;

import javax.swing.ListModel;

public class KindFileFilter extends AllFileFilter
{
	private int _fKind;

	public KindFileFilter(ListModel lm,int kind)
	{
		super(lm);
		// Any other kind is rejected here, so toString's default branch is never reached.
		switch(kind)
		{
			case 1:
			case 2:
			case 3:
			case 4:
				_fKind=kind;
				break;
			default:
				throw new IllegalArgumentException("Unexpected file kind");
		}
	}
	public boolean accept(File f)
	{
		if(!super.accept(f)) return false;

		if(f.isDirectory()) return true;

		if(f.getName().toLowerCase().endsWith(".lnk"))
			return true;

		return _fKind==new FileRecord(f).getCreatorAndKind();
	}

	public String toString()
	{
		switch(_fKind)
		{
			case 1:
				return OPSupplicantConstants.SENTENCE_FILES_CB_LABEL;
			case 2:
				return OPSupplicantConstants.WORLD_FILES_CB_LABEL;
			case 3:
				return OPSupplicantConstants.PROOF_FILES_CB_LABEL;
			case 4:
				return OPSupplicantConstants.TABLE_FILES_CB_LABEL;
			default:
				return "";
		}
	}
}
